/*
 * Shows the images of one order as a thumbnail list, with a toolbar and list behaviour chosen by a
 * browser mode. bind() connects the panel to an order, a filter and a loader, and registers the
 * thumbnail list as the order's image list listener. It must run before any toolbar button is
 * used, because every button handler dereferences the bound order. Files picked in a dialog or
 * dropped on the panel go to the bound OrderImageLoader. The folder of the last pick is saved in
 * the session info so the next dialog opens there.
 */
package jaldevel.ui.common;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import jaldevel.Program;
import jaldevel.logic.Order;
import jaldevel.logic.SessionInfo;
import jaldevel.logic.imaging.ImageGroup;
import jaldevel.logic.imaging.ImageGroupSelector;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.logic.imaging.OrderImageFilter;
import jaldevel.logic.imaging.OrderImageLoader;
import jaldevel.ui.design.Design;
import jaldevel.ui.dialogs.AddMultipleImages;
import jaldevel.ui.dialogs.ExtendedFileChooser;
import jaldevel.ui.imaging.OrderImageReceiver;
import jaldevel.ui.imaging.ThumbnailList;
import jaldevel.ui.imaging.ThumbnailPanel;
import jaldevel.ui.imaging.ThumbnailSelectedListener;
import jaldevel.utils.RasterLoader;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;
import jaldevel.utils.file.FileUtils;

/**
 * This is a file images browser panel.
 */
public class ImageBrowser extends JPanel implements OrderImageReceiver, ImageGroupSelector {

	/**
	 * Set once from the constructor; the no-argument constructor passes Integer.MAX_VALUE.
	 */
	private final int limit;
    /**
     * Both listeners are created once and kept, so bind() can remove these exact instances before
     * re-adding one; a new lambda or method reference would be a different object and would not be
     * removed.
     */
    private final ThumbnailSelectedListener defaultBrowserListener,  editorSelectedListener;
    /**
     * Null until the first bind(); the button handlers and file filters read it.
     */
    private Order order;
    /**
     * Answer returned by receiveImagesByFile(null); bind() sets it true only when a loader is
     * given.
     */
    private boolean acceptFileDrop;
    /**
     * Absolute path of the first file in the last pick, seeded from the session; dialogs open in
     * its parent folder.
     */
    private String recentSelectedPath;
    /**
     * Set by every bind() call and may be null, in which case drops are refused.
     */
    private OrderImageLoader imageLoader;

    public ImageBrowser() {
        this(Integer.MAX_VALUE);
    }

