/*
 * Drives the running program's main window as a user does: each test opens a new order through
 * OrderUi, creates solid blue photos in a shared temporary folder, loads them through the order's
 * controller or the UI, and presses buttons found by component name. Clicks that can open modal
 * dialogs are posted with invokeLater and followed by waitFor polls, while Swing state is read
 * through AppFixture.onEdt. Private fields of views, panels and dialogs are reached by reflection
 * through field. All tests run in one program instance that is started once in start.
 */
package jaldevel.ui;

import static jaldevel.AppFixture.waitFor;
import static jaldevel.OrderUi.newOrder;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.TranslucentRepaintManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jaldevel.AppFixture;
import jaldevel.OrderUi;
import jaldevel.Program;
import jaldevel.SwingLookup;
import jaldevel.logic.EnumComboBoxModelEx;
import jaldevel.logic.Order;
import jaldevel.logic.PrintFormat;
import jaldevel.logic.Product;
import jaldevel.logic.canvas.CanvasFrame;
import jaldevel.logic.imaging.FileBasedImage;
import jaldevel.logic.imaging.ImageGroup;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.canvas.CanvasImageDetails;
import jaldevel.ui.common.ImageBrowser;
import jaldevel.ui.dialogs.ExtendedFileChooser;
import jaldevel.ui.imaging.ThumbnailList;
import jaldevel.ui.imaging.ThumbnailPanel;
import jaldevel.ui.portrait.PortraitImageDetails;
import jaldevel.ui.portrait.PortraitOrderView;

/**
 * Photo orders (ProfiPrint and Canvas), started from the program's main window as a
 * user does: the images are made here, loaded into the browser, added to the order, edited and
 * cropped through the program's own views and dialogs.
 */
public class PhotoOrderTest {

    /**
     * Started once for the whole class; each test opens its own order in it rather than restarting
     * the program.
     */
    static Program app;
    /**
     * One folder for all tests' photos; each test writes files under names no other test uses.
     */
    static File photos;

    @BeforeAll
    static void start() throws Exception {
        app = OrderUi.start();
        photos = Files.createTempDirectory("photos").toFile();
    }

    /** A blue photo of the given pixel size in the photos folder (see AppFixture.photo). */
    static File photo(String name, int w, int h) throws Exception {
        return AppFixture.photo(photos, name, w, h, Color.BLUE);
    }

    /** The showing component of the type with the given name inside the main window. */
    static <T extends Component> T find(Container root, String name, Class<T> type) {
        // The isShowing check skips components of the same name in parts of the window that are
        // hidden, so the component a user could click is the one returned; the edit-step wait
        // relies on a null result while nothing matches.
        return SwingLookup.matching(root, type, c -> name.equals(c.getName()) && c.isShowing());
    }

    static <T extends Component> T find(String name, Class<T> type) throws Exception {
        // Runs the lookup on the event thread, because the component tree is only read there.
        return AppFixture.onEdt(() -> find(app.mainForm, name, type));
    }

    /** Loads files into the browser and adds them to the order with the filmstrip's button. */
    static List<OrderImage> addToOrder(Order order, File... files) throws Exception {
        // Counting the images first lets the wait below work for an order that already holds
        // images.
        int before = order.getAssignedImages().size();
        AppFixture.onEdt(() -> {
            order.getController().loadImages(order, Arrays.asList(files));
            return null;
        });
        AbstractButton add = find("btnAddToOrder", AbstractButton.class);
        // The click is posted rather than run through onEdt because doClick on the event thread
        // would not return while a modal dialog it opens is showing, and this thread would be
        // held.
        SwingUtilities.invokeLater(add::doClick);
        // The wait also requires that no modal dialog is showing, so that a progress dialog has
        // closed before the test goes on.
        waitFor("the images in the order",
                () -> order.getAssignedImages().size() == before + files.length && !isModalShowing());
        return order.getAssignedImages();
    }

