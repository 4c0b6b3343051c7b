/*
 * Combo box that draws a scaled thumbnail of the selected item's image at its right edge, left of
 * the arrow button, and routes popup display to an ImageGridPopup. The thumbnail is cached in
 * currentImage. Selection and model changes clear it, and the next paint loads it again. Items
 * must implement ImageComboBoxItem, because paintComponent casts the selected item.
 */
package jaldevel.ui.common;

import java.awt.Graphics;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.ComboPopup;

import org.jvnet.substance.SubstanceComboBoxUI;
import org.jvnet.substance.combo.SubstanceComboPopup;

import jaldevel.Program;
import jaldevel.logic.imaging.ThumbnailManager;
import jaldevel.ui.design.Design;
import jaldevel.utils.ImageUtils;

/**
 * Combo box that shows a preview of the selected item's image and
 * opens an image grid popup.
 */
public class ImageComboBox extends JComboBox {
    /**
     * Cached preview for the current selection; null means paintComponent loads it again.
     */
    private BufferedImage currentImage;
    private boolean showPreview = true;
    private ImageGridPopup popup;

    @Override
    public String getUIClassID() {
        // The custom UI class ID is used only with the look and feel on and outside design mode.
        // paintComponent draws the preview only when getUI() is an ImageComboBoxUI.
        if (Design.isNetBeansDesignMode() || !Program.useLAF) {
            return super.getUIClassID();
        }
        return "ImageComboBoxUI";
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (Program.useLAF && showPreview && getSelectedItem() != null
                && getUI() instanceof ImageComboBoxUI) {
            if (currentImage == null) {
                try {
                   // Scaled to fit a square of height minus 4 on each side. If loading fails, the
                   // warning is logged and the field stays null, so every later paint tries again.
                   currentImage = ImageUtils.getScaledInstance(
                           ThumbnailManager.getInstance().loadImage(((ImageComboBoxItem) getSelectedItem()).getImage()),
                           getHeight() - 4, getHeight() - 4,
                           RenderingHints.VALUE_INTERPOLATION_BICUBIC, false);
                } catch (Exception ex) {
                    Logger.getLogger(ImageComboBox.class.getName()).log(Level.WARNING, null, ex);
                }
            }
            if (currentImage == null) {
                return;
            }
            
            // Right-aligned 2 pixels left of the arrow button and centred vertically. For example,
            // width 200, button 20 and image 26 with height 30 give x = 152 and y = 2.
            int x = getWidth() - ((ImageComboBoxUI) getUI()).getButtonWidth()
                  - 2 - currentImage.getWidth();
            int y = (getHeight() - currentImage.getHeight()) / 2;
            
            g.drawImage(currentImage, x, y, null);
        }
    }
    
    @Override
    public void setModel(ComboBoxModel aModel) {
        // The cached image is dropped and the grid popup rebuilt, creating the popup if none
        // exists yet.
        super.setModel(aModel);
        currentImage = null;
        getPopup().populateItems();
    }

    public boolean isShowPreview() {
        return showPreview;
    }

    public void setShowPreview(boolean showPreview) {
        if (showPreview != this.showPreview) {
            this.showPreview = showPreview;
            repaint();
        }
    }
    
    public ImageGridPopup getPopup() {
        if (popup == null) {
            popup = new ImageGridPopup(this);
        }
        return popup;
    }
    
    private void togglePopup() {
         setPopupState(!getPopup().isVisible());
    }
    
    /**
     * With no popup yet, a show request goes through togglePopup(), which creates the popup via
     * getPopup() and calls back here to show it just below the box.
     */
    private void setPopupState(boolean isVisible) {
        if (popup == null) {
            if (isVisible) {
                togglePopup();
            }
        } else {
            if (isVisible) {
                popup.show(this, 0, getHeight());
            } else {
                popup.setVisible(false);
            }
        }
    }

     @Override
    public Object getSelectedItem() {
        return super.getSelectedItem();
    }

    @Override
    public void setSelectedItem(Object selectedItem) {
        // Compares references: only a different object clears the cached preview.
        if (getSelectedItem() != selectedItem) {
            currentImage = null;
        }
        super.setSelectedItem(selectedItem);
    }
    
    /**
     * Substance UI used when the custom class ID is active; its arrow button width sets the
     * preview's right offset.
     */
    public static class ImageComboBoxUI extends SubstanceComboBoxUI {
        public static ComponentUI createUI(JComponent c) {
            return new ImageComboBoxUI();
        }
        
        public int getButtonWidth() {
            return arrowButton.getWidth();
        }
        
        @Override
	protected ComboPopup createPopup() {
	    return new ImageComboBoxPopup(comboBox);
	}

        /**
         * Forwards Substance's toggle, show and hide calls to the owning ImageComboBox, so the
         * grid popup is shown in place of the standard list.
         */
        private static class ImageComboBoxPopup extends SubstanceComboPopup {
            public ImageComboBoxPopup(JComboBox combo) {
                super(combo);
            }

            @Override
            protected void togglePopup() {
                ((ImageComboBox) comboBox).togglePopup();
            }
            
            @Override
            public void hide() {
                ((ImageComboBox) comboBox).setPopupState(false);
            }

            @Override
            public void show() {
                ((ImageComboBox) comboBox).setPopupState(true);
            }
        }
    }
    
    /**
     * getImage() returns the value passed to ThumbnailManager.loadImage when the preview is drawn.
     */
    public interface ImageComboBoxItem {
        public String getImage();
    }
}
