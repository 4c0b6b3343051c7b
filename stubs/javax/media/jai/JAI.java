/*
 * Stand-in for JAI's javax.media.jai.JAI (Java Advanced Imaging is not on Maven Central).
 * Only the rendering hint key jaldevel.utils.ImageUtils uses to hand an ImageLayout to an operation.
 */
package javax.media.jai;

import java.awt.RenderingHints;

public final class JAI {

    /** Hint key whose value is an ImageLayout. */
    public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new LayoutKey(1);

    private JAI() {
    }

    private static final class LayoutKey extends RenderingHints.Key {

        LayoutKey(int privateKey) {
            super(privateKey);
        }

        @Override
        public boolean isCompatibleValue(Object value) {
            return value instanceof ImageLayout;
        }
    }
}
