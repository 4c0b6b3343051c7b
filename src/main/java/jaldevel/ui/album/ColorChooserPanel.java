/*
 * Swing panel with a color swatch and a palette button; clicking either opens a JColorChooser, and
 * a confirmed choice repaints the swatch and fires a "selectedColor" property change.
 */
package jaldevel.ui.album;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

import jaldevel.utils.Strings;

/**
 * Panel for choosing a color.
 */
public class ColorChooserPanel extends JPanel {
    private JPanel pnlColor;
    private JButton btnChooseColor;
    /**
     * Null until a color is chosen or set; meanwhile getSelectedColor reports the swatch's
     * background, gray at start.
     */
    private Color color;

    public ColorChooserPanel() {
        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout());

        btnChooseColor = new JButton();
        btnChooseColor.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/palette16.png")));
        btnChooseColor.setName("btnChooseColor");
        btnChooseColor.setPreferredSize(new Dimension(20, 20));
        add(btnChooseColor, BorderLayout.EAST);
        
        pnlColor = new JPanel();
        pnlColor.setBackground(Color.GRAY);
        pnlColor.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), BorderFactory.createEtchedBorder()));
        pnlColor.setName("pnlColor");
        add(pnlColor, BorderLayout.CENTER);

        btnChooseColor.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showColorChooser();
            }
        });

        pnlColor.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                showColorChooser();
            }
        });
    }

    private void showColorChooser() {
        // The dialog opens on the current color and returns null on cancel, which leaves
        // everything unchanged.
        Color result = JColorChooser.showDialog(this, Strings.get("Choose_Color"), getSelectedColor());
        if (result != null) {
            Color old = this.color;
            this.color = result;
            pnlColor.setBackground(color);
            // Fires only on a user choice, and only when old and new differ under equals.
            firePropertyChange("selectedColor", old, color);
        }
    }

    public Color getSelectedColor() {
        return color != null ? color : pnlColor.getBackground();
    }

    /**
     * Updates the swatch without firing a property change, so listeners learn only of choices made
     * in the dialog.
     */
    public void setSelectedColor(Color color) {
        this.color = color;
        pnlColor.setBackground(color);
    }
}
