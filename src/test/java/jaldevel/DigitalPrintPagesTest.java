/*
 * Builds a folded-card digital print order through the UI, loads one photo, drops it twice onto
 * the front page, and checks the result in both the order view and the album page editor. Each
 * page is an OrderImage whose image source is an AlbumPage, and dropped photos become AlbumImage
 * children of that page. The test also checks that showing the order view again adds no second
 * slider listener. It then checks that the editor's template and frame parts offer no saving, no
 * Add button and no file drops.
 */
package jaldevel;

import static jaldevel.AlbumFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JSlider;

import org.junit.jupiter.api.Test;

import jaldevel.logic.Order;
import jaldevel.logic.Product;
import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.AlbumImage;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.digitalprint.DigitalPrintOrderProperties;
import jaldevel.logic.digitalprint.DigitalPrintType;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.album.AlbumEditorForm;
import jaldevel.ui.album.TemplateBrowser;
import jaldevel.ui.common.ImageBrowser;
import jaldevel.ui.digitalprint.DigitalPrintOrderView;

/**
 * The album page jobs where a digital print offers them: a folded card gets photos on its
 * pages and opens in the page editor; its Templates tab cannot save and its library lists have no
 * Load (digital prints have no template or library store).
 */
public class DigitalPrintPagesTest {

    @Test
    void foldedCardPagesInOrderViewAndEditor() throws Exception {
        Program app = startProgram();
        // The lambda picks FoldedCard in the cbType combo as part of creating the order.
        Order order = OrderUi.newOrder(Product.DigitalPrint, () -> ((JComboBox<?>) named(app.mainForm, "cbType"))
                .setSelectedItem(DigitalPrintType.FoldedCard));
        assertEquals(DigitalPrintType.FoldedCard, ((DigitalPrintOrderProperties) order.getOrderProperties()).getType());
        List<OrderImage> pages = pages(order);
        // A folded card starts with two pages, named Front and Back in that order.
        assertEquals(Arrays.asList("Front", "Back"), Arrays.asList(pages.get(0).getImageName(), pages.get(1).getImageName()));

        // A 600 by 400 red picture named a.jpg in the temporary home's pics folder; loadImages
        // adds it to the order.
        File photo = AppFixture.photo(new File(System.getProperty("user.home"), "pics"), "a.jpg", 600, 400, Color.RED);
        AppFixture.onEdt(() -> {
            order.getController().loadImages(order, Arrays.asList(photo));
            return null;
        });
        DigitalPrintOrderView view = AppFixture.onEdt(() -> find(app.mainForm, DigitalPrintOrderView.class));
        // Points at the Front thumbnail before the drops; the count on the front page below
        // depends on them landing there.
        pointAt(thumbnail(view, pages.get(0)));
        OrderImage a = external(order, "a.jpg");
        // The same reference is dropped twice; each drop must return true and add its own photo,
        // which the count of 2 below checks.
        for (int i = 0; i < 2; i++) {
            assertTrue(AppFixture.onEdt(() -> view.receiveImagesByRef(Arrays.asList(order.getReference(a)))));
        }
        // Showing the order view again binds it again, without another slider listener.
        JSlider slider = (JSlider) named(view, "scaleSlider");
        // The count is taken before getMainPane binds the view again, so equal counts show that
        // binding added no listener.
        int listeners = slider.getChangeListeners().length;
        AppFixture.onEdt(() -> order.getController().getMainPane());
        assertEquals(listeners, slider.getChangeListeners().length);
        AlbumPage front = (AlbumPage) pages.get(0).getImageSource();
        // Only AlbumImage children are counted; other page elements are filtered out.
        long photos = front.getChildren().stream().filter(e -> e instanceof AlbumImage).count();
        assertEquals(2, photos, "each drop stacks a photo");
        AlbumElement first = front.getChildren().stream().filter(e -> e instanceof AlbumImage).findFirst().get();
        // Widths are compared in millimetres within 0.1, so small rounding in the conversion still
        // passes.
        assertEquals(mm(front.getWidth()), mm(first.getWidth()), 0.1, "the photo fits the page width");

        AppFixture.onEdt(() -> {
            // A double click on a page must open that same page object in the AlbumEditorForm.
            order.getController().imageDoubleClick(pages.get(0));
            return null;
        });
        AlbumEditorForm form = AppFixture.onEdt(() -> find(app.mainForm, AlbumEditorForm.class));
        assertSame(pages.get(0), form.getCurrentImage());
        assertTrue(AppFixture.onEdt(() -> form.isShowing()));
        TemplateBrowser templates = find(form, TemplateBrowser.class);
        assertFalse(named(templates, "btnSaveTemplate").isEnabled());
        ImageBrowser frames = (ImageBrowser) named(form, "listFrames");
        // A null file list is passed; false means the frames list refuses file drops.
        assertFalse(AppFixture.onEdt(() -> frames.receiveImagesByFile(null)), "no file drops");
        // null means the Add button is not created at all.
        assertNull(named(frames, "btnAddItems"));
    }
}
