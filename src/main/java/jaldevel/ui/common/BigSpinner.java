/*
 * Numeric spinner panel: a right-aligned text field between minus and plus buttons, or with a
 * vertical scroll bar in place of the buttons. A pluggable ValueProvider decides which characters
 * may be typed and how text is parsed and formatted. Outside design mode, a custom document checks
 * each insertion against the range and step rules and fires property changes when the parsed
 * number changes. Buttons and the bar go through change(): a press starts a Swing timer that
 * repeats the step, and a release, exit or key release stops it. Reads fall back to the last
 * accepted number or the minimum when the text is empty or invalid.
 */
package jaldevel.ui.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.jvnet.substance.utils.SubstanceConstants;

import jaldevel.ui.design.Design;
import jaldevel.utils.ResMan;

/**
 * Acts as mouse and key listener for both buttons; the handlers tell them apart by event source.
 */
public class BigSpinner extends JPanel implements MouseListener, KeyListener {

    private JTextField tbField;
    private JButton btnInc;
    private JButton btnDec;
    private JScrollBar scroll;
    /**
     * When true, only values a whole number of steps above minValue pass checkString (see
     * isWholeStep).
     */
    private boolean wholeSteps = true;
    /**
     * Clearing either flag drops that bound from isInRange.
     */
    private boolean minChecked = true;
    private boolean maxChecked = true;
    private double minValue = 1;
    private double maxValue = 999;
    /**
     * Step size; change() adds the raw ±1 direction when it is 1, otherwise the direction's sign
     * times this value.
     */
    private double chgStep = 1;
    private Timer repeatTimer;
    /**
     * Direction the repeat timer reapplies on every tick.
     */
    private double lastAction = 0;
    /**
     * Ticks since the last speed-up; reset by stop() so the next hold starts slow.
     */
    private int repeatCount = 0;
    private static final int DELAY = 160;
    /**
     * Last number the document accepted; the fallback for invalid text in readValue and validate.
     */
    private Number oldValue;
    private ValueProvider provider;
    private boolean showButtons = true;
    private boolean showScroll = false;

