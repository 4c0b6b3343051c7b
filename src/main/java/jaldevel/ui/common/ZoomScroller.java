/*
 * A zoom control made of a minus button, a slider, and plus and default buttons side by side;
 * minus and plus move the slider by one minor tick per click and repeat while held. Pressing a
 * button starts a Swing timer that keeps stepping and speeds up. Releasing the button or leaving
 * it stops the timer and resets it, and the click that follows adds a single step only if the
 * timer never fired. Callers read or listen to the slider through getScaleSlider and wire the
 * default button themselves.
 */
package jaldevel.ui.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;

public class ZoomScroller extends JPanel implements MouseListener {

	/**
	 * Starting repeat interval in milliseconds, which stop also restores.
	 */
	private static final int DELAY = 160;
	private int lastAction = 0;
	private int repeatCount = 0;
	/**
	 * Set once the timer has stepped during the current press, so mouseClicked does not add a
	 * second step.
	 */
	private boolean repeated = false;
	private Timer repeatTimer;

	public ZoomScroller() {
		initComponents();

		repeatTimer = new Timer(DELAY, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				change(lastAction, true);
				repeated = true;
				repeatCount++;
				// After every 11 timer steps the delay halves but never drops below 50 ms, going
				// 160, then 80, then 50.
				if (repeatCount > 10) {
					repeatTimer.setDelay(Math.max(repeatTimer.getDelay() / 2, 50));
					repeatCount = 0;
				}
			}
		});

		btnDec.addMouseListener(this);
		btnInc.addMouseListener(this);
	}

	public JSlider getScaleSlider() {
		return scaleSlider;
	}

	public JButton getBtnDefault() {
		return btnDefault;
	}
	
	public void inc() {
		change(1, true);
	}

	public void dec() {
		change(-1, true);
	}

	private void change(int step) {
		change(step, false);
	}

	/**
	 * With immediately set, moves the slider by step times the minor tick spacing of 15, for
	 * example from 65 to 80, and the slider's range model keeps the value within 20 to 270.
	 * Otherwise it only records the direction and starts the timer again, so the first repeat
	 * comes 160 ms after the press.
	 */
	private void change(int step, boolean immediately) {
		if (immediately) {
			scaleSlider.setValue(scaleSlider.getValue() + scaleSlider.getMinorTickSpacing() * step);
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

	public void mouseClicked(MouseEvent e) {
		int step = 0;
		if (e.getSource() == btnInc) {
			step = 1;
		} else if (e.getSource() == btnDec) {
			step = -1;
		}
		// A quick press and release stops the timer before it fires, so this step is the only one
		// taken.
		if (!repeated) {
			change(step, true);
		}
		stop();
	}

	public void mousePressed(MouseEvent e) {
		int step = 0;
		if (e.getSource() == btnInc) {
			step = 1;
		} else if (e.getSource() == btnDec) {
			step = -1;
		}
		repeated = false;
		change(step);
	}

	public void mouseReleased(MouseEvent e) {
		stop();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		stop();
	}

	private void initComponents() {
		jPanel2 = new JPanel();
		btnDec = new JButton();
		scaleSlider = new JSlider();
		jPanel1 = new JPanel();
		btnInc = new JButton();
		btnDefault = new JButton();

		setMaximumSize(new Dimension(32767, 29));
		setMinimumSize(new Dimension(153, 29));
		setName("Form"); // NOI18N
		setOpaque(false);
		setPreferredSize(new Dimension(200, 29));
		setLayout(new BorderLayout());

		jPanel2.setName("jPanel2"); // NOI18N
		jPanel2.setOpaque(false);
		jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		btnDec.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/minus16.png"))); // NOI18N
		btnDec.setName("btnDec"); // NOI18N
		btnDec.setPreferredSize(new Dimension(24, 24));
		jPanel2.add(btnDec);

		add(jPanel2, BorderLayout.WEST);

		scaleSlider.setMajorTickSpacing(30);
		scaleSlider.setMaximum(270);
		scaleSlider.setMinimum(20);
		scaleSlider.setMinorTickSpacing(15);
		scaleSlider.setPaintTicks(true);
		scaleSlider.setValue(65);
		scaleSlider.setName("scaleSlider"); // NOI18N
		scaleSlider.setOpaque(false);
		add(scaleSlider, BorderLayout.CENTER);

		jPanel1.setName("jPanel1"); // NOI18N
		jPanel1.setOpaque(false);
		jPanel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		btnInc.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/plus16.png"))); // NOI18N
		btnInc.setName("btnInc"); // NOI18N
		btnInc.setPreferredSize(new Dimension(24, 24));
		jPanel1.add(btnInc);

		btnDefault.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/full16.png"))); // NOI18N
		btnDefault.setName("btnDefault"); // NOI18N
		btnDefault.setPreferredSize(new Dimension(24, 24));
		jPanel1.add(btnDefault);

		add(jPanel1, BorderLayout.EAST);
	}
	private JButton btnDec;
	private JButton btnDefault;
	private JButton btnInc;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JSlider scaleSlider;
}
