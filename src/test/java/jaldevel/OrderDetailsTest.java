/*
 * Drives the running program as a user would, through the OrderUi helpers. Each test starts orders
 * from the product list and sets Swing components, which it finds by type or name on the event
 * thread. It then checks both the in-memory order and the order.xml or settings files written
 * under the data folder. All tests share one program started once, so orders from earlier tests
 * stay in the manager, and number checks are relative to existing orders. The @Order values put
 * the restart test after all others, so its swap of the OrderManager singleton comes last.
 */
package jaldevel;

import static jaldevel.AppFixture.waitFor;
import static jaldevel.OrderUi.*;
import static jaldevel.SwingLookup.find;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTaskPane;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.thoughtworks.xstream.XStream;

import jaldevel.logic.OrderManager;
import jaldevel.logic.PrintFormat;
import jaldevel.logic.Product;
import jaldevel.logic.portrait.PortraitSurface;
import jaldevel.ui.canvas.CanvasOrderDetails;
import jaldevel.ui.common.BigSpinner;
import jaldevel.ui.common.ClientDetails;
import jaldevel.ui.common.OrderList;
import jaldevel.ui.common.OrderNotes;
import jaldevel.ui.dialogs.OrderSettings;
import jaldevel.ui.dialogs.SettingsForm;
import jaldevel.ui.digitalprint.DigitalPrintOrderDetails;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;
import jaldevel.utils.file.FileUtils;

