package jaldevel.ui.imaging;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import jaldevel.logic.EditingController;
import jaldevel.logic.imaging.ImageInfo;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.logic.imaging.Thumbnail;
import jaldevel.logic.imaging.ThumbnailManager;
import jaldevel.utils.ImageUtils;
import jaldevel.utils.ResMan;
import jaldevel.utils.Strings;

/**
 * Visual tile for one OrderImage. Sorting panels sorts them in the order of the images they show,
 * because compareTo delegates to OrderImage.
 */
public class ThumbnailPanel extends JPanel implements Comparable<ThumbnailPanel>
{
    /*
     * singleton instance; needed for exclusion of thumbnails
     */
    private static ThumbnailManager manager = ThumbnailManager.getInstance();
    
    /*
     * various line weights for border drawing
     */
    private static BasicStroke singleLine;
    /**
     * Shared by all panels and created lazily in the constructor. None of these statics is ever
     * reset once set.
     */
    private static BasicStroke doubleLine;
    
    /*
     * various opacity levels for background drawing
     */
    private static AlphaComposite alphaNormal;
    private static AlphaComposite alphaMid;
    private static AlphaComposite alphaSelected;
    private static AlphaComposite alphaFont;

    /*
     * background color of unselected thumbnails; color and area of the crop region drawing
     */
    private static Color neutralColor;
    private static Color cropColor = new Color(240, 100, 100);
    /**
     * Cached crop overlay in panel coordinates. Any bounds change or image property event sets it
     * to null, and paint() rebuilds it.
     */
    private Area cropArea;
    private boolean cropVisible = false;

    /*
     * various fonts for icon and text drawing
     */
    private static Font boldFont;
    private static Font stdFont;
    private static Font narrowFont;

    /*
     * various icons for editing, failure and exceptional conditions
     */
    private static Image editingRequired;
    private static Image imageUnsupported;
    private static Image imageWarning;

    /*
     * paint object for background drawing - gradient depending on selection state
     */
    private GradientPaint backgroundPaint;

    /*
     * paint object for the quality icon - gradient from white to the color of choice
     */
    private GradientPaint qualityPaint;


    /*
     * the image represented by this "thumbnail"
     */
    private OrderImage orderImage;

    /*
     * the "active" part of the thumbnail: manages loading, redrawing, etc.
     */
    private Thumbnail thumbnail;

    /*
     * the container above the panel (list or grid), needed when "isSelected" needs to be modified
     */
    private ThumbnailList owner = null;

    /*
     * true while the size is being adjusted continuously (e.g. by a slider);
     * the thumbnail size is then not synchronized with the panel size
     */
    private boolean isAdjusting = false;

    /*
     * if selected, several things happen - mouse-clicks themselves don't modify it but notify "owner"
     */
    private boolean isSelected;
    
    /*
     * true during period when the mouse pointer is directly over the visual component
     */
    private boolean mouseOver;

    /*
     * the thumbnail is drawn with a border even if not selected
     */
    private boolean isHighlight;

    /*
     * last seen file key - the file can change without the thumbnail knowing unless the current order image 
     * is tested against this.
     */
    private long currentFileKey;    

    /*
     * listens to change events that may require us to redraw the item
     */
    private PropertyChangeListener propertyListener;
    
    /*
     * for display of active order content
     */
    public ThumbnailPanel(OrderImage sourceImage)
    {
        // A panel without an owner gets no popup, click or hover handling. It also draws no
        // filename and no copies/format line.
        this(sourceImage,null);
    }
    
