package jaldevel.ui.common;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

import org.jvnet.substance.color.ColorScheme;

import jaldevel.ui.design.Design;
import jaldevel.utils.ResMan;
import jaldevel.utils.Strings;

/**
 * The Hint Panel is a nice altrnative to the common JLabel.
 * It can be put in the form and displays some precious under text.
 *
 * Hint panel is rendered with alpha and rounded rectangle
 *
 * Hint Panel uses the common JPanel properties, such as:
 * font, caption. All other properties are ignored.
 */
public class HintPanel extends JPanel implements Strings.LocalizableComponent{

    private Stroke borderStroke1;
    private Stroke borderStroke2;
    private AlphaComposite alpha;
    private String text;

    private static Image img = ResMan.loadIcon("info32.png").getImage();
    private boolean centerAlign = true;

    /**
     * Creates the new instance of HintPanel and
     * sets its caption.
     *
     * <code>
     * HintPanel panel = new HintPanel("Some text");
     * </code>
     *
     * @param text the text
     */
    public HintPanel(String text) {
        this();
        setText(text);
    }

    /**
     * Creates the new instance of HintPanel.
     */
    public HintPanel() {
        // Not opaque, so super.paint does not fill the background over the hint drawn first.
        super.setOpaque(false);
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
     * {@inheritDoc}
     */
    public String getText() {
        return text;
    }

    /**
     * {@inheritDoc}
     */
    public void setText(String text) {
        // Only stores the text. It appears on the next paint.
        this.text = text;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        Graphics2D gr = null;
        try {
            // getGraphics is null before the panel is displayable, and null text makes
            // getStringBounds throw. Either case falls back to the default size.
            gr = (Graphics2D) getGraphics();
            Rectangle2D stringBounds = gr.getFontMetrics().getStringBounds(getText(), gr);
            // Text width plus icon, margins and padding. For text 100 wide this gives at least 174
            // by 36.
            Dimension result = new Dimension((int) Math.max(stringBounds.getWidth() + 32 + 32 + 10, dim.width),
                    Math.max(36, dim.height));

            return result;
        } catch (Exception ex) {
            return dim;
        } finally {
            if (gr != null)
                gr.dispose();
        }
    }

    private void drawInside(Graphics g) {
        if (!isVisible() || getText() == null || getText().length() == 0)
            return;

        Graphics2D gr = (Graphics2D) g;
        Rectangle2D stringBounds = gr.getFontMetrics().getStringBounds(getText(), gr);

        // Shrunk by 2 so the outer stroke, which covers width+1 pixels, stays inside the panel.
        int width = getWidth() - 2;
        int height = getHeight() - 2;

        ColorScheme fillScheme = Design.getActiveColorScheme();

        // The gradient runs over a fixed 64 pixels, independent of the panel width.
        GradientPaint paint = new GradientPaint(0, 0,
                fillScheme.getUltraLightColor(),
                64, height,
                fillScheme.getDarkColor());

        gr.setPaint(paint);
        gr.setComposite(alpha);
        gr.fillRoundRect(0, 0, width, height, 20, 20);
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        gr.setComposite(AlphaComposite.SrcOver);

        gr.setStroke(borderStroke1);
        gr.setColor(fillScheme.getUltraDarkColor());
        gr.drawRoundRect(0,0, width, height, 20, 20);
        gr.setStroke(borderStroke2);
        gr.setColor(fillScheme.getUltraLightColor());
        gr.drawRoundRect(1,1, width - 2, height - 2, 20, 20);
        gr.drawImage(img, 16, 8, null);
        
        gr.setColor(Color.WHITE);
        // Text is always white, whatever the colour scheme. It starts at x=52, just right of the
        // 32 pixel icon at x=16.
        gr.drawString(getText(), 32 + 12 + 8, 32 - 8 + (int)stringBounds.getHeight() / 2);
    }

    @Override
    public void paint(Graphics g) {
        // The hint is drawn first so child components paint on top of it.
        drawInside(g);
        super.paint(g);
    }
}
