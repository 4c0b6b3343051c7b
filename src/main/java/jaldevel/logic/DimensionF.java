package jaldevel.logic;

import java.awt.Dimension;

/**
 * A size with float precision, in millimetres wherever the code measures print and page sizes.
 * The field names width and height are part of order.xml (FileBasedImage.metricSizeF).
 */
public class DimensionF {
    public float width;
    public float height;

    public DimensionF(double width, double height) {
        this.width = (float) width;
        this.height = (float) height;
    }

    public DimensionF(Dimension dim) {
        this(dim.width, dim.height);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Width divided by height.
     */
    public float getAspect() {
        return width / height;
    }

    public double getArea() {
        return (double) width * height;
    }

    /**
     * Both sides rounded to the nearest integer.
     */
    public Dimension getIntegerDim() {
        return new Dimension(Math.round(width), Math.round(height));
    }

    /**
     * Appends another size to this one, below it when vertical, else to its right: the sides in
     * that direction add up and the other side becomes the larger of both. Changes and returns this
     * object.
     */
    public DimensionF add(DimensionF other, boolean vertical) {
        if (vertical) {
            height += other.height;
            width = Math.max(width, other.width);
        } else {
            width += other.width;
            height = Math.max(height, other.height);
        }
        return this;
    }

    /**
     * Keeps the larger value of each side.
     */
    public void merge(DimensionF other) {
        width = Math.max(width, other.width);
        height = Math.max(height, other.height);
    }

    /**
     * Returns a new size with both sides multiplied by the factor.
     */
    public DimensionF scale(float factor) {
        return new DimensionF(width * factor, height * factor);
    }
}
