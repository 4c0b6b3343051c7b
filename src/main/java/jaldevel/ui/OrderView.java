/*
 * Shows one order being edited: a vertical split whose top half holds task-pane details on the
 * left and the controller's main pane on the right, with a bottom strip for the filmstrip or a
 * hint label. showOrder stops processing the previous order and starts processing the new one. It
 * then registers this view as the controller's step listener, so each step change comes back
 * through showOrderStep, which swaps the three areas to that controller's components. With no
 * order, the shared order list viewer fills the main area instead. The main divider position is
 * held in a static field, so each new view reuses the last recorded position.
 */
package jaldevel.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.swingx.JXTaskPaneContainer;

import jaldevel.logic.EditingController;
import jaldevel.logic.Order;
import jaldevel.logic.OrderStepListener;
import jaldevel.logic.SessionInfo;
import jaldevel.ui.common.HintLabel;
import jaldevel.ui.common.OrderList;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;

public class OrderView extends JPanel implements OrderStepListener {

    /**
     * Static, so it is shared by every OrderView; 0 means no position has been recorded yet, which
     * selects the proportional 75% placement in the constructor.
     */
    private static int mainDivider = 0;
    private HintLabel lblSelectOrder;
    private EditingController controller;
    private Order order;
    private JSplitPane detailSplit;
    private JSplitPane mainSplit;
    private JPanel pnlContainer;
    private JPanel pnlDetails;
    private JPanel pnlList;
    private JXTaskPaneContainer pnlTasks;
    private JScrollPane scrollPane;

