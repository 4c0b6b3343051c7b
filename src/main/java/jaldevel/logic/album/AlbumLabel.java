/*
 * Implements an album text element that is edited in place. keyTyped and keyPressed change the
 * text and a cursor index, and textChanged reports each edit as a "text" property change and
 * resizes the element. paint draws the lines with a blinking cursor, driven by a Swing timer that
 * setupCursor runs only while the label is selected and unlocked. autoSize measures the text, or a
 * shared prompt string when the text is empty, and sizes the element through resizeLocal. A user
 * resize goes through setSize instead, which scales the font size and stores the width-to-height
 * stretch in aspect; initFont bakes that stretch into the font transform, and the font is rebuilt
 * lazily after any font setter clears it.
 */
package jaldevel.logic.album;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

import jaldevel.logic.imaging.ImageDisplayHost;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;

public class AlbumLabel extends AlbumElement {
    private String fontName = "Arial";
    private float fontSize = 36;
    private boolean isBold;
    private boolean isItalic;
    private boolean isUnderline;
    private String text = "";
    private Color color = Color.WHITE;
    /**
     * Horizontal alignment: paint draws 1 flush left, 0 centred, and any other value against the
     * right edge. VAlign is only passed on to resizeLocal.
     */
    private int HAlign = 1;
    private int VAlign = 1;
    /**
     * Ratio between horizontal and vertical glyph stretch. 1 means unstretched, values above 1
     * squeeze the height, and values below 1 squeeze the width (see initFont). Zero is treated as
     * 1.
     */
    private double aspect = 1;

    /**
     * Built lazily by initFont from the fields above. fontUpdated sets it to null so the next
     * autoSize or paint rebuilds it.
     */
    private transient Font font;

    /**
     * Index into text where the next typed character goes, from 0 to text.length(); a newline
     * counts as one character.
     */
    private transient int cursorPosition;
    private transient boolean drawCursor;
    private transient Stroke cursorStroke;
    /**
     * True only while autoSize resizes the element, so that setSize keeps the font size and aspect
     * instead of scaling the font.
     */
    private transient boolean useStandardResize;

    /**
     * Text as last reported, used as the old value of the next "text" property change.
     */
    private transient String oldText;

    // Reused attribute map that adds the underline attribute when rendering on Java 1.5
    private transient HashMap<TextAttribute, Object> fixUnderlineForJava15;

    private transient final int MARGIN = 2;

    /**
     * Prompt shown and measured while the text is empty. It is static, so it is loaded once for
     * all labels.
     */
    private transient static String emptyText;

    private transient FontRenderContext fontRenderContext;

    /**
     * Swing timer that calls toggleCursor every 500 ms while the label is editable; null when
     * stopped.
     */
    private transient Timer cursorTimer;

    public AlbumLabel() {
        // oldText starts equal to text so the first edit reports the empty string as its old
        // value.
        oldText = text;
    }

    /**
     * Copy all attributes from the given label.
     *
     * @param keepText if false, the text will not be copied but an empty text will be set
     * @return a reference to this
     */
    public AlbumLabel copyFrom(final AlbumLabel source, final boolean keepText) {
        // A null source leaves all attributes unchanged, but keepText false still clears the text.
        if (source != null) {
            copyFrom((AlbumElement) source);
        }
        if (!keepText) {
            text = "";
            oldText = "";
        }
        // Resizes after copying or clearing; this does nothing until the label has a parent.
        autoSize();
        return this;
    }

    /**
     * Deserialization hook. Transient state is not restored, so the cursor is put after the last
     * character and oldText is synced to avoid a spurious change event.
     */
    private Object readResolve() {
        if (text == null) {
            text = "";
        }
        cursorPosition = text.length();
        oldText = text;
        return this;
    }

    @Override
    public String getDisplayName() {
        String result = super.getDisplayName();
        if (result == null) {
            result = getText();
            if (result != null) {
                // Display names are single-line: newlines become spaces and anything past 20
                // characters is cut, so a 25-character text shows its first 20 characters plus
                // "...".
                result = result.replace('\n', ' ');
                if (result.length() > 20) {
                    result = result.substring(0, 20) + "...";
                }
            }
        }

        return result;
    }

