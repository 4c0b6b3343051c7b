/*
 * Builds the start screen, where the user picks one of seven products and then starts a new order,
 * continues the latest unsent one or opens the order list. The product can be picked from a row of
 * grouped toggle buttons or from a spinning image carousel, and the two are kept in step. A button
 * click brings the matching carousel item to the front, and the carousel's front-change event
 * selects the matching button. Both directions rely on one rule: button number minus one is the
 * Product index and also the carousel position. Both paths end in updateState, which shows the
 * action panel and the product's detail form and writes the choice into the stored session.
 * Product images load on a background thread, and the carousel is filled later on the event
 * thread.
 */
package jaldevel.ui;

import contrib.com.blogofbug.swing.components.JCarosel;
import contrib.com.blogofbug.swing.layout.CaroselLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jvnet.substance.SubstanceLookAndFeel;
import org.jvnet.substance.painter.decoration.DecorationAreaType;

import jaldevel.logic.OrderManager;
import jaldevel.logic.OrderProperties;
import jaldevel.logic.Product;
import jaldevel.logic.SessionInfo;
import jaldevel.ui.common.BaseProductDetails;
import jaldevel.ui.common.HintPanel;
import jaldevel.ui.common.OrderList;
import jaldevel.ui.design.Design;
import jaldevel.ui.design.TabPanelBorder;
import jaldevel.utils.ResMan;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;

/**
 * The control shows the initial screen.<br/>
 * This screen allow the customer to choose the desired product and either
 * create a new order or continue an old order.
 */
public class ProductList extends JPanel {
    /**
     * Stays null in NetBeans design mode, where no loader is started; productSelectionChanged then
     * returns at once. A button click joins it; the wheel items are then added by a task it queued
     * on the event thread, so wheelItems may still be null.
     */
    private Thread loadThread;
    /**
     * Carousel components in Product index order, as returned by wheel.add. Null until the
     * loader's event-thread task has run. The front-change listener and selectCurrentProduct index
     * into it without a check; this works because both run only after it is set.
     */
    private Component[] wheelItems;
    /**
     * Detail form for the product now shown, reused while that product stays selected. Null before
     * the first product is shown, or when BaseProductDetails.create gives null for the product.
     */
    private BaseProductDetails productDetails;

