/*
 * Supplies the canvas-specific image chooser extension and detail panes on top of the portrait
 * controller.
 */
package jaldevel.logic.canvas;

import java.awt.Component;

import org.jdesktop.swingx.JXTaskPane;

import jaldevel.logic.Order;
import jaldevel.logic.portrait.PortraitController;
import jaldevel.ui.canvas.CanvasImageDetails;
import jaldevel.ui.canvas.CanvasImageInit;
import jaldevel.ui.canvas.CanvasOrderDetails;
import jaldevel.ui.common.BaseImageChooserExtension;
import jaldevel.utils.Strings;

public class CanvasController extends PortraitController
{
    public CanvasController(Order order)
    {
        super(order);
    }

    @Override
    public BaseImageChooserExtension getImageChooserDialogExtension()
    {
        return new CanvasImageInit(order);
    }

    @Override
    public Component[] getDetails()
    {
        // The panes are built once and reused.
        if (details == null)
        {
            JXTaskPane photoPane = new JXTaskPane();
            imageDetails = new CanvasImageDetails();
            photoPane.add(imageDetails);
            photoPane.setTitle(Strings.get("Label_Image"));

            JXTaskPane orderDetailsPane = new JXTaskPane();
            CanvasOrderDetails orderDetails = new CanvasOrderDetails();
            // Order details are bound only when the panes are created.
            orderDetails.bind(order);
            orderDetailsPane.add(orderDetails);
            orderDetailsPane.setTitle(Strings.get("Label_Order"));

            // The array holds the image pane, then the order pane, then the inherited client and
            // notes panes.
            details = new Component[] { photoPane, orderDetailsPane, getClientDetailsPane(), getOrderNotesPane() };
        }

        // Image details are rebound on every call, so the image pane follows the current
        // selection.
        imageDetails.bind(selectedImage);

        return details;
    }
}
