/*
 * Lists canvas surfaces, each with its product code, its frame and paper-finish rules, and its
 * margin.
 */
package jaldevel.logic.canvas;

import java.util.EnumSet;

import jaldevel.utils.Strings;

public enum CanvasSurface
{
    Leinen, Acrylglas, AluDibond, Forex, Leichtschaum, MDF, Acrilglas, Phototex;

    static Object[] getSupported()
    {
        // Acrilglas and Phototex are left out, and remapUnsupported maps them to Acrylglas and
        // Forex.
        return EnumSet.complementOf(EnumSet.of(Acrilglas, Phototex)).toArray();
    }

    static CanvasSurface remapUnsupported(CanvasSurface surface)
    {
        switch (surface)
        {
            case Acrilglas: return Acrylglas;
            case Phototex: return Forex;
        }
        return surface;
    }

    @Override
    public String toString()
    {
        // The display text comes from the localized string keyed by the constant name.
        return Strings.get("Surface_" + name());
    }

    public boolean hasFrame()
    {
        return this == Leinen;
    }

    public boolean hasPaperSurface()
    {
        return this == MDF || this == Forex || this == Leichtschaum || this == AluDibond;
    }

    public String getCode()
    {
        switch (this)
        {
            case Leinen: return "LC";
            case Acrylglas: return "AL";
            case AluDibond: return "AD";
            case Forex: return "FX";
            case Leichtschaum: return "LM";
            case MDF: return "MF";
            // Acrilglas and Phototex get an empty code.
            default: return "";
        }
    }

    /**
     * Only Leinen has a frame, so its margin is the frame width plus 20; f4 gives 60, and every
     * other surface gives 0.
     */
    public int calculateMargin(int frameWidth)
    {
        if (hasFrame())
        {
            return frameWidth + 20;
        }
        else
        {
            return 0;
        }
    }
}
