/*
 * Drives album page handling in a running program through the order view: adding and removing
 * pages, dropping a photo onto a page or onto an empty area, moving a page by dropping it on
 * another, and the page count and cover rules. One album order with one generated photo is set up
 * once and shared, because the class uses a single instance. The tests run by their Order numbers
 * (1 to 4, not source order), so each starts from the pages the previous one left. Page indices
 * start at 1 and covers have -1; in the list pages returns, the cover follows the numbered pages.
 */
package jaldevel;

import static jaldevel.AlbumFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import jaldevel.logic.Product;
import jaldevel.logic.album.AlbumHelper;
import jaldevel.logic.album.AlbumImage;
import jaldevel.logic.album.AlbumOrderProperties;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.imaging.ImageGroup;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.album.AlbumOrderView;
import jaldevel.ui.dialogs.ImageMoveDialog;

/** Album pages in the order view (add and remove, photos onto pages, reordering). */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class AlbumPagesTest {

    Program app;
    jaldevel.logic.Order order;
    AlbumOrderProperties props;
    AlbumOrderView view;

    /**
     * Runs once for the shared instance. The photo is a 600 by 400 red image written into a pics
     * folder under user.home. It is loaded on the event thread through the order's controller
     * before the order view is looked up in the main form.
     */
    @BeforeAll
    void startAlbum() throws Exception {
        app = startProgram();
        order = OrderUi.newOrder(Product.Album);
        props = order.getOrderProperties();
        File dir = new File(System.getProperty("user.home"), "pics");
        List<File> photos = Arrays.asList(AppFixture.photo(dir, "a.jpg", 600, 400, Color.RED));
        AppFixture.onEdt(() -> {
            order.getController().loadImages(order, photos);
            return null;
        });
        view = AppFixture.onEdt(() -> find(app.mainForm, AlbumOrderView.class));
    }

    /**
     * Labels each page as name#index, for example "Page 001#1" for the first page and "Cover 1#-1"
     * for a cover, so order and numbering are checked in one comparison.
     */
    List<String> names() {
        List<String> result = new java.util.ArrayList<>();
        for (OrderImage img : pages(order)) {
            result.add(img.getImageName() + "#" + AlbumHelper.getPageIndex(img));
        }
        return result;
    }

    /**
     * Wraps the images in an ImageGroup, the form that canDelete and deletePage take.
     */
    static ImageGroup group(OrderImage... images) {
        ImageGroup g = new ImageGroup();
        g.addAll(Arrays.asList(images));
        return g;
    }

    @Test
    @Order(1)
    void addAndRemovePages() throws Exception {
        // Nothing is selected yet, so removal must be off; the count taken before adding is the
        // baseline that the removal returns to.
        AbstractButton remove = (AbstractButton) named(view, "btnRemovePage");
        int start = props.getPageCount();
        assertFalse(remove.isEnabled());
        click("btnAddPage", view);
        assertEquals(start + 1, props.getPageCount());

        // Selecting the second page enables removal. The click goes through later, and the test
        // thread then waits for the confirmation dialog and answers Yes.
        OrderImage second = pages(order).get(1);
        AppFixture.onEdt(() -> view.setSelected(second));
        assertTrue(remove.isEnabled());
        later(remove::doClick);
        answer(AppFixture.waitForWindow(JDialog.class), "Yes");

        assertEquals(start, props.getPageCount());
        assertFalse(pages(order).contains(second));
        // The remaining pages are renumbered without a gap: with start 4 the names run from Page
        // 001#1 to Page 004#4, and the cover follows at position 4.
        List<String> names = names();
        for (int i = 0; i < start; i++) {
            assertEquals(String.format("Page %03d#%d", i + 1, i + 1), names.get(i));
        }
        assertEquals("Cover 1#-1", names.get(start));
    }

    /** The page count and cover rules behind adding and removing pages. */
    @Test
    @Order(4)
    void pageCountAndCoverRules() throws Exception {
        AppFixture.onEdt(() -> {
            // start is the count without the optional pages, the floor that deleting cannot go
            // below. The cover sits just past the last numbered page and may not be dragged.
            int start = props.getPageCount() - props.getOptionalPageCount();
            OrderImage cover = pages(order).get(props.getPageCount());
            assertNotNull(AlbumHelper.getOrderCoverPage(props.getCoverPages(), cover));
            assertFalse(order.getController().isThumbnailDragAllowed(cover));

            props.addPage(order);
            props.addPage(order);
            // With two pages added there are at least two optional ones, and a single page may be
            // deleted. The first optional + 1 pages would reach into the required ones and are
            // refused, as is any group that holds the cover.
            int optional = props.getOptionalPageCount();
            assertTrue(optional >= 2);
            assertTrue(props.canDelete(group(pages(order).get(0))));
            assertFalse(props.canDelete(group(pages(order).subList(0, optional + 1).toArray(new OrderImage[0]))),
                    "only the optional pages may go");
            assertFalse(props.canDelete(group(pages(order).get(0), cover)), "covers are kept");

            // Deleting every page stops at the start count and keeps the cover.
            props.deletePage(order, group(pages(order).toArray(new OrderImage[0])));
            assertEquals(start, props.getPageCount());
            assertTrue(pages(order).contains(cover));
            return null;
        });
    }

    @Test
    @Order(2)
    void photoOntoPageAndOntoEmptyArea() throws Exception {
        // The photo loaded at setup is dropped by reference onto the third page's thumbnail; the
        // drop is handled at once and the page gains an AlbumImage child.
        OrderImage photo = external(order, "a.jpg");
        OrderImage third = pages(order).get(2);
        pointAt(thumbnail(view, third));
        assertTrue(AppFixture.onEdt(() -> view.receiveImagesByRef(Arrays.asList(order.getReference(photo)))));
        assertTrue(((AlbumPage) third.getImageSource()).getChildren().stream().anyMatch(e -> e instanceof AlbumImage));

        // Dropping onto an empty area near the view's centre asks, through a dialog answered Yes,
        // to add a page. The new page takes index count + 1, so with count 5 it is Page 006. The
        // test polls until both the page and the photo on it show up.
        int count = props.getPageCount();
        pointAt(centre(view, view.getWidth() / 2 - 40, view.getHeight() / 2 - 20));
        later(() -> view.receiveImagesByRef(Arrays.asList(order.getReference(photo))));
        answer(AppFixture.waitForWindow(JDialog.class), "Yes");
        AppFixture.waitFor("the added page", () -> props.getPageCount() == count + 1);
        assertEquals(count + 1, props.getPageCount());
        OrderImage added = pages(order).stream().filter(p -> AlbumHelper.getPageIndex(p) == count + 1).findFirst().get();
        assertEquals(String.format("Page %03d", count + 1), added.getImageName());
        AlbumPage page = (AlbumPage) added.getImageSource();
        AppFixture.waitFor("the photo on the added page", () -> page.getChildren().stream().anyMatch(e -> e instanceof AlbumImage));
        assertTrue(page.getChildren().stream().anyMatch(e -> e instanceof AlbumImage));
    }

    @Test
    @Order(3)
    void pageDroppedOnPageMoves() throws Exception {
        // Drops page 3 on page 5 and chooses Insert before: pages 1 to 5 become 1, 2, 4, 3, 5. The
        // moved page therefore gets index 4 and the name Page 004, and the fifth stays at 5. A
        // fixed pause comes before the checks.
        OrderImage third = pages(order).get(2);
        OrderImage fifth = pages(order).get(4);
        pointAt(thumbnail(view, fifth));
        later(() -> view.receiveImagesByRef(Arrays.asList(order.getReference(third))));
        ImageMoveDialog dlg = AppFixture.waitForWindow(ImageMoveDialog.class);
        click("btnInsertBefore", dlg);
        Thread.sleep(300);
        assertEquals(4, AlbumHelper.getPageIndex(third));
        assertEquals("Page 004", third.getImageName());
        assertEquals(5, AlbumHelper.getPageIndex(fifth));

        // A cover is no target: nothing opens and nothing moves.
        OrderImage cover = pages(order).get(props.getPageCount());
        Point coverAt = thumbnail(view, cover);
        pointAt(coverAt);
        // Called directly on the event thread because no dialog opens; the false result and the
        // unchanged index show that the drop was refused.
        assertFalse(AppFixture.onEdt(() -> view.receiveImagesByRef(Arrays.asList(order.getReference(third)))));
        assertEquals(4, AlbumHelper.getPageIndex(third));
    }
}