    @Override
    public AlbumElement createCopy() {
        return new AlbumLabel().copyFrom(this, true);
    }

    @Override
    protected void copyFrom(final AlbumElement e) {
        super.copyFrom(e);
        // Callers must pass an AlbumLabel; any other element type throws ClassCastException here.
        AlbumLabel s = (AlbumLabel) e;
        setFontName(s.fontName);
        setFontSize(s.fontSize);
        setBold(s.isBold);
        setItalic(s.isItalic);
        setUnderline(s.isUnderline);
        setText(s.text);
        setColor(s.color);
        setHAlign(s.HAlign);
        setVAlign(s.VAlign);
        // aspect has no setter and is assigned directly.
        aspect = s.aspect;
        cursorPosition = 0;
    }

    @Override
    protected boolean isValid() {
        // An empty label stays valid only while selected, so it can be typed into. Once
        // deselected, an empty label fails this check and paint skips it.
        return super.isValid() && (text.length() > 0 || isSelected);
    }

    @Override
    public void addedTo(AlbumElement container) {
        super.addedTo(container);
        // Sizing needs a parent, so the first real measurement happens here.
        autoSize();
    }

    public void keyTyped(final KeyEvent e) {
        if (!isEditableInline()) return;
        // Accepts printable characters only: control characters below 32 and DEL (127) are
        // dropped. Enter, Backspace and Delete come through keyPressed instead.
        if ((e.getKeyChar() >= 32) && (e.getKeyChar() != 127)) {
            // Inserts at the cursor. For example, text "ac" with the cursor at 1 and key 'b' gives
            // "abc", with the cursor moved to 2.
            text = text.substring(0, cursorPosition) + e.getKeyChar() + (cursorPosition < text.length() ? text.substring(cursorPosition) : "");
            cursorPosition++;
            textChanged();
        }
    }

