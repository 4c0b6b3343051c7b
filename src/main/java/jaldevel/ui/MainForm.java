/*
 * Main application window: it builds a menu bar and toolbar, then swaps the content of a central
 * panel between a product list and an order editor. The constructor wires menu items and toolbar
 * buttons to command handlers and restores the colour-scheme radio selection from stored session
 * info. On macOS it routes About, Preferences and Quit through OSXAdapter instead of the File
 * menu. init() is meant to follow construction: it asks for settings when user info is missing or
 * invalid, queues an update check, and shows the product list. Order editing reuses one static
 * OrderView, and its step buttons are copied into the toolbar each time an order opens.
 */
package jaldevel.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.JToolBar.Separator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jdesktop.application.Application;
import org.jdesktop.swingx.JXStatusBar;
import org.jvnet.substance.SubstanceLookAndFeel;
import org.jvnet.substance.painter.decoration.DecorationAreaType;

import jaldevel.logic.EditingController;
import jaldevel.logic.Order;
import jaldevel.logic.OrderManager;
import jaldevel.logic.OrderProperties;
import jaldevel.logic.OrderSelectedListener;
import jaldevel.logic.SessionInfo;
import jaldevel.logic.UserInfo;
import jaldevel.ui.design.Design;
import jaldevel.ui.design.JaldevelLookAndFeel.ColorSchemeEnum;
import jaldevel.ui.design.TabPanelBorder;
import jaldevel.ui.dialogs.AboutDialog;
import jaldevel.ui.dialogs.CreateOrder;
import jaldevel.ui.dialogs.ErrorLog;
import jaldevel.ui.dialogs.SettingsForm;
import jaldevel.ui.dialogs.UpdateCheck;
import jaldevel.utils.OSXAdapter;
import jaldevel.utils.ResMan;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;
import jaldevel.utils.TaskQueue;
import jaldevel.utils.UpdateManager;
import jaldevel.utils.file.FileUtils;