    public ImageBrowser(int limit) {
        // Must run first, since the lines below use the components it creates.
        initComponents();

        final SessionInfo session = Storage.getInstance().getSessionInfo();
        if (session != null && session.imageDirectory != null) {
            this.recentSelectedPath = session.imageDirectory;
        }

        // Album modes switch to a vertical layout in bind(); no mode switches back.
        thumbnailList.useHorizontalListLayout();

        // Toggling only refreshes the lists; the EditImages filter reads the checkbox state each
        // time it is asked.
        chkHideNormal.addActionListener(e -> order.refreshImageLists());
        // true passes the order to the file chooser so it shows product properties; the album
        // button passes false and the chooser gets null.
        btnAddFiles.addActionListener(e -> addFiles(true));
        btnAddItems.addActionListener(e -> addFiles(false));
        btnClearList.addActionListener(e -> clearList());
        // Asks first, with a singular or plural message chosen by the selected group's count; an
        // empty or null selection does nothing.
        btnRemoveItems.addActionListener(e -> {
            ImageGroup selected = getSelected();
            if (selected != null && selected.getCount() > 0 &&
                JOptionPane.showConfirmDialog(getRootPane(),
                    selected.getCount() > 1 ?
                    Strings.get("Image_Remove_Many_Question") : Strings.get("Image_Remove_One_Question"),
                    Strings.appTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                order.getController().deleteImages(getSelected());
            }
        });
        btnAddToOrder.addActionListener(e -> addToOrder());
        // In SelectFiles mode, picking a thumbnail initializes its order image.
        this.defaultBrowserListener = th -> th.getOrderImage().initialize();
        this.editorSelectedListener = this::editorModeThumbnailSelected;
        this.limit = limit;
    }

    @Override
    public ImageGroup getSelected() {
        return thumbnailList.getSelected();
    }

    /**
     * Returns the thumbnail list's own result for the image.
     */
    public boolean setSelected(OrderImage img) {
        return thumbnailList.setSelected(img);
    }

    public OrderImage selectFirst() {
        return thumbnailList.selectFirst();
    }

    public void clearSelection() {
        thumbnailList.clearSelection();
    }

    @Override
    public boolean receiveImagesByRef(List<String> refs) {
        return false;
    }

    @Override
    public boolean receiveImagesByFile(List<File> files) {
        if (files == null) {
            return this.acceptFileDrop;
        }
        imageLoader.loadImages(order, files);
        return true;
    }

    /**
     * Can be called again to change mode or order; the order must be non-null, because its
     * controller is read on every call. Binding the same order again keeps its thumbnails and only
     * reapplies the mode setup.
     */
    public void bind(Order order, BrowserMode browserMode, OrderImageFilter imageFilter, OrderImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        // On an order change, thumbnails are cleared and the listener is moved, so the previous
        // order no longer feeds this list.
        if (this.order != order) {
            thumbnailList.clearThumbnails();
            if (this.order != null) {
                this.order.removeImageListListener(thumbnailList);
            }
            this.order = order;
            this.order.addImageListListener(thumbnailList);
        }
        // Add to Order and its separator show only when the controller supports image loading.
        btnAddToOrder.setVisible(order.getController().isImageLoadSupported());
        sepAddToOrder.setVisible(btnAddToOrder.isVisible());
        // Both listeners are dropped first so repeated binds never stack duplicates; only
        // SelectFiles and EditImages add one back.
        thumbnailList.removeThumbnailSelectedListener(defaultBrowserListener);
        thumbnailList.removeThumbnailSelectedListener(editorSelectedListener);
        thumbnailList.setImageFilter(imageFilter);
        acceptFileDrop = imageLoader != null;
        // Each mode places its toolbar in the NORTH region; ViewOrder removes all three toolbars.
        switch (browserMode) {
            case SelectFiles:
                add(tbSelectFiles, BorderLayout.NORTH);
                thumbnailList.setHint(Strings.get("Hint_LoadImages"));
                thumbnailList.setMultiSelect(true);
                thumbnailList.setPopupEnabled(true);
                thumbnailList.addThumbnailSelectedListener(defaultBrowserListener);
        	break;
            case AlbumElements:
                // Without a loader the album toolbar is not added and, for elements, the popup is
                // off.
                if (imageLoader != null) {
                    add(tbSelectAlbum, BorderLayout.NORTH);
		}
        	thumbnailList.useVerticalListLayout();
        	thumbnailList.setMultiSelect(false);
        	thumbnailList.setPopupEnabled(imageLoader != null);
		break;
            case AlbumTemplates:
                if (imageLoader != null) {
                    add(tbSelectAlbum, BorderLayout.NORTH);
		}
        	thumbnailList.useVerticalListLayout();
        	thumbnailList.setMultiSelect(false);
        	thumbnailList.setPopupEnabled(true);
		break;
	    case EditImages:
                add(tbEditImages, BorderLayout.NORTH);
        	thumbnailList.setHint(Strings.get("Hint_NoImages_ToEdit"));
                // Wraps the caller's filter: an image stays visible only if that filter accepts it
                // and, while the checkbox is checked, it is not format compliant. For example, a
                // compliant image with the box checked is hidden.
                thumbnailList.setImageFilter(new OrderImageFilter() {
                    @Override
                    public boolean acceptImage(OrderImage img) {
                        return imageFilter.acceptImage(img) &&
                            (!chkHideNormal.isSelected() || !img.isFormatCompliant());
                    }
                });
        	thumbnailList.setMultiSelect(false);
        	thumbnailList.setPopupEnabled(false);
        	thumbnailList.addThumbnailSelectedListener(editorSelectedListener);
		break;
            case ViewOrder:
        	remove(tbEditImages);
        	remove(tbSelectFiles);
        	remove(tbSelectAlbum);
        	thumbnailList.setHint(Strings.get("Hint_NoImages_InOrder"));
        	thumbnailList.setMultiSelect(false);
        	thumbnailList.setPopupEnabled(false);
		break;
	}
        // Layout and paint are redone after toolbar changes, then the lists are refreshed so the
        // new filter is applied.
        revalidate();
        repaint();
        order.refreshImageLists();
        Strings.localize(this);
        Design.colorizeButtons(tbSelectFiles, btnAddFiles);
        Design.colorizeButtons(tbEditImages, null);
    }

    /**
     * Queues the raster sources of the images the list reports as nearest to the chosen thumbnail,
     * in that list's order, with the shared RasterLoader.
     */
    private void editorModeThumbnailSelected(ThumbnailPanel th) {
        final RasterLoader loader = RasterLoader.getInstance();
        final List<OrderImage> nearest = thumbnailList.getNearest(th);

        for (int i = 0; i < nearest.size(); i++) {
            loader.enqueue(nearest.get(i).getImageSource());
        }
    }

    public void removeThumbnailSelectedListener(ThumbnailSelectedListener listener) {
        thumbnailList.removeThumbnailSelectedListener(listener);
    }

    public void addThumbnailSelectedListener(ThumbnailSelectedListener listener) {
        thumbnailList.addThumbnailSelectedListener(listener);
    }

    /**
     * Uses the native FileDialog on macOS and ExtendedFileChooser elsewhere. Both paths end in the
     * same steps: save the folder to the session, then load the files with a wait cursor.
     */
    private void addFiles(boolean showProductProperties) {
        File[] selectedFiles = null;

        if (FileUtils.isMacOS()) {
            FileDialog fd = new FileDialog(Program.getApplication().getMainFrame(), Strings.get("Title_Open"),
                FileDialog.LOAD);

            // The lower-cased extension must equal one of the controller's entries exactly. For
            // example, "PHOTO.JPG" gives "jpg", which matches only if the list holds "jpg".
            fd.setFilenameFilter((dir, fileName) -> {
                String ext = FileUtils.getExtension(fileName).toLowerCase();

                for (String str : order.getController().getImageFileExtensions()) {
                    if (ext.equals(str)) {
                    return true;
                        }
                }
                return false;
            });

            // Opens in the parent folder of the file picked last time.
            if (recentSelectedPath != null) {
                File recentFile = new File(recentSelectedPath);
                fd.setDirectory(recentFile.getParentFile().getAbsolutePath());
            }
            fd.setMultipleMode(true);
            fd.setVisible(true);
            selectedFiles = fd.getFiles();
        } else {
            ExtendedFileChooser fileChooser =
                new ExtendedFileChooser(showProductProperties ? order : null, true);

            // Folders pass the filter so the user can browse into them. With FILES_AND_DIRECTORIES
            // a chosen folder is also handed to the loader.
            fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fileChooser.setMultiSelectionEnabled(true);
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.setFileFilter(new FileFilter() {

                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        return true;
                    }

                    String ext = FileUtils.getExtension(f.getName()).toLowerCase();

                    for (String str : order.getController().getImageFileExtensions()) {
                        if (ext.equals(str)) {
                            return true;
                        }
                    }
                    return false;
                }

                public String getDescription() {
                    return order.getController().getFileChooserLabel();
                }
            });

            if (recentSelectedPath != null) {
                File recentFile = new File(recentSelectedPath);
                fileChooser.setCurrentDirectory(recentFile.getParentFile());
            }

            // The chooser's updateOrder() runs only after the user approves.
            if (fileChooser.showOpenDialog(getRootPane()) == JFileChooser.APPROVE_OPTION) {
                selectedFiles = fileChooser.getSelectedFiles();
                fileChooser.updateOrder();
            }
        }

