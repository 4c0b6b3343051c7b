package jaldevel.logic.canvas;

import jaldevel.logic.EditingController;
import jaldevel.logic.Order;
import jaldevel.logic.OrderProperties;
import jaldevel.logic.OrderWriter;
import jaldevel.logic.PrintFormat;
import jaldevel.logic.Product;
import jaldevel.logic.imaging.OrderImage;

/**
 * Canvas order settings: surface, paper finish, custom size and a legacy order-wide frame.
 */
public class CanvasOrderProperties extends OrderProperties
{
    private CanvasSurface surfaceType = CanvasSurface.Leinen;
    private CanvasPaperSurface paperSurface;

    /** Legacy setting; individual image settings are used instead. */
    private Boolean thickFrame = null;
    
    /**
     * Used only when the order format is custom, in initImage.
     */
    private int customWidth;
    private int customHeight;

    /** Legacy order-wide setting; individual image settings are used instead. */
    private CanvasFrame frame = CanvasFrame.f2;

    @Override
    public void onOrderLoaded(Order order)
    {
        // make sure we don't print with unsupported surfaces
        surfaceType = CanvasSurface.remapUnsupported(surfaceType);
    }

    @Override
    public void imageSurfaceUpdated(OrderImage img)
    {
        super.imageSurfaceUpdated(img);

        // Frame lookup order: the image's FrameType, then the image's legacy ThickFrame flag, then
        // the order-wide frame.
        CanvasFrame sFrame = (CanvasFrame) img.getExtended(Fields.FrameType);
        if (sFrame == null)
        {
            // might be an old order that stored the old boolean value "thickFrame"?
            Boolean isThickFrame = (Boolean) img.getExtended(Fields.ThickFrame);
            if (isThickFrame != null)
            {
                // <YES/> maps to 4cm frame, <NO/> maps to 2 cm frame
                sFrame = isThickFrame ? CanvasFrame.f4 : CanvasFrame.f2;
            }
            else
            {
                // just use the last known global setting of this order
                sFrame = getFrame();
            }
        }

        // update the image in case the surface has changed
        img.setMargin(getSurface().calculateMargin(sFrame.getFrameWidth()));
        fixArtikel(img);
    }

    public int getCustomHeight()
    {
        return customHeight;
    }

    public void setCustomHeight(int customHeight)
    {
        this.customHeight = customHeight;
    }

    public int getCustomWidth()
    {
        return customWidth;
    }

    public void setCustomWidth(int customWidth)
    {
        this.customWidth = customWidth;
    }

    /**
     * Converts the legacy flag once (true to f4, false to f2) and then clears it. This happens
     * only while frame is null.
     */
    public CanvasFrame getFrame()
    {
        // make sure old orders/images get the new frame info
        if (frame == null && thickFrame != null)
        {
            frame = thickFrame ? CanvasFrame.f4 : CanvasFrame.f2;
            thickFrame = null;
        }

        return frame;
    }

    public void setFrame(CanvasFrame frame)
    {
        this.frame = frame;
    }

    @Override
    public CanvasSurface getSurface()
    {
        return surfaceType;
    }

    public void setSurface(CanvasSurface surface)
    {
        this.surfaceType = surface;
    }

    @Override
    public void setSurface(Enum surface)
    {
        setSurface((CanvasSurface) surface);
    }

    public CanvasPaperSurface getPaperSurface()
    {
        return paperSurface;
    }

    public void setPaperSurface(CanvasPaperSurface paperSurface)
    {
        this.paperSurface = paperSurface;
    }

    @Override
    public Product getProduct()
    {
        return Product.Canvas;
    }

    @Override
    public EditingController createController(Order order)
    {
        return new CanvasController(order);
    }

    @Override
    public OrderWriter createWriter(Order order)
    {
        return new CanvasWriter(order);
    }

    @Override
    public void initImage(OrderImage orderImage)
    {
        super.initImage(orderImage);

        PrintFormat format = getFormat();
        // A custom format gets a new PrintFormat built from the order format with customWidth and
        // customHeight. Fixed formats are set as is.
        if (format.isCustom())
        {
            PrintFormat customFormat = new PrintFormat(format);
            customFormat.width = (float) customWidth;
            customFormat.height = (float) customHeight;
            orderImage.setFormat(customFormat);
        }
        else
        {
            orderImage.setFormat(format);
        }

        orderImage.setSurface(getSurface());
        // Example: Leinen with f2 gives a margin of 20 + 20 = 40. Surfaces without a frame get 0.
        orderImage.setMargin(getSurface().calculateMargin(getFrame().getFrameWidth()));

        // initialize the current frame setting for this image
        orderImage.setExtended(Fields.FrameType, frame);
    }

    @Override
    public Object[] getSurfaces()
    {
        return CanvasSurface.getSupported();
    }

    public Object[] getPaperSurfaces()
    {
        return CanvasPaperSurface.values();
    }
}
