package jaldevel.ui.album;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import jaldevel.logic.album.AlbumController;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.album.TemplatePreview;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.common.ImageBrowser;
import jaldevel.ui.imaging.ThumbnailPanel;
import jaldevel.ui.imaging.ThumbnailSelectedListener;

/**
 * Control to browse available template pages.
 *
 */
public class TemplateBrowser extends JPanel implements ThumbnailSelectedListener {

    /**
     * Set by bind(). Both toolbar actions read it, so bind() must be called before either button
     * is used.
     */
    private OrderImage orderImage;

    public TemplateBrowser() {
        initComponents();

        // Saves the bound image's page as a template; its image source must be an AlbumPage. bind
        // enables it for album orders only.
        btnSaveTemplate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ((AlbumController)orderImage.getOrder().getController()).savePageAsTemplate((AlbumPage)orderImage.getImageSource());
            }
        });

        // Removes whichever template is selected in the list, not the bound image.
        btnRemoveTemplate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ((AlbumController)orderImage.getOrder().getController()).removeCustomTemplate(listTemplates.getSelected());
            }
        });

        // Keeps the remove button's enabled state in step with the list selection.
        listTemplates.addThumbnailSelectedListener(this);
    }

    /**
     * Associates the browser with the given image and lists the
     * templates of its order.
     *
     * @param image Image whose page can be saved as a template.
     */
    public void bind(OrderImage image) {
        orderImage = image;
        // Only album orders keep saved templates; other orders (digital prints) cannot save one.
        btnSaveTemplate.setEnabled(image.getOrder().getController() instanceof AlbumController);
        // Lists only Template images of the image's order. image must not be null.
        listTemplates.bind(
                image.getOrder(),
                ImageBrowser.BrowserMode.AlbumTemplates,
                new FilterAlbumImages(AlbumImageType.Template),
                null);
    }

    /**
     * Called when a thumbnail has been selected.
     * Checks whether the delete button needs to be enabled.
     *
     * @param thumbnail Thumbnail panel.
     */
    public void thumbnailSelected(ThumbnailPanel thumbnail) {
        boolean allowDelete = false;

        // A null thumbnail means nothing is selected, which disables removal. Only previews with a
        // data file name can be removed. The cast relies on the list showing template previews
        // only.
        if (thumbnail != null) {
            TemplatePreview page = (TemplatePreview)thumbnail.getOrderImage().getImageSource();
            if (page.getDataFileName() != null) {
                allowDelete = true;
            }
        }
        btnRemoveTemplate.setEnabled(allowDelete);
    }

    private void initComponents() {

        toolbarTemplate = new JToolBar();
        btnSaveTemplate = new JButton();
        jSeparator3 = new JToolBar.Separator();
        btnRemoveTemplate = new JButton();
        listTemplates = new ImageBrowser();

        setName("Form"); // NOI18N
        setLayout(new BorderLayout());

        toolbarTemplate.setFloatable(false);
        toolbarTemplate.setRollover(true);
        toolbarTemplate.setName("toolbarTemplate"); // NOI18N

        btnSaveTemplate.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/save22.png"))); // NOI18N
        btnSaveTemplate.setText("#Template_Save_Short");
        btnSaveTemplate.setFocusable(false);
        // 4 is SwingConstants.RIGHT, which puts the text to the right of the icon.
        btnSaveTemplate.setHorizontalTextPosition(4);
        btnSaveTemplate.setName("btnSaveTemplate"); // NOI18N
        toolbarTemplate.add(btnSaveTemplate);

        jSeparator3.setName("jSeparator3"); // NOI18N
        toolbarTemplate.add(jSeparator3);

        btnRemoveTemplate.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/delete22.png"))); // NOI18N
        btnRemoveTemplate.setToolTipText("#Browser_Remove");
        btnRemoveTemplate.setFocusable(false);
        // 0 here and 3 below are SwingConstants.CENTER and BOTTOM, which center any text under the
        // icon.
        btnRemoveTemplate.setHorizontalTextPosition(0);
        btnRemoveTemplate.setName("btnRemoveTemplate"); // NOI18N
        btnRemoveTemplate.setVerticalTextPosition(3);
        toolbarTemplate.add(btnRemoveTemplate);

        add(toolbarTemplate, BorderLayout.NORTH);

        listTemplates.setName("listTemplates"); // NOI18N
        add(listTemplates, BorderLayout.CENTER);
    }

    // Variables declaration - do not modify
    private JButton btnRemoveTemplate;
    private JButton btnSaveTemplate;
    private JToolBar.Separator jSeparator3;
    private ImageBrowser listTemplates;
    private JToolBar toolbarTemplate;
    // End of variables declaration
}
