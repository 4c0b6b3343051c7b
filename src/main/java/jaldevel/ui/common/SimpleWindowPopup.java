package jaldevel.ui.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import jaldevel.ui.design.ButtonPanel;

public class SimpleWindowPopup {

	public static void showPopupWithButtons(Component contents, Point location, final ActionListener okAction) {
		final JDialog popupWindow = new JDialog();
		popupWindow.setUndecorated(true);
		popupWindow.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		popupWindow.addWindowFocusListener(new WindowAdapter() {
			public void windowLostFocus(WindowEvent e) {
				if (popupWindow.isVisible()) {
					Window opposite = e.getOppositeWindow();
					// Focus moving to a window owned by this popup keeps it open. A null opposite
					// window means focus left for another application, so the popup closes.
					if (opposite == null || SwingUtilities.getWindowAncestor(opposite) != popupWindow) {
						// Closing waits until the focus event has finished being dispatched.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								popupWindow.dispose();
							}
						});
					}
				}
			}
		});

		((JComponent) popupWindow.getContentPane()).setBorder(BorderFactory
				.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(4,
						4, 4, 4)));
		final JButton btnOK = new JButton("OK");
		final JButton btnCancel = new JButton("Cancel");
		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.add(btnOK);
		buttonPanel.add(btnCancel);

		final ActionListener close = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				popupWindow.dispose();
			}
		};
		// OK runs the caller's action and closes the popup. Cancel and Escape only close it and
		// never call okAction.
		btnOK.addActionListener(okAction);
		btnOK.addActionListener(close);
		btnCancel.addActionListener(close);

		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel.add(contents, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.SOUTH);

		popupWindow.getContentPane().add(panel);

		popupWindow.pack();
		popupWindow.setLocation(location);
		// The bounds are checked only after the window is shown. For example, x=1800, width 300
		// and display width 1920 give ox=180, so the popup moves to x=1620.
		popupWindow.setVisible(true);

		// shift the popup back if it extends past the display's width or height
		int ox = popupWindow.getX() + popupWindow.getWidth() - popupWindow.getGraphicsConfiguration().getDevice().getDisplayMode().getWidth();
		int oy = popupWindow.getY() + popupWindow.getHeight() - popupWindow.getGraphicsConfiguration().getDevice().getDisplayMode().getHeight();
		// A negative overflow is clamped, so the popup is only ever moved left or up, never right
		// or down.
		if (ox < 0) {
			ox = 0;
		}
		if (oy < 0) {
			oy = 0;
		}
		popupWindow.setLocation(popupWindow.getX() - ox, popupWindow.getY() - oy);

		// Enter triggers OK, including okAction. Escape uses the same close listener as Cancel.
		popupWindow.getRootPane().setDefaultButton(btnOK);
		popupWindow.getRootPane().registerKeyboardAction(close, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
}