    /**
     * Constructs new instance
     */
    public BigSpinner() {
        super(new BorderLayout(0, 0));
        // The default provider accepts integers only.
        provider = new IntegerValueProvider();
        btnInc = new JButton(ResMan.loadIcon("plus16.png"));
        btnInc.setPreferredSize(new Dimension(20, 20));
        btnInc.addMouseListener(this);
        btnInc.addKeyListener(this);
        // Substance client property opening the button's left side, the side facing the text
        // field.
        btnInc.putClientProperty("substancelaf.buttonopenSide", SubstanceConstants.Side.LEFT);
        btnDec = new JButton(ResMan.loadIcon("minus16.png"));
        btnDec.setPreferredSize(new Dimension(20, 20));
        btnDec.addMouseListener(this);
        btnDec.addKeyListener(this);
        btnDec.putClientProperty("substancelaf.buttonopenSide", SubstanceConstants.Side.RIGHT);
        scroll = new JScrollBar(JScrollBar.VERTICAL);
        scroll.setPreferredSize(new Dimension(20, 20));
        scroll.putClientProperty(
                "substancelaf.scrollPaneButtonsPolicy",
                SubstanceConstants.ScrollPaneButtonPolicyKind.OPPOSITE);
        // The value starts in the middle of -10..10, so either arrow moves it off 0 and the
        // listener sees a change.
        scroll.setMinimum(-10);
        scroll.setMaximum(+10);
        scroll.setVisibleAmount(1);
        scroll.setValue(0);
        // Each scroll movement changes the value by one step and resets the bar to its center
        scroll.getModel().addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                if (scroll.getValue() != 0) {
                    // Vertical bar values grow downward, so the sign is flipped: the up arrow
                    // gives -1 and thus a step of +1.
                    double change = -Math.signum(scroll.getValue());
                    change(change, true);
                    scroll.setValue(0);
                }
            }
        });
        tbField = new JTextField();
        tbField.setHorizontalAlignment(JTextField.RIGHT);

        if (!Design.isNetBeansDesignMode()) {
            tbField.addFocusListener(new FocusAdapter() {

                public void focusLost(FocusEvent e) {
                    // Focus loss is re-fired with the spinner as source, so listeners on the panel
                    // hear it.
                    FocusEvent pe = new FocusEvent(BigSpinner.this, e.getID());
                    for (FocusListener pl : getFocusListeners()) {
                        pl.focusLost(pe);
                    }
                    if (tbField.getText().length() == 0) {
                        setValue(minValue);
                    } else {
                        // Reformats the text; with FloatValueProvider "5." reads as 5.0 and is
                        // written back as "5.0".
                        loadValue(readValue());
                    }
                }
            });
            // Rejects invalid characters and restores the previous text when the result is not acceptable
            tbField.setDocument(new PlainDocument() {
                // Set while old text is being restored in the catch below, so the re-entrant
                // insert it causes cannot restore again.
                private boolean isUpdating = false;

                public void insertString(int offs, String str, AttributeSet attrs) throws BadLocationException {
                    if (!provider.validate(str)) {
                        return;
                    }
                    // Text before the insert, kept so it can be written back if the result is
                    // rejected.
                    String old = getText(0, getLength());
                    super.insertString(offs, str, attrs);
                    validate(old);
                }

                private void validate(String old) {
                    // If even the old text fails, the fallback is the formatted last accepted
                    // value or the minimum.
                    if (!checkString(old)) {
                        old = provider.format((oldValue != null) ? (oldValue) : (minValue));
                    }
                    try {
                        String str = getText(0, getLength());
                        if (!checkString(str)) {
                            // Well-formed text out of range stays while typing: with min 10,
                            // typing "1" on the way to "15" is kept. oldValue is not updated until
                            // the text is in range.
                            if (!checkString(str, true)) {
                                // This is the spinner's own setText, which writes only text that
                                // passes the strict checkString.
                                setText(old);
                            }
                        } else {
                            double oldn = 0;
                            // If the old text does not parse, the change is measured against 0.
                            try {
                                oldn = provider.parse(old).doubleValue();
                            } catch (Exception ex) {
                            }
                            double val = provider.parse(str).doubleValue();
                            oldValue = val;
                            if (oldn != val) {
                                // The same change is published under four names and types. The int
                                // event fires only when the truncated values differ: 1.2 -> 1.4
                                // fires the other three, not "int". "value" comes last, so its
                                // listeners see what the bindings on the others have written.
                                firePropertyChange("double", oldn, val);
                                firePropertyChange("float", (float) oldn, (float) val);
                                firePropertyChange("int", (int) oldn, (int) val);
                                firePropertyChange("value", oldn, val);
                            }
                        }
                    } catch (Exception ex) {
                        // Parse failures and errors raised by listeners end here; the old text is
                        // restored once.
                        if (isUpdating) {
                            return;
                        }
                        isUpdating = true;
                        try {
                            setText(old);
                        } finally {
                            isUpdating = false;
                        }
                    }
                }
            });
        }
        // BorderLayout: field in the center, plus on the east, minus on the west.
        add(tbField, BorderLayout.CENTER);
        add(btnInc, BorderLayout.EAST);
        add(btnDec, BorderLayout.WEST);
        if (!Design.isNetBeansDesignMode()) {
            // Auto-repeat while a button is held; speeds up after every ten repeats
            repeatTimer = new Timer(DELAY, new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    change(lastAction, true);
                    repeatCount++;
                    if (repeatCount > 10) {
                        // Halves the delay down to a floor of 40 ms: 160, 80, then 40.
                        repeatTimer.setDelay(Math.max(repeatTimer.getDelay() / 2, 40));
                        repeatCount = 0;
                    }
                }
            });
        }
    }

    private boolean checkString(String str) {
        return checkString(str, false);
    }

    /**
     * Empty text fails; text the provider calls incomplete passes without range or step checks;
     * otherwise it must parse, be in range unless allowOutOfRange, and be a whole step. A parse
     * exception means failure.
     */
    private boolean checkString(String str, boolean allowOutOfRange) {
        if ((str == null) || (str.length() == 0)) {
            return false;
        }
        if (provider.isIncomplete(str)) {
            return true;
        }
        try {
            double val = provider.parse(str).doubleValue();
            return ((isInRange(val) || allowOutOfRange)
                    && isWholeStep(val));
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The enabled state lives in the field's editability, which isEnabled reads back; disabling
     * also hides the buttons and the bar.
     */
    public void setEnabled(boolean isEnabled) {
        tbField.setEditable(isEnabled);
        boolean oldVisible1 = btnInc.isVisible();
        boolean oldVisible2 = scroll.isVisible();
        btnInc.setVisible(showButtons && isEnabled);
        btnDec.setVisible(showButtons && isEnabled);
        scroll.setVisible(showScroll && isEnabled);
        if (btnInc.isVisible() != (oldVisible1 || oldVisible2)) {
            revalidate();
            repaint();
        }
    }

    public boolean isEnabled() {
        return tbField.isEditable();
    }

    private void change(double step) {
        change(step, false);
    }

    /**
     * Immediate mode applies one step: empty text resets to the minimum, and with value 10,
     * direction -1 and step 5 it sets 5. Results out of range are dropped by setDouble, so the
     * value halts at a bound. Deferred mode stores the direction and (re)starts the timer, whose
     * first tick comes after DELAY.
     */
    private void change(double step, boolean immediately) {
        if (immediately) {
            Number val = readValue();
            if (val == null) {
                setValue(getMinValue());
            } else {
                setValue(val.doubleValue() + ((chgStep == 1) ? (step) : (((step > 0) ? (1) : (-1)) * chgStep)));
            }
        } else {
            lastAction = step;
            if (repeatTimer.isRunning()) {
                repeatTimer.restart();
            } else {
                repeatTimer.start();
            }
        }
    }

    private void stop() {
        repeatTimer.stop();
        repeatTimer.setDelay(DELAY);
        repeatCount = 0;
    }

    public double getStep() {
        return this.chgStep;
    }

    public void setStep(double step) {
        this.chgStep = step;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public boolean isMaxChecked() {
        return maxChecked;
    }

    public void setMaxChecked(boolean maxChecked) {
        this.maxChecked = maxChecked;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public boolean isMinChecked() {
        return minChecked;
    }

    public void setMinChecked(boolean minChecked) {
        this.minChecked = minChecked;
    }

    /**
     * Each setter writes nothing when the number is out of range. Text goes through the document,
     * so validation and property events apply. IntegerValueProvider truncates: 2.7 becomes "2".
     */
    public void setFloat(float num) {
        if (isInRange(num)) {
            tbField.setText(provider.format(num));
        }
    }

    public void setDouble(double num) {
        if (isInRange(num)) {
            tbField.setText(provider.format(num));
        }
    }

    public void setInt(int num) {
        if (isInRange(num)) {
            tbField.setText(provider.format(num));
        }
    }

    public void setValue(double num) {
        setDouble(num);
    }

    public void setValue(float num) {
        setFloat(num);
    }

    public void setValue(int num) {
        setInt(num);
    }

    /**
     * A null number clears the field; out-of-range numbers leave the text unchanged.
     */
    public void loadValue(Number num) {
        if (num == null) {
            tbField.setText("");
            return;
        }
        if (isInRange(num.doubleValue())) {
            tbField.setText(provider.format(num));
        }
    }

    public boolean isWholeSteps() {
        return wholeSteps;
    }

    public void setWholeSteps(boolean wholeSteps) {
        this.wholeSteps = wholeSteps;
    }

    /**
     * Both bounds are inclusive: with 1..999, 999 passes and 1000 fails.
     */
    private boolean isInRange(double num) {
        return ((!minChecked || (num >= minValue)) && (!maxChecked || (num <= maxValue)));
    }

    private boolean isWholeStep(double num) {
        // The distance from the minimum and the step are both truncated to int, a step below 1 to
        // 1. With min 1 and step 5, 11 passes and 12 fails; 11.7 gives distance 10 and passes.
        return ((!wholeSteps) || (((int) (num - minValue)) % Math.max((int) chgStep, 1) == 0));
    }

    /**
     * Empty text gives the minimum cast to int; invalid text gives readValue's fallback,
     * truncated.
     */
    public int getInt() {
        if (readValue() == null) {
            return (int) minValue;
        }
        return readValue().intValue();
    }

    public double getDouble() {
        if (readValue() == null) {
            return minValue;
        }
        return readValue().doubleValue();
    }

    public float getFloat() {
        if (readValue() == null) {
            return (float) minValue;
        }
        return readValue().floatValue();
    }

    /**
     * Empty text gives null. Text is trimmed before checking, so "  " fails and returns oldValue
     * or the minimum, as does any text failing checkString. An exception yields the minimum.
     */
    public Number readValue() {
        try {
            String val = tbField.getText();
            if (val.length() == 0) {
                return null;
            }
            val = val.trim();
            if (!checkString(val)) {
                return ((oldValue != null) ? (oldValue) : (minValue));
            }
            return provider.parse(val);
        } catch (Exception ex) {
            return minValue;
        }
    }

    /**
     * Ignored when the field is not editable or the text fails the strict check, e.g. "0" with
     * minimum 1.
     */
    public void setText(String t) {
        if (tbField.isEditable()) {
            try {
                if (checkString(t)) {
                    tbField.setText(t);
                }
            } catch (Exception ex) {
                return;
            }
        }
    }

    public String getText() {
        return tbField.getText();
    }

    public ValueProvider getValueProvider() {
        return provider;
    }

    /**
     * Reads the current text with the new provider and reformats it: switching from integer to
     * float turns "5" into "5.0".
     */
    public void setValueProvider(ValueProvider provider) {
        this.provider = provider;
        loadValue(readValue());
    }

    public boolean getShowButtons() {
        return showButtons;
    }

    /**
     * Buttons and scroll bar exclude each other. Turning buttons on removes the bar, puts the plus
     * button back and calls setShowScroll(false), which does not call back.
     */
    public void setShowButtons(boolean showButtons) {
        if (showButtons) {
            if (scroll.getParent() == this) {
                remove(scroll);
                // the scroll bar held the east slot, so the plus button takes it back
                add(btnInc, BorderLayout.EAST);
            }
        }
        this.showButtons = showButtons;
        btnDec.setVisible(showButtons && isEnabled());
        btnInc.setVisible(showButtons && isEnabled());
        if (showButtons) {
            setShowScroll(false);
        }
        invalidate();
        repaint();
    }

    public boolean isShowScroll() {
        return showScroll;
    }

    /**
     * BorderLayout holds one component per region, so the bar takes the east slot from the plus
     * button. setShowButtons(false) then hides the buttons without calling back here.
     */
    public void setShowScroll(boolean showScroll) {
        if (showScroll) {
            if (scroll.getParent() != this) {
                add(scroll, BorderLayout.EAST);
            }
        }
        this.showScroll = showScroll;
        scroll.setVisible(showScroll && isEnabled());
        if (showScroll) {
            setShowButtons(false);
        }
        invalidate();
        repaint();
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Enter or Space on a button gives one step now and starts the repeat; Up and Down with the
     * text field as source start a repeating step.
     */
    public void keyPressed(KeyEvent e) {
        double step = 0;
        if (e.getSource() == btnDec) {
            step = -1;
        } else if (e.getSource() == btnInc) {
            step = 1;
        }
        double code = e.getKeyCode();
        if ((step != 0) && (code == KeyEvent.VK_ENTER) || (code == KeyEvent.VK_SPACE)) {
            // One step now, as a short press is released before the timer's first tick.
            change(step, true);
            change(step);
        } else if (step == 0 && e.getSource() == tbField) {
            if (code == KeyEvent.VK_UP) {
                change(+1.0d);
            } else if (code == KeyEvent.VK_DOWN) {
                change(-1.0d);
            }
        }
    }

    /**
     * Any key release ends the repeat.
     */
    public void keyReleased(KeyEvent e) {
        stop();
    }

    /**
     * The press has already started the timer; this click applies one step now and stop() cancels
     * the pending tick, so a quick click moves by one step.
     */
    public void mouseClicked(MouseEvent e) {
        double step = 0;
        if (e.getSource() == btnInc) {
            step = 1;
        } else if (e.getSource() == btnDec) {
            step = -1;
        }
        change(step, true);
        stop();
    }

    /**
     * Starts the repeat; the first tick comes DELAY ms after the press.
     */
    public void mousePressed(MouseEvent e) {
        double step = 0;
        if (e.getSource() == btnInc) {
            step = 1;
        } else if (e.getSource() == btnDec) {
            step = -1;
        }
        change(step);
    }

    public void mouseReleased(MouseEvent e) {
        stop();
    }

    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Leaving the button ends the repeat even if the mouse is still held.
     */
    public void mouseExited(MouseEvent e) {
        stop();
    }

    /**
     * Accepts digits, '.', ',' and '-'. DecimalFormat uses the default locale's symbols and may
     * write ',', which parse turns back into '.'. With the default pattern "0.0", 3.14 formats as
     * "3.1".
     */
    public static class FloatValueProvider implements ValueProvider {

        private String formatString = "0.0";
        private DecimalFormat formatter = null;

        public FloatValueProvider() {
        }

        public FloatValueProvider(String formatString) {
            this.formatString = formatString;
        }

        public boolean validate(String str) {
            for (char c : str.toCharArray()) {
                if (!Character.isDigit(c) && (c != '.') && (c != ',') && (c != '-')) {
                    return false;
                }
            }
            return true;
        }

        public Number parse(String str) {
            // "1,5" parses as 1.5.
            str = str.replace(',', '.');
            return Double.parseDouble(str);
        }

        public String format(Number val) {
            return (val != null) ? (getFormatter().format(val)) : ("");
        }

        public boolean isIncomplete(String str) {
            // Text ending in a separator, such as "3.", is accepted while typing.
            return str.endsWith(",") || str.endsWith(".");
        }

        public String getFormatString() {
            return formatString;
        }

        public void setFormatString(String formatString) {
            this.formatString = formatString;
            // Clearing the formatter makes getFormatter rebuild it from the new pattern.
            this.formatter = null;
        }

        private DecimalFormat getFormatter() {
            if (formatter == null) {
                formatter = new DecimalFormat(formatString);
            }
            return formatter;
        }
    }

    /**
     * Accepts digits and signs; format truncates, so 2.9 gives "2", and with showPlusSign on, 5
     * gives "+5" while 0 gives "0".
     */
    public static class IntegerValueProvider implements ValueProvider {

        private boolean showPlusSign = false;

        public IntegerValueProvider() {
            this(false);
        }

        public IntegerValueProvider(boolean showPlusSign) {
            this.showPlusSign = showPlusSign;
        }

        public boolean validate(String str) {
            for (char c : str.toCharArray()) {
                if (!Character.isDigit(c) && (c != '-') && (c != '+')) {
                    return false;
                }
            }
            return true;
        }

        public Number parse(String str) {
            // A leading '+' is stripped before parsing: "+12" gives 12.
            return str.startsWith("+")
                    ? Integer.parseInt(str.substring(1))
                    : Integer.parseInt(str);
        }

        public String format(Number val) {
            return (val != null) ? ((showPlusSign && (val.intValue() > 0) ? ("+") : ("")) + Integer.toString(val.intValue())) : ("");
        }

        public boolean isIncomplete(String str) {
            // Nothing counts as incomplete, so a lone "-" fails to parse and fails checkString.
            return false;
        }

        public boolean isShowPlusSign() {
            return showPlusSign;
        }

        public void setShowPlusSign(boolean showPlusSign) {
            this.showPlusSign = showPlusSign;
        }
    }

    /**
     * validate filters each inserted chunk by character, parse may throw on bad text, format gives
     * "" for null in both providers, and isIncomplete marks text to accept mid-typing.
     */
    public interface ValueProvider {

        public boolean validate(String str);

        public Number parse(String str);

        public String format(Number val);

        public boolean isIncomplete(String str);
    }
}