    /**
     * Creates new form ProductList
     * @param mainForm
     */
    public ProductList(final MainForm mainForm) {
        // Builds the Swing tree first, since every later step here refers to the fields it
        // creates.
        initComponents();

        // Runs after initComponents so it sees the texts set there, such as the '#'-prefixed
        // button labels.
        Strings.localize(this);

        // Both stay hidden until a product is chosen. updateState shows pnlActions for supported
        // products, and selectCurrentProduct shows the wheel once its items exist.
        pnlActions.setVisible(false);
        wheel.setVisible(false);

        // The carousel geometry follows pnlWheel, which adjustLayout resizes with the window.
        // Example: a 798 by 581 pnlWheel gives a radius of 199 by 72 after integer division.
        wheel.setLayout(new CaroselLayout(wheel) {
            @Override
            protected Dimension getCarouselRadius(Container target, Insets insets, int minc, int maxc, int numc) {
                return new Dimension(pnlWheel.getWidth() / 4, pnlWheel.getHeight() / 8);
            }
            @Override
            protected double getScale(double cx, double maxX, double rad, double center, double rad2) {
                // Scale shrinks by the absolute cosine of half of cx and grows with panel height.
                // At cx 0 and height 581 it is 581/1200, about 0.48. At cx equal to pi, cos(pi/2)
                // is 0, so the item gets scale 0.
                return Math.abs(Math.cos(cx/2)) * pnlWheel.getHeight() / 1200.0;
            }
            @Override
            protected Point calculateCenter(Insets insets, int maxc, int minc, int comp) {
                // The parent result may be null, so the shift of 160 to the right and 40 up is
                // applied only to a real point.
                Point p = super.calculateCenter(insets, maxc, minc, comp);
                if(p != null){
                    p.x += 160;
                    p.y -= 40;
                }
                return p;
            }
        });
        wheel.setDepthBasedAlpha(false);

        layeredPane.setBorder(new TabPanelBorder(new AbstractButton[]{
            btnProduct1,
            btnProduct2,
            btnProduct3,
            btnProduct4,
            btnProduct5,
            btnProduct6,
            btnProduct7,
        }));

        // Set unified look
        SubstanceLookAndFeel.setDecorationType(pnlTools, DecorationAreaType.HEADER);
        SubstanceLookAndFeel.setDecorationType(pnlTools2, DecorationAreaType.HEADER);

        // Subscribe to click events on product options
        for (Component comp : pnlTools.getComponents()) {
                // Only toggle buttons in pnlTools are treated as product tabs; initComponents adds
                // all seven there. Action events come from user clicks, so a click always reaches
                // productSelectionChanged.
                if (comp instanceof JToggleButton) {
                    ((JToggleButton) comp).addActionListener(e -> {
                        productSelectionChanged((JToggleButton) e.getSource());
                    });
                }
        }

        // This event is fired when the wheel brings another product to the front.
        // It updates the selected product button.
        final PropertyChangeListener frontComponentChanged = evt -> {
            // Other wheel property changes are ignored. The new front component is matched by
            // identity against wheelItems, so its position gives the product index. A component
            // not in the array leaves the selection unchanged.
            if (evt.getPropertyName().equals("frontComponentChanged")) {
                Component lookFor = (Component)evt.getNewValue();
                for(int i=0;i<wheelItems.length;i++){
                    if(wheelItems[i] == lookFor){
                        selectProduct(i);
                        return;
                    }
                }
            }
        };

        // Function to select latest and default products
        final Runnable selectCurrentProduct = () -> {
            // Prefers the product stored in the session and falls back to ProfiPrint. Only the
            // restored case calls finalizeLayoutImmediately after bringing the item to the front.
            SessionInfo session = Storage.getInstance().getSessionInfo();
            if (session != null && session.product != null) {
                selectProduct(session.product.getIndex());
                wheel.bringToFront(wheelItems[session.product.getIndex()]);
                wheel.finalizeLayoutImmediately();
            } else {
                selectProduct(Product.ProfiPrint.getIndex());
                wheel.bringToFront(wheelItems[Product.ProfiPrint.getIndex()]);
            }
            // The wheel becomes visible only here, after its items and front item are in place.
            wheel.setVisible(true);
            repaint();
        };

        if(!Design.isNetBeansDesignMode()) {
            // Image loading runs off the event thread, so the screen can appear before all seven
            // images are read.
            loadThread = new Thread(() -> {
                // Image i belongs to the product with index i.
                List<Image> images = new ArrayList<>();
                images.add(ResMan.loadIcon("Products/ProfiPrint_Kl.jpg",false).getImage());
                images.add(ResMan.loadIcon("Products/ProfiPrint_Gr.jpg",false).getImage());
                images.add(ResMan.loadIcon("Products/SchuleKiGa.jpg",false).getImage());
                images.add(ResMan.loadIcon("Products/Wandbilder.jpg",false).getImage());
                images.add(ResMan.loadIcon("Products/Photobuch.jpg",false).getImage());
                images.add(ResMan.loadIcon("Products/Kalender.jpg",false).getImage());
                images.add(ResMan.loadIcon("Products/DigitalPrint.jpg",false).getImage());

                // Adding the items, selecting and showing the wheel touch Swing components, so
                // they are queued on the event thread after loading ends.
                SwingUtilities.invokeLater(() -> {
                    // Clears the wheel before the seven items are added, so list positions match
                    // Product indexes.
                    wheel.removeAll();

                    List<Component> items = new ArrayList<>();
                    // Each add returns the component the wheel made for the image. Keeping them
                    // lets other code find an item by product index. This order must match both
                    // the button order and the Product indexes.
                    items.add(wheel.add(images.get(0),Product.ProfiPrint.toString()));
                    items.add(wheel.add(images.get(1),Product.PosterPrint.toString()));
                    items.add(wheel.add(images.get(2),Product.SchuleKiGa.toString()));
                    items.add(wheel.add(images.get(3),Product.Canvas.toString()));
                    items.add(wheel.add(images.get(4),Product.Album.toString()));
                    items.add(wheel.add(images.get(5),Product.Calendar.toString()));
                    items.add(wheel.add(images.get(6),Product.DigitalPrint.toString()));
                    wheelItems = items.toArray(new Component[0]);
                    // The listener is attached only after wheelItems is set, because it indexes
                    // into the array.
                    wheel.addPropertyChangeListener(frontComponentChanged);

                    // Runs in the same event-thread task, so selection and visibility follow
                    // directly once the items exist.
                    selectCurrentProduct.run();
                });
            }, "Product List Loader");
            // A daemon thread does not keep the JVM running if the window closes while images are
            // still loading.
            loadThread.setDaemon(true);
            loadThread.start();
        }

        // Adjust layout based on the size of the window.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                super.componentResized(e);
                // Each resize recomputes the wheel size from the new panel size.
                adjustLayout();
            }
        });

        // Action to create a new order from scratch.
        btnNewOrder.addActionListener(e -> {
            wheel.finalizeLayoutImmediately();
            // Stores the product and its setup first, so the session matches the properties the
            // new order starts with.
            saveSelection();
            mainForm.startNewOrder(productDetails.getOrderProperties());
        });

        // Action to view the order list.
        btnViewOrders.addActionListener(e -> {
            saveSelection();
            // Passes the current product to OrderList through a static field before the list is
            // shown.
            OrderList.ProposedFilter = getProduct();
            mainForm.showOrderList();
        });

        // Action to continue with latest unsent order.
        btnContinue.addActionListener(e -> {
            saveSelection();
            // The Continue button sits inside pnlUnsent, which updateState shows only when the
            // selected product has unsent orders.
            mainForm.openOrderEditor(OrderManager.getInstance().getLastUnsentOrder(getProduct()), true);
        });

        btnNewOrder.setFont(btnNewOrder.getFont().deriveFont(Font.BOLD,18));
        // Both fonts derive from btnNewOrder's font, which is already bold 18 at this point,
        // giving the same family at bold 12.
        btnContinue.setFont(btnNewOrder.getFont().deriveFont(Font.BOLD,12));
        btnViewOrders.setFont(btnNewOrder.getFont().deriveFont(Font.BOLD,12));

        SubstanceLookAndFeel.setDecorationType(pnlAnimation, DecorationAreaType.GENERAL);

        Design.colorizeButtons(pnlShowList, null, false, false, false);
        Design.colorizeButtons(pnlNewOrder, null, false, false, false);
        Design.colorizeButtons(pnlUnsent, null, false, false, false);
        Design.colorizeButtons(pnlTools, null, false, false, true);
    }

    /**
     * Called when user select another product item.
     * @param button Selected product button.
     */
    private void productSelectionChanged(JToggleButton button) {
        if(loadThread == null) {
            return;
        }
        // join blocks the event thread while images are still loading; once the loader has ended
        // it returns at once. An interrupt is only logged, and the method goes on.
        try {
            // Wait until the product images are loaded.
            loadThread.join();
        } catch (InterruptedException ex) {
            Logger.getLogger(ProductList.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Determine selected product by the wheel item index which matches to button name.
        int index = Integer.parseInt(button.getName().replace("btnProduct",""));
        // Example: btnProduct3 gives 3, so wheel item 2 comes to the front. When the loader's task
        // has not run yet, the wheel is left alone.
        if (wheelItems != null) {
            wheel.bringToFront(wheelItems[index-1]);
        }

        // Runs even when wheelItems is still null, so the actions and detail form follow the
        // button at once.
        updateState();
    }

    /**
     * Shows the selected product from top menu.
     * @param index index of the product from menu.
     */
    private void selectProduct(int index) {
        // The index is zero-based while button names count from 1, so index 0 looks for
        // btnProduct1.
        String lookFor = "btnProduct" + (index+1);
        for (Component comp : pnlTools.getComponents()) {
            // Components that are not toggle buttons are skipped before their name is compared.
            if (!(comp instanceof JToggleButton) || !comp.getName().equals(lookFor))
                continue;
            JToggleButton b = (JToggleButton) comp;
            // Selecting through setSelected lets the ButtonGroup clear the previous button. It
            // fires no action event, so productSelectionChanged is not entered again from here.
            if (!b.isSelected()){
                b.setSelected(true);
            }
            // With no match the selection stays as it was, and updateState still runs.
            break;
        }
        updateState();
    }

    /**
     * Updates control for currently selected product.
     */
    private void updateState() {
        // Nothing is shown until some button is selected.
        Product product = getProduct();
        if(product == null) {
            return;
        }

        // Unsupported products hide the action panel, yet their detail form is still built and
        // saved below. That form sits inside the hidden panel, in pnlPlaceholder.
        pnlActions.setVisible(product != null && product.isSupported());
        if(pnlActions.isVisible()) {
            int unsentCount = OrderManager.getInstance().getUnsentOrders(product);
            pnlUnsent.setVisible(unsentCount != 0);
            // The singular key is used for exactly one order, and the formatted key for any other
            // count. At 0 the panel is hidden anyway.
            pnlUnsent.setText(unsentCount == 1
                    ? Strings.get("Order_Has_Unsent_1")
                    : Strings.format("Order_Has_Unsent",unsentCount));
            if(unsentCount != 0) {
                btnContinue.setText(Strings.format("Order_Continue",OrderManager.getInstance().
                        getLastUnsentOrder(product).toString()));
                // With unsent orders, Continue becomes the root pane's default button, so Enter
                // triggers it.
                getRootPane().setDefaultButton(btnContinue);
            } else if (getRootPane() != null && getRootPane().getDefaultButton() == btnContinue) {
                getRootPane().setDefaultButton(null);
            }
        }
        // The detail form must come before saveSelection, which reads the form's properties.
        showProductDetails(product);
        saveSelection();
        layeredPane.invalidate();
        layeredPane.repaint();
    }

    /**
     * Loads the correct control to show on the right side.
     * @param product currently selected product.
     */
    private void showProductDetails(Product product) {
        // Rebuilds only when the product changed, so repeated calls for the same product keep the
        // current form and its values.
        if (productDetails == null || productDetails.getProduct() != product) {
            OrderProperties orderProps = null;
            // A saved setup for this product is read from the session when a session exists.
            SessionInfo session = Storage.getInstance().getSessionInfo();
            if (session != null) {
                orderProps = session.getSetup(product);
            }
            // A fresh set is always made. It is both the fallback and the reference for checking
            // that the saved set belongs to this product.
            OrderProperties tmp = product.createOrderProperties();
            if (orderProps == null) {
                orderProps = tmp;
            } else if (tmp.getProduct().equals(orderProps.getProduct())) {
                // Same product: the saved setup is used in the form returned by reset().
                orderProps = orderProps.reset();
            } else {
                // A saved setup naming another product is logged and replaced by the fresh set.
                Logger.getLogger(ProductList.class.getName()).
                        log(Level.WARNING, "Wrong order details: {0} instead of {1}",
                                new Object[]{orderProps.getProductName(), tmp.getProductName()});
                orderProps = tmp;
            }
            
            productDetails = BaseProductDetails.create(product);
            // When create gives null the placeholder is left empty and productDetails stays null,
            // so the next call tries to build a form again.
            if (productDetails != null) {
                pnlPlaceholder.removeAll();
                pnlPlaceholder.add(productDetails);
                productDetails.bind(orderProps);
            } else {
                pnlPlaceholder.removeAll();
            }
            // The whole panel is invalidated and repainted because the placeholder's content
            // changed.
            invalidate();
            repaint();
        }
    }

    /**
     * Saves the current selection to session info in order to retain global state.
     */
    private void saveSelection() {
        // Without a detail form there are no properties to store, so the session is left
        // untouched.
        if (productDetails != null) {
            SessionInfo session = Storage.getInstance().getSessionInfo();
            // The first save creates the session object.
            if (session == null) {
                session = new SessionInfo();
            }
            // Both the product and its setup are taken from the current selection and form, keyed
            // by the same product.
            session.product = getProduct();
            session.saveSetup(getProduct(), productDetails.getOrderProperties());
            // Writes the whole session back through Storage, including the values just set.
            Storage.getInstance().saveSessionInfo(session);
        }
    }

    /**
     * @return the selected product.
     */
    private Product getProduct() {
        // The ButtonGroup keeps at most one button selected, so the first selected button is the
        // choice. Null is returned while none is selected. Example: btnProduct5 gives Product
        // index 4.
        for (Component comp : pnlTools.getComponents()) {
            if (comp instanceof JToggleButton && ((JToggleButton)comp).isSelected()) {
                int index = Integer.parseInt(comp.getName().replace("btnProduct",""));
                return Product.getByIndex(index-1);
            }
        }
        return null;
    }

    /**
     * Recalculates the size of the wheel panel depending on the window size.
     */
    private void adjustLayout()
    {
        // Location of pnlWheel inside the layered pane; initComponents places it at 254, 4.
        Point loc = pnlWheel.getLocation();
        // Width removes the left offset plus a right margin equal to the top offset, and height
        // removes the top offset twice. Example: a 1056 by 589 pnlAnimation with the wheel at 254,
        // 4 gives 798 by 581.
        int width = pnlAnimation.getWidth() - loc.x - loc.y;
        int height = pnlAnimation.getHeight() - loc.y*2;

        int ht = height;
        int wd = width;

        pnlWheel.setSize(width, height);
        wheel.setSize(wd,ht);
        wheel.setPreferredSize(new Dimension(wd,ht));
        // The content width is 80 percent, truncated: a width of 798 gives 638.
        wheel.setContentWidth((int)(wd*0.8));
        // revalidate rather than just invalidate, so the new sizes are laid out right away.
        revalidate();
        repaint();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Form setup. Names and button order must be kept: getProduct, selectProduct and
        // productSelectionChanged read the number out of names like btnProduct3, and the carousel
        // items are added in this same order.
        productGroup = new ButtonGroup();
        pnlTools2 = new JPanel();
        pnlAnimation = new JPanel();
        pnlTools = new JPanel();
        btnProduct1 = new JToggleButton();
        btnProduct2 = new JToggleButton();
        btnProduct3 = new JToggleButton();
        btnProduct4 = new JToggleButton();
        btnProduct5 = new JToggleButton();
        btnProduct6 = new JToggleButton();
        btnProduct7 = new JToggleButton();
        layeredPane = new JLayeredPane();
        pnlWheel = new JPanel();
        wheel = new JCarosel();
        pnlActions = new JPanel();
        pnlNewOrder = new JPanel();
        pnlPlaceholder = new JPanel();
        btnNewOrder = new JButton();
        pnlUnsent = new HintPanel();
        btnContinue = new JButton();
        pnlShowList = new JPanel();
        btnViewOrders = new JButton();

        setName("Form"); // NOI18N
        setLayout(new BorderLayout());

        pnlTools2.setName("pnlTools2"); // NOI18N

        pnlAnimation.setName("pnlAnimation"); // NOI18N
        pnlAnimation.setLayout(new BorderLayout());

        pnlTools.setName("pnlTools"); // NOI18N
        pnlTools.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // Adding each button to productGroup makes the product tabs mutually exclusive.
        productGroup.add(btnProduct1);
        btnProduct1.setFont(new Font("Arial", 1, 13)); // NOI18N
        btnProduct1.setText("#Product_ProfiPrint"); // NOI18N
        btnProduct1.setFocusPainted(false);
        btnProduct1.setFocusable(false);
        // The name carries the product number that the selection code parses.
        btnProduct1.setName("btnProduct1"); // NOI18N
        btnProduct1.setPreferredSize(new Dimension(200, 40));
        pnlTools.add(btnProduct1);

        productGroup.add(btnProduct2);
        btnProduct2.setFont(new Font("Arial", 1, 13)); // NOI18N
        btnProduct2.setText("#Product_PosterPrint"); // NOI18N
        btnProduct2.setFocusPainted(false);
        btnProduct2.setFocusable(false);
        btnProduct2.setName("btnProduct2"); // NOI18N
        btnProduct2.setPreferredSize(new Dimension(200, 40));
        pnlTools.add(btnProduct2);

        productGroup.add(btnProduct3);
        btnProduct3.setFont(new Font("Arial", 1, 13)); // NOI18N
        btnProduct3.setText("#Product_SchuleKiGa"); // NOI18N
        btnProduct3.setFocusPainted(false);
        btnProduct3.setFocusable(false);
        btnProduct3.setName("btnProduct3"); // NOI18N
        btnProduct3.setPreferredSize(new Dimension(200, 40));
        pnlTools.add(btnProduct3);

        productGroup.add(btnProduct4);
        btnProduct4.setFont(new Font("Arial", 1, 13)); // NOI18N
        btnProduct4.setText("#Product_Canvas"); // NOI18N
        btnProduct4.setFocusPainted(false);
        btnProduct4.setFocusable(false);
        btnProduct4.setName("btnProduct4"); // NOI18N
        btnProduct4.setPreferredSize(new Dimension(200, 40));
        pnlTools.add(btnProduct4);

        productGroup.add(btnProduct5);
        btnProduct5.setFont(new Font("Arial", 1, 13)); // NOI18N
        btnProduct5.setText("#Product_Album"); // NOI18N
        btnProduct5.setFocusPainted(false);
        btnProduct5.setFocusable(false);
        btnProduct5.setName("btnProduct5"); // NOI18N
        btnProduct5.setPreferredSize(new Dimension(200, 40));
        pnlTools.add(btnProduct5);

        productGroup.add(btnProduct6);
        btnProduct6.setFont(new Font("Arial", 1, 13)); // NOI18N
        btnProduct6.setText("#Product_Calendar"); // NOI18N
        btnProduct6.setFocusPainted(false);
        btnProduct6.setFocusable(false);
        btnProduct6.setName("btnProduct6"); // NOI18N
        btnProduct6.setPreferredSize(new Dimension(200, 40));
        pnlTools.add(btnProduct6);

        productGroup.add(btnProduct7);
        btnProduct7.setFont(new Font("Arial", 1, 13)); // NOI18N
        btnProduct7.setText("#Product_DigitalPrint"); // NOI18N
        btnProduct7.setFocusPainted(false);
        btnProduct7.setFocusable(false);
        btnProduct7.setName("btnProduct7"); // NOI18N
        btnProduct7.setPreferredSize(new Dimension(200, 40));
        pnlTools.add(btnProduct7);

        pnlAnimation.add(pnlTools, BorderLayout.NORTH);

        // A JLayeredPane has no layout manager by default, so its children are placed by
        // setBounds.
        layeredPane.setOpaque(true);
        layeredPane.setName("layeredPane"); // NOI18N

        pnlWheel.setOpaque(false);
        pnlWheel.setName("pnlWheel"); // NOI18N
        pnlWheel.setPreferredSize(new Dimension(200, 200));
        pnlWheel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        wheel.setOpaque(false);
        wheel.setDepthBasedAlpha(false);
        wheel.setName("wheel"); // NOI18N
        wheel.setPreferredSize(new Dimension(10, 10));
        wheel.setSpinStartDelay(100);
        pnlWheel.add(wheel);

        layeredPane.add(pnlWheel);
        // This location is the offset adjustLayout keeps when it resizes the wheel to the window.
        pnlWheel.setBounds(254, 4, 80, 50);

        pnlActions.setName("pnlActions"); // NOI18N
        pnlActions.setOpaque(false);

        pnlNewOrder.setName("pnlNewOrder"); // NOI18N
        pnlNewOrder.setOpaque(false);

        pnlPlaceholder.setName("pnlPlaceholder"); // NOI18N
        pnlPlaceholder.setOpaque(false);
        pnlPlaceholder.setLayout(new BorderLayout());

        btnNewOrder.setText("#Order_Start_New"); // NOI18N
        btnNewOrder.setHorizontalTextPosition(SwingConstants.LEADING);
        btnNewOrder.setName("btnNewOrder"); // NOI18N

        GroupLayout pnlNewOrderLayout = new GroupLayout(pnlNewOrder);
        pnlNewOrder.setLayout(pnlNewOrderLayout);
        pnlNewOrderLayout.setHorizontalGroup(
            pnlNewOrderLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlNewOrderLayout.createSequentialGroup()
                .add(pnlNewOrderLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlPlaceholder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(pnlNewOrderLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(btnNewOrder, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlNewOrderLayout.setVerticalGroup(
            pnlNewOrderLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlNewOrderLayout.createSequentialGroup()
                .add(pnlPlaceholder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(btnNewOrder, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pnlUnsent.setName("pnlUnsent"); // NOI18N
        // Placeholder text; updateState replaces it with the count message.
        pnlUnsent.setText("@"); // NOI18N

        btnContinue.setText("#Order_Continue"); // NOI18N
        btnContinue.setMaximumSize(new Dimension(145, 31));
        btnContinue.setMinimumSize(new Dimension(145, 31));
        btnContinue.setName("btnContinue"); // NOI18N
        btnContinue.setPreferredSize(new Dimension(145, 31));

        GroupLayout pnlUnsentLayout = new GroupLayout(pnlUnsent);
        pnlUnsent.setLayout(pnlUnsentLayout);
        pnlUnsentLayout.setHorizontalGroup(
            pnlUnsentLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlUnsentLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnContinue, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addContainerGap())
        );
        pnlUnsentLayout.setVerticalGroup(
            pnlUnsentLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlUnsentLayout.createSequentialGroup()
                .addContainerGap(49, Short.MAX_VALUE)
                .add(btnContinue, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pnlShowList.setName("pnlShowList"); // NOI18N
        pnlShowList.setOpaque(false);

        btnViewOrders.setText("#Order_View_List"); // NOI18N
        btnViewOrders.setHorizontalTextPosition(SwingConstants.LEADING);
        btnViewOrders.setName("btnViewOrders"); // NOI18N

        GroupLayout pnlShowListLayout = new GroupLayout(pnlShowList);
        pnlShowList.setLayout(pnlShowListLayout);
        pnlShowListLayout.setHorizontalGroup(
            pnlShowListLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlShowListLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnViewOrders, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addContainerGap())
        );
        pnlShowListLayout.setVerticalGroup(
            pnlShowListLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlShowListLayout.createSequentialGroup()
                .add(btnViewOrders, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout pnlActionsLayout = new GroupLayout(pnlActions);
        pnlActions.setLayout(pnlActionsLayout);
        pnlActionsLayout.setHorizontalGroup(
            pnlActionsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlActionsLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlActionsLayout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(GroupLayout.LEADING, pnlShowList, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, pnlUnsent, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, pnlNewOrder, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(290, Short.MAX_VALUE))
        );
        pnlActionsLayout.setVerticalGroup(
            pnlActionsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlActionsLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlNewOrder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlUnsent, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlShowList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(249, Short.MAX_VALUE))
        );

        // The palette layer lies above the default layer that holds pnlWheel, so the action panel
        // is drawn over the carousel.
        layeredPane.setLayer(pnlActions, JLayeredPane.PALETTE_LAYER.intValue());
        layeredPane.add(pnlActions);
        // Fixed bounds; unlike pnlWheel, adjustLayout does not change them.
        pnlActions.setBounds(10, 10, 520, 480);

        pnlAnimation.add(layeredPane, BorderLayout.CENTER);

        GroupLayout pnlTools2Layout = new GroupLayout(pnlTools2);
        pnlTools2.setLayout(pnlTools2Layout);
        pnlTools2Layout.setHorizontalGroup(
            pnlTools2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlTools2Layout.createSequentialGroup()
                .addContainerGap()
                .add(pnlAnimation, GroupLayout.DEFAULT_SIZE, 1056, Short.MAX_VALUE)
                .addContainerGap())
        );
        pnlTools2Layout.setVerticalGroup(
            pnlTools2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlTools2Layout.createSequentialGroup()
                .add(pnlAnimation, GroupLayout.DEFAULT_SIZE, 589, Short.MAX_VALUE)
                .addContainerGap())
        );

        // pnlTools2 fills the whole form and holds pnlAnimation with its tab row and layered pane.
        add(pnlTools2, BorderLayout.CENTER);
    }                        

    private JButton btnContinue;
    private JToggleButton btnProduct1;
    private JToggleButton btnProduct2;
    private JToggleButton btnProduct3;
    private JToggleButton btnProduct4;
    private JToggleButton btnProduct5;
    private JToggleButton btnProduct6;
    private JToggleButton btnProduct7;
    private JButton btnViewOrders;
    private JButton btnNewOrder;
    private JLayeredPane layeredPane;
    private JPanel pnlActions;
    private JPanel pnlNewOrder;
    private JPanel pnlAnimation;
    private JPanel pnlPlaceholder;
    private JPanel pnlShowList;
    private JPanel pnlTools;
    private JPanel pnlTools2;
    private HintPanel pnlUnsent;
    private JPanel pnlWheel;
    private JCarosel wheel;
    private ButtonGroup productGroup;
}
