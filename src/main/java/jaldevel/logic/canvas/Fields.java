/*
 * Holds the extended field keys for frame settings, plus the bounds and step sizes for free canvas
 * dimensions.
 */
package jaldevel.logic.canvas;

public interface Fields
{
    String ThickFrame = "thickFrame";
    String FrameType = "frameType";

    int FreeMinWidth = 20;
    int FreeMaxWidth = 350;

    int FreeMinHeight = 20;
    int FreeMaxHeight = 160;

    int FreeWidthStep = 1;
    int FreeHeightStep = 1;
}