    /**
     * Checks every window of the JVM, not only the main window's children, because dialogs are
     * separate windows.
     */
    static boolean isModalShowing() {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w instanceof java.awt.Dialog && ((java.awt.Dialog) w).isModal() && w.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The grid of the order's images; called on the event thread. */
    static PortraitOrderView orderView() {
        // Must run on the event thread; the order grid is the showing PortraitOrderView named
        // "Form".
        return find(app.mainForm, "Form", PortraitOrderView.class);
    }

    /** Clicks thumbnails of the order grid as a user does; extra ones with Ctrl held. */
    static void select(int... indexes) throws Exception {
        select(() -> find(orderView(), "orderItemsList", ThumbnailList.class), indexes);
    }

    /** Clicks thumbnails of the list (found on the event thread); extra ones with Ctrl held. */
    static void select(Callable<ThumbnailList> list, int... indexes) throws Exception {
        // getAsInt throws on an empty array, so at least one index must be given.
        int last = Arrays.stream(indexes).max().getAsInt();
        // For select(0, 1, 2), last is 2, so the wait holds until the list shows at least three
        // thumbnail panels.
        waitFor("the thumbnails", () -> SwingLookup.all(list.call(), ThumbnailPanel.class).size() > last);
        AppFixture.onEdt(() -> {
            ThumbnailList grid = list.call();
            boolean first = true;
            for (int i : indexes) {
                ThumbnailPanel p = SwingLookup.all(grid, ThumbnailPanel.class).get(i);
                // The first click carries no modifiers and replaces the selection; each later one
                // carries CTRL_DOWN_MASK and adds to it. The click count is 1, and the position
                // (5, 5) lies inside the panel.
                MouseEvent click = new MouseEvent(p, MouseEvent.MOUSE_CLICKED, 0, first ? 0 : MouseEvent.CTRL_DOWN_MASK,
                        5, 5, 1, false, MouseEvent.BUTTON1);
                // The listeners are called directly instead of posting the event, so the click
                // does not depend on where the panel lies on screen or on which window has focus.
                for (java.awt.event.MouseListener l : p.getMouseListeners()) {
                    l.mouseClicked(click);
                }
                first = false;
            }
            return null;
        });
        // The details panel binds the selection on a later turn of the event thread.
        AppFixture.onEdt(() -> null);
    }

    /**
     * Searches the object's class and then each superclass for a declared field of that name and
     * returns its value; NoSuchFieldException follows only when no class in the chain declares it.
     * Because the cast to T is unchecked, a wrong type fails as a ClassCastException where the
     * caller assigns the result.
     */
    static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                @SuppressWarnings("unchecked")
                T value = (T) f.get(owner);
                return value;
            } catch (NoSuchFieldException ex) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    void chooserLoadsImagesOfAFolderIntoTheBrowser() throws Exception {
        Order order = newOrder(Product.ProfiPrint);
        // The folder holds four images in four formats, plus a text file and a subfolder that must
        // not be loaded.
        File folder = Files.createTempDirectory(photos.toPath(), "load").toFile();
        for (String name : new String[] {"a.jpg", "b.tif", "c.png", "d.bmp"}) {
            Files.copy(photo(name, 300, 200).toPath(), new File(folder, name).toPath());
        }
        new File(folder, "notes.txt").createNewFile();
        new File(folder, "sub").mkdir();

        // The chooser is modal, so the click is posted and the test thread waits for the chooser
        // to appear inside a dialog.
        SwingUtilities.invokeLater(find("btnAddFiles", AbstractButton.class)::doClick);
        ExtendedFileChooser chooser = SwingLookup.waitForInDialog(ExtendedFileChooser.class);
        AppFixture.onEdt(() -> {
            // The folder itself is chosen, not its files; loading has to look inside it.
            chooser.setSelectedFiles(new File[] {folder});
            chooser.approveSelection();
            return null;
        });

        // Loading puts the images only into the browser; none of them join the order until they
        // are added.
        waitFor("the four images in the browser", () -> order.getExternalImages().size() == 4);
        assertTrue(order.getAssignedImages().isEmpty());
        for (OrderImage img : order.getExternalImages()) {
            assertTrue(img.isSupported(), img.getImageName());
        }
    }