    public OrderView(Order order, boolean restoreOrderStep) {
        initComponents();

        lblSelectOrder = new HintLabel(Strings.get("Order_Select_From_List"));

        // Added only after the initial divider placement in both branches below, so that placement
        // is not recorded; later changes, whether dragged by the user or caused by resizing,
        // overwrite mainDivider.
        final PropertyChangeListener dividerListener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equalsIgnoreCase("dividerLocation")) {
                    mainDivider = mainSplit.getDividerLocation();
                }
            }

        };
        // Until a position is recorded, the top area gets 75% of the height once the split pane
        // has a size; this overrides the fixed 400 set in initComponents.
        if (mainDivider == 0) {
            mainSplit.addComponentListener(new ComponentAdapter() {

                @Override
                public void componentResized(ComponentEvent e) {
                    // A proportional location needs a real height, so earlier resize events with
                    // height 0 are ignored; the listener removes itself so the placement runs only
                    // once.
                    if (mainSplit.getHeight() > 0) {
                        mainSplit.removeComponentListener(this);
                        mainSplit.setDividerLocation(0.75);
                        mainSplit.addPropertyChangeListener(dividerListener);
                    }
                }
            });
        } else {
            mainSplit.setDividerLocation(mainDivider);
            mainSplit.addPropertyChangeListener(dividerListener);
        }

        showOrder(order, restoreOrderStep);
    }

    public void showOrder(Order order, boolean restoreOrderStep) {
        // Passing the same order skips stopProcessing but still calls startProcessing again below.
        if (this.order != order) {
            if (this.order != null) {
                this.order.stopProcessing();
            }
            this.order = order;
        }
        if (order != null) {
            controller = order.startProcessing();
            controller.setStepChangedListener(this);
            // Without a restore, the controller is forced to the order list rather than the step
            // it was last on.
            if (!restoreOrderStep) {
                controller.forceOrderList();
            }
            // Goes through showOrderStep with the new controller, so the order's step is displayed
            // right away rather than on the next step change.
            refreshView();
            order.refreshImageLists();
        } else {
            controller = null;
            // The bottom and task areas are cleared later on the event thread, matching the
            // deferred update in showOrderStep, while the main container below is swapped
            // immediately.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    pnlList.removeAll();
                    pnlList.add(lblSelectOrder);
                    pnlList.revalidate();
                    pnlList.repaint();

                    pnlTasks.removeAll();
                    pnlTasks.revalidate();
                    pnlTasks.repaint();
                }
            });
            pnlContainer.removeAll();
            // The order list viewer comes from EditingController rather than an order; if it is
            // null the main area is left empty.
            OrderList mainPane = EditingController.getOrderListViewer();
            if (mainPane != null) {
                pnlContainer.add(mainPane);
                mainPane.repaint();
            }
            pnlContainer.revalidate();
            pnlContainer.repaint();
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        mainSplit = new JSplitPane();
        detailSplit = new JSplitPane();
        pnlDetails = new JPanel();
        scrollPane = new JScrollPane();
        pnlTasks = new JXTaskPaneContainer();
        pnlContainer = new JPanel();
        pnlList = new JPanel();

        setName("Form"); // NOI18N

        mainSplit.setDividerLocation(400);
        mainSplit.setDividerSize(13);
        mainSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // Resize weight 1.0 gives all extra height to the top area, so the bottom list keeps its
        // size as the window grows.
        mainSplit.setResizeWeight(1.0);
        mainSplit.setContinuousLayout(true);
        mainSplit.setName("mainSplit"); // NOI18N
        mainSplit.setOneTouchExpandable(true);

        detailSplit.setDividerLocation(280);
        detailSplit.setDividerSize(11);
        detailSplit.setContinuousLayout(true);
        detailSplit.setMinimumSize(new Dimension(600, 400));
        detailSplit.setName("detailSplit"); // NOI18N
        detailSplit.setOneTouchExpandable(true);

        pnlDetails.setMinimumSize(new Dimension(260, 0));
        pnlDetails.setName("pnlDetails"); // NOI18N

        scrollPane.setBorder(null);
        // Details scroll only vertically, never sideways.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setName("scrollPane"); // NOI18N

        pnlTasks.setMinimumSize(new Dimension(240, 242));
        pnlTasks.setName("pnlTasks"); // NOI18N

        scrollPane.setViewportView(pnlTasks);

        GroupLayout pnlDetailsLayout = new GroupLayout(pnlDetails);
        pnlDetails.setLayout(pnlDetailsLayout);
        pnlDetailsLayout.setHorizontalGroup(
            pnlDetailsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(scrollPane, GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE)
        );
        pnlDetailsLayout.setVerticalGroup(
            pnlDetailsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(scrollPane, GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE)
        );

        detailSplit.setLeftComponent(pnlDetails);

        pnlContainer.setMinimumSize(new Dimension(620, 400));
        pnlContainer.setName("pnlContainer"); // NOI18N
        pnlContainer.setLayout(new BorderLayout());
        detailSplit.setRightComponent(pnlContainer);

        mainSplit.setTopComponent(detailSplit);

        pnlList.setMinimumSize(new Dimension(120, 80));
        pnlList.setName("pnlList"); // NOI18N
        pnlList.setPreferredSize(new Dimension(120, 160));
        pnlList.setLayout(new BorderLayout());
        // In a vertical split the right component is the bottom one.
        mainSplit.setRightComponent(pnlList);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(mainSplit, GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(mainSplit, GroupLayout.DEFAULT_SIZE, 535, Short.MAX_VALUE)
        );
    }

    /**
     * Called both by refreshView and by the controller as the step listener registered in
     * showOrder; a null source, such as refreshView with no order shown, changes nothing.
     */
    public void showOrderStep(final EditingController source) {
        if (source == null) {
            return;
        }

        controller = source;

        pnlContainer.removeAll();
        Component mainPane = source.getMainPane();
        if (mainPane != null) {
            pnlContainer.add(mainPane);
        }
        pnlContainer.revalidate();
        pnlContainer.repaint();

        // Only a real step of an active order is remembered: the product and order number are
        // saved as the last unsent order, creating a new SessionInfo when none is stored. This
        // reads this.order, so it assumes an order is shown whenever source is non-null.
        if (!source.isOrderListForced() && order.getOrderState() == Order.OrderState.Active) {
            SessionInfo session = Storage.getInstance().getSessionInfo();
            if (session == null) {
                session = new SessionInfo();
            }
            session.saveLastUnsentOrder(order.getOrderProperties().getProduct(),
                    order.getOrderNumber());
            Storage.getInstance().saveSessionInfo(session);
        }

        // source is final, so the deferred update uses this call's controller even if the
        // controller field changes before it runs; a null filmstrip or details array leaves that
        // area empty.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                pnlList.removeAll();
                Component filmstrip = source.getFilmstrip();
                if (filmstrip != null) {
                    pnlList.add(filmstrip);
                }
                pnlList.revalidate();
                pnlList.repaint();

                pnlTasks.removeAll();
                Component[] details = source.getDetails();
                if (details != null) {
                    for (Component pnl : details) {
                        pnlTasks.add(pnl);
                    }
                }
                pnlTasks.revalidate();
                pnlTasks.repaint();
            }
        });
    }

    /**
     * Redisplays the current controller's step; with no order shown this does nothing.
     */
    public void refreshView() {
        showOrderStep(controller);
    }

    public AbstractButton[] getStepButtons() {
        // Returns null when no order is shown, so callers must check before using the buttons.
        if (controller != null) {
            return controller.getStepButtons();
        } else {
            return null;
        }
    }
}