    /*
     * full constructor
     */
    public ThumbnailPanel(OrderImage sourceImage, ThumbnailList owner)
    {
        super();
        
        // Non-opaque so the parent shows through the translucent rounded background that paint()
        // draws with alpha composites.
        setOpaque(false);

        /*
         * lazy initialization of shared static fields
         */
        if (alphaNormal == null)
            alphaNormal = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
        if (alphaMid == null)
            alphaMid = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
        if (alphaSelected == null)
            alphaSelected = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);
        if (alphaFont == null)
            alphaFont = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);
        
        // These sizes are only a base. paint() derives each font at a size scaled from the panel
        // height.
        if (boldFont == null)
            boldFont = new Font("Arial", Font.BOLD, 20);
        if (stdFont == null)
            stdFont = new Font("Arial", Font.PLAIN, 10);
        if (narrowFont == null)
            narrowFont = new Font("Arial Narrow", Font.PLAIN, 10);
        
        if (doubleLine == null)
            doubleLine = new BasicStroke(2.0f);
        if (singleLine == null)
            singleLine = new BasicStroke(1.0f);

        // paint() draws the status icons both scaled to iconSize and at natural size. At natural
        // size they are centered with a fixed 16 px offset.
        if (editingRequired == null)
            editingRequired = ResMan.loadIcon("editing32.png").getImage();
        if (imageUnsupported == null)
            imageUnsupported = ResMan.loadIcon("fail32.png").getImage();        
        if (imageWarning == null)
            imageWarning = ResMan.loadIcon("excl32.png").getImage();

        if (neutralColor == null)
            neutralColor = new Color(110,140,160);

        orderImage = sourceImage;

        // associate the thumbnail with this panel
        thumbnail = manager.getThumbnail(orderImage,this);
        thumbnail.setPreferredSize(240); // initial size; paint() adjusts it to the panel height

        // the owner, if any, gets assigned - this provides us with selection-awareness
        this.owner = owner;

        // drag/drop is handled through the owner's transfer handler
        if (owner != null)
        {
            // Sharing the owner's handler lets a drag started here export the owner's whole
            // selection.
            setTransferHandler(owner.getTransferHandler());
            // Read only here, so a later change of the owner's setting does not reach existing
            // panels.
            cropVisible = owner.isCropVisible();
        }

        // Registered even without an owner. mouseDragged() still checks for a transfer handler
        // before exporting.
        addMouseMotionListener(new MouseMotionAdapter(){
            @Override
            public void mouseDragged(MouseEvent e)
            {
                ThumbnailPanel.this.mouseDragged(e);
            }
        });

        if (owner != null)
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // Popup triggers are checked on both press and release because platforms differ in
                // which event reports isPopupTrigger().
                showPopupIfNeeded(e);
            }
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Only a click count of exactly 2 acts. A third quick click arrives with count 3
                // and is ignored.
                if (e.getClickCount() == 2)
                {
                    // The wait cursor covers the controller's double-click handling, which runs
                    // synchronously on the event thread. finally restores it even if that throws.
                    ThumbnailPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try
                    {
                        ThumbnailPanel.this.selectAndNotify();
                        
                        // allow the order to implement its own double-click actions
                        orderImage.getOrder().getController().imageDoubleClick(orderImage);
                    }
                    finally
                    {
                        ThumbnailPanel.this.setCursor(Cursor.getDefaultCursor());    
                    }
                }
            }
            @Override
            public void mouseReleased(MouseEvent e)
            {
                showPopupIfNeeded(e);
            }

            @Override
            public void mouseEntered(MouseEvent e)
            {
                // Hover changes the background opacity in paint(), hence the repaint.
                mouseOver = true;
                repaint();
            }
            
            @Override
            public void mouseExited(MouseEvent e)
            {
                mouseOver = false;
                repaint();
            }
        });


        // react to events like state/orientation/format changes
        propertyListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent evt)
            {
                // events may come from non-UI threads and are then passed on to the event dispatch thread
                if (SwingUtilities.isEventDispatchThread())
                {
                    // the crop area needs to be recalculated
                    cropArea = null;
                    
                    // Other property names only reset the crop area and trigger no repaint.
                    if (evt.getPropertyName().equals("state"))
                    {
                        // The same image is passed back, so it reloads only if its source file key
                        // changed and otherwise just repaints.
                        setOrderImage(ThumbnailPanel.this.orderImage);
                    }
                    else if (evt.getPropertyName().equals("orientation"))
                    {
                        // need to reload to correct original orientation
                        setOrderImage(ThumbnailPanel.this.orderImage,true);                
                    }
                    else if (evt.getPropertyName().equals("format") || evt.getPropertyName().equals("margin") || evt.getPropertyName().equals("numCopies"))
                    {
                        // here, image reloading isn't necessary
                        repaint();                
                    }
                }
                else
                {
                    // Re-dispatches the same event on the event thread, so the state below is only
                    // touched there.
                    SwingUtilities.invokeLater(new Runnable(){                    
                        @Override
                        public void run()
                        {
                            propertyChange(evt);
                        }
                    });
                }
            }
        };
        // This makes the image hold a reference to the panel until excludeFromProcessing() or
        // setOrderImage() removes the listener.
        orderImage.addPropertyListener(propertyListener);
    }

    /*
     * forces reprocessing of the current source image
     */
    public void forceUpdate()
    {
        manager.processImmediately(thumbnail);
    }
    
    /*
     * displays a popup menu if the situation permits and the right conditions are satisfied
     */
    public void showPopupIfNeeded(MouseEvent e)
    {
        // Acts only on popup-trigger events with an enabled owner. Other presses fall through with
        // no effect.
        if (isPopupEnabled() && e.isPopupTrigger() && owner != null)
        {
            ImageInfo selected = null;
            // Right-clicking an unselected panel targets only this image. On a selected panel the
            // target is the owner's whole selection.
            if (!isSelected)
                selected = orderImage;
            else
                selected = owner.getSelected();

            // popup gets created only when required to save time
            JPopupMenu popup = orderImage.getOrder().getController().createImagePopup(orderImage,selected);
            // The controller may return null to show nothing. The delayed selection below still
            // happens.
            if (popup != null)
                popup.show(ThumbnailPanel.this,e.getX(),e.getY());
            
            /*
             * delay selection because otherwise right-clicking an unselected item would first toggle it with 
             * the effect of always leaving "selected" set to the last item right-clicked without even showing
             * the appropiate popup!
             */
            SwingUtilities.invokeLater(new Runnable(){
                @Override
                public void run()
                {
                    selectAndNotify();
                }
            });
        }
    }

    /*
     * by returning false in the owner's isPopupEnabled(), the thumbnail context menu can be disabled entirely.
     */
    private boolean isPopupEnabled()
    {
        return owner != null && owner.isPopupEnabled();
    }
    
    /*
     * while adjusting, paint() doesn't synchronize the thumbnail size; a repaint is triggered once adjusting stops.
     */
    public void setIsAdjusting(boolean isAdjusting)
    {
        // Repaints only on the true-to-false transition, so paint() can catch up with the
        // thumbnail size it skipped while adjusting.
        if (this.isAdjusting && !isAdjusting)
            repaint();
        
        this.isAdjusting = isAdjusting;
    }

    /*
     * when closing an order or the form navigator, make sure we don't waste resources.
     */
    public void excludeFromProcessing()
    {
        // Both steps are needed. Without the first the image keeps notifying this panel, and
        // without the second the manager keeps processing the thumbnail.
        orderImage.removePropertyListener(propertyListener);
        manager.exclude(thumbnail);
    }

    /*
     * drag-n-drop allowed if order allows it like that.
     */
    public boolean isDragAllowed()
    {
        // Asked on every drag event, so the controller's answer can change during the panel's
        // lifetime.
        return orderImage.getOrder().getController().isThumbnailDragAllowed(orderImage);
    }

    public boolean isHighlight()
    {
        return isHighlight;
    }

    public void setHighlight(boolean isHighlight)
    {
        // No repaint here. The new highlight shows on the next paint.
        this.isHighlight = isHighlight;
    }

    public OrderImage getOrderImage()
    {
        return orderImage;
    }

    public void setOrderImage(OrderImage sourceImage)
    {
        setOrderImage(sourceImage, false);
    }        

    /**
     * Does work only when forced or when the image's source key differs from the last one seen.
     * Otherwise it just repaints.
     */
    public void setOrderImage(OrderImage sourceImage, boolean forced)
    {
        // we always try to detect the change in used disk file unless forced parameter is set
        if (forced || currentFileKey != sourceImage.getImageSourceKey())
        {
            boolean replace = false;
            // Identity comparison: an equal but distinct OrderImage still counts as new and swaps
            // both the listener and the thumbnail.
            if (orderImage != sourceImage)
            {
                // Moving the listener means only the current image notifies this panel.
                if (orderImage != null)
                    orderImage.removePropertyListener(propertyListener);
    
                orderImage = sourceImage;
                
                if (sourceImage != null)
                    orderImage.addPropertyListener(propertyListener);
                
                replace = true;
            }
    
            // remember the file key to detect future changes
            currentFileKey = orderImage.getImageSourceKey();
            
            // a new thumbnail reuses the current image as placeholder where possible
            if (replace)
            {
                // The old thumbnail is excluded before the new one is requested. The preferred
                // size carries over, and the old image becomes a placeholder only if it was an
                // actual image of a supported file.
                manager.exclude(thumbnail);
                thumbnail = manager.getThumbnail(orderImage,ThumbnailPanel.this,
                                                 orderImage.isSupported().booleanValue() && thumbnail.isActualImage() ? 
                                                    thumbnail.getUnderlyingImage() : null ,thumbnail.getPreferredSize()); 
            }
            else
            {
                // Same image but a changed file, so the existing thumbnail is reprocessed in
                // place.
                manager.processImmediately(thumbnail);
            }
            
            // paint() only sets a status tool tip while none is present, so clearing it lets a new
            // status show.
            setToolTipText(null);
        }
        else
        {
            repaint();
        }
    }

    /*
     * clears (invalidates) internal paint (gradient) objects as the item's size changes
     */
    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        // Gradients and the crop area are built from the panel size. Every call drops them, even a
        // pure move, and paint() rebuilds them.
        super.setBounds(x, y, width, height);

        backgroundPaint = null;
        qualityPaint = null;
        cropArea = null;
    }

    /*
     * What's on it? 
     *  - Image, if any, selected or highlighted,
     *  - Image number, if enabled,
     *  - Quality rating icon, if enabled,
     *  - Copies and format, if used from ThumbnailList,
     *  - Format incompatibility icon, if enabled,
     *  - Crop region, if enabled
     */
    @Override
    public void paint(Graphics g)
    {
        // Overriding paint() rather than paintComponent() puts everything below on top of what
        // super.paint() draws.
        super.paint(g);

        int width = getWidth();
        int height = getHeight();
        Graphics2D gr = (Graphics2D)g;

        /*
         * synchronize with current thumbnail size
         */
        if (!isAdjusting && thumbnail.getPreferredSize() != height-12)
            thumbnail.setPreferredSize(height-12); // 6 pixel border
        
        // Until the thumbnail has an image, nothing of this method shows, not even the background
        // or the number.
        BufferedImage img = thumbnail.getUnderlyingImage();
        if (img == null)
            return;

        /*
         *  calculate expected image dimensions
         */
        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();
        // Width over height of the source, e.g. 1600×1200 gives 1.333.
        double aspect = (double)imgWidth/(double)imgHeight;
        // Landscape images fit the width minus a 6 px border per side; portrait and square ones
        // fit the height. E.g. a 252 px wide panel with aspect 1.333 gives 240×180.
        if (imgWidth > imgHeight)
        {
            imgWidth = width - 12;
            imgHeight = (int)(imgWidth / aspect);
        }
        else
        {
            imgHeight = height - 12;
            imgWidth = (int)(imgHeight * aspect);
        }

        // determine symbol size - a tenth of the height and no less than 14px
        int iconSize = Math.max(height/10,14);

        // make sure the top and bottom bars for meta information are kept intact by shrinking the image a bit
        if (height > 80 && imgHeight > height - iconSize*2 - 8)
        {
            // E.g. height 252 gives iconSize 25, so the image height is capped at 252-50-8 = 194
            // and the width is re-derived from the aspect.
            imgHeight = height - iconSize*2 - 8;
            imgWidth = (int)(imgHeight * aspect);
        }
            
        // Centering origin. Integer halves can place odd sizes one pixel off center.
        int ox = width/2 - imgWidth/2;
        int oy = height/2 - imgHeight/2;

        /*=========================================================================================================*/
        
        /*
         * draw and color the background
         */
        if (isSelected)
        {
            // The gradient spans only the top-left quarter. Beyond that, the non-cyclic
            // GradientPaint holds the end color.
            if (backgroundPaint == null)
                backgroundPaint = new GradientPaint(0,0,Color.LIGHT_GRAY,width/4.0f,height/4.0f,Color.WHITE);

            // selected thumbnails are fully opaque when mouse-over
            gr.setPaint(backgroundPaint);
            gr.setComposite(mouseOver ? AlphaComposite.SrcOver : alphaSelected);
        }
        else
        {
            if (backgroundPaint == null)
                backgroundPaint = new GradientPaint(0,0,Color.WHITE,width/4.0f,height/4.0f,neutralColor);

            gr.setPaint(backgroundPaint);
            // Unselected tiles use 30% alpha normally and 50% under the mouse.
            gr.setComposite(mouseOver ? alphaMid : alphaNormal);
        }

        /*
         * flood filling and drawing backgrounds
         */
        if (!isSelected && !isHighlight)
        {
            // Plain tiles get a small corner radius and no outline. Selected or highlighted tiles
            // are one pixel smaller so the outline stroke stays inside the bounds.
            gr.fillRoundRect(0, 0, width-1, height-1, 3, 3);
        }
        else
        {
            gr.fillRoundRect(0, 0, width-2, height-2, 9, 9);
            gr.setComposite(AlphaComposite.SrcOver);
            // Antialiasing is on only for the outline and is switched off again for the rest of
            // this paint.
            gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            gr.setColor(Color.GRAY);
            gr.drawRoundRect(0, 0, width-2, height-2, 9, 9);
            gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        /*
         * draw a border around the image if it's the actual image
         */
        if (thumbnail.isActualImage())
        {
            // drawRect covers width+1 pixels, so this frame sits exactly one pixel outside the
            // image on every side.
            gr.setComposite(alphaNormal);
            gr.setColor(Color.DARK_GRAY);
            gr.drawRect(ox-1, oy-1, imgWidth+1, imgHeight+1);    
        }
        
        /*========================================================================================*
         * draw the image itself - it's centered vertically and horizontally in the thumbnail
         *========================================================================================*/
                
        gr.setComposite(AlphaComposite.SrcOver);
        // Drawn scaled into the computed box, not at the thumbnail's own image size.
        gr.drawImage(img, ox, oy, imgWidth, imgHeight, this);

        /*=======================================================================================*/
        if (orderImage.getOrder() != null)
        {
            // defines presentation mode of additional information
            EditingController controller = orderImage.getOrder().getController();
            // Stays 0 when no number is drawn, so the filename then starts at the left margin.
            int numberWidth = 0;
            
            /*
             * draw crop region and image number (if relevant and enabled)
             */
            if (orderImage.belongsToOrder())
            {
                /*
                 * add cropping indicator
                 */
                if (cropVisible && thumbnail.isActualImage())
                {
                    boolean ignorePaint = false;
                    // Rebuilt when reset or when the displayed image size differs from the one it
                    // was built for. When nothing is cropped it stays null, so this runs on every
                    // paint.
                    if (cropArea == null || cropArea.getBounds().width != imgWidth || cropArea.getBounds().height != imgHeight)
                    {
                        /*
                         * align the format's orientation with the image's orientation
                         */
                        double sourceRatio = (double)imgWidth/(double)imgHeight;
                        double formatRatio = orderImage.getPrintSize().getAspect();
                        // Turns the format ratio to the image's orientation, e.g. a 0.667 format
                        // on a 1.5 landscape image becomes 1.5.
                        if ((sourceRatio >= 1.0 && formatRatio < 1.0) || (sourceRatio < 1.0 && formatRatio >= 1.0))
                            formatRatio = 1 / formatRatio;
                        
                        // The 0.05 tolerance applies only to format-compliant images. For other
                        // images the overlay is always computed.
                        if (orderImage.isFormatCompliant() && Math.abs(sourceRatio - formatRatio) < 0.05)
                        {
                            // ignore non-cropping, it will only generate noise
                            ignorePaint = true;
                        }
                        else
                        {
                            // determine cropping size - either height or width will be lost - not both
                            int cheight, cwidth;
                            // E.g. a 240×160 image (1.5) with format 1.333 keeps height 160 and
                            // width 213, shading 13 px on the left and 14 px on the right.
                            if (sourceRatio > formatRatio)
                            {
                                // loses width
                                cheight = imgHeight;
                                cwidth = (int)(cheight * formatRatio);
                            }
                            else
                            {
                                // loses height
                                cwidth = imgWidth;
                                cheight = (int)(cwidth / formatRatio);
                            }
                            
                            // the crop area is the full area minus the visible area
                            cropArea = new Area(new Rectangle(ox,oy,imgWidth,imgHeight));
                            cropArea.subtract(new Area(new Rectangle(ox+ (imgWidth-cwidth)/2, oy+ (imgHeight-cheight)/2, cwidth,cheight)));
                        }
                    }
        
                    if (!ignorePaint)
                    {
                        gr.setComposite(alphaMid);
                        gr.setColor(cropColor);
                        gr.fill(cropArea);
                    }
                }
        
                if (controller.drawNumberAndFormat())
                {
                    gr.setComposite(alphaFont);
                    gr.setColor(Color.BLACK);                
                    // Number size scales with iconSize, e.g. 25 px icons give 27.5 pt.
                    gr.setFont(boldFont.deriveFont(iconSize*1.1f));
    
                    // the image number, at the top left
                    String str = Integer.toString(orderImage.getImageNumber());
                    // Includes a 5 px gap. The filename is shifted right by this width.
                    numberWidth = (int)gr.getFontMetrics().getStringBounds(str,g).getWidth() + 5;
    
                    // draw counter as bold Arial using text antialiasing
                    gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    // The baseline at iconSize puts the number in the top bar kept free above the
                    // image.
                    gr.drawString(str, 5, iconSize);
    
                    /*
                     * draw copies and format using a narrow font when in ThumbnailList mode
                     */
                    if (owner != null)
                    {
                        gr.setFont(narrowFont.deriveFont(iconSize * .8f));
    
                        str = String.format("%1$d • ( %2$s )", orderImage.getNumCopies(), orderImage.getFormat());
                        String tmp = str;
                        
                        // Leaves room for the quality dot at the lower right.
                        int limit = (int) (width - iconSize * 1.5);
                        // Trims one character per step until text plus ellipsis fits. At one
                        // character it stops and draws that with the ellipsis even if it is still
                        // too wide.
                        if (gr.getFontMetrics().getStringBounds(str, g).getWidth() > limit)
                            while (tmp.length() > 1)
                            {
                                tmp = tmp.substring(0, tmp.length() - 1);
                                str = tmp + "…";
                                if ((gr.getFontMetrics().getStringBounds(str, g).getWidth() <= limit))
                                    break;
                            }
    
                        // Only empty text is skipped.
                        if (tmp.length() != 0)
                            gr.drawString(str, 5, height - iconSize / 3 - 2);
                    }
                    
                    // return antialiasing to default for other rendering
                    gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT);
                }
            }

            /*
             * draw extra icons if image is supported - standards compliance and quality determine what to draw
             */
            if (orderImage.isSupported())
            {
                /*
                 * draw quality icon - colored dot at lower right corner - green, blue or red depending on quality.
                 */
                if (controller.drawQualityIcon(orderImage))
                {
                    OrderImage.ImageQuality quality = orderImage.getQuality();
                    // Unknown quality draws no dot at all.
                    if (!quality.equals(OrderImage.ImageQuality.Unknown))
                    {
                        Color qualityColor = null;
                        switch (quality)
                        {
                            case Good:
                                qualityColor = Color.GREEN;
                                break;
        
                            case Normal:
                                qualityColor = Color.BLUE;
                                break;
        
                            case Bad:
                                qualityColor = Color.RED;
                                break;

                            default:
                                break;
                        }
        
                        // draw a little blob at lower right side
                        gr.setComposite(AlphaComposite.Src);
                        // Rebuilt only when the color changes. Reference comparison works here
                        // because the colors are the shared Color constants.
                        if (qualityPaint == null || qualityPaint.getColor2() != qualityColor)
                            qualityPaint = new GradientPaint(width-iconSize,height-iconSize,Color.WHITE,width-5,height-5,qualityColor);
        
                        gr.setPaint(qualityPaint);
                        // The dot is iconSize-5 wide and ends 5 px from the lower right corner,
                        // shading from white at its top left.
                        gr.fillOval(width-iconSize, height-iconSize, iconSize-5, iconSize-5);
                        gr.setColor(Color.WHITE);
                        // Stroke and antialiasing are put back after the outline so later drawing
                        // is unaffected.
                        gr.setStroke(doubleLine);
                        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
                        gr.drawOval(width-iconSize, height-iconSize, iconSize-5, iconSize-5);
                        gr.setStroke(singleLine);
                        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_DEFAULT);
                    }
                }
    
                /*
                 * draw icons reflecting processed state - right to left
                 */
                int iconLocation = width - iconSize - 3;
                
                // Icons fill slots from the top right toward the left. Each drawn icon moves the
                // next slot one iconSize left.
                if (!orderImage.isFormatCompliant() && controller.drawEditingIcon())
                {
                    gr.setComposite(AlphaComposite.SrcOver);
                    gr.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    gr.drawImage(editingRequired, iconLocation, 3, iconSize, iconSize, null);
                    iconLocation -= iconSize;
                }
    
                /*
                 * warn user if there's no artikel attached
                 */
                if (!orderImage.hasArtikel())
                {
                    gr.setComposite(AlphaComposite.SrcOver);
                    gr.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    gr.drawImage(imageWarning, iconLocation, 3, iconSize, iconSize, null);
                    // Because this tip is set first, the status check below then finds a tip
                    // present and skips its own icon and tip.
                    setToolTipText(Strings.get("Image_No_Artikel"));
                }
    
            }
    
            /*
             * show the file status if it isn't OK
             */
            if (orderImage.getSupportStatus() != ImageUtils.ImageFileStatus.OK)
            {
                gr.setComposite(AlphaComposite.SrcOver);
                // Status icon and tip appear only while no tip is set. setOrderImage() clears the
                // tip so a new status can show.
                if (getToolTipText() == null)
                {
                    switch (orderImage.getSupportStatus())
                    {
                        case Unsupported:
                            // Drawn at natural size with a fixed 16 px centering offset, unlike
                            // the scaled icons above.
                            gr.drawImage(imageUnsupported, width/2 - 16, height/2 - 16, null);
                            setToolTipText(Strings.get("Image_Unsupported"));
                            break;
                        case Bad:
                            gr.drawImage(imageUnsupported, width/2 - 16, height/2 - 16, null);
                            setToolTipText(Strings.get("Image_Bad"));
                            break;
                        case InvalidProfile:
                            // Drawn at natural size in the top left corner.
                            gr.drawImage(imageWarning, 0, 0, null);
                            setToolTipText(Strings.get("ICC_Profile_Error"));
                            break;
                        default:
                            break;
                    }
                }
            }
    
            /*
             * draw filename if inside thumbnail list
             */
            if (owner != null)
            {
                String tmp = orderImage.getImageName();
                if (tmp != null)
                {
                    gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    gr.setFont(stdFont.deriveFont(iconSize*.7f));
        
                    // limit drawing area to thumbnail width accounting for icons and add ellipses if required
                    String str = tmp;
                    // Panel width minus margins, minus the editing icon slot for non-compliant
                    // images, minus the number's width.
                    int limit = width - 10 - (orderImage.isFormatCompliant().booleanValue() ? 0 : iconSize + 3) - numberWidth;
                    if (gr.getFontMetrics().getStringBounds(str,g).getWidth() > limit)
                    {
                        while (tmp.length() > 1)
                        {
                            tmp = tmp.substring(0,tmp.length()-1);
                            str = tmp + "…";
                            if (gr.getFontMetrics().getStringBounds(str,g).getWidth() <= limit)
                                break;
                        }
                    }
        
                    // draw text if any left after skipping empty strings
                    if (tmp.length() != 0)
                    {
                        gr.setComposite(alphaFont);
                        gr.setColor(Color.BLACK);                
                        // Drawn in the same top bar as the number, just right of it and slightly
                        // above its baseline.
                        gr.drawString(str, numberWidth + 5, (int)(iconSize*.85));
                    }
                    
                    gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                }            
            }
        }
    }

    /**
     * The owner calls this. Clicks only go through selectAndNotify(), so the owner decides the
     * final state.
     */
    public void setSelected(boolean isSelected)
    {
        // invalidate paint object if state changed
        if (this.isSelected != isSelected)
            backgroundPaint = null;
        
        this.isSelected = isSelected;
        repaint();
    }

    private void selectAndNotify()
    {
        // don't select if there's no owner or already selected - avoid unneccessary repaints
        if (owner != null && !isSelected)
            owner.setSelected(orderImage);
    }

    public boolean isSelected()
    {
        return isSelected;
    }
    
    /*
     * implements drag & drop data transfer
     */
    private void mouseDragged(MouseEvent evt)
    {
        // only drag with the left mouse button held down
        if (isDragAllowed() && (evt.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0)
        {
            TransferHandler transferHandler = getTransferHandler();
            if (transferHandler != null)
            {
                /*
                 * a selected panel drags the owner's whole selection
                 */
                transferHandler.exportAsDrag((owner != null && isSelected) ? owner : this, evt, TransferHandler.COPY);
                evt.consume();

                // Selection follows the drag. Because isSelected was read before this call, an
                // unselected panel exports only itself.
                selectAndNotify();
            }
        }
    }
    
    /*
     * instances of ThumbnailPanel are sorted in natural order (defined by the underlying image)
     */
    @Override
    public int compareTo(ThumbnailPanel o)
    {
        return orderImage.compareTo(o.orderImage);
    }
}