    @Test
    void filesDroppedOnTheGridJoinTheOrder() throws Exception {
        Order order = newOrder(Product.ProfiPrint);
        List<File> files = Arrays.asList(photo("drop1.jpg", 300, 200), photo("drop2.jpg", 200, 300));
        // Offers only the file-list flavor, as a drag of files from the desktop would, and returns
        // the same list for any requested flavor.
        Transferable dropped = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return files;
            }
        };
        PortraitOrderView view = AppFixture.onEdt(() -> orderView());
        // importData is called straight on the view's transfer handler; posting it keeps the test
        // thread free while a dialog may be showing during the import.
        SwingUtilities.invokeLater(() -> view.getTransferHandler().importData(view, dropped));

        waitFor("the dropped images in the order", () -> order.getAssignedImages().size() == 2 && !isModalShowing());
        String original = new File(order.getOrderFolder(), "Original").getPath();
        // Each dropped image gets one file in the order's Original folder.
        assertEquals(2, new File(original).list().length);
    }

    @Test
    void browserImagesAddedThenListCleared() throws Exception {
        Order order = newOrder(Product.ProfiPrint);
        List<OrderImage> added = addToOrder(order, photo("add.jpg", 300, 200), photo("scan.tif", 300, 200));
        // Images are numbered from 1 in the order in which they were added.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(added.get(0).getImageNumber(), added.get(1).getImageNumber()));
        // The TIFF is converted to a JPEG in Original/.
        for (String name : new File(order.getOrderFolder(), "Original").list()) {
            assertTrue(name.endsWith(".jpg"), name);
        }

        // A third photo goes only into the browser; clearing the list must remove it there and
        // leave the order's two images in place.
        AppFixture.onEdt(() -> {
            order.getController().loadImages(order, Arrays.asList(photo("left.jpg", 300, 200)));
            return null;
        });
        assertEquals(1, order.getExternalImages().size());
        AppFixture.onEdt(() -> {
            find(app.mainForm, "btnClearList", AbstractButton.class).doClick();
            return null;
        });
        waitFor("the browser to be cleared", () -> order.getExternalImages().isEmpty());
        assertEquals(2, order.getAssignedImages().size());
    }

    @Test
    void severalSelectedImagesShareOneFormatAndCopies() throws Exception {
        Order order = newOrder(Product.ProfiPrint);
        // s1 and s2 have the same size, so they start with the same format; with only the first
        // selected, index 2 of the combo box changes that image alone.
        List<OrderImage> images = addToOrder(order, photo("s1.jpg", 1500, 1000), photo("s2.jpg", 1500, 1000));
        select(0);
        PortraitImageDetails panel = AppFixture.onEdt(() -> field(order.getController(), "imageDetails"));
        JComboBox<?> format = field(panel, "cbFormat");
        AppFixture.onEdt(() -> {
            format.setSelectedIndex(2);
            return null;
        });
        PrintFormat chosen = (PrintFormat) format.getSelectedItem();
        assertTrue(chosen.sizeEquals(images.get(0).getFormat()));
        assertFalse(chosen.sizeEquals(images.get(1).getFormat()));

        // With both selected, the group has no common format and getFormat gives null; picking
        // index 1 then sets that format on both images.
        select(0, 1);
        ImageGroup group = AppFixture.onEdt(() -> orderView().getSelected());
        assertEquals(2, group.size());
        assertNull(group.getFormat(), "formats differ");
        AppFixture.onEdt(() -> {
            format.setSelectedIndex(1);
            return null;
        });
        PrintFormat second = (PrintFormat) format.getSelectedItem();
        assertTrue(second.sizeEquals(images.get(0).getFormat()));
        assertTrue(second.sizeEquals(images.get(1).getFormat()));

        AppFixture.onEdt(() -> {
            images.get(0).setNumCopies(3);
            return null;
        });
        // With 3 copies of the first image, a total of 4 prints means the second image is left at
        // 1 copy.
        assertEquals(4, order.getController().calculateTotalPrints(order));

        // Different counts leave the copies field empty and change no image.
        select(1);
        select(0, 1);
        jaldevel.ui.common.BigSpinner copies = field(panel, "spCopies");
        assertEquals("", AppFixture.onEdt(copies::getText));
        assertEquals(4, order.getController().calculateTotalPrints(order));
    }

    /** A good photo and a broken one selected together in the browser: one group, no error. */
    @Test
    void goodAndBrokenImageSelectedTogether() throws Exception {
        Order order = newOrder(Product.ProfiPrint);
        File broken = new File(photos, "broken.jpg");
        // The file has a .jpg name but holds text, so it cannot be decoded as an image.
        Files.write(broken.toPath(), "not an image".getBytes());
        List<Throwable> errors = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Exceptions that escape any thread, the event thread included, are collected here instead
        // of only being printed, so the test can assert that there were none.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> errors.add(ex));
        AppFixture.onEdt(() -> {
            order.getController().loadImages(order, Arrays.asList(photo("good.jpg", 300, 200), broken));
            return null;
        });
        ImageBrowser browser = AppFixture.onEdt(() -> (ImageBrowser) SwingUtilities.getAncestorOfClass(ImageBrowser.class,
                find(app.mainForm, "btnAddToOrder", AbstractButton.class)));
        // The thumbnail list is taken from the browser's private field, so the selection happens
        // in the browser rather than in the order grid.
        select(() -> field(browser, "thumbnailList"), 0, 1);
        PortraitImageDetails panel = AppFixture.onEdt(() -> field(order.getController(), "imageDetails"));
        waitFor("both images in the details", () -> ((jaldevel.logic.imaging.ImageInfo) field(panel, "images")).getCount() == 2);
        // An empty turn of the event thread lets events queued by the selection run before the
        // errors are checked.
        AppFixture.onEdt(() -> null);
        assertEquals(List.of(), errors);
    }

    @Test
    void editStepFilterShowsOnlyImagesWithABadRatio() throws Exception {
        Order order = newOrder(Product.ProfiPrint);
        // The 1800x1200 photo has a 3:2 shape and fits the order's format; the square 1000x1000
        // photo does not.
        List<OrderImage> images = addToOrder(order, photo("fine.jpg", 1800, 1200), photo("square.jpg", 1000, 1000));
        assertTrue(images.get(0).isFormatCompliant());
        assertFalse(images.get(1).isFormatCompliant());
        AppFixture.onEdt(() -> {
            for (AbstractButton step : order.getController().getStepButtons()) {
                // The step button is found by its localized label, so the match follows the
                // program's own string for that step.
                if (step.getText().equals(jaldevel.utils.Strings.get("Toolbar_Edit_Images"))) {
                    step.doClick();
                }
            }
            return null;
        });
        // chkHideNormal shows only once the edit step is active, and find returns null until then.
        waitFor("the edit step", () -> find(app.mainForm, "chkHideNormal", AbstractButton.class) != null);
        ImageBrowser strip = AppFixture.onEdt(() -> (ImageBrowser) SwingUtilities.getAncestorOfClass(ImageBrowser.class,
                find(app.mainForm, "chkHideNormal", AbstractButton.class)));
        waitFor("both images in the strip", () -> SwingLookup.all(strip, ThumbnailPanel.class).size() == 2);
        AppFixture.onEdt(() -> {
            find(app.mainForm, "chkHideNormal", AbstractButton.class).doClick();
            return null;
        });
        // Once the box is ticked, the strip keeps only images whose ratio does not fit the format,
        // which here is the square one.
        waitFor("the bad image alone in the strip", () -> SwingLookup.all(strip, ThumbnailPanel.class).size() == 1);
        assertSame(images.get(1), AppFixture.onEdt(() -> SwingLookup.all(strip, ThumbnailPanel.class).get(0).getOrderImage()));
    }

    @Test
    void editorRotatesAndCropsIntoAPreviewAndRestores() throws Exception {
        Order order = newOrder(Product.ProfiPrint);
        OrderImage img = addToOrder(order, photo("edit.jpg", 1200, 900)).get(0);
        AppFixture.onEdt(() -> {
            order.getController().showEditor(img);
            return null;
        });
        jaldevel.ui.imaging.ImageEditorForm form = AppFixture.onEdt(
                () -> find(app.mainForm, "Form", jaldevel.ui.imaging.ImageEditorForm.class));
        jaldevel.ui.imaging.ImageEditor editor = field(form, "imageEditor");
        // The editor loads the image after it is shown; its private image field stays null until
        // the load is done.
        waitFor("the image in the editor", () -> field(editor, "image") != null);
        AppFixture.onEdt(() -> {
            // The rotation spinner turns the crop frame.
            ((javax.swing.JSpinner) find(form, "spRotation", javax.swing.JSpinner.class)).setValue(3.5);
            // The value set on the spinner reaches the editor's rotation at once, within the same
            // event-thread call.
            assertEquals(3.5, editor.getRotation());
            find(form, "btnApply", AbstractButton.class).doClick();
            return null;
        });

        // The preview keeps the source file's name inside the order's Preview folder.
        File preview = new File(new File(order.getOrderFolder(), "Preview"), new File(((FileBasedImage) img.getImageSource()).getFileName()).getName());
        waitFor("the preview", () -> img.getState() == OrderImage.ImageState.Preview && preview.isFile());
        File xml = new File(order.getOrderFolder(), "order.xml");
        // Reads order.xml on each poll until the Preview state appears in it, so the change was
        // saved and not only held in memory.
        waitFor("the state saved", () -> Files.readString(xml.toPath()).contains("<imageState>Preview</imageState>"));

        AppFixture.onEdt(() -> {
            find(form, "btnRevert", AbstractButton.class).doClick();
            return null;
        });
        waitFor("the image restored", () -> !((FileBasedImage) img.getImageSource()).isTransformed());
    }

    @Test
    void autoCropCutsEveryImageToItsFormat() throws Exception {
        Order order = newOrder(Product.ProfiPrint);
        // c1 is 1600x1200 (4:3), c2 is the same photo upright, and c3 is 1500x1000, which already
        // has the 3:2 shape of 10x15.
        List<OrderImage> images = addToOrder(order, photo("c1.jpg", 1600, 1200), photo("c2.jpg", 1200, 1600),
                photo("c3.jpg", 1500, 1000));
        select(0, 1, 2);
        AppFixture.onEdt(() -> {
            PrintFormat tenByFifteen = null;
            for (PrintFormat f : order.getOrderProperties().getFormats()) {
                if (f.name.equals("10x15")) {
                    tenByFifteen = f;
                }
            }
            // The format is set on the selected group, so all three images get 10x15 in a single
            // call.
            orderView().getSelected().setFormat(tenByFifteen);
            return null;
        });
        assertFalse(images.get(0).isFormatCompliant());
        assertFalse(images.get(1).isFormatCompliant());

        // Cropping can show a modal progress dialog, so the click is posted and the wait below
        // checks that no modal dialog remains.
        SwingUtilities.invokeLater(find("btnCrop", AbstractButton.class)::doClick);
        waitFor("the crop",
                () -> images.get(0).isFormatCompliant() && images.get(1).isFormatCompliant() && !isModalShowing());
        // Rule: the crop keeps the full short side and cuts the long one to the format's aspect.
        assertEquals(new java.awt.Dimension(1600, 1067), ((FileBasedImage) images.get(0).getImageSource()).getTransform().getFinalSize());
        assertEquals(new java.awt.Dimension(1067, 1600), ((FileBasedImage) images.get(1).getImageSource()).getTransform().getFinalSize());
        // An image that already has the format's aspect is left as it is.
        assertFalse(((FileBasedImage) images.get(2).getImageSource()).isTransformed());
    }

    @Test
    void progressDialogCountsAndCancels() throws Exception {
        // The task's methods set these values while the test thread reads them in waitFor, so
        // atomics carry them between the threads.
        java.util.concurrent.atomic.AtomicInteger done = new java.util.concurrent.atomic.AtomicInteger();
        java.util.concurrent.atomic.AtomicBoolean completed = new java.util.concurrent.atomic.AtomicBoolean();
        jaldevel.logic.ImageProcessingTask task = new jaldevel.logic.ImageProcessingTask() {
            jaldevel.logic.ImageProcessingCallback callback;

            public void setCallback(jaldevel.logic.ImageProcessingCallback callback) {
                this.callback = callback;
            }

            public Object processImages() {
                // The first image is done at once, the second waits for the user to cancel.
                callback.reportProgress(done.incrementAndGet(), 3, "two.jpg");
                while (!callback.isCancelled()) {
                    Thread.yield();
                }
                return "cancelled";
            }

            public void onCompleted(Object result) {
                completed.set("cancelled".equals(result));
            }

            public int getTotalImages() {
                return 3;
            }

            public String getFirstImageName() {
                return "one.jpg";
            }
        };
        // Posted so that the test thread stays free to find the dialog and press Cancel while the
        // task runs.
        SwingUtilities.invokeLater(() -> new jaldevel.ui.dialogs.EditMultipleImages().processImages(task));
        jaldevel.ui.dialogs.EditMultipleImages dialog = AppFixture.waitForWindow(jaldevel.ui.dialogs.EditMultipleImages.class);
        javax.swing.JProgressBar bar = field(dialog, "progressBar");
        waitFor("the first image counted", () -> bar.getValue() == 1);
        AppFixture.onEdt(() -> {
            find(dialog, "btnCancel", AbstractButton.class).doClick();
            return null;
        });
        // The dialog must close and onCompleted must receive the task's "cancelled" result; done
        // stays at 1 because no more progress was reported.
        waitFor("the dialog to close", () -> !dialog.isShowing() && completed.get());
        assertEquals(1, done.get());
    }

    @Test
    void qualityMarkFollowsTheResolutionAtTheFormat() throws Exception {
        Order order = newOrder(Product.ProfiPrint);
        OrderImage img = addToOrder(order, photo("q.jpg", 1800, 1200)).get(0);
        AppFixture.onEdt(() -> {
            for (PrintFormat f : order.getOrderProperties().getFormats()) {
                if (f.name.equals("10x15")) {
                    img.setFormat(f);
                }
            }
            return null;
        });
        // 10x15 cm is about 4.8 inches on the mean side: 1800x1200 pixels give about 305 dpi.
        assertEquals(OrderImage.ImageQuality.Good, img.getQuality());
        assertTrue(img.getDPI() > 290 && img.getDPI() < 320, "dpi " + img.getDPI());
        // getQuality(w, h) rates the given pixel size at the image's current format; each pair
        // keeps the 3:2 shape, so only the resolution changes from one check to the next.
        assertEquals(OrderImage.ImageQuality.Good, img.getQuality(1200, 800));
        assertEquals(OrderImage.ImageQuality.Normal, img.getQuality(900, 600));
        assertEquals(OrderImage.ImageQuality.Bad, img.getQuality(450, 300));
        // A zero size gives Unknown rather than Bad.
        assertEquals(OrderImage.ImageQuality.Unknown, img.getQuality(0, 0));
    }

    @Test
    void popupRotatesCopiesAndRemoves() throws Exception {
        Order order = newOrder(Product.ProfiPrint);
        List<OrderImage> images = addToOrder(order, photo("p1.jpg", 300, 200), photo("p2.jpg", 300, 200), photo("p3.jpg", 300, 200));
        OrderImage second = images.get(1);
        select(1);
        JPopupMenu popup = AppFixture.onEdt(() -> {
            // The popup is made for the second image together with the current selection, and is
            // shown over the grid as a right click would show it.
            JPopupMenu menu = order.getController().createImagePopup(second, orderView().getSelected());
            menu.show(orderView(), 10, 10);
            return menu;
        });
        // JXPanel.setAlpha kept the program's repaint manager, which swingx accepts as translucent.
        RepaintManager manager = AppFixture.onEdt(() -> RepaintManager.currentManager(popup));
        assertTrue(manager.getClass().isAnnotationPresent(TranslucentRepaintManager.class));

        AppFixture.onEdt(() -> {
            find(popup, "btnRight", AbstractButton.class).doClick();
            return null;
        });
        // One turn to the right gives orientation 1.
        assertEquals(1, (int) second.getOrientation());
        AppFixture.onEdt(() -> {
            popup.repaint();
            find(popup, "btnCopy", AbstractButton.class).doClick();
            return null;
        });
        List<OrderImage> now = order.getAssignedImages();
        // The copy joins as a fourth image right after the original, with number 3; p1 and p2 keep
        // 1 and 2, and p3 moves from 3 to 4.
        assertEquals(4, now.size());
        OrderImage copy = now.stream().filter(i -> !images.contains(i)).findFirst().get();
        assertEquals(3, copy.getImageNumber());
        assertEquals(second.getImageName(), copy.getImageName());
        assertEquals(4, images.get(2).getImageNumber());

        AppFixture.onEdt(() -> {
            // After the delete, the numbers close up: p1 stays 1, the copy becomes 2, and p3 goes
            // back to 3.
            order.getController().deleteImages(second);
            return null;
        });
        waitFor("the image removed", () -> order.getAssignedImages().size() == 3);
        assertEquals(3, images.get(2).getImageNumber());
    }

    @Test
    void canvasDetailsOfferTheSupportedFramesAndSetTheMargin() throws Exception {
        Order order = newOrder(Product.Canvas);
        OrderImage img = addToOrder(order, photo("canvas.jpg", 1500, 1000)).get(0);
        select(0);
        CanvasImageDetails panel = AppFixture.onEdt(() -> field(order.getController(), "imageDetails"));
        JComboBox<?> frames = field(panel, "cbFrame");
        // The frame combo box uses EnumComboBoxModelEx and offers exactly the frames of
        // CanvasFrame.getSupported(), in the same order.
        assertTrue(frames.getModel() instanceof EnumComboBoxModelEx);
        List<Object> offered = new java.util.ArrayList<>();
        for (int i = 0; i < frames.getItemCount(); i++) {
            offered.add(frames.getItemAt(i));
        }
        assertEquals(Arrays.asList(CanvasFrame.getSupported().toArray()), offered);
        // A new canvas image starts with a margin of 40, and choosing frame f4 changes it to 60.
        assertEquals(40, (int) img.getMargin());
        AppFixture.onEdt(() -> {
            frames.setSelectedItem(CanvasFrame.f4);
            return null;
        });
        waitFor("the new margin", () -> img.getMargin() == 60);
    }
}
