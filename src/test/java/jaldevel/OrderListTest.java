/*
 * Tests the continue button, the order list with its filters and columns, the step buttons, copy
 * and delete, all against one program started for the class. Orders made in one test stay in the
 * manager for the others. Checks therefore compare against the manager's own queries or look rows
 * up by order number. The OrderUi helpers click on the event thread and then let the queue settle,
 * and files written in the background are polled with waitFor. No run order is set, so each test
 * makes the orders it needs itself.
 */
package jaldevel;

import static jaldevel.AppFixture.waitFor;
import static jaldevel.OrderUi.*;
import static jaldevel.SwingLookup.find;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jaldevel.logic.EditorComponent;
import jaldevel.logic.OrderManager;
import jaldevel.logic.Product;
import jaldevel.ui.ProductList;
import jaldevel.ui.common.OrderList;
import jaldevel.utils.Strings;

/** Continue an order, the order list and its filters, the steps, copy and delete. */
public class OrderListTest {

    @BeforeAll
    static void startProgram() throws Exception {
        OrderUi.start();
    }

    @Test
    void continueOpensTheLastShownUnsentOrderAtItsStep() throws Exception {
        jaldevel.logic.Order a = newOrder(Product.PosterPrint);
        // b is made after a, so it gets the higher number and is the more recently shown order
        // until a is reopened.
        jaldevel.logic.Order b = newOrder(Product.PosterPrint);
        // A is shown again and left at "Edit images"; B is newer but was shown before.
        AppFixture.onEdt(() -> {
            // Reopening a in the editor makes it the last shown order, even though b is newer.
            app.mainForm.openOrderEditor(a, true);
            return null;
        });
        click(AppFixture.onEdt(() -> a.getController().getStepButtons()[1]));

        ProductList list = productList(Product.PosterPrint);
        JButton cont = AppFixture.onEdt(() -> find(list, JButton.class, "btnContinue"));
        // The continue button must be on screen and name a, not the newer b.
        assertTrue(AppFixture.onEdt(() -> cont.isShowing() && cont.getText().contains(a.toString())));
        assertTrue(b.getOrderNumber() > a.getOrderNumber());

        click(cont);
        assertTrue(editorShows(a));
        // a reopens at step 10, the step set by its second button, with the editor as main pane.
        assertEquals(10, a.getEditorStep());
        assertTrue(AppFixture.onEdt(() -> a.getController().getMainPane() instanceof EditorComponent));
    }

    @Test
    void orderListTakesTheProposedFilterHidesSentAndShowsTheColumns() throws Exception {
        // Two Canvas orders and one SchuleKiGa order, so the Canvas filter has at least one row to
        // leave out.
        newOrder(Product.Canvas);
        newOrder(Product.SchuleKiGa);
        jaldevel.logic.Order sent = newOrder(Product.Canvas);
        AppFixture.onEdt(() -> {
            // markSent runs on the event thread, like the other UI changes.
            sent.markSent();
            return null;
        });

        ProductList list = productList(Product.Canvas);
        // The View orders button of the product list passes Canvas to the list as its filter;
        // ProposedFilter is null again once the list shows.
        click(AppFixture.onEdt(() -> find(list, JButton.class, "btnViewOrders")));
        OrderList orders = orderList();
        assertNull(OrderList.ProposedFilter);
        assertEquals(Product.Canvas, AppFixture.onEdt(() -> find(orders, JComboBox.class, "cbProductFilter").getSelectedItem()));

        JXTable table = orderTable(orders);
        List<Integer> canvas = new ArrayList<Integer>();
        // The expected rows come from the manager's own Canvas query; the filtered table must
        // match it in count and members.
        for (jaldevel.logic.Order o : OrderManager.getInstance().getOrderList(null, Product.Canvas)) {
            canvas.add(o.getOrderNumber());
        }
        List<Integer> listed = listedNumbers(table);
        assertEquals(canvas.size(), listed.size());
        assertTrue(listed.containsAll(canvas));
        // Seven columns; the loop below reads columns 0, 1 and 3 to 6.
        assertEquals(7, (int) AppFixture.onEdt(() -> table.getColumnCount()));
        AppFixture.onEdt(() -> {
            for (int i = 0; i < table.getRowCount(); i++) {
                jaldevel.logic.Order o = (jaldevel.logic.Order) table.getValueAt(i, 0);
                assertEquals(Product.Canvas.toString(), table.getValueAt(i, 1));
                assertEquals(o.getImagesCount(), table.getValueAt(i, 3));
                assertEquals(o.getTotalPrints(), table.getValueAt(i, 4));
                boolean isSent = o.getOrderNumber() == sent.getOrderNumber();
                // Column 6 shows the localised active label on every row but the sent order's.
                assertEquals(isSent, !table.getValueAt(i, 6).equals(Strings.get("Order_State_Active")));
            }
            return null;
        });

        // With active orders only, the sent order drops out and the count falls by exactly one.
        click(AppFixture.onEdt(() -> find(orders, JCheckBox.class, "chkShowActiveOnly")));
        listed = listedNumbers(table);
        assertFalse(listed.contains(sent.getOrderNumber()));
        assertEquals(canvas.size() - 1, listed.size());
    }