public class MainForm extends JFrame {
    /**
     * Created lazily on the first openOrderEditor call and reused afterwards, so later calls only
     * hand it a new order through showOrder; being static, it is shared by every MainForm
     * instance.
     */
    private static OrderView orderView;
    /**
     * Creates new form MainForm
     */
    public MainForm() {
        // Must run first, since every field used below is created there.
        initComponents();
        
        // The generated code adds the status bar to the SOUTH region; removing it here keeps it
        // out of the window.
        remove(statusBar);
        // Runs after initComponents so it sees every component and text set there.
        Strings.localize(this);
        Design.colorizeButtons(toolBar, null);
        setIconImage(ResMan.loadIcon("icon128.png").getImage());
        
        // When an order is selected through EditingController, the editor opens for that order
        // number with restoreOrderStep false.
        EditingController.addOrderSelectedListener(new OrderSelectedListener(){
            @Override
            public void orderSelected(int orderNumber){
                openOrderEditor(OrderManager.getInstance().getOrder(orderNumber), false);
            }
        });
        
        // The toolbar row stays hidden until openOrderEditor shows it; showProductList hides it
        // again.
        pnlTools.setVisible(false);
        
        SubstanceLookAndFeel.setDecorationType(pnlTools, DecorationAreaType.TOOLBAR);
        // macOS specific GUI handling
        if (FileUtils.isMacOS()){
            // On macOS the Exit item and its separator are dropped, because quitting goes through
            // the quit handler registered below.
            mnuFile.remove(mnuExit);
            mnuFile.remove(sepFileExit);

            // The handlers are found by name with no parameters, so renaming showAboutBox,
            // showSettingsForm or quitApplication, or giving them parameters, makes
            // getDeclaredMethod throw; the exception is only logged, and any handler after the
            // failing lookup stays unregistered.
            try {
                OSXAdapter.setAboutHandler(this,
                        getClass().getDeclaredMethod("showAboutBox", (Class[])null));
                OSXAdapter.setPreferencesHandler(this,
                        getClass().getDeclaredMethod("showSettingsForm",  (Class[])null));
                OSXAdapter.setQuitHandler(this,
                        getClass().getDeclaredMethod("quitApplication", (Class[])null));
            } catch (Exception ex) {
                Logger.getLogger(MainForm.class.getName()).log(Level.WARNING, null, ex);
            }
        }
        
        // Each menu item and its toolbar twin get separate instances of the same handler class, so
        // both run the same MainForm method.
        mnuOrderList.addActionListener(new ShowOrderList());
        btnOrderList.addActionListener(new ShowOrderList());
        mnuProductList.addActionListener(new ShowProductList());
        btnProductList.addActionListener(new ShowProductList());
        mnuNewOrder.addActionListener(new StartNewOrder());
        btnNewOrder.addActionListener(new StartNewOrder());
        mnuSettings.addActionListener(new ShowSettings());
        
        mnuExit.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                MainForm.this.quitApplication();
            }
        });
        
        mnuUpdate.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                showUpdateWindow(null);
            }
        });
        
        mnuErrors.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                ErrorLog.getInstance().setLocationRelativeTo(MainForm.this);
                ErrorLog.getInstance().setVisible(true);
            }
        });
        
        mnuAbout.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                MainForm.this.showAboutBox();
            }
        });
        
        // A missing session or a null colorScheme both fall back to Undefined; in the switch only
        // Blue selects the blue item, and everything else selects Gray.
        SessionInfo session = Storage.getInstance().getSessionInfo();
        ColorSchemeEnum colorScheme = null;
        if (session != null)
            colorScheme = session.colorScheme;
        if (colorScheme == null)
            colorScheme = ColorSchemeEnum.Undefined;
        switch (colorScheme){
            case Blue:
                mnuStyleBlue.setSelected(true);
                break;
            default:
                mnuStyleGray.setSelected(true);
                break;
        }
        
        // One listener serves both style items: it compares the clicked style with the stored one
        // and only saves, reapplies the look and feel and repaints when they differ. Example: with
        // nothing stored, current is Undefined; clicking Gray yields Gray, which differs, so Gray
        // is saved and the look and feel is reinitialised.
        ActionListener styleChanged = new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                SessionInfo session = Storage.getInstance().getSessionInfo();
                // Without a stored session a fresh SessionInfo is created so the choice can still
                // be saved.
                if (session == null){
                    session = new SessionInfo();
                }
                
                ColorSchemeEnum current = session.colorScheme;
                if (current == null)
                    current = ColorSchemeEnum.Undefined;
                
                ColorSchemeEnum selected = ColorSchemeEnum.Undefined;
                if (e.getSource() == mnuStyleBlue)
                    selected = ColorSchemeEnum.Blue;
                else if (e.getSource() == mnuStyleGray)
                    selected = ColorSchemeEnum.Gray;
                if (current != selected){
                    session.colorScheme = selected;
                    Storage.getInstance().saveSessionInfo(session);
                    Design.initializeLaF();
                    MainForm.this.repaint();
                }
            }
        };
        mnuStyleBlue.addActionListener(styleChanged);
        mnuStyleGray.addActionListener(styleChanged);
    }
    
    /**
     * Gets null when opened from the Update menu item; from init it gets the version string
     * returned by the update check.
     */
    private void showUpdateWindow(String newVersion){
        UpdateCheck frm = new UpdateCheck(this, newVersion);
        frm.setLocationRelativeTo(this);
        frm.setVisible(true);
    }
    
    /**
     * removeAll also drops pnlTabHighlight and any order view; a new ProductList is built on every
     * call. revalidate and repaint are needed because the children changed after layout.
     */
    private void showProductList(){
        pnlMain.removeAll();
        pnlTools.setVisible(false);
        ProductList productList = new ProductList(this);
        pnlMain.add(productList);
        pnlMain.revalidate();
        pnlMain.repaint();
    }
    
    public void init(){
        UserInfo userInfo = Storage.getInstance().getUserInfo();
        // Without stored user info, or when isValid fails, the settings form is shown before
        // anything else in init.
        if ((userInfo == null) || !userInfo.isValid()){
            showSettingsForm();
        }
        
        // Check for new version
        if ((!Storage.versionString().endsWith(".000"))){
            // The check runs as a TaskQueue task, and its result is passed back to the Swing event
            // thread with invokeLater before the dialog is built. A null version shows nothing,
            // and exceptions are only logged as warnings.
            TaskQueue.addTask(new Runnable(){
                @Override
                public void run(){
                    try {
                        final String version = UpdateManager.checkForUpates();
                        if (version != null)
                        SwingUtilities.invokeLater(new Runnable(){
                            @Override
                            public void run(){
                                showUpdateWindow(version);
                            }
                        });
                    } catch (Exception ex) {
                        Logger.getLogger(MainForm.class.getName()).log(Level.WARNING, null, ex);
                    }
                }
            });
        }
        
        showProductList();
    }
    
    /**
     * order may be null, as showOrderList passes null when there is no active order.
     * restoreOrderStep is forwarded to OrderView unchanged.
     */
    public void openOrderEditor(Order order, boolean restoreOrderStep){
        if (!pnlTools.isVisible()){
            pnlTools.setVisible(true);
            pnlTools.repaint();
        }
        
        if (orderView == null)
            orderView = new OrderView(order, restoreOrderStep);
        else
            orderView.showOrder(order, restoreOrderStep);
        // Step buttons are rebuilt on every call. Each button is forced to the toolbar's height,
        // and their preferred widths are summed so the panel's preferred width fits them exactly.
        // Example: buttons 80 and 120 wide with a 32-high toolbar give a 200×32 panel.
        stepButtons.removeAll();
        int width = 0;
        int tHieght = toolBar.getHeight();
        AbstractButton[] buttons = orderView.getStepButtons();
        if (buttons != null){
            for (AbstractButton btn : buttons){
                stepButtons.add(btn);
                int bWidth = btn.getPreferredSize().width;
                width += bWidth;
                btn.setPreferredSize(new Dimension(bWidth, tHieght));
            }
        }
        stepButtons.setPreferredSize(new Dimension(width, tHieght));
        stepButtons.revalidate();
        // The border gets the same button array, which may be null, to draw the highlight strip
        // above the order view.
        pnlTabHighlight.setBorder(new TabPanelBorder(buttons));
        
        // pnlTabHighlight has to be re-added because showProductList's removeAll takes it out of
        // pnlMain.
        pnlMain.removeAll();
        pnlMain.add(pnlTabHighlight, BorderLayout.NORTH);
        pnlMain.add(orderView, BorderLayout.CENTER);
        pnlMain.revalidate();
        repaint();
        
        // Highlighting runs last, after the step buttons are in place.
        Design.highlightButtons(stepButtons);
    }
 
    /**
     * Used when order details are already known, so the CreateOrder dialog is skipped; the editor
     * opens with restoreOrderStep true.
     */
    void startNewOrder(OrderProperties details) {
        Order order = OrderManager.getInstance().startNewOrder(details);
        openOrderEditor(order, true);
    }
    
    /**
     * dlg.Result is read right after setVisible returns; a null Result means no order is started.
     * The dialog is disposed in both cases.
     */
    void startNewOrder() {
        CreateOrder dlg = new CreateOrder(this);
        dlg.setVisible(true);
        if (dlg.Result != null){
            Order order = OrderManager.getInstance().startNewOrder(dlg.Result);
            openOrderEditor(order, true);
        }
        dlg.dispose();
    }
    
    void showOrderList() {
        // -1 means there is no active order, and the editor then opens with a null order.
        int n = EditingController.getActiveOrderNumber();
        if (n == -1){
            openOrderEditor(null, false);
        } else {
            openOrderEditor(OrderManager.getInstance().getOrder(n), false);
        }

        MainForm.this.repaint();
    }
    
