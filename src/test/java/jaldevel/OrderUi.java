package jaldevel;

import static jaldevel.SwingLookup.find;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToggleButton;

import org.jdesktop.swingx.JXTable;

import jaldevel.logic.EditingController;
import jaldevel.logic.Order;
import jaldevel.logic.OrderManager;
import jaldevel.logic.Product;
import jaldevel.ui.OrderView;
import jaldevel.ui.ProductList;
import jaldevel.ui.common.OrderList;
import jaldevel.utils.file.FileUtils;

/**
 * Test helper for the order jobs: starts the program with a valid user (workplace 21) and works its
 * product list, tool bar and order list as a user does.
 */
final class OrderUi {

    static Program app;
    static File data;

    private OrderUi() {
    }

    static void start() throws Exception {
        app = AppFixture.startInTempHomeWithUser();
        data = new File(System.getProperty("user.home"), ".JaldevelOrderTest/data");
    }

    /** Lets the event queue run what the last action queued. */
    static void settle() throws Exception {
        AppFixture.onEdt(() -> null);
        AppFixture.onEdt(() -> null);
    }

    static void click(AbstractButton button) throws Exception {
        AppFixture.onEdt(() -> {
            button.doClick();
            return null;
        });
        settle();
    }

    static String orderXml(int number) throws Exception {
        File f = new File(data, "Orders/" + number + "/order.xml");
        return f.isFile() ? FileUtils.readFile(f) : "";
    }

    static String managerXml() throws Exception {
        return FileUtils.readFile(new File(data, "OrderManager.xml"));
    }

    /** A button of the main window's tool bar (the product list has buttons of the same names). */
    static JButton toolButton(String name) throws Exception {
        return AppFixture.onEdt(() -> find(find(app.mainForm, JButton.class, "btnProductList").getParent(),
                JButton.class, name));
    }

    /** Shows the product list and selects the product with its toggle button. */
    static ProductList productList(Product product) throws Exception {
        click(toolButton("btnProductList"));
        ProductList list = AppFixture.onEdt(() -> find(app.mainForm, ProductList.class, null));
        click(AppFixture.onEdt(() -> find(list, JToggleButton.class, "btnProduct" + (product.getIndex() + 1))));
        return list;
    }

    static Order activeOrder() {
        return OrderManager.getInstance().getOrder(EditingController.getActiveOrderNumber());
    }

    /** Job 7 as the user starts it: product list, product, "New order". */
    static Order newOrder(Product product) throws Exception {
        ProductList list = productList(product);
        click(AppFixture.onEdt(() -> find(list, JButton.class, "btnNewOrder")));
        return activeOrder();
    }

    /** True when the order view shows the order as the active one, with its main pane on screen. */
    static boolean editorShows(Order order) throws Exception {
        return AppFixture.onEdt(() -> find(app.mainForm, OrderView.class, null) != null
                && EditingController.getActiveOrderNumber() == order.getOrderNumber()
                && order.getController().getMainPane().isShowing());
    }

    static OrderList orderList() throws Exception {
        return AppFixture.onEdt(() -> find(app.mainForm, OrderList.class, null));
    }

    static JXTable orderTable(OrderList orders) throws Exception {
        return AppFixture.onEdt(() -> find(orders, JXTable.class, "tblOrders"));
    }

    static List<Integer> listedNumbers(JXTable table) throws Exception {
        return AppFixture.onEdt(() -> {
            List<Integer> numbers = new ArrayList<Integer>();
            for (int i = 0; i < table.getRowCount(); i++) {
                numbers.add(((Order) table.getValueAt(i, 0)).getOrderNumber());
            }
            return numbers;
        });
    }

    static void selectRows(JXTable table, int... numbers) throws Exception {
        AppFixture.onEdt(() -> {
            table.clearSelection();
            for (int i = 0; i < table.getRowCount(); i++) {
                int n = ((Order) table.getValueAt(i, 0)).getOrderNumber();
                for (int wanted : numbers) {
                    if (n == wanted) {
                        table.getSelectionModel().addSelectionInterval(i, i);
                    }
                }
            }
            return null;
        });
        settle();
    }
}
