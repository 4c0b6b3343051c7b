/*
 * Paper finishes a canvas order can carry.
 */
package jaldevel.logic.canvas;

public enum CanvasPaperSurface
{
    Matt, Glanz, Raster
}
