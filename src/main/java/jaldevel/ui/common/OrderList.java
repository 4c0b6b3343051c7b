/*
 * Shows the orders as a sortable SwingX table with a toolbar for filtering by product, hiding sent
 * orders, and deleting, copying and sending the selected orders. The inner table model rebuilds
 * its rows from OrderManager on filter or global change events, and updates single rows when an
 * Order reports a change; each rebuild or update also recomputes the toolbar buttons. Selection
 * changes become orderSelected calls on the EditingController listeners, except while selectOrder
 * moves the selection itself, which the shared sendEvents flag suppresses. The table model must be
 * created after initComponents, because its first load reads the hide-sent checkbox.
 */
package jaldevel.ui.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.SortOrder;
import org.jvnet.substance.painter.SpecularGradientPainter;

import jaldevel.logic.EditingController;
import jaldevel.logic.Order;
import jaldevel.logic.OrderManager;
import jaldevel.logic.OrderProperties;
import jaldevel.logic.OrderSelectedListener;
import jaldevel.logic.Product;
import jaldevel.logic.imaging.ImageGroup;
import jaldevel.ui.design.Design;
import jaldevel.ui.dialogs.SendOrderForm;
import jaldevel.utils.Strings;

public class OrderList extends JPanel {

    /**
     * Created in the constructor after initComponents; it is the table's model and also handles
     * both OrderManager and per-order change events.
     */
    private OrderTableModel tableModel;
    /**
     * Cleared only while selectOrder sets the selection itself, so the selection listener does not
     * notify the selection listeners for that change.
     */
    private boolean sendEvents = true;
    /**
     * Product whose orders are listed; null means every product, which is what the combo box's
     * first entry selects.
     */
    private Product productFilter = null;
    public static Product ProposedFilter = null;