/**
 * The order, client and notes panes and the colour profile of new albums; orders come back after
 * a restart; and the article rule of the print formats.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class OrderDetailsTest {

    @BeforeAll
    static void startProgram() throws Exception {
        // Runs once for the class; OrderUi.start also sets the static app and data fields that
        // every helper here reads.
        OrderUi.start();
    }

    @Test
    @Order(1)
    void orderDetailsPaneOfThePhotoProductsAndCanvas() throws Exception {
        // All three products use the digital-print details pane; each pass makes a fresh order,
        // and the text-field check below ties the pane found to that new order.
        for (Product product : new Product[] {Product.ProfiPrint, Product.PosterPrint, Product.SchuleKiGa}) {
            jaldevel.logic.Order order = newOrder(product);
            // The pane appears only after the click is processed, so it is polled for before being
            // read on the event thread.
            waitFor("the details pane", () -> find(app.mainForm, DigitalPrintOrderDetails.class, null) != null);
            DigitalPrintOrderDetails details = AppFixture.onEdt(() -> find(app.mainForm, DigitalPrintOrderDetails.class, null));
            // The details must sit inside a collapsible task pane.
            assertTrue(AppFixture.onEdt(() -> SwingUtilities.getAncestorOfClass(JXTaskPane.class, details) != null));
            // The first text field of the pane shows the order's display string.
            assertEquals(order.toString(), AppFixture.onEdt(() -> find(details, JTextField.class, null).getText()));
            // The pane saves (the order's change event) with the copies already set.
            List<Integer> atSave = new ArrayList<Integer>();
            // Records the copy count at the moment each change event fires; an event fired before
            // the count changed would record the old value instead of 4.
            order.addChangeListener(e -> atSave.add(order.getOrderProperties().getNumCopies()));
            AppFixture.onEdt(() -> {
                find(details, BigSpinner.class, null).setInt(4);
                return null;
            });
            // setInt on the event thread must update the order before onEdt returns, and the first
            // recorded event must already see 4.
            assertEquals(4, order.getOrderProperties().getNumCopies());
            assertEquals(4, atSave.get(0));
            // The XML write can lag behind the event, so the file is polled rather than read once.
            waitFor("copies saved", () -> orderXml(order.getOrderNumber()).contains("<numCopies>4</numCopies>"));
        }
        // A short Space press on the focused plus button adds a print, as a click does.
        BigSpinner copies = AppFixture.onEdt(() -> find(find(app.mainForm, DigitalPrintOrderDetails.class, null), BigSpinner.class, null));
        // After the loop the pane found is the last order's (SchuleKiGa), whose copies stand at 4;
        // one press and release of Space should make 5.
        AppFixture.onEdt(() -> {
            // The event is built on the spinner's first JButton with no modifiers and handed
            // straight to the spinner's key handlers, pressed then released, as a short press.
            KeyEvent space = new KeyEvent(find(copies, JButton.class, null), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' ');
            copies.keyPressed(space);
            copies.keyReleased(space);
            return null;
        });
        assertEquals(5, copies.getInt());

        // Canvas uses its own details class; its task pane title must be the localised order
        // label.
        jaldevel.logic.Order canvas = newOrder(Product.Canvas);
        waitFor("the canvas details pane", () -> find(app.mainForm, CanvasOrderDetails.class, null) != null);
        AppFixture.onEdt(() -> {
            CanvasOrderDetails details = find(app.mainForm, CanvasOrderDetails.class, null);
            JXTaskPane pane = (JXTaskPane) SwingUtilities.getAncestorOfClass(JXTaskPane.class, details);
            assertEquals(Strings.get("Label_Order"), pane.getTitle());
            assertEquals(canvas.toString(), find(details, JTextField.class, null).getText());
            return null;
        });
    }

    @Test
    @Order(1)
    void clientDetailsAndNotesAreSavedWithTheOrder() throws Exception {
        jaldevel.logic.Order order = newOrder(Product.DigitalPrint);
        int number = order.getOrderNumber();
        waitFor("the client pane", () -> find(app.mainForm, ClientDetails.class, null) != null);
        AppFixture.onEdt(() -> {
            // tbName is the client name field; the notes are set through the first text area of
            // the notes pane, including a newline.
            find(find(app.mainForm, ClientDetails.class, null), JTextField.class, "tbName").setText("Meier");
            find(find(app.mainForm, OrderNotes.class, null), JTextArea.class, null).setText("line one\nline two");
            return null;
        });
        // Both values must reach order.xml, with the newline written as is inside the notes
        // element.
        waitFor("client and notes saved", () -> orderXml(number).contains("<name>Meier</name>")
                && orderXml(number).contains("<notes>line one\nline two</notes>"));

        // Opens the order list from the tool bar, not from the product list, so no product filter
        // is handed over.
        click(toolButton("btnOrderList"));
        OrderList orders = orderList();
        JXTable table = orderTable(orders);
        AppFixture.onEdt(() -> {
            for (int i = 0; i < table.getRowCount(); i++) {
                // Column 0 holds Order objects; rows are matched by number because orders from
                // other tests are listed too, and column 5 must show the client name.
                if (((jaldevel.logic.Order) table.getValueAt(i, 0)).getOrderNumber() == number) {
                    assertEquals("Meier", table.getValueAt(i, 5));
                }
            }
            return null;
        });
    }

    @Test
    @Order(1)
    void loadedColourProfileIsChosenAndANewAlbumStoresIt() throws Exception {
        // Copies the sRGB profile from the data folder to a temp file with a generated name; the
        // expected profile name is that file name without its extension.
        File profile = File.createTempFile("myprofile", ".icm");
        FileUtils.copy(new File(data, "ICC/sRGB.icm").getPath(), profile.getPath());
        String name = FileUtils.getFileNameWithoutExtension(profile.getName());

        // Queued without waiting, so the test thread can go on and wait for the settings window
        // itself.
        SwingUtilities.invokeLater(app.mainForm::showSettingsForm);
        SettingsForm settings = AppFixture.waitForWindow(SettingsForm.class);
        OrderSettings orderSettings = AppFixture.onEdt(() -> find(settings, OrderSettings.class, null));
        JButton load = AppFixture.onEdt(() -> find(orderSettings, JButton.class, "btnChoose"));
        // Also queued, since the click opens a file chooser that the test has to find and answer
        // from outside the event thread.
        SwingUtilities.invokeLater(load::doClick);
        // Scans all windows for a showing dialog, other than the settings form, that holds a
        // JFileChooser; it picks the profile and approves it in the same pass, and returning true
        // ends the wait.
        waitFor("the file chooser", () -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w.isShowing() && w != settings && w instanceof JDialog && find((JDialog) w, JFileChooser.class, null) != null) {
                    JFileChooser chooser = find((JDialog) w, JFileChooser.class, null);
                    chooser.setSelectedFile(profile);
                    chooser.approveSelection();
                    return true;
                }
            }
            return false;
        });
        // After approval the combo box must select the profile's base name.
        waitFor("the profile chosen", () -> name.equals(find(orderSettings, JComboBox.class, "cbColorSpace").getSelectedItem()));
        // The chosen file must now exist in data/ICC under its full name.
        assertTrue(new File(data, "ICC/" + profile.getName()).isFile());
        click(AppFixture.onEdt(() -> find(settings, JButton.class, "btnOK")));
        waitFor("the settings to close", () -> !settings.isShowing());
        // After OK the stored order settings must name the profile as the album colour space.
        assertEquals(name, Storage.getInstance().getOrderSettingsInfo().getAlbumColorSpace());

        // A new album takes that colour space and writes it as colorSpaceName in its order.xml.
        jaldevel.logic.Order album = newOrder(Product.Album);
        assertEquals(name, album.getColorSpace());
        waitFor("the album's order.xml", () -> orderXml(album.getOrderNumber()).contains("<colorSpaceName>" + name + "</colorSpaceName>"));
    }

    /*
     * Rules
     */

    @Test
    @Order(1)
    void articleIsChosenByFormatSurfaceAndQuantity() throws Exception {
        // The catalogue the photo products read: one article per surface.
        PrintFormat format = null;
        // Takes the ProfiPrint format named 10x15; when several match, the last one is kept.
        for (PrintFormat f : Storage.getInstance().getFormats("ProfiPrint")) {
            if (f.name.equals("10x15")) {
                format = f;
            }
        }
        // In the stored catalogue, Matt with quantity 3 maps to article P1015M.
        assertEquals("P1015M", format.getArtikel(new PrintFormat.OptionRequest(PortraitSurface.Matt, 3, null)));

        // Weights: the most specific accepted entry wins, a tie goes to the later one, a negative
        // weight is never chosen, and without a match the format's own article stays.
        XStream xstream = new XStream();
        // Registers the format's mapping on this XStream before the inline catalogue is parsed.
        PrintFormat.setupSerializer(xstream);
        PrintFormat weighted = (PrintFormat) xstream.fromXML("<printFormat><name>x</name><artikelId>BASE</artikelId>"
                + "<art surface=\"Glanz\">G</art>"
                + "<art surface=\"Glanz\" min=\"10\">G10</art>"
                + "<art surface=\"Glanz\" min=\"10\" max=\"99\">G10-99</art>"
                + "<art surface=\"Glanz\" min=\"100\" weight=\"2\">G100A</art>"
                + "<art surface=\"Glanz\" min=\"100\" weight=\"2\">G100B</art>"
                + "<art surface=\"Matt\" weight=\"-1\">NEVER</art>"
                + "</printFormat>");
        // Quantity 5 is below every min of 10 or 100, so only the plain Glanz entry accepts it.
        assertEquals("G", weighted.getArtikel(new PrintFormat.OptionRequest(PortraitSurface.Glanz, 5, null)));
        // Quantity 50 is accepted by G, G10 and G10-99; the entry with both bounds is the most
        // specific.
        assertEquals("G10-99", weighted.getArtikel(new PrintFormat.OptionRequest(PortraitSurface.Glanz, 50, null)));
        // Quantity 100 is above max 99; G, G10 and both weight-2 entries accept it, the weighted
        // pair outranks the rest, and the later G100B wins the tie.
        assertEquals("G100B", weighted.getArtikel(new PrintFormat.OptionRequest(PortraitSurface.Glanz, 100, null)));
        // The only Matt entry has weight -1, so nothing is chosen and the format's own article
        // BASE is returned.
        assertEquals("BASE", weighted.getArtikel(new PrintFormat.OptionRequest(PortraitSurface.Matt, 1, null)));
    }

    @Test
    @Order(2)
    void ordersStepsAndCounterComeBackAfterARestart() throws Exception {
        jaldevel.logic.Order order = newOrder(Product.PosterPrint);
        // The second step button moves the order to editor step 10, which must survive the
        // restart.
        click(AppFixture.onEdt(() -> order.getController().getStepButtons()[1]));
        List<Integer> numbers = new ArrayList<Integer>();
        // Snapshot of every order number before the restart, including orders left by the earlier
        // tests.
        for (jaldevel.logic.Order o : OrderManager.getInstance().getOrderList()) {
            numbers.add(o.getOrderNumber());
        }

        // Quit as the program does, then read the data folder afresh.
        OrderManager.getInstance().shutdown();
        // Clears the private static instance by reflection, after shutdown, so the next
        // getInstance builds a new manager from the data folder.
        Field instance = OrderManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        OrderManager fresh = OrderManager.getInstance();

        List<Integer> restored = new ArrayList<Integer>();
        for (jaldevel.logic.Order o : fresh.getOrderList()) {
            restored.add(o.getOrderNumber());
        }
        // Same count and the same numbers: no order was lost or added on reload.
        assertEquals(numbers.size(), restored.size());
        assertTrue(restored.containsAll(numbers));
        jaldevel.logic.Order reloaded = fresh.getOrder(order.getOrderNumber());
        // A different object shows the order was read back rather than kept in memory.
        assertNotSame(order, reloaded);
        assertEquals(10, reloaded.getEditorStep());
        assertEquals(Product.PosterPrint, reloaded.getOrderProperties().getProduct());
        assertEquals(order.getImagesCount(), reloaded.getImagesCount());

        jaldevel.logic.Order next = newOrder(Product.ProfiPrint);
        // The order counter is restored as well: the next new order gets the restarted order's
        // number plus one.
        assertEquals(order.getOrderNumber() + 1, next.getOrderNumber());
    }
}