        // A cancelled or empty pick returns before the session or path is changed.
        if (selectedFiles == null || selectedFiles.length == 0) {
            return;
        }

        recentSelectedPath = selectedFiles[0].getAbsolutePath();

        // When no session info is stored yet, a new one is created to hold the folder.
        SessionInfo session = Storage.getInstance().getSessionInfo();
        if (session == null) {
            session = new SessionInfo();
        }

        session.imageDirectory = recentSelectedPath;
        Storage.getInstance().saveSessionInfo(session);

        // The finally block restores the cursor even if loading throws.
        getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            imageLoader.loadImages(order, Arrays.asList(selectedFiles));
        } finally {
            getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
        }
    }

    private void clearList() {
        // Unlike removing selected items, this removes all user images without asking.
        getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            order.getController().removeAllUserImages();
        } finally {
            getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
        }
    }

    private void addToOrder() {
        // Adds the selected images, or the order's external images when nothing is selected; if
        // both are empty no dialog opens.
        final ImageGroup selected = thumbnailList.getSelected();
        AddMultipleImages dlg;

        if (selected.size() != 0) {
            dlg = new AddMultipleImages((Frame) getTopLevelAncestor(), true);
            dlg.processImages(order, selected.toArray(new OrderImage[0]));
        } else {
            ArrayList<OrderImage> extImages = order.getExternalImages();

            if (extImages.size() > 0) {
		dlg = new AddMultipleImages((Frame) getTopLevelAncestor(), true);
		dlg.processImages(order, extImages.toArray(new OrderImage[0]));
            }
        }
    }

    /**
     * Modes read by bind(); each one picks a toolbar, a hint, multi-select and popup settings, and
     * the thumbnail listener.
     */
    public enum BrowserMode {
	SelectFiles,
	EditImages,
	ViewOrder,
	AlbumElements,
	AlbumTemplates,
    };

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The toolbars are built here but not added; bind() adds the one the mode needs.
        tbSelectAlbum = new JToolBar();
        btnAddItems = new JButton();
        jSeparator3 = new JToolBar.Separator();
        btnRemoveItems = new JButton();
        tbSelectFiles = new JToolBar();
        btnAddFiles = new JButton();
        sepAddFiles = new JToolBar.Separator();
        btnAddToOrder = new JButton();
        sepAddToOrder = new JToolBar.Separator();
        btnClearList = new JButton();
        tbEditImages = new JToolBar();
        chkHideNormal = new JCheckBox();
        thumbnailList = new ThumbnailList();

        setName("Form"); // NOI18N
        setOpaque(false);
        setLayout(new BorderLayout());

        tbSelectAlbum.setFloatable(false);
        tbSelectAlbum.setRollover(true);
        tbSelectAlbum.setName("tbSelectAlbum"); // NOI18N

        // Texts starting with "#" are set as given here; bind() later calls Strings.localize on
        // the whole panel.
        btnAddItems.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/add22.png")));
        btnAddItems.setText("#Browser_Load_Short");
        btnAddItems.setFocusable(false);
        btnAddItems.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnAddItems.setName("btnAddItems"); // NOI18N
        tbSelectAlbum.add(btnAddItems);

        jSeparator3.setName("jSeparator3"); // NOI18N
        tbSelectAlbum.add(jSeparator3);

        btnRemoveItems.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/delete22.png")));
        btnRemoveItems.setToolTipText("#Browser_Remove");
        btnRemoveItems.setFocusable(false);
        btnRemoveItems.setHorizontalTextPosition(SwingConstants.CENTER);
        btnRemoveItems.setName("btnRemoveItems"); // NOI18N
        btnRemoveItems.setVerticalTextPosition(SwingConstants.BOTTOM);
        tbSelectAlbum.add(btnRemoveItems);

        tbSelectFiles.setFloatable(false);
        tbSelectFiles.setRollover(true);
        tbSelectFiles.setName("tbSelectFiles"); // NOI18N

        btnAddFiles.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/open22.png")));
        btnAddFiles.setText("#Browser_Load");
        btnAddFiles.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnAddFiles.setName("btnAddFiles"); // NOI18N
        tbSelectFiles.add(btnAddFiles);

        sepAddFiles.setName("sepAddFiles"); // NOI18N
        tbSelectFiles.add(sepAddFiles);

        btnAddToOrder.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/add22.png")));
        btnAddToOrder.setText("#Browser_Add_To_Order");
        btnAddToOrder.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnAddToOrder.setMinimumSize(new Dimension(200, 29));
        btnAddToOrder.setName("btnAddToOrder"); // NOI18N
        tbSelectFiles.add(btnAddToOrder);

        sepAddToOrder.setName("sepAddToOrder"); // NOI18N
        tbSelectFiles.add(sepAddToOrder);

        btnClearList.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/trash22.png")));
        btnClearList.setText("#Browser_Clean");
        btnClearList.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnClearList.setName("btnClearList"); // NOI18N
        tbSelectFiles.add(btnClearList);

        tbEditImages.setFloatable(false);
        tbEditImages.setRollover(true);
        tbEditImages.setName("tbEditImages"); // NOI18N

        chkHideNormal.setText("#Browser_Hide_Correct");
        chkHideNormal.setFocusable(false);
        chkHideNormal.setHorizontalTextPosition(SwingConstants.RIGHT);
        chkHideNormal.setMaximumSize(new Dimension(32767, 22));
        chkHideNormal.setMinimumSize(new Dimension(269, 22));
        chkHideNormal.setName("chkHideNormal"); // NOI18N
        chkHideNormal.setOpaque(false);
        chkHideNormal.setPreferredSize(new Dimension(300, 22));
        tbEditImages.add(chkHideNormal);

        // Only the thumbnail list is placed at this point, in the CENTER region.
        add(thumbnailList, BorderLayout.CENTER);
        thumbnailList.setName("thumbnailList"); // NOI18N
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnAddFiles;
    private JButton btnAddItems;
    private JButton btnAddToOrder;
    private JButton btnClearList;
    private JButton btnRemoveItems;
    private JCheckBox chkHideNormal;
    private JToolBar.Separator jSeparator3;
    private JToolBar.Separator sepAddFiles;
    private JToolBar.Separator sepAddToOrder;
    private JToolBar tbEditImages;
    private JToolBar tbSelectAlbum;
    private JToolBar tbSelectFiles;
    private ThumbnailList thumbnailList;
    // End of variables declaration//GEN-END:variables
}