//<editor-fold defaultstate="collapsed" desc="Command Handlers">
    private class StartNewOrder implements ActionListener{
        /**
         * Each command handler class forwards its action event to a single MainForm method, so the
         * menu and toolbar share one code path per command.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            startNewOrder();
        }
    }

    private class ShowOrderList implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e) {
            showOrderList();
        }
    }
    
    private class ShowProductList implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e) {
            showProductList();
        }
    }

    private class ShowSettings implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e) {
            showSettingsForm();
        }
    }

    /**
     * Called by the About menu item and, on macOS, by the handler that OSXAdapter finds by name.
     */
    public void showAboutBox(){
        AboutDialog dlg = new AboutDialog(this, true);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
    }

    /**
     * Used by mnuExit and the macOS quit handler; it returns true after asking the Application
     * framework to exit.
     */
    public boolean quitApplication(){
        Application.getInstance().exit();
        return true;
    }

    /**
     * Called by init, the Settings menu item and, on macOS, the Preferences handler found by name.
     */
    public void showSettingsForm(){
        SettingsForm dlg = new SettingsForm(this, true);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
    }
//</editor-fold>
    
    @Override
    public synchronized void setMaximizedBounds(Rectangle bounds){
        // Outside macOS the given x and y are ignored, and the bounds are anchored at 0,0 with
        // width reduced by 8 and height by 9. Example: 1920×1080 becomes 1912×1071 at the origin.
        // On macOS the call does nothing, so the frame keeps its existing maximized bounds.
        if (!FileUtils.isMacOS()){
            super.setMaximizedBounds(new Rectangle(0, 0, bounds.width -8 , bounds.height -9));
        }
    }

    /**
     * The layout puts pnlTools in NORTH, pnlMain in CENTER and the status bar in SOUTH; pnlMain
     * itself holds a thin highlight strip above its content.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {
        groupStyle = new ButtonGroup();
        pnlMain = new JPanel();
        pnlTabHighlight = new JPanel();
        statusBar = new JXStatusBar();
        pnlTools = new JPanel();
        toolBar = new JToolBar();
        btnNewOrder = new JButton();
        jSeparator4 = new Separator();
        btnProductList = new JButton();
        jSeparator1 = new Separator();
        btnOrderList = new JButton();
        stepButtons = new JPanel();
        mainMenu = new JMenuBar();
        mnuFile = new JMenu();
        mnuNewOrder = new JMenuItem();
        sepFileNew = new JSeparator();
        mnuOrderList = new JMenuItem();
        mnuProductList = new JMenuItem();
        sepFileExit = new JSeparator();
        mnuExit = new JMenuItem();
        mnuSetup = new JMenu();
        mnuSettings = new JMenuItem();
        mnuStyle = new JMenu();
        mnuStyleGray = new JRadioButtonMenuItem();
        mnuStyleBlue = new JRadioButtonMenuItem();
        jSeparator6 = new JSeparator();
        mnuUpdate = new JMenuItem();
        mnuHelp = new JMenu();
        mnuErrors = new JMenuItem();
        jSeparator2 = new JSeparator();
        mnuAbout = new JMenuItem();

        // Closing the window neither disposes nor exits by itself; quitting goes through
        // quitApplication.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("#");
        setLocationByPlatform(true);
        setMinimumSize(new Dimension(400, 300));
        setName("Form");

        pnlMain.setName("pnlMain");
        pnlMain.setPreferredSize(new Dimension(700, 500));
        pnlMain.setLayout(new BorderLayout());

        // A strip 3 pixels high whose only visible content is the TabPanelBorder that
        // openOrderEditor installs.
        pnlTabHighlight.setMaximumSize(new Dimension(32767, 3));
        pnlTabHighlight.setMinimumSize(new Dimension(10, 3));
        pnlTabHighlight.setName("pnlTabHighlight");
        pnlTabHighlight.setPreferredSize(new Dimension(100, 3));
        pnlMain.add(pnlTabHighlight, BorderLayout.NORTH);

        getContentPane().add(pnlMain, BorderLayout.CENTER);

        statusBar.setName("statusBar");
        statusBar.setPreferredSize(new Dimension(27, 22));
        statusBar.setLayout(new BorderLayout());
        getContentPane().add(statusBar, BorderLayout.SOUTH);

        pnlTools.setName("pnlTools");
        pnlTools.setPreferredSize(new Dimension(100, 32));
        pnlTools.setLayout(new BorderLayout());

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setName("toolBar");
        toolBar.setOpaque(false);

        btnNewOrder.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/new22.png"))); // NOI18N
        btnNewOrder.setText("#Order_Start_New");
        btnNewOrder.setFocusable(false);
        btnNewOrder.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnNewOrder.setName("btnNewOrder");
        toolBar.add(btnNewOrder);

        jSeparator4.setName("jSeparator4");
        toolBar.add(jSeparator4);

        btnProductList.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/generic22.png"))); // NOI18N
        btnProductList.setText("#Product_List");
        btnProductList.setFocusable(false);
        btnProductList.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnProductList.setName("btnProductList");
        toolBar.add(btnProductList);

        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        jSeparator1.setName("jSeparator1");
        toolBar.add(jSeparator1);

        btnOrderList.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/look22.png"))); // NOI18N
        btnOrderList.setText("#Order_View_List");
        btnOrderList.setFocusable(false);
        btnOrderList.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnOrderList.setName("btnOrderList");
        toolBar.add(btnOrderList);

        pnlTools.add(toolBar, BorderLayout.WEST);

        stepButtons.setName("stepButtons");
        stepButtons.setOpaque(false);
        // Right-aligned FlowLayout with zero gaps, so the step buttons sit flush together and
        // their summed widths in openOrderEditor match the panel width.
        stepButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        pnlTools.add(stepButtons, BorderLayout.CENTER);

        getContentPane().add(pnlTools, BorderLayout.NORTH);

        mainMenu.setName("mainMenu");

        mnuFile.setText("#Menu_File");
        mnuFile.setName("mnuFile");

        mnuNewOrder.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/new16.png"))); // NOI18N
        mnuNewOrder.setText("#[#Order_Start_New]...");
        mnuNewOrder.setName("mnuNewOrder");
        mnuFile.add(mnuNewOrder);
        mnuFile.add(sepFileNew);

        mnuOrderList.setText("#Order_View_List");
        mnuOrderList.setName("mnuOrderList");
        mnuFile.add(mnuOrderList);

        mnuProductList.setText("#Product_List");
        mnuProductList.setName("mnuProductList");
        mnuFile.add(mnuProductList);
        mnuFile.add(sepFileExit);

        mnuExit.setText("#Menu_Exit");
        mnuExit.setName("mnuExit");
        mnuFile.add(mnuExit);

        mainMenu.add(mnuFile);

        mnuSetup.setText("#Menu_Setup");
        mnuSetup.setName("mnuSetup");

        mnuSettings.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/setup16.png"))); // NOI18N
        mnuSettings.setText("#Menu_Settings");
        mnuSettings.setName("mnuSettings");
        mnuSetup.add(mnuSettings);

        mnuStyle.setText("#Menu_Style");
        mnuStyle.setName("mnuStyle");

        // Both style items share groupStyle, so selecting one clears the other. Gray is the
        // default here, and the constructor then overrides it from the stored session.
        groupStyle.add(mnuStyleGray);
        mnuStyleGray.setSelected(true);
        mnuStyleGray.setText("#Style_Gray");
        mnuStyleGray.setName("mnuStyleGray");
        mnuStyle.add(mnuStyleGray);

        groupStyle.add(mnuStyleBlue);
        mnuStyleBlue.setText("#Style_Blue");
        mnuStyleBlue.setName("mnuStyleBlue");
        mnuStyle.add(mnuStyleBlue);

        mnuSetup.add(mnuStyle);

        jSeparator6.setName("jSeparator2");
        mnuSetup.add(jSeparator6);

        mnuUpdate.setText("#Menu_Update");
        mnuUpdate.setName("mnuUpdate");
        mnuSetup.add(mnuUpdate);

        mainMenu.add(mnuSetup);

        mnuHelp.setText("#Menu_Help");
        mnuHelp.setName("mnuHelp");

        mnuErrors.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/excl16.png"))); // NOI18N
        mnuErrors.setText("#Menu_Errors");
        mnuErrors.setName("mnuErrors");
        mnuHelp.add(mnuErrors);

        jSeparator2.setName("jSeparator2");
        mnuHelp.add(jSeparator2);

        mnuAbout.setText("#Menu_About");
        mnuAbout.setName("mnuAbout");
        mnuHelp.add(mnuAbout);

        mainMenu.add(mnuHelp);

        setJMenuBar(mainMenu);

        // pack sizes the frame from the preferred sizes, for example pnlMain's 700×500.
        pack();
    }

    private ButtonGroup groupStyle;
    private JButton btnNewOrder;
    private JButton btnOrderList;
    private JButton btnProductList;
    private Separator jSeparator1;
    private Separator jSeparator4;
    private JSeparator jSeparator6;
    private JSeparator jSeparator2;
    private JMenuBar mainMenu;
    private JMenuItem mnuAbout;
    private JMenuItem mnuErrors;
    private JMenu mnuFile;
    private JMenu mnuHelp;
    private JMenuItem mnuExit;
    private JMenuItem mnuNewOrder;
    private JMenuItem mnuOrderList;
    private JMenu mnuSetup;
    private JMenu mnuStyle;
    private JRadioButtonMenuItem mnuStyleBlue;
    private JRadioButtonMenuItem mnuStyleGray;
    private JMenuItem mnuProductList;
    private JMenuItem mnuSettings;
    private JMenuItem mnuUpdate;
    private JPanel pnlMain;
    private JPanel pnlTabHighlight;
    private JPanel pnlTools;
    private JSeparator sepFileExit;
    private JSeparator sepFileNew;
    private JXStatusBar statusBar;
    /**
     * Cleared and refilled with the current OrderView's step buttons on every openOrderEditor
     * call.
     */
    private JPanel stepButtons;
    private JToolBar toolBar;
    // End of variables declaration
}