    public void keyPressed(final KeyEvent e, final boolean isPressed) {
        if (!isEditableInline()) return;
        if (isPressed) {
            // Each case checks its bound before moving the cursor, so cursorPosition stays within
            // 0..text.length().
            switch (e.getKeyCode()) {
                case KeyEvent.VK_DELETE:
                    // Delete removes the character after the cursor; the cursor itself stays put.
                    if (cursorPosition < text.length()) {
                        text =
                            text.substring(0, cursorPosition) + text.substring(cursorPosition + 1);
                        textChanged();
                    }
                    break;
                case KeyEvent.VK_BACK_SPACE:
                    if (cursorPosition > 0) {
                        text =
                            text.substring(0, cursorPosition - 1)
                                + (cursorPosition < text.length() ? text.substring(cursorPosition)
                                    : "");
                        cursorPosition--;
                        textChanged();
                    }
                    break;
                case KeyEvent.VK_LEFT:
                    if (cursorPosition > 0) {
                        cursorPosition--;
                        drawCursor = true;
                        needRepaint();
                    }
                    break;
                case KeyEvent.VK_RIGHT:
                    if (cursorPosition < text.length()) {
                        cursorPosition++;
                        drawCursor = true;
                        needRepaint();
                    }
                    break;
                case KeyEvent.VK_UP:
                    if (cursorPosition > 0) {
                        {
                            // start is the first index of the current line; start 0 means the
                            // first line, where Up does nothing. Example: text "ab\ncdef" with
                            // cursor 5 gives start 3, len 2, prevStart 0 and pos 2 (the end of
                            // "ab"). At cursor 6, pos 3 would pass the newline and is clamped to
                            // 2.
                            int start = text.lastIndexOf('\n', cursorPosition - 1) + 1;
                            if (start > 0) {
                                int len = cursorPosition - start;
                                int prevStart = text.lastIndexOf('\n', start - 2) + 1;
                                int pos = prevStart + len;
                                if (pos >= start) pos = start - 1;
                                cursorPosition = pos;
                                drawCursor = true;
                                needRepaint();
                            }
                        }
                    }
                    break;
                case KeyEvent.VK_DOWN:
                    if (cursorPosition < text.length()) {
                        {
                            // With no later newline, indexOf gives -1, so nextStart is 0 and not
                            // beyond start; on the last line Down is ignored. Example: text
                            // "abcd\nef" with cursor 3 gives start 0, len 3 and nextStart 5. pos 8
                            // is then clamped to nextEnd 7, the end of "ef".
                            int start = text.lastIndexOf('\n', cursorPosition - 1) + 1;
                            int len = cursorPosition - start;
                            int nextStart = text.indexOf('\n', cursorPosition) + 1;
                            if (nextStart > start) {
                                int pos = nextStart + len;
                                int nextEnd = text.indexOf('\n', nextStart);
                                if (nextEnd == -1) nextEnd = text.length();
                                if (pos > nextEnd) pos = nextEnd;
                                cursorPosition = pos;
                                drawCursor = true;
                                needRepaint();
                            }
                        }
                    }
                    break;
                case KeyEvent.VK_HOME:
                    if (cursorPosition > 0) {
                        // Jumps to the first character after the previous newline, or to 0 on the
                        // first line.
                        cursorPosition = text.lastIndexOf('\n', cursorPosition - 1) + 1;
                        drawCursor = true;
                        needRepaint();
                    }
                    break;
                case KeyEvent.VK_END:
                    if (cursorPosition < text.length()) {
                        int pos = text.indexOf('\n', cursorPosition);
                        // End stops before the next newline, or at the end of the text on the last
                        // line.
                        cursorPosition = pos == -1 ? text.length() : pos;
                        drawCursor = true;
                        needRepaint();
                    }
                    break;
                case KeyEvent.VK_ENTER:
                    text =
                        text.substring(0, cursorPosition) + "\n"
                            + (cursorPosition < text.length() ? text.substring(cursorPosition) : "");
                    cursorPosition++;
                    textChanged();
                    break;
                default:
                    break;
            }
        }
        // Once the label is editable, the event is consumed for every key, handled or not.
        e.consume();
    }

    /**
     * Called by cursorTimer to blink the cursor and by setupCursor to hide it.
     */
    public void toggleCursor() {
        drawCursor = !drawCursor;
        refreshView();
    }

    private void textChanged() {
        // Fires before oldText is updated so listeners receive the previous text. drawCursor is
        // forced on so the cursor stays visible while typing.
        firePropertyChanged("text", oldText, text);
        oldText = text;
        drawCursor = true;
        autoSize();
        needRepaint();
    }

    private void refreshView() {
        needRepaint();
    }

    private void fontUpdated() {
        // Dropping the cached font makes autoSize rebuild it with the new settings before
        // measuring.
        font = null;
        autoSize();
        refreshView();
    }

