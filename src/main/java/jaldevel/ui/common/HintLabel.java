package jaldevel.ui.common;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

import org.jvnet.substance.color.ColorScheme;

import jaldevel.ui.design.Design;
import jaldevel.utils.ResMan;

/**
 * The Hint Label is a nice altrnative to the common JLabel.
 * It can be put in the form and displays some precious under text.
 *
 * Hint label uses the common JLabel properties, such as:
 * font, caption. All other properties are ignored.
 */
public class HintLabel extends JLabel {

    private Stroke borderStroke1;
    private Stroke borderStroke2;
    private AlphaComposite alpha;
    private static Image img = ResMan.loadIcon("info32.png").getImage();
    private boolean centerAlign = true;

    /**
     * Creates the new instance of HintLabel and
     * sets its caption.
     *
     * <code>
     * HintLabel label = new HintLabel("Some text");
     * </code>
     *
     * @param text the text
     * @see javax.swing.JLabel#setText(java.lang.String)
     */
    public HintLabel(String text) {
        this();
        setText(text);
    }

    /**
     * Creates the new instance of HintLabel.
     */
    public HintLabel() {
        borderStroke1 = new BasicStroke(1);
        borderStroke2 = new BasicStroke(2);
        alpha = AlphaComposite.SrcOver;
    }

    /**
     * Checks whether hint panel si centered with the label
     *
     * @return true, if hint panel  is centered
     */
    public boolean isCenterAlign() {
        return centerAlign;
    }

    /**
     * Sets the centered align property
     *
     * @param centerAlign true, if hint panel is centered
     */
    public void setCenterAlign(boolean centerAlign) {
        this.centerAlign = centerAlign;
    }

    /**
     * The preferred size is fixed and does not follow the text. The hint drawn by drawInside is
     * sized from the text and parent instead.
     */
    @Override
    public Dimension getPreferredSize() {
       return new Dimension(48, 48);
    }


    /**
     * Draws the text inside container
     *
     * @param parent the parent container
     * @param g the graphics object
     */
    public void drawInside(Component parent, Graphics g) {
        // Takes the parent so the hint can be centred within another component's bounds. Nothing
        // is drawn when the label is hidden or has no text.
        if (!isVisible() || getText() == null || getText().length() == 0)
            return;

        Graphics2D gr = (Graphics2D) g;
        Rectangle2D stringBounds = gr.getFontMetrics().getStringBounds(getText(), gr);

        // 44 covers the margins and 32 the icon width. For text 100x15 this gives width 176 and
        // height max(15,32)+10 = 42.
        int width = (int) stringBounds.getWidth() + 44 + 32;
        int height = Math.max((int) stringBounds.getHeight(), 32) + 10;

        // With centerAlign off, the box starts at the parent's left edge. Vertically it is always
        // centred.
        int sx = centerAlign ? parent.getWidth() / 2 - width / 2 : 0;
        int sy = parent.getHeight() / 2 - height / 2;

        ColorScheme fillScheme = Design.getActiveColorScheme();

        GradientPaint paint = new GradientPaint(sx, sy,
                fillScheme.getUltraLightColor(),
                sx + width / 3, sy + height,
                fillScheme.getDarkColor());

        gr.setPaint(paint);
        gr.setComposite(alpha);
        gr.fillRoundRect(sx, sy, width, height, 20, 20);
        // Antialiasing is switched on after the fill, so it affects the borders and text but not
        // the fill.
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        gr.setComposite(AlphaComposite.SrcOver);

        gr.setStroke(borderStroke1);
        gr.setColor(fillScheme.getUltraDarkColor());
        gr.drawRoundRect(sx, sy, width, height, 20, 20);
        gr.setStroke(borderStroke2);
        gr.setColor(fillScheme.getUltraLightColor());
        gr.drawRoundRect(sx + 1, sy + 1, width - 2, height - 2, 20, 20);
        // Centres a 32 pixel high icon, e.g. at sy+5 when height is 42.
        gr.drawImage(img, sx + 20, sy + height / 2 - 16, null);

        gr.setColor(fillScheme.getForegroundColor());
        // Text starts at sx+56, just right of the icon, which ends at sx+52.
        gr.drawString(getText(), sx + 24 + 32, sy + height / 2 + (int) stringBounds.getHeight() / 2);

    }

    @Override
    public void paint(Graphics g) {
        // JLabel's own rendering is skipped, so only the text and font of the label are used.
        drawInside(this, g);
    }
}
