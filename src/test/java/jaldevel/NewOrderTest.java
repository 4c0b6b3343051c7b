/*
 * Creates orders through the running UI and checks their numbers and stored files. The tests run
 * in a fixed order against one program started once, because each builds on the orders and counter
 * left by the one before. The first makes one order per Product from the product list, and the
 * second uses the New order button. The third reads the last counter from the order manager XML to
 * check the rule workplace × 10000 + counter.
 */
package jaldevel;

import static jaldevel.AppFixture.waitFor;
import static jaldevel.OrderUi.*;
import static jaldevel.SwingLookup.find;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import jaldevel.logic.OrderManager;
import jaldevel.logic.Product;
import jaldevel.ui.dialogs.CreateOrder;

/** A new order of each product, from the product list and from File > New order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class NewOrderTest {

    @BeforeAll
    static void startProgram() throws Exception {
        OrderUi.start();
    }

    @Test
    @Order(1)
    void newOrderOfEachProductFromTheProductList() throws Exception {
        // Counts orders made so far; it matches the stored counter only if the program starts with
        // no orders.
        int counter = 0;
        for (Product product : Product.values()) {
            jaldevel.logic.Order order = newOrder(product);
            counter++;
            // Workplace 21 of the saved user times 10000 plus the counter, e.g. the third product
            // gives 210003.
            int number = 21 * 10000 + counter;
            assertEquals(number, order.getOrderNumber(), product.name());
            assertEquals(product, order.getOrderProperties().getProduct());
            assertTrue(editorShows(order), product.name());
            // Polled, since order.xml may be written after newOrder returns.
            waitFor("order.xml of " + number, () -> orderXml(number).contains("<orderNumber>" + number + "</orderNumber>"));
            for (String folder : new String[] {"Original", "Preview", "Final"}) {
                assertTrue(new File(data, "Orders/" + number + "/" + folder).isDirectory(), number + "/" + folder);
            }
            String manager = managerXml();
            // The text includes a newline and six spaces, so this check depends on the manager
            // XML's exact layout.
            assertTrue(manager.contains("<int>" + number + "</int>\n      <state>Active</state>"), manager);
            assertTrue(manager.contains("<orderNumber>" + counter + "</orderNumber>"), manager);
        }
    }

    @Test
    @Order(2)
    void newOrderDialogCreatesTheLastChosenProduct() throws Exception {
        // Canvas becomes the last chosen product, which the dialog is expected to create when OK
        // is pressed unchanged.
        productList(Product.Canvas);
        int before = OrderManager.getInstance().getOrderList().size();
        JButton newOrder = toolButton("btnNewOrder");
        // Queued because the CreateOrder dialog would otherwise block this thread.
        SwingUtilities.invokeLater(newOrder::doClick);
        CreateOrder dialog = AppFixture.waitForWindow(CreateOrder.class);
        click(AppFixture.onEdt(() -> find(dialog, JButton.class, "btnOK")));
        waitFor("the dialog to close", () -> !dialog.isShowing());
        settle();

        jaldevel.logic.Order order = activeOrder();
        assertEquals(before + 1, OrderManager.getInstance().getOrderList().size());
        assertEquals(Product.Canvas, order.getOrderProperties().getProduct());
        assertTrue(editorShows(order));
    }

    @Test
    @Order(3)
    void orderNumberIsWorkplaceTimesTenThousandPlusCounter() throws Exception {
        String manager = managerXml();
        // 13 is the length of "<orderNumber>", so the substring is the last stored counter.
        int counter = Integer.parseInt(manager.substring(manager.lastIndexOf("<orderNumber>") + 13,
                manager.lastIndexOf("</orderNumber>")));
        // Workplace 3 for one order: with counter 5 the number is 30006; the finally block
        // restores 21 so later orders use the usual user.
        AppFixture.saveUser("0001234567", "3");
        try {
            assertEquals(3 * 10000 + counter + 1, newOrder(Product.ProfiPrint).getOrderNumber());
        } finally {
            AppFixture.saveUser("0001234567", "21");
        }
        // The counter keeps rising across the workplace change, so the next order uses counter +
        // 2.
        assertEquals(21 * 10000 + counter + 2, newOrder(Product.ProfiPrint).getOrderNumber());
    }
}
