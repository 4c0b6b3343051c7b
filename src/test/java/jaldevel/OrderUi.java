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
import jaldevel.ui.common.BaseProductDetails;
import jaldevel.ui.common.OrderList;
import jaldevel.utils.file.FileUtils;

/**
 * Test helper for the order jobs: starts the program with a valid user (workplace 21) and works its
 * product list, tool bar and order list as a user does. Public, as tests of other packages use it
 * too.
 */
public final class OrderUi {

    static Program app;
    static File data;

    private OrderUi() {
    }

    /** Starts the program in a new temporary home with a valid user, and works it. */
    public static Program start() throws Exception {
        return use(AppFixture.startInTempHomeWithUser());
    }

    /** Works the given program, one a test started itself (with a server or settings of its own). */
    static Program use(Program program) {
        app = program;
        data = new File(System.getProperty("user.home"), ".JaldevelOrderTest/data");
        return program;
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

    /**
     * Shows the product list and, once it has loaded its products, selects the product with its
     * toggle button; returns when the product's panel shows.
     */
    static ProductList productList(Product product) throws Exception {
        click(toolButton("btnProductList"));
        ProductList list = AppFixture.onEdt(() -> find(app.mainForm, ProductList.class, null));
        // The product list shows a product's panel once its wheel has loaded.
        AppFixture.waitFor("the product panel", () -> find(list, BaseProductDetails.class, null) != null);
        click(AppFixture.onEdt(() -> find(list, JToggleButton.class, "btnProduct" + (product.getIndex() + 1))));
        AppFixture.waitFor("the panel of " + product.name(),
                () -> find(list, BaseProductDetails.class, null).getProduct() == product);
        return list;
    }

    static Order activeOrder() {
        return OrderManager.getInstance().getOrder(EditingController.getActiveOrderNumber());
    }

    /** A new order as a user starts it: product list, product, "New order" with its setup. */
    public static Order newOrder(Product product) throws Exception {
        return newOrder(product, null);
    }

    /**
     * A new order as a user starts it: product list, product, the setup on the product's panel
     * (run on the event thread; null keeps the panel as it is), "New order". Returns the new order.
     */
    public static Order newOrder(Product product, Runnable setup) throws Exception {
        ProductList list = productList(product);
        if (setup != null) {
            AppFixture.onEdt(() -> {
                setup.run();
                return null;
            });
        }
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

    /** Shows the order list with the tool bar's button and clears its product filter. */
    static OrderList allOrders() throws Exception {
        click(toolButton("btnOrderList"));
        OrderList orders = orderList();
        AppFixture.onEdt(() -> {
            orders.changeFilter(null);
            return null;
        });
        return orders;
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