    private void initFont() {
        // Create font
        if (aspect == 0) {
            // A zero aspect would divide by zero in the transform below, so it is reset to 1.
            aspect = 1;
        }

        // Select mappings
        final HashMap<TextAttribute, Object> m = new HashMap<TextAttribute, Object>();
        m.put(TextAttribute.FAMILY, fontName);
        m.put(TextAttribute.SIZE, fontSize);
        m.put(TextAttribute.POSTURE,
                isItalic ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
        m.put(TextAttribute.WEIGHT,
                isBold ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
        // Both axes start from 254/72 (3.5277...), and the stretch is applied by shrinking one
        // axis. For example, aspect 0.5 gives an x scale of about 1.76 and a y scale of 3.53,
        // while aspect 2 gives an x scale of 3.53 and a y scale of about 1.76.
        final Object o = aspect <= 1 ?
            AffineTransform.getScaleInstance(aspect / 72.0 * 254.0, 3.5277777777777777) :
            AffineTransform.getScaleInstance(3.5277777777777777, 1.0 / aspect / 72.0 * 254.0);
        m.put(TextAttribute.TRANSFORM, o);
        if (isUnderline) {
            m.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        }
        // paint derives a dpi-dependent size from this font, while autoSize measures with it
        // directly.
        font = Font.getFont(m);
    }

    @Override
    public boolean canRestoreDefaultSize() {
        return true;
    }

    @Override
    public void restoreDefaultSize() {
        // Resetting aspect undoes any stretch from setSize; fontSize is kept.
        aspect = 1;
        initFont();
        autoSize();
    }

    @Override
    public boolean setSize(final float width, final float height) {
        if (aspect == 0) {
            aspect = 1;
        }
        // The old size is converted back to the unstretched size the font would have with aspect
        // 1, by undoing the squeeze on whichever axis initFont shrank.
        float oldWidth = getWidth();
        float oldHeight = getHeight();
        if (aspect > 1) {
            oldHeight *= (float) aspect;
        } else {
            oldWidth /= (float) aspect;
        }
        if (!super.setSize(width, height)) return false;

        if (!useStandardResize) {
            // Scale the font to follow the new size and keep the proportions.
            if ((oldWidth == 0) || (oldHeight == 0)) {
                // No content yet. Do nothing...
                return true;
            }
            // Example: with aspect 1, resizing 100x50 to 200x50 gives sx 2 and sy 1. fontSize
            // doubles and aspect becomes 2, which initFont turns into halved glyph height, so the
            // text fits the unchanged height of 50.
            double sx = getWidth() / oldWidth;
            double sy = getHeight() / oldHeight;
            // The larger factor sets the font size so the text grows to fill that axis; aspect
            // then compresses the other axis.
            double scale = Math.max(sx, sy);

            if (scale != 1.0) {
                float oldFontSize = fontSize;
                fontSize *= scale;
                oldWidth *= scale;
                oldHeight *= scale;
                firePropertyChanged("fontSize", oldFontSize, fontSize);
            }
            aspect = sx / sy;
            // Rebuilds the font with the new size and aspect. autoSize is not called here, so the
            // element keeps the size just set.
            initFont();
        }
        return true;
    }

    @Override
    public void setLocked(boolean isLocked) {
        super.setLocked(isLocked);
        // Locking changes editability, so the blink timer is started or stopped to match.
        setupCursor();
    }

    @Override
    public void onSelectionChange(boolean isSelected) {
        super.onSelectionChange(isSelected);
        setupCursor();
        if (!isSelected) {
            getTopmostContainer().applyEdit(false);
        }
    }

    private void setupCursor() {
        if (isSelected && !isLocked()) {
            // Timer muss gestartet werden
            if (cursorTimer != null) cursorTimer.stop();
            cursorTimer = new Timer(500, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    toggleCursor();
                }
            });
            cursorTimer.start();
        } else {
            // Timer muss gestoppt werden
            if (cursorTimer != null) cursorTimer.stop();
            cursorTimer = null;
            // drawCursor is set true so the following toggle turns it off and repaints, leaving
            // the cursor hidden.
            drawCursor = true;
            toggleCursor();
        }
    }

    private String getEmptyText() {
        return Strings.get("Text_Prompt");
    }

