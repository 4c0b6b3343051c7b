/*
 * Lists the digital print types, each with how many page images it needs, which sets the pages
 * created and the browser limit.
 */
package jaldevel.logic.digitalprint;

import jaldevel.utils.Strings;

public enum DigitalPrintType {
    GreetingCard1(1), GreetingCard2(2), FoldedCard(2), FoldedCard3(2);
    private final int imageCount;
    DigitalPrintType(int imageCount) {
        this.imageCount = imageCount;
    }

    @Override
    public String toString() {
        // Display text comes from a key such as "DigitalPrint_FoldedCard".
        return Strings.get("DigitalPrint_" + this.name());
    }

    int getImageCount() {
        return imageCount;
    }
}