    /** Stored orders whose folders are gone are dropped; the list still shows the others. */
    @Test
    void ordersThatCannotBeLoadedAreDroppedFromTheList() throws Exception {
        jaldevel.logic.Order kept = newOrder(Product.PosterPrint);
        for (int missing : new int[] {219990, 219991}) {
            // Registers two order numbers that have no order folder; listing must still work and
            // show the real order.
            OrderManager.getInstance().saveOrderState(missing, jaldevel.logic.Order.OrderState.Active);
        }
        List<Integer> listed = listedNumbers(orderTable(allOrders()));
        assertTrue(listed.contains(kept.getOrderNumber()), listed.toString());
        // Once the list has loaded, the saved manager file no longer holds 219990.
        assertFalse(managerXml().contains("<int>219990</int>"));
    }

    @Test
    void stepButtonsSwitchTheViewAndTheStepIsSaved() throws Exception {
        jaldevel.logic.Order order = newOrder(Product.ProfiPrint);
        int number = order.getOrderNumber();
        AbstractButton[] steps = AppFixture.onEdt(() -> order.getController().getStepButtons());
        // ProfiPrint orders have exactly two step buttons.
        assertEquals(2, steps.length);

        click(steps[1]);
        assertTrue(AppFixture.onEdt(() -> steps[1].isSelected()
                && order.getController().getMainPane() instanceof EditorComponent));
        assertTrue(editorShows(order));
        // The second step saves as editor step 10 in order.xml.
        waitFor("step 10 saved", () -> orderXml(number).contains("<editorStep>10</editorStep>"));

        // The first step leaves the editor pane and saves as step 1.
        click(steps[0]);
        assertTrue(AppFixture.onEdt(() -> steps[0].isSelected()
                && !(order.getController().getMainPane() instanceof EditorComponent)));
        assertTrue(editorShows(order));
        waitFor("step 1 saved", () -> orderXml(number).contains("<editorStep>1</editorStep>"));

        // The order list takes the place of the step, and no step is marked while it shows.
        click(toolButton("btnOrderList"));
        OrderList orders = orderList();
        assertTrue(AppFixture.onEdt(() -> orders.isShowing() && !steps[0].isSelected() && !steps[1].isSelected()));
        // While the order list shows, the saved step stays 1.
        assertEquals(1, order.getEditorStep());
    }

    @Test
    void copyMakesANewActiveOrderOfTheSameProduct() throws Exception {
        jaldevel.logic.Order source = newOrder(Product.SchuleKiGa);
        OrderList orders = allOrders();
        JXTable table = orderTable(orders);
        selectRows(table, source.getOrderNumber());
        click(AppFixture.onEdt(() -> find(orders, JButton.class, "btnClone")));

        // The copy is expected to take the next number, source plus one, since no other order is
        // made in between.
        int copyNumber = source.getOrderNumber() + 1;
        jaldevel.logic.Order copy = OrderManager.getInstance().getOrder(copyNumber);
        assertNotNull(copy);
        assertEquals(jaldevel.logic.Order.OrderState.Active, copy.getOrderState());
        assertEquals(Product.SchuleKiGa, copy.getOrderProperties().getProduct());
        assertTrue(listedNumbers(table).contains(copyNumber));
        waitFor("the copy's order.xml", () -> orderXml(copyNumber).contains("<orderNumber>" + copyNumber + "</orderNumber>"));
        // The manager file lists the copy as an int entry.
        assertTrue(managerXml().contains("<int>" + copyNumber + "</int>"));
    }

    @Test
    void deleteWarnsOfUnsentOrdersAndSkipsLockedOnes() throws Exception {
        jaldevel.logic.Order active = newOrder(Product.ProfiPrint);
        jaldevel.logic.Order locked = newOrder(Product.ProfiPrint);
        AppFixture.onEdt(() -> {
            locked.markLocked();
            return null;
        });
        OrderList orders = allOrders();
        JXTable table = orderTable(orders);
        JButton remove = AppFixture.onEdt(() -> find(orders, JButton.class, "btnRemove"));

        // A locked order in the selection cannot be deleted.
        selectRows(table, active.getOrderNumber(), locked.getOrderNumber());
        // One locked order in a mixed selection is enough to disable the remove button.
        assertFalse(AppFixture.onEdt(() -> remove.isEnabled()));

        selectRows(table, active.getOrderNumber());
        // Queued without waiting, because the click opens a confirmation dialog that the test must
        // answer.
        SwingUtilities.invokeLater(remove::doClick);
        JDialog confirm = AppFixture.waitForWindow(JDialog.class);
        JOptionPane pane = AppFixture.onEdt(() -> find(confirm, JOptionPane.class, null));
        assertTrue(pane.getMessage().toString().contains(Strings.get("Order_Remove_Not_Sent_Question")));
        // The first button of the option pane confirms the deletion.
        click(AppFixture.onEdt(() -> find(pane, JButton.class, null)));
        waitFor("the confirmation to close", () -> !confirm.isShowing());
        // Lets the queued deletion work run before files and rows are checked.
        settle();

        File folder = new File(data, "Orders/" + active.getOrderNumber());
        // The folder is removed in the background, so its absence is polled.
        waitFor("the folder to go", () -> !folder.exists());
        assertFalse(managerXml().contains("<int>" + active.getOrderNumber() + "</int>"));
        assertFalse(listedNumbers(table).contains(active.getOrderNumber()));
        // The locked order keeps both its row and its folder.
        assertTrue(listedNumbers(table).contains(locked.getOrderNumber()));
        assertTrue(new File(data, "Orders/" + locked.getOrderNumber()).isDirectory());
    }
}