    // Auto resizes the label according to its text size
    protected void autoSize() {
        // Not initialized yet, we cannot do anything here !!!
        if (getParent() == null) return;
        // The font and render context are transient, so they are created here on first use,
        // including after loading.
        if (this.font == null) {
            initFont();
        }

        if (emptyText == null) {
            emptyText = getEmptyText();
        }
        if (fontRenderContext == null) {
            // Uses an identity transform with antialiasing and fractional metrics, so measurement
            // does not depend on any device transform.
            fontRenderContext = new FontRenderContext(new AffineTransform(), true, true);
        }

        // Compute the width and height to determine (idealized) size of this text

        String currentText;
        if (text.length() == 0) {
            // An empty label is sized to the prompt text it displays.
            currentText = emptyText;
        } else {
            currentText = text;
        }

        // Outside rendering loop - don't add underline or anything fancy
        final Font drawFont = font;

        // Split new text at newline chars. We add a dummy char to force at least one loop
        // run...
        final String[] lines = (currentText + "\0").split("\n");
        float width = 0;
        float height = 0;

        if (lines.length == 0) {
            final Rectangle2D r = drawFont.getMaxCharBounds(fontRenderContext);
            width = (float) r.getWidth();
            height = (float) r.getHeight();
        } else {
            // The appended \0 also stops split from dropping a trailing newline: "ab\n" yields
            // "ab" and "\0", so the empty last line is measured, matching paint's split with limit
            // -1.
            for (final String str : lines) {
                // Create layout for TextBox and draw
                String tmp = str.replace("\0", ""); // Remove extra char artifical char...

                // If line is empty, draw " " - otherwise empty line may be discarded by Font
                // class (no visual effect, but wrong height computation)
                if (tmp.length() == 0) {
                    tmp = " ";
                }

                final TextLayout layout = new TextLayout(tmp, drawFont, fontRenderContext);

                // Width is the widest line's right edge; height is the sum of each line's ascent
                // and descent, without leading.
                width = (float) Math.max(width, layout.getBounds().getMaxX());
                height += layout.getAscent() + layout.getDescent();
            }
        }
        // The flag is reset in finally, so a failing resizeLocal cannot leave later user resizes
        // unscaled.
        synchronized (this) {
            try {
                useStandardResize = true;
                resizeLocal(width, height, HAlign, VAlign);
            } finally {
                useStandardResize = false;
            }
        }
    }