    /** Creates new form OrderList */
    public OrderList() {
        initComponents();
        Strings.localize(this);

        addAncestorListener(new AncestorListener() {

            @Override
            public void ancestorAdded(AncestorEvent event) {
                // The root pane exists only once the panel sits in a window, so the send button is
                // made default here as well as after each button update.
                setDefaultButton();
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }
        });

        // Init filter
        cbProductFilter.addItem(Strings.get("Product_All"));
        // Index 0 holds the localized all-products string, so changeFilter treats it, like any
        // value that is not a Product, as no filter.
        for (Product item : Product.values()) {
            if (item.isSupported()) {
                cbProductFilter.addItem(item);
            }
        }

        // Hook up filter listener
        cbProductFilter.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires a DESELECTED and a SELECTED event; only the second is
                // acted on, so the filter is applied once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    changeFilter(cbProductFilter.getSelectedItem());
                }
            }
        });

        // Init table
        tableModel = new OrderTableModel();
        Color foreground = Design.getActiveColorScheme().getForegroundColor();
        JViewport viewport = scrollPane.getViewport();
        // The viewport paints no background of its own; the table background is set from the
        // design instead.
        viewport.setOpaque(false);
        tblOrders.setBackground(Design.getBackground());
        tblOrders.setGridColor(Design.getLineColor());

        // Set row colors
        tblOrders.addHighlighter(new ColorHighlighter(null, foreground, HighlightPredicate.ROLLOVER_ROW));
        // Besides the rollover rows, selected cells get the active scheme's foreground colour,
        // looked up on each paint rather than taken once like the rollover colour.
        tblOrders.addHighlighter(new AbstractHighlighter() {

            @Override
            protected Component doHighlight(Component component, ComponentAdapter adapter) {
                if (adapter.isSelected()) {
                    component.setForeground(Design.getActiveColorScheme().getForegroundColor());
                }
                return component;
            }
        });

        // Replaces the placeholder model set in initComponents.
        tblOrders.setModel(tableModel);
        tblOrders.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            // Changed index range of the last handled event; -2 never matches a handled event,
            // whose first index is at least 0, so the first event always notifies.
            private int firstIndex = -2;
            private int lastIndex = -2;

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Events still adjusting, such as during a drag, and events with a negative first
                // index are ignored.
                if (!e.getValueIsAdjusting() && e.getFirstIndex() >= 0) {
                    // sendEvents is read now, while selectOrder may still have it cleared; by the
                    // time the deferred block runs it has been set back to true.
                    final boolean send = sendEvents;
                    SwingUtilities.invokeLater(() -> {
                        int rowHeight = tblOrders.getRowHeight();
                        // Setting the uniform height drops the per-row heights of the previous
                        // selection; selected rows are then enlarged by a third, e.g. 18 px
                        // becomes 18 * 4 / 3 = 24 px.
                        tblOrders.setRowHeight(rowHeight);
                        for (int i : tblOrders.getSelectedRows()) {
                            tblOrders.setRowHeight(i, rowHeight * 4 / 3);
                        }

                        // Listeners are told only when the changed range differs from the last one
                        // handled.
                        if (send && (firstIndex != e.getFirstIndex() || lastIndex != e.getLastIndex())) {
                            refreshOrderView();
                        }
                        firstIndex = e.getFirstIndex();
                        lastIndex = e.getLastIndex();

                        updateButtonState();
                    });
                }
            }
        });

        tblOrders.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click opens the editing view, but only for an Active order; orders in
                // other states are ignored.
                if (e.getClickCount() == 2) {
                    Order order = getSelectedOrder();
                    if (order != null && order.getOrderState() == Order.OrderState.Active) {
                        order.getController().showOrderView();
                    }
                }
            }
        });

        updateButtonState();
        Design.colorizeButtons(toolBar, btnSend);
        // Fixes the width at 160 px and keeps the look-and-feel's preferred height.
        btnSend.setPreferredSize(new Dimension(160, btnSend.getPreferredSize().height));
        btnSend.setFont(Design.largeFont);
        btnSend.putClientProperty(
                "substancelaf.gradientPainter",
                new SpecularGradientPainter());
        btnSend.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));


        tblOrders.setSortable(true);
        tblOrders.setRowHeightEnabled(true);
        // Sizes the columns to their content with no extra margin.
        tblOrders.packTable(0);

        // Loads the rows again now that the table is set up; the model's constructor already
        // loaded them once.
        tableModel.refreshAll();

        // Column 0 holds the Order objects, so this sorts by their natural ordering, highest
        // first.
        tblOrders.setSortOrder(0, SortOrder.DESCENDING);
    }

    /**
     * Sets the product filter and makes the combo box show it. When the box shows something else
     * it is changed, which fires its item listener and calls this method again; on that nested
     * call, or whenever the box already matches, the rows are reloaded and column 0 is sorted
     * descending again. For example, a call with a Product while the box shows all products
     * selects that product, and the nested call does the reload.
     */
    public void changeFilter(Object filterValue) {
        if (filterValue != null && filterValue instanceof Product) {
            productFilter = (Product) filterValue;
        } else {
            productFilter = null;
        }

        // The box matches when it shows the same Product, or when no filter is set and the first
        // entry is selected.
        if (cbProductFilter.getSelectedItem() != productFilter
                && (productFilter != null || cbProductFilter.getSelectedIndex() != 0)) {
            if (filterValue != null) {
                cbProductFilter.setSelectedItem(filterValue);
            } else {
                cbProductFilter.setSelectedIndex(0);
            }
        } else {
            // A null event makes the model reload every row and recompute the buttons.
            tableModel.stateChanged(null);
            tblOrders.setSortOrder(0, SortOrder.DESCENDING);
        }
    }

    /**
     * Sets the toolbar buttons from the states of the selected orders: with nothing selected,
     * delete and copy are disabled and send is hidden; with only Active orders, send shows and
     * both are enabled; with any Sent or Locked order, send is hidden, copy stays enabled, and
     * delete is disabled if any Locked order is selected. E.g. Active plus Sent hides send and
     * enables delete and copy.
     */
    private void updateButtonState() {
        boolean activeSelected = false;
        boolean sentSelected = false;
        boolean lockedSelected = false;
        for (int i : tblOrders.getSelectedRows()) {
            // getSelectedRows and the table's getValueAt both use view indices, so the pairing
            // holds when the table is sorted.
            Order ord = (Order) tblOrders.getValueAt(i, 0);
            switch (ord.getOrderState()) {
                case Active:
                    activeSelected = true;
                    break;
                case Sent:
                    sentSelected = true;
                    break;
                case Locked:
                    lockedSelected = true;
            }
        }

        if (!activeSelected && !sentSelected && !lockedSelected) {
            btnRemove.setEnabled(false);
            btnSend.setVisible(false);
            btnClone.setEnabled(false);
        } else if (activeSelected && !sentSelected && !lockedSelected) {
            btnSend.setVisible(true);
            btnRemove.setEnabled(true);
            btnClone.setEnabled(true);
        } else {
            btnSend.setVisible(false);
            btnRemove.setEnabled(!lockedSelected);
            btnClone.setEnabled(true);
        }

        // Send's visibility changes the toolbar layout, so it is laid out and painted again.
        toolBar.revalidate();
        toolBar.repaint();
        setDefaultButton();
    }

    private void setDefaultButton() {
        // Does nothing before the panel has a root pane or while send is hidden.
        if (btnSend.isVisible() && getRootPane() != null) {
            getRootPane().setDefaultButton(btnSend);
        }
    }

    /**
     * Returns the Order in the first selected view row, or null with no selection; with several
     * rows selected, the lowest one is used.
     */
    private Order getSelectedOrder() {
        int selectedRow = tblOrders.getSelectedRow();
        if (selectedRow != -1) {
            return (Order) tblOrders.getValueAt(selectedRow, 0);
        }

        return null;
    }

    /**
     * Returns -1 when no row is selected.
     */
    private int getSelectedOrderNumber() {
        Order ord = getSelectedOrder();
        if (ord != null) {
            return ord.getOrderNumber();
        }

        return -1;
    }

    /**
     * Passes the selected order's number to every EditingController selection listener; does
     * nothing when no row is selected.
     */
    public void refreshOrderView() {
        int orderNumber = getSelectedOrderNumber();
        if (orderNumber != -1) {
            for (OrderSelectedListener listener : EditingController.getSelectionListeners()) {
                listener.orderSelected(orderNumber);
            }
        }
    }

    /**
     * Selects the row holding the given order number without notifying the selection listeners. If
     * no row holds it, the selection is cleared, the active order number is set to -1 and every
     * listener gets -1. Asking for the number already selected returns at once, so selectOrder(-1)
     * with no selection notifies nobody.
     */
    public void selectOrder(int orderNumber) {
        if (orderNumber == getSelectedOrderNumber()) {
            return;
        }

        boolean success = false;
        for (int i = 0; i < tblOrders.getRowCount(); i++) {
            int n = ((Order) tblOrders.getValueAt(i, 0)).getOrderNumber();
            // The scan does not stop at a match; a later row with the same number would take the
            // selection.
            if (n == orderNumber) {
                // The selection listener reads this flag synchronously inside
                // setSelectionInterval, so restoring it straight after is enough.
                sendEvents = false;
                tblOrders.getSelectionModel().setSelectionInterval(i, i);
                sendEvents = true;
                success = true;
            }
        }

        if (!success) {
            tblOrders.clearSelection();
            EditingController.setActiveOrderNumber(-1);
            for (OrderSelectedListener listener : EditingController.getSelectionListeners()) {
                listener.orderSelected(-1);
            }
        }

        updateButtonState();
    }

    /**
     * Collects the Active orders among the selected rows, skipping other states, and opens the
     * send form with them in ascending natural order. One Active order with no images, or with
     * images that fail the format check, shows a warning and cancels the whole send.
     */
    private void sendActiveOrders() {
        List<Order> selectedOrders = new LinkedList<>();
        for (int i : tblOrders.getSelectedRows()) {
            Order ord = (Order) tblOrders.getValueAt(i, 0);
            if (ord.getOrderState() == Order.OrderState.Active) {
                if (ord.getImagesCount() == 0) {
                    JOptionPane.showMessageDialog(getRootPane(),
                            String.format(Strings.get("Order_No_Photos"), ord.toString()),
                            Strings.appTitle(),
                            JOptionPane.WARNING_MESSAGE);
                    return;
                } else if (!ord.verifyImageFormat()) {
                    JOptionPane.showMessageDialog(getRootPane(),
                            String.format(Strings.get("Order_Bad_Photos"), ord.toString()),
                            Strings.appTitle(),
                            JOptionPane.WARNING_MESSAGE);
                    return;
                } else {
                    selectedOrders.add(ord);
                }
            }
        }

        if (selectedOrders.size() > 0) {
            Collections.sort(selectedOrders);
            SendOrderForm sendOrder = new SendOrderForm((JFrame) this.getTopLevelAncestor(), selectedOrders.toArray(new Order[0]));
            sendOrder.setLocationRelativeTo(this.getRootPane());
            sendOrder.setVisible(true);
            // Recomputes the buttons once setVisible returns.
            updateButtonState();
        }
    }

    /**
     * Copies the selected order through OrderManager, selects the copy, then notifies the
     * selection listeners explicitly, since selectOrder suppresses that. If the copy's row is not
     * in the table yet, selectOrder clears the selection instead. The wait cursor is reset in
     * finally, even when copying throws.
     */
    private void duplicateOrder() {
        Order ord = getSelectedOrder();
        if (ord != null) {
            try {
                getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                selectOrder(OrderManager.getInstance().duplicateOrder(ord).getOrderNumber());
                refreshOrderView();
                // The table is laid out and painted again after pending events have run.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        tblOrders.revalidate();
                        tblOrders.repaint();
                    }
                });
            } finally {
                getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Asks for confirmation, then deletes the selected orders that are not Locked; if only Locked
     * orders are selected, nothing happens. The question depends on the count and on whether any
     * Active order is included, e.g. two orders with one Active ask to remove all selected and add
     * the not-all-sent line.
     */
    private void removeOrders() {
        List<Order> selectedOrders = new LinkedList<>();
        boolean activeSelected = false;
        for (int i : tblOrders.getSelectedRows()) {
            Order ord = (Order) tblOrders.getValueAt(i, 0);
            if (ord.getOrderState() != Order.OrderState.Locked) {
                selectedOrders.add(ord);
            }
            if (ord.getOrderState() == Order.OrderState.Active) {
                activeSelected = true;
            }
        }

        if (selectedOrders.size() > 0) {
            // Wrapped as HTML so the option pane renders the line-break tag added below.
            StringBuffer msg = new StringBuffer("<html>");
            if (selectedOrders.size() > 1) {
                msg.append(Strings.get("Order_Remove_All_Selected_Question"));
                if (activeSelected) {
                    msg.append("<br>" + Strings.get("Order_Not_All_Sent"));
                }
            } else {
                if (activeSelected) {
                    msg.append(Strings.get("Order_Remove_Not_Sent_Question"));
                } else {
                    msg.append(Strings.get("Order_Remove_Selected_Question"));
                }
            }
            msg.append("</html>");

            int result = JOptionPane.showConfirmDialog(getRootPane(), msg, Strings.appTitle(), JOptionPane.YES_NO_OPTION);

            if (result == JOptionPane.YES_OPTION) {
                OrderManager manager = OrderManager.getInstance();
                for (Order ord : selectedOrders) {
                    manager.deleteOrder(ord.getOrderNumber());
                }
                // Integer.MIN_VALUE is never the -1 no-selection value, so selectOrder skips its
                // early return and, as long as no row holds that number, clears the selection and
                // sends -1 to the listeners.
                selectOrder(Integer.MIN_VALUE);
            }
        }
    }

    /**
     * One row per order, loaded from OrderManager; it listens both to OrderManager and to each
     * listed Order.
     */
    class OrderTableModel extends DefaultTableModel implements ChangeListener {

        private final Object[] columns = new Object[]{
            Strings.get("Order_Number"),
            Strings.get("Order_Product"),
            Strings.get("Order_Surface"),
            Strings.get("Order_Images"),
            Strings.get("Order_Prints"),
            Strings.get("Order_Client"),
            Strings.get("Order_Status")
        };

        /**
         * Column types the table uses for sorting and rendering: column 0 holds the Order itself,
         * and the image and print counts are Integers, so they sort numerically.
         */
        private final Class[] classes = new Class[]{
            Order.class,
            String.class,
            String.class,
            Integer.class,
            Integer.class,
            String.class,
            String.class,
            String.class
        };

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return classes[columnIndex];
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        public OrderTableModel() {
            super();
            for (int i = 0; i < columns.length; i++) {
                // Localized labels lose their colons for the headers, e.g. a label with a trailing
                // colon becomes the bare word after trim.
                columns[i] = ((String) columns[i]).replace(':', ' ').trim();
            }

            // Reads the outer panel's checkbox and product filter, so initComponents must already
            // have run.
            refreshAll();
            OrderManager.getInstance().addChangeListener(this);
        }

        /**
         * Rows follow the list's order, and each row is columns.length cells wide.
         */
        private Object[][] getOrderTableData(List<Order> orders) {
            Object[][] result = new Object[orders.size()][columns.length];
            int i = 0;
            for (Order ord : orders) {
                populateRow(result[i], ord);
                i++;
            }
            return result;
        }

        /**
         * Fills a row from the order. Column 0 keeps the Order for sorting and lookup. Column 2
         * shows the surface of a multisurface order's assigned images, or the various-surfaces
         * text when ImageGroup reports none. A Sent order with a change date shows that date, as a
         * medium date and short time, after its state. Any exception is logged, and the cells not
         * yet set stay unset.
         */
        private void populateRow(Object[] row, Order ord) {
            try {
                OrderProperties prop = ord.getOrderProperties();

                // OrderNumber
                row[0] = ord;

                // Product
                row[1] = prop.getProductName();

                // Surface
                if (prop.isMultisurface()) {
                    ImageGroup group = new ImageGroup();
                    group.addAll(ord.getAssignedImages());
                    Enum surface = group.getSurface();
                    row[2] = surface != null ? surface.toString() : Strings.get("Surface_Various");
                } else {
                    row[2] = prop.getSurface().toString();
                }

                // Photos
                row[3] = ord.getImagesCount();

                // Prints
                row[4] = ord.getTotalPrints();

                // Client
                row[5] = prop.getClientInfo().getName();

                // Status
                Order.OrderState state = ord.getOrderState();
                if (state == Order.OrderState.Sent && ord.getStateChangeDate() != null) {
                    row[6] = ord.getOrderState().toString() + " " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(ord.getStateChangeDate());
                } else {
                    row[6] = ord.getOrderState().toString();
                }
            } catch (Exception ex) {
                Logger.getLogger(OrderList.class.getName()).log(Level.WARNING, null, ex);
            }
        }

        @SuppressWarnings("unchecked")
        private void populateRow(Vector row, Order order) {
            Object[] tmp = new Object[row.size()];
            populateRow(tmp, order);
            for (int i = 0; i < tmp.length; i++) {
                row.set(i, tmp[i]);
            }
        }

        /**
         * Rebuilds in place every model row whose Order equals the given one and fires an update
         * for it; the index is a model index, matching dataVector. Orders not in the table are
         * ignored.
         */
        private void updateOrder(Order order) {
            for (int i = 0; i < getRowCount(); i++) {
                if (((Order) getValueAt(i, 0)).equals(order)) {
                    populateRow(dataVector.get(i), order);
                    this.fireTableRowsUpdated(i, i);
                }
            }
        }

        /**
         * Reloads all rows: only Active orders when sent orders are hidden, otherwise a null
         * state, both limited to productFilter. The list is sorted in descending natural order,
         * and the model subscribes to each order's changes before replacing the data and column
         * names.
         */
        private void refreshAll() {
            List<Order> orders;
            if (chkShowActiveOnly.isSelected()) {
                orders = OrderManager.getInstance().getOrderList(Order.OrderState.Active, productFilter);
            } else {
                orders = OrderManager.getInstance().getOrderList(null, productFilter);
            }

            Collections.sort(orders, Collections.reverseOrder());
            for (Order ord : orders) {
                ord.addChangeListener(this);
            }

            setDataVector(getOrderTableData(orders), columns);
            this.fireTableDataChanged();
        }

        /**
         * An Order source updates just its row; any other event, including the null one sent by
         * changeFilter, reloads every row. The buttons are recomputed either way.
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            if (e != null && e.getSource() instanceof Order) {
                updateOrder((Order) e.getSource());
            } else {
                refreshAll();
            }

            updateButtonState();
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pnlFilter = new javax.swing.JPanel();
        toolBar = new javax.swing.JToolBar();
        lblFilter = new javax.swing.JLabel();
        cbProductFilter = new javax.swing.JComboBox<>();
        chkShowActiveOnly = new javax.swing.JCheckBox();
        jSeparator3 = new javax.swing.JToolBar.Separator();
        btnRemove = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        btnClone = new javax.swing.JButton();
        pnlSpring = new javax.swing.JPanel();
        btnSend = new javax.swing.JButton();
        pnlFill = new jaldevel.ui.design.SolidColorPanel();
        scrollPane = new javax.swing.JScrollPane();
        tblOrders = new org.jdesktop.swingx.JXTable();

        pnlFilter.setMaximumSize(new java.awt.Dimension(32767, 24));
        pnlFilter.setMinimumSize(new java.awt.Dimension(10, 24));
        pnlFilter.setName("pnlFilter"); // NOI18N
        pnlFilter.setOpaque(false);
        pnlFilter.setPreferredSize(new java.awt.Dimension(10, 24));
        pnlFilter.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 3));

        setName("Form"); // NOI18N
        setLayout(new java.awt.BorderLayout());

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setName("toolBar"); // NOI18N

        lblFilter.setText("#Order_Product");
        lblFilter.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 3));
        lblFilter.setName("lblFilter"); // NOI18N
        toolBar.add(lblFilter);

        cbProductFilter.setMaximumSize(new java.awt.Dimension(140, 20));
        cbProductFilter.setMinimumSize(new java.awt.Dimension(140, 20));
        cbProductFilter.setName("cbProductFilter"); // NOI18N
        cbProductFilter.setPreferredSize(new java.awt.Dimension(140, 20));
        toolBar.add(cbProductFilter);

        chkShowActiveOnly.setText("#Order_Hide_Sent");
        chkShowActiveOnly.setFocusable(false);
        chkShowActiveOnly.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        chkShowActiveOnly.setName("chkShowActiveOnly"); // NOI18N
        chkShowActiveOnly.setOpaque(false);
        chkShowActiveOnly.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        chkShowActiveOnly.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkActiveOnly_changed(evt);
            }
        });
        toolBar.add(chkShowActiveOnly);

        jSeparator3.setName("jSeparator3"); // NOI18N
        toolBar.add(jSeparator3);

        btnRemove.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/delete22.png"))); // NOI18N
        btnRemove.setText("#Order_Delete");
        btnRemove.setFocusable(false);
        btnRemove.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        btnRemove.setName("btnRemove"); // NOI18N
        btnRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRemove_click(evt);
            }
        });
        toolBar.add(btnRemove);

        jSeparator2.setName("jSeparator2"); // NOI18N
        toolBar.add(jSeparator2);

        btnClone.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/copy22.png"))); // NOI18N
        btnClone.setText("#Order_Copy");
        btnClone.setFocusable(false);
        btnClone.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        btnClone.setName("btnClone"); // NOI18N
        btnClone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnClone_click(evt);
            }
        });
        toolBar.add(btnClone);

        pnlSpring.setOpaque(false);
        pnlSpring.setName("pnlSpring"); // NOI18N
        // Leaves a 32 px gap before the send button.
        pnlSpring.setPreferredSize(new java.awt.Dimension(32, 10));
        toolBar.add(pnlSpring);

        btnSend.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/send22.png"))); // NOI18N
        btnSend.setText("#Order_Send");
        btnSend.setFocusable(false);
        btnSend.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        btnSend.setName("btnSend"); // NOI18N
        btnSend.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSend_click(evt);
            }
        });
        toolBar.add(btnSend);

        add(toolBar, java.awt.BorderLayout.NORTH);

        pnlFill.setName("pnlFill"); // NOI18N
        pnlFill.setLayout(new java.awt.BorderLayout());

        scrollPane.setName("scrollPane"); // NOI18N

        // Placeholder model, replaced by the OrderTableModel in the constructor.
        tblOrders.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        tblOrders.setName("tblOrders"); // NOI18N
        scrollPane.setViewportView(tblOrders);

        pnlFill.add(scrollPane, java.awt.BorderLayout.CENTER);

        add(pnlFill, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void btnSend_click(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSend_click
        sendActiveOrders();
    }//GEN-LAST:event_btnSend_click

    /**
     * Keeps the selected order across the reload; if it is now hidden, selectOrder clears the
     * selection and notifies -1.
     */
    private void chkActiveOnly_changed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkActiveOnly_changed
        int n = getSelectedOrderNumber();
        tableModel.refreshAll();
        selectOrder(n);
        updateButtonState();
    }//GEN-LAST:event_chkActiveOnly_changed

    private void btnRemove_click(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRemove_click
        removeOrders();
    }//GEN-LAST:event_btnRemove_click

    private void btnClone_click(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnClone_click
        duplicateOrder();
    }//GEN-LAST:event_btnClone_click
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton btnClone;
    private javax.swing.JButton btnRemove;
    private javax.swing.JButton btnSend;
    private javax.swing.JComboBox cbProductFilter;
    private javax.swing.JCheckBox chkShowActiveOnly;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JToolBar.Separator jSeparator3;
    private javax.swing.JLabel lblFilter;
    private jaldevel.ui.design.SolidColorPanel pnlFill;
    private javax.swing.JPanel pnlFilter;
    private javax.swing.JPanel pnlSpring;
    private javax.swing.JScrollPane scrollPane;
    private org.jdesktop.swingx.JXTable tblOrders;
    private javax.swing.JToolBar toolBar;
    // End of variables declaration//GEN-END:variables
}
