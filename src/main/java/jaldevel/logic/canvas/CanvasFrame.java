/*
 * Lists the canvas frame depths, each with an id, a width and a centimetre label.
 */
package jaldevel.logic.canvas;

import java.util.EnumSet;

public enum CanvasFrame
{
    f2, f3, f4;

    public static EnumSet<CanvasFrame> getSupported()
    {
        // Every frame except f3 counts as supported.
        return EnumSet.complementOf(EnumSet.of(f3));
    }

    public int getFrameId()
    {
        switch (this)
        {
            case f2: return 2;
            case f3: return 3;
            case f4: return 4;
            default: return 0;
        }
    }

    /**
     * The width is ten times the label's centimetre figure, so f2 gives 20.
     */
    public int getFrameWidth()
    {
        switch (this)
        {
            case f2: return 20;
            case f3: return 30;
            case f4: return 40;
            default: return 0;
        }
    }

    @Override
    public String toString()
    {
        switch (this)
        {
            case f2: return "2 cm";
            case f3: return "3 cm";
            case f4: return "4 cm";
            default: return "";
        }
    }
}
