/*
 * Stand-in for JAI's javax.media.jai.ImageLayout (Java Advanced Imaging is not on Maven Central).
 * Only what jaldevel.utils.ImageUtils uses: a holder for the colour model and sample model that an
 * operation should produce, passed under JAI.KEY_IMAGE_LAYOUT.
 */
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.SampleModel;

public class ImageLayout {

    private ColorModel colorModel;
    private SampleModel sampleModel;

    public ImageLayout() {
    }

    public ImageLayout setColorModel(ColorModel colorModel) {
        this.colorModel = colorModel;
        return this;
    }

    public ColorModel getColorModel() {
        return colorModel;
    }

    public ImageLayout setSampleModel(SampleModel sampleModel) {
        this.sampleModel = sampleModel;
        return this;
    }

    public SampleModel getSampleModel() {
        return sampleModel;
    }
}
