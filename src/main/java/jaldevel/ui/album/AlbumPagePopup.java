/*
 * Builds the context menu for a page thumbnail. A menu is returned only when the page is a
 * template preview with a data file name, and it holds a single item that asks the order's album
 * controller to remove that template. In every other case the result is null, so callers must
 * handle a missing menu.
 */
package jaldevel.ui.album;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import jaldevel.logic.album.AlbumController;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.album.TemplatePreview;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.utils.ResMan;
import jaldevel.utils.Strings;

public class AlbumPagePopup extends JPopupMenu
{
    public static JPopupMenu createInstance(final OrderImage orderImage) {
        // The cast throws ClassCastException when the image source is not an AlbumPage.
        AlbumPage albumPage = (AlbumPage) orderImage.getImageSource();
        if (albumPage instanceof TemplatePreview)
        {
            TemplatePreview template = (TemplatePreview) albumPage;
            // Template previews without a data file name get no menu.
            if (template.getDataFileName() != null)
            {
                AlbumPagePopup menu = new AlbumPagePopup();
                JMenuItem remove = new JMenuItem(Strings.get("Item_Remove"));
                remove.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ((AlbumController)orderImage.getOrder().getController()).removeCustomTemplate(orderImage);
                    }
                });
                remove.setIcon(ResMan.loadIcon("delete22.png"));
                menu.add(remove);
                return menu;
            }
        }
        // Null means there is no menu to show for this image.
        return null;
    }
}
