/*
 * Extends the generic order output with canvas details. The order gets a paper finish when its
 * surface takes one and a finish is set. Each framed image gets a frame label, and the order name
 * ends in a surface-dependent product code.
 */
package jaldevel.logic.canvas;

import java.util.HashMap;

import jaldevel.logic.Order;
import jaldevel.logic.OrderWriter;
import jaldevel.logic.imaging.ImageGroup;
import jaldevel.logic.imaging.OrderImage;

public class CanvasWriter extends OrderWriter
{
    public CanvasWriter(Order order)
    {
        super(order);
    }

    @Override
    protected HashMap<String, String> extendedOrderDetails()
    {
        HashMap<String, String> ext = super.extendedOrderDetails();

        // The paper finish is written only when the surface allows one and a finish has been
        // chosen.
        CanvasOrderProperties canvasOrderProperties = (CanvasOrderProperties) order.getOrderProperties();
        if (canvasOrderProperties.getSurface().hasPaperSurface())
        {
            if (canvasOrderProperties.getPaperSurface() != null)
            {
                ext.put("PaperSurface", canvasOrderProperties.getPaperSurface().name());
            }
        }

        return ext;
    }

    @Override
    protected HashMap<String, String> extendedImageDetails(OrderImage img)
    {
        HashMap<String, String> ext = super.extendedImageDetails(img);

        CanvasSurface surface = (CanvasSurface) img.getSurface();
        // Only framed surfaces, that is Leinen, get a frame entry.
        if (surface.hasFrame())
        {
            // The FrameType field takes precedence, and the ThickFrame boolean is consulted only
            // when FrameType is absent.
            CanvasFrame frame = (CanvasFrame) img.getExtended(Fields.FrameType);
            Boolean isThickFrame = (Boolean) img.getExtended(Fields.ThickFrame);
            if (frame == null && isThickFrame != null)
            {
                // an old order stored only the boolean "thickFrame": <YES/> is 4 cm, <NO/> 2 cm
                frame = isThickFrame ? CanvasFrame.f4 : CanvasFrame.f2;
            }
            ext.put("Frame", frame.toString());
        }

        return ext;
    }

    @Override
    protected String getNameForOrder()
    {
        // name is built from user number, order and a surface-dependent product code
        ImageGroup group = new ImageGroup();
        group.addAll(order.getAssignedImages());
        // The product code comes from the surface of the group of all assigned images.
        CanvasSurface surface = (CanvasSurface) group.getSurface();

        String productName;

        switch (surface)
        {
            case Acrilglas: // legacy
            case Acrylglas: productName = "WAB"; break;
            case AluDibond: productName = "WAD"; break;
            case Forex: productName = "WFX"; break;
            case Leichtschaum: productName = "WLM"; break;
            case MDF: productName = "WMF"; break;
            case Leinen: productName = "WLC"; break;
            // Any surface not listed, such as Phototex, gets "MIX".
            default: productName = "MIX"; break;
        }

        // For user number 42 and a Leinen group, the name is 42, an underscore, the order's string
        // form, then _WLC.
        return String.format("%1$s_%2$s_%3$s", userInfo.getNumber(), order.toString(), productName);
    }
}