    @Override
    public void paint(float dpi, Graphics2D gr) {
        // Unselected empty labels draw nothing.
        if (! isValid()) return;

        if (emptyText == null) {
            emptyText = getEmptyText();
        }
        if (cursorStroke == null) {
            cursorStroke = new BasicStroke(1.5f);
        }
        if (font == null) {
            initFont();
        }

        // The stored font size is divided by 254 and multiplied by the output dpi, so the label
        // scales with the output resolution.
        Font drawFont = font.deriveFont(font.getSize2D() / 254.0f * dpi);
        gr.setFont(drawFont);
        // The prompt is drawn in light gray, real text in the label color.
        gr.setColor(text.length() > 0 ? color : Color.LIGHT_GRAY);
        // Line spacing comes from the metrics of "M" and is the same for every line, whereas
        // autoSize sums per-line layout heights.
        final LineMetrics lm = drawFont.getLineMetrics("M", gr.getFontRenderContext());
        final float lineHeight = lm.getHeight();
        float yOffset = lm.getAscent();
        int printedCharacters = 0;
        // Limit -1 keeps trailing empty strings, so a final newline yields a line the cursor can
        // sit on.
        final List<String> lines = Arrays.asList((text.length() > 0 ? text : emptyText).split("\n", -1));
        // Hints are saved here and restored at the end, so the Graphics2D is left with its
        // previous settings.
        final Object oldTextAntialias = gr.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        final Object oldAntialias = gr.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        final Object oldFractional = gr.getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS);
        gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gr.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        for (final String str : lines) {
            final Map<TextAttribute, ?> attributes;
            if (isUnderline && Storage.isJava15()) {
                if (fixUnderlineForJava15 == null) {
                    fixUnderlineForJava15 = new HashMap<TextAttribute, Object>();
                    fixUnderlineForJava15.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                }
                fixUnderlineForJava15.putAll(drawFont.getAttributes());
                attributes = fixUnderlineForJava15;
            } else {
                attributes = drawFont.getAttributes();
            }
            // Empty lines use a space as dummy text so a layout can still be created
            final TextLayout layout =
                new TextLayout(str.length() != 0 ? str : " ", attributes,
                    gr.getFontRenderContext());
            // startPosition is the index in text of this line's first character; each line adds
            // its length, plus one for its newline after the cursor check.
            final int startPosition = printedCharacters;
            float xOffset;
            if (HAlign == 1) xOffset = 0;
            else {
                final double strWidth = layout.getBounds().getMaxX();
                // Right and centre alignment use each line's own right edge, so the lines of a
                // multi-line label are aligned separately.
                xOffset = (float) (getRenderWidth(dpi) - strWidth);
                if (HAlign == 0) {
                    xOffset /= 2;
                }
            }
            printedCharacters += str.length();
            if (str.length() != 0) {
                layout.draw(gr, xOffset, yOffset);
            }

            ImageDisplayHost displayHost = getImageDisplayHost();
            // A cursor index equal to a line's end still matches that line, and the next line's
            // range starts one higher, so the cursor is drawn once. Example: in "ab\ncd" with
            // cursor 3, the first line covers 0..2 and the second 3..5, so the cursor appears
            // before "c".
            if (drawCursor && isEditableInline() && startPosition <= cursorPosition
                && printedCharacters >= cursorPosition && displayHost != null
                && displayHost.isFocusOwner()) {
                // Aktuelle Cursor-Position liegt auf der Zeile!
                final Rectangle2D r =
                    gr.getFontMetrics().getStringBounds(str.substring(0, cursorPosition - startPosition),
                        gr);
                final Stroke oldStroke = gr.getStroke();
                // The cursor x is the rendered width of the text before it; the line spans the
                // ascent and descent plus one pixel each way.
                final int cx = (int) (xOffset + r.getMaxX());
                final int cy1 = (int) (yOffset + lm.getDescent()) + 1;
                final int cy2 = (int) (yOffset - lm.getAscent()) - 1;

                gr.setStroke(cursorStroke);
                gr.setColor(Color.BLACK);
                gr.drawLine(cx, cy1, cx, cy2);
                // The label color is set again after the black cursor, before the next lines are
                // drawn.
                gr.setColor(color);
                gr.setStroke(oldStroke);
            }
            printedCharacters++; // for newline
            yOffset += lineHeight;
        }
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialias);
        gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldTextAntialias);
        gr.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, oldFractional);
    }

    public int getHAlign() {
        return HAlign;
    }

    public void setHAlign(final int aHAlign) {
        HAlign = aHAlign;
        refreshView();
    }

    public int getVAlign() {
        return VAlign;
    }

    public void setVAlign(final int aVAlign) {
        VAlign = aVAlign;
        refreshView();
    }

    public Color getColor() {
        return color;
    }

    public void setColor(final Color aColor) {
        color = aColor;
        refreshView();
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(final String aFontName) {
        fontName = aFontName;
        fontUpdated();
    }

    public float getFontSize() {
        // Rounded to one decimal because setSize scaling leaves arbitrary fractions; for example,
        // 36.04 reads as 36.0.
        return Math.round(fontSize * 10) / 10.0f;
    }

    public void setFontSize(final float aFontSize) {
        fontSize = aFontSize;
        fontUpdated();
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(final boolean aIsBold) {
        isBold = aIsBold;
        fontUpdated();
    }

    public boolean isItalic() {
        return isItalic;
    }

    public void setItalic(final boolean aIsItalic) {
        isItalic = aIsItalic;
        fontUpdated();
    }

    public boolean isUnderline() {
        return isUnderline;
    }

    public void setUnderline(final boolean aIsUnderline) {
        isUnderline = aIsUnderline;
        fontUpdated();
    }

    public final String getText() {
        return text;
    }

    public final void setText(final String aText) {
        // Unlike key edits, this fires no text property change and does not update oldText. The
        // cursor is clamped so a shorter text keeps it in range.
        text = aText;
        if (cursorPosition > text.length()) {
            cursorPosition = text.length();
        }
        autoSize();
        refreshView();
    }

    /**
     * Returns the editor text.
     */
    public String getEditorText() {
        return getText();
    }

    /**
     * Sets the editor text.
     */
    public void setEditorText(String text) {
        setText(text);
    }

    /**
     * Returns true when this element may be edited directly within the screen.
     */
    protected boolean isEditableInline() {
        // Locked labels ignore key input and show no cursor.
        return !isLocked();
    }
}
