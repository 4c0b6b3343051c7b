/*
 * Lists the print surfaces, giving each a localized display name and a short code that the writer
 * puts in the order name.
 */
package jaldevel.logic.digitalprint;

import jaldevel.utils.Strings;

/**
 * Types of surfaces for digital prints
 */
public enum DigitalPrintSurface {
    Glanz, Silk, SilkPearl, SilkGold, Linen, Texture;

    @Override
    public String toString() {
        // Display text comes from a key such as "Surface_Silk".
        return Strings.get("Surface_" + this.name());
    }

    String getCode() {
        switch (this) {
            case Glanz:
                return "G";
            case Silk:
                return "S";
            case SilkPearl:
                return "SP";
            case SilkGold:
                return "SG";
            case Linen:
                return "L";
            case Texture:
                return "T";
        }
        return "";
    }
}
