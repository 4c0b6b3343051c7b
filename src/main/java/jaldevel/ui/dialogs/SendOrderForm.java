/*
 * Shows a window that sends one or more orders, either online or into a folder the user picks, and
 * reports packing and transfer progress. The constructor registers the form in a shared static
 * list and locks every order. Pressing Send picks the target and starts one background thread,
 * which creates a writer for each order and runs the writers in sequence. The writer's progress
 * and exception callbacks arrive off the event thread and are passed to it with invokeLater, where
 * the labels, the bar and the speed fields are updated. Closing the window, a writer exception and
 * the end of the send loop all lead into cleanup, which cancels a running writer and releases the
 * order locks only once.
 */
package jaldevel.ui.dialogs;

import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.swingx.JXHeader;
import org.jdesktop.swingx.event.ProgressEvent;
import org.jdesktop.swingx.event.ProgressListener;

import jaldevel.Program;
import jaldevel.logic.ConnectionInfo;
import jaldevel.logic.ExceptionListener;
import jaldevel.logic.Order;
import jaldevel.logic.OrderWriter;
import jaldevel.logic.SessionInfo;
import jaldevel.utils.ResMan;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;
import jaldevel.utils.file.FileUtils;

/**
 * The window owns the orders for its whole life: they are locked on construction and released in
 * cleanup, and while that lasts hasActiveSenders reports the form as active.
 */
@SuppressWarnings("serial")
public class SendOrderForm extends JFrame {

    /**
     * Forms that still hold their orders locked, shared by all instances. It is touched from both
     * the event thread and sender threads, hence the synchronized list. Membership also serves as
     * the "still active" flag that cleanup and the sender loop test.
     */
    private static final List<SendOrderForm> activeForms;

    static {
        activeForms = Collections.synchronizedList(new LinkedList<SendOrderForm>());
    }

    private Order[] orders;
    private OrderWriter orderWriter;
    /**
     * Guards creating, clearing and cancelling orderWriter, so cleanup cannot cancel the field
     * while the sender is swapping in the next order's writer.
     */
    private Object writerAccessLock;
    private Thread orderSender;
    /**
     * Progress bookkeeping is written and read only inside event-thread runnables queued by
     * updateProgress, and is reset on each Started phase.
     */
    private long startTime;
    /**
     * Converts raw progress into the bar's fixed 0..1000 range; set from the event maximum when a
     * phase starts.
     */
    private double factor;
    private long lastTime;
    private int lastBytes;

    public SendOrderForm(JFrame owner, Order[] orders) {
        this.writerAccessLock = new Object();
        this.orderSender = null;
        this.initComponents();
        this.setIconImage(ResMan.loadIcon("icon128.png").getImage());
        Strings.localize(this);
        this.orders = orders;
        // Registers the form and locks every order before the window is shown, so hasActiveSenders
        // sees it at once.
        this.lockOrders();
        this.refreshImage();
        // Packing while only the progress panel is visible sizes the non-resizable window for the
        // progress view. The panels are then swapped, so the chooser shows first and the later
        // switch back needs no resize.
        this.pnlChoose.setVisible(false);
        this.pack();
        this.pnlProgress.setVisible(false);
        this.pnlChoose.setVisible(true);
        this.lblStatus.setText(" ");
        this.lblProgress.setText(" ");
        this.lblSpeed.setText(" ");
        // A single order names itself in the title; for several orders updateTitleWithProgress
        // later replaces the generic title with per-order progress.
        if(orders.length==1)
            this.setTitle(Strings.get("Send_Order") + " " + orders[0].toString());
        else
            this.setTitle(Strings.get("Send_Orders"));
        this.pnlHeader.setTitle(this.getTitle());

        ActionListener actionRefreshImage = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refreshImage();
            }
        };
        rbOnline.addActionListener(actionRefreshImage);
        rbFile.addActionListener(actionRefreshImage);

        // windowClosed fires after any dispose: the Stop button, the close box, a writer
        // exception, or the auto-close timer. Each of these therefore ends in cleanup.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                cleanup();
            }

            @Override
            public void windowDeiconified(WindowEvent e) {
                // The sender gets normal priority back when the window is restored; it is lowered
                // while the window is minimized.
                if (SendOrderForm.this.orderSender != null && SendOrderForm.this.orderSender.isAlive())
                    SendOrderForm.this.orderSender.setPriority(Thread.NORM_PRIORITY);
            }

            @Override
            public void windowIconified(WindowEvent e) {
                if (SendOrderForm.this.orderSender != null && SendOrderForm.this.orderSender.isAlive())
                    SendOrderForm.this.orderSender.setPriority(Thread.MIN_PRIORITY);
            }
        });
        this.btnStop.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SendOrderForm.this.dispose();
            }
        });
        this.btnSend.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sendOrders();
            }
        });
        // Queued so the window is raised after construction and showing have finished.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                toFront();
            }
        });
    }

    /**
     * Returns true while any form still holds orders. With blink set, the oldest registered form
     * is restored from minimized and asked for focus, but only if it is visible. Example: two
     * sending forms and blink true raise the one added first and return true.
     */
    public static boolean hasActiveSenders(boolean blink) {
        if (!activeForms.isEmpty()) {
            if (blink) {
                JFrame frm = activeForms.get(0);
                if (frm.isVisible()) {
                    frm.setExtendedState(JFrame.NORMAL);
                    frm.requestFocus();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a network icon for online sending and a floppy icon for file output; it runs at
     * construction and on each radio-button click.
     */
    private void refreshImage() {
        if (this.rbOnline.isSelected()) {
            this.jXImagePanel1.setImage(ResMan.loadIcon("network48.png").getImage());
        } else {
            this.jXImagePanel1.setImage(ResMan.loadIcon("floppy48.png").getImage());
        }
    }

    /**
     * Pairs with cleanup: markLocked here is matched by cancelLock there, and the add here is
     * matched by the remove that guards it.
     */
    private void lockOrders() {
        activeForms.add(this);
        for (int i = 0; i < this.orders.length; i++) {
            this.orders[i].markLocked();
        }
    }

    /**
     * Only the call that actually removes this form from activeForms does any work. The sender's
     * finally block and windowClosed can therefore both call it, while the writer is cancelled and
     * each order's cancelLock runs only once. After a normal finish orderWriter is already null,
     * so only the locks are released.
     */
    private void cleanup() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (activeForms.remove(SendOrderForm.this)) {
                    // Taking the lock ensures the sender is not midway through installing a new
                    // writer that this cancel would miss.
                    synchronized (writerAccessLock) {
                        if (orderWriter != null) {
                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            orderWriter.cancel();
                            setCursor(Cursor.getDefaultCursor());
                        }
                    }
                    for (int i = 0; i < orders.length; i++) {
                        orders[i].cancelLock();
                    }
                }
            }
        };
        // When called from the sender thread the work is queued rather than run directly, so the
        // cursor changes and the activeForms removal happen on the event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeLater(runnable);
            } catch (Exception ex) {
                Logger.getLogger(SendOrderForm.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Runs from the Send button on the event thread. It returns without changing the view if the
     * folder dialog is cancelled or no online connection is set up. Otherwise it swaps to the
     * progress panel and disables Send, so this form starts at most one sender thread.
     */
    public void sendOrders() {
        String targetPath;
        if (this.rbFile.isSelected()) {
            targetPath = this.selectOrderPath();
            if (targetPath == null)
                return;
        } else {
            ConnectionInfo info = Storage.getInstance().getConnectionInfo();
            if (info == null) {
                JOptionPane.showMessageDialog(this, Strings.get("FTP_Not_Setup"), Strings.appTitle(), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // A null target is what archiveAndSendOrder receives in online mode.
            targetPath = null;
        }

        this.pnlProgress.setVisible(true);
        this.pnlChoose.setVisible(false);
        this.btnSend.setEnabled(false);

        this.orderSender = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < orders.length; i++) {
                        Order order = orders[i];
                        // Example: with three orders only i == 2 counts as last, and that decides
                        // whether a completion message and the auto-close timer appear.
                        boolean isLastOrder = i == orders.length - 1;
                        updateTitleWithProgress(order, i);

                        // The check and the assignment share the lock. A cleanup that already ran
                        // is seen here before a writer exists, and a later cleanup will find and
                        // cancel the writer stored here.
                        synchronized (writerAccessLock) {
                            // A form already cleaned up sends no further orders.
                            if (!activeForms.contains(SendOrderForm.this))
                                return;
                            orderWriter = order.getOrderProperties().createWriter(order);
                        }
                        // Runs outside the lock, so cleanup can take the lock and cancel this
                        // writer while it is still packing or transferring.
                        orderWriter.archiveAndSendOrder(targetPath,
                                getArchiveProgressListener(order, isLastOrder),
                                getTransferProgressListener(order, isLastOrder),
                                getOrderWriterExceptionListener(orderWriter, order));

                        if (orderWriter.isCancelled()) {
                            // stop all actions, last order will not be marked as sent
                            return;
                        }
                        // Cleared after each finished order, so a cleanup after success finds no
                        // writer to cancel.
                        synchronized (writerAccessLock) {
                            orderWriter = null;
                        }
                    }
                } finally {
                    // Releases the locks and deregisters the form however the loop ends: normal
                    // completion, cancellation or an exception.
                    cleanup();
                }
            }

        }, "orderSender");
        // A non-daemon thread keeps the JVM running until the loop finishes.
        this.orderSender.setDaemon(false);
        this.orderSender.start();

    }

    /**
     * n is zero-based. For the first of three orders the format receives 1 and 3. With a single
     * order the title set in the constructor is kept.
     */
    private void updateTitleWithProgress(final Order order, final int n) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (orders.length > 1) {
                    setTitle(Strings.format("Send_Progress", order.toString(), n + 1, orders.length));
                    pnlHeader.setTitle(getTitle());
                }
            }
        });
    }

    /**
     * Returns the absolute path of the chosen folder, or null if the dialog was cancelled. The
     * choice is saved to the session, and the folder is created if it does not exist yet.
     */
    private String selectOrderPath() {
        SessionInfo session = Storage.getInstance().getSessionInfo();
        if (FileUtils.isMacOS()) { // Use awt FileDialog for mac OS
            // This property makes the AWT file dialog pick folders on macOS. The finally block
            // resets it, so later dialogs pick files again.
            System.setProperty("apple.awt.fileDialogForDirectories", "true");
            try {
                FileDialog fd = new FileDialog(Program.getApplication().getMainFrame(), Strings.get("Send_Choose_Folder"), FileDialog.LOAD);
                fd.setVisible(true);
                // A null file means the user cancelled the dialog.
                if (fd.getFile() == null) {
                    return null;
                }
                String selectedFile = FileUtils.combine(fd.getDirectory(), fd.getFile());
                if (session == null) {
                    session = new SessionInfo();
                }
                session.orderDirectory = selectedFile;
                Storage.getInstance().saveSessionInfo(session);

                if (!new File(selectedFile).exists()) {
                    new File(selectedFile).mkdirs();
                }
                return selectedFile;
            } finally {
                System.setProperty("apple.awt.fileDialogForDirectories", "false");
            }
        } else { // use JFileChooser for other operating systems
            JFileChooser fileChooser = new ExtendedFileChooser();
            // Opens in the folder used last time, when the session has one.
            if (session != null && session.orderDirectory != null) {
                fileChooser.setCurrentDirectory(new File(session.orderDirectory));
            }
            fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            fileChooser.setDialogTitle(Strings.get("Send_Choose_Folder"));
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setApproveButtonText(Strings.get("Send_Save"));
            if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                if (session == null) {
                    session = new SessionInfo();
                }
                session.orderDirectory = fileChooser.getSelectedFile().getAbsolutePath();
                Storage.getInstance().saveSessionInfo(session);

                if (!fileChooser.getSelectedFile().exists()) {
                    fileChooser.getSelectedFile().mkdirs();
                }
                return fileChooser.getSelectedFile().getAbsolutePath();
            } else {
                return null;
            }
        }
    }

    /**
     * Called on the writer's thread. Logging, cancelling and dispose are queued to the event
     * thread, and dispose then triggers windowClosed and cleanup. It returns false to the writer.
     */
    private ExceptionListener getOrderWriterExceptionListener(final OrderWriter orderWriter, final Order order) {
        return new ExceptionListener() {
            @Override
            public boolean handleException(Exception ex) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ConnectionInfo connection = Storage.getInstance().getConnectionInfo();
                        // connection info is optional when writing to a file
                        String connectionDetails = connection == null ? "" : "\r\n" + connection.getFtpHost() + ":" + connection.getFtpPort() + "; " + connection.getFtpLogin() + "; PASV: " + connection.isFtpPassive();
                        Logger.getLogger(SendOrderForm.class.getName()).log(Level.SEVERE, "Order: " + order.toString() + connectionDetails, ex);
                        orderWriter.cancel();
                        SendOrderForm.this.dispose();
                    }
                });
                return false;
            }
        };
    }

    /**
     * Returns null in file mode, so no transfer progress is reported there. An indeterminate end
     * only switches the bar to indeterminate; any other end finishes the order.
     */
    private ProgressListener getTransferProgressListener(final Order order, final boolean isLastOrder) {
        if (!rbOnline.isSelected()) {
            return null;
        }
        return new ProgressListener() {
            @Override
            public void progressStarted(ProgressEvent evt) {
                updateProgress(ProgressPhase.Started, Strings.get("Send_Transfer"), evt);
            }

            @Override
            public void progressIncremented(ProgressEvent evt) {
                updateProgress(ProgressPhase.Incremented, null, evt);
            }

            @Override
            public void progressEnded(ProgressEvent evt) {
                if (evt.isIndeterminate())
                {
                    updateProgress(ProgressPhase.Indeterminate, null, evt);
                } else {
                    onProgressEnded(evt, order, isLastOrder);
                }
            }
        };
    }

    /**
     * Packing progress labels each step with the event source's text. Its end finishes the order
     * only in file mode; online, the transfer listener's end does that instead.
     */
    private ProgressListener getArchiveProgressListener(final Order order, final boolean isLastOrder) {
        return new ProgressListener() {
            @Override
            public void progressStarted(ProgressEvent evt) {
                updateProgress(ProgressPhase.Started, Strings.get("Send_Packing"), evt);
            }

            @Override
            public void progressIncremented(ProgressEvent evt) {
                updateProgress(ProgressPhase.Incremented, evt.getSource().toString(), evt);
            }

            @Override
            public void progressEnded(ProgressEvent evt) {
                if (!rbOnline.isSelected()) {
                    onProgressEnded(evt, order, isLastOrder);
                }
            }
        };
    }

    /**
     * Does nothing if the writer was cancelled, so a cancelled order is never marked sent.
     * markSent is queued to the event thread. The Ended message and the auto-close timer appear
     * only after the last order.
     */
    private void onProgressEnded(ProgressEvent evt, final Order order, boolean isLastOrder) {
        if (!orderWriter.isCancelled()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    progressBar.setIndeterminate(false);
                    order.markSent();
                }
            });
            if (isLastOrder) {
                if (orders.length == 1) {
                    updateProgress(ProgressPhase.Ended, Strings.get("Send_Order_Sent"), evt);
                } else {
                    updateProgress(ProgressPhase.Ended, Strings.get("Send_Orders_Sent"), evt);
                }
            }
        }
    }
    /**
     * Index i picks the unit after the speed has been compared against 1024, then 1024², and so
     * on.
     */
    private static final String[] units = {"B/s", "KB/s", "MB/s"};

    /**
     * Each branch only queues work on the event thread, so writer callbacks never touch Swing
     * directly. Queue order keeps a Started reset ahead of the Incremented updates that follow it.
     */
    private void updateProgress(final ProgressPhase phase, final String msg, final ProgressEvent evt) {
        switch (phase) {
            case Started: {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        startTime = System.currentTimeMillis();
                        lastTime = startTime;
                        lastBytes = 0;
                        // Example: a maximum of 2,000,000 bytes gives a factor of 0.0005, so
                        // progress 500,000 puts the bar at 250 of 1000.
                        factor = 1000.0 / (double) evt.getMaximum();
                        lblStatus.setText(msg);
                        lblProgress.setText(" ");
                        progressBar.setValue(0);
                        progressBar.setIndeterminate(evt.isIndeterminate());
                        if (!evt.isIndeterminate()) {
                            progressBar.setMinimum(0);
                            progressBar.setMaximum(1000);
                        }
                    }
                });
                break;
            }
            case Incremented: {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        int progress = evt.getProgress();
                        progressBar.setValue((int) (factor * progress));
                        progressBar.setIndeterminate(false);
                        // A non-null message comes from packing, which shows the message only.
                        // Speed and remaining time are computed for transfer increments only.
                        if (msg != null) {
                            lblProgress.setText(msg);
                        } else {
                            long currentTime = System.currentTimeMillis();
                            long elapsed = currentTime - lastTime;
                            // Speed and time left are recomputed at most about once a second,
                            // measured from the last sample.
                            if (elapsed > 1000) {
                                // Bytes per second since the last sample. Example: 3,000,000 bytes
                                // over 1500 ms gives 2,000,000.
                                int speed = (int) ((double) (progress - lastBytes) / ((double) elapsed / 1000.0));
                                int div = 1024;
                                int i = 0;
                                // Example: 2,000,000 exceeds 1024, giving i=1 and div=1048576; it
                                // exceeds that too, giving i=2 and div=1073741824. The label then
                                // shows 2,000,000*1024/1073741824, which truncates to 1 MB/s. A
                                // speed of 500 stays at i=0 and shows 500 B/s.
                                while (speed > div && i < units.length) {
                                    i++;
                                    div *= 1024;
                                }
                                // If the speed passes the last unit, i reaches 3 and the label
                                // keeps its previous text.
                                if (i < units.length) {
                                    lblSpeed.setText(String.format("%1$d %2$s", (long) speed * 1024 / div, units[i]));
                                }
                                lastTime = currentTime;
                                lastBytes = progress;

                                // Completion fraction read back from the bar, so it reflects the
                                // 0..1000 scaling above.
                                double percent = progressBar.getPercentComplete();
                                // Below 1% no estimate is made and the label is blanked.
                                if (percent > 0.01) {
                                    long elapsedTime = currentTime - startTime;
                                    // Projects the total time from the elapsed share. Example:
                                    // 10,000 ms elapsed at 0.25 projects 40,000 ms, leaving 30,000
                                    // ms, which is 30 s.
                                    long timeLeft = ((long) ((double) elapsedTime / percent) - elapsedTime) / 1000;
                                    // The estimate appears once more than 5 s have elapsed or more
                                    // than 5 s remain. Otherwise the label keeps its previous
                                    // text.
                                    if (elapsedTime > 5000 || timeLeft > 5) {
                                        lblProgress.setText(Strings.get("Send_Time_Left") + " "
                                                + String.format(timeLeft >= 3600 ? "%1$02d:%2$02d:%3$02d" : "%2$02d:%3$02d", timeLeft / 3600, timeLeft / 60 % 60, timeLeft % 60));
                                    }

                                } else {
                                    lblProgress.setText(" ");
                                }

                            }
                        }
                    }
                });
                break;
            }
            case Indeterminate: {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        lblSpeed.setText(" ");
                        // Sent when a transfer ends without a known size. The speed label is
                        // cleared because no rate can be computed.
                        progressBar.setIndeterminate(true);
                    }
                });
                break;
            }
            case Ended: {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The Stop button becomes the ready button and the default button, so
                        // Enter closes the finished window.
                        lblStatus.setText(msg);
                        lblProgress.setText(" ");
                        lblSpeed.setText(" ");
                        btnStop.setText(Strings.get("Send_Ready"));
                        SendOrderForm.this.getRootPane().setDefaultButton(btnStop);
                        // Closes the finished window after 20 s; the dispose then runs cleanup
                        // through windowClosed.
                        Timer timer = new Timer(20000, new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                SendOrderForm.this.dispose();
                            }
                        });
                        timer.setRepeats(false);
                        timer.start();

                    }
                });
                break;
            }
        }
    }

    /**
     * Selects which UI update updateProgress queues; each listener callback maps onto one phase.
     */
    private enum ProgressPhase {

        Started, Incremented, Indeterminate, Ended
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {
        buttonGroup = new ButtonGroup();
        pnlHeader = new JXHeader();
        pnlProgress = new JPanel();
        progressBar = new JProgressBar();
        lblProgress = new JLabel();
        lblStatus = new JLabel();
        lblSpeed = new JLabel();
        pnlChoose = new JPanel();
        rbOnline = new JRadioButton();
        rbFile = new JRadioButton();
        jXImagePanel1 = new org.jdesktop.swingx.JXImagePanel();
        buttonPanel = new jaldevel.ui.design.ButtonPanel();
        btnSend = new JButton();
        btnStop = new JButton();
        // Dispose on close makes the close box fire windowClosed, which runs cleanup.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("#"); // NOI18N
        setName("Form"); // NOI18N
        setResizable(false);
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        pnlHeader.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/send22.png"))); // NOI18N
        pnlHeader.setTitle("@"); // NOI18N
        pnlHeader.setTitleFont(new java.awt.Font("Verdana", 1, 14)); // NOI18N
        pnlHeader.setName("pnlHeader"); // NOI18N
        getContentPane().add(pnlHeader);

        pnlProgress.setName("pnlProgress"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N
        progressBar.setPreferredSize(new java.awt.Dimension(160, 20));

        lblProgress.setText("@"); // NOI18N
        lblProgress.setName("lblProgress"); // NOI18N

        lblStatus.setText("@"); // NOI18N
        lblStatus.setName("lblStatus"); // NOI18N

        lblSpeed.setText("@"); // NOI18N
        lblSpeed.setName("lblSpeed"); // NOI18N

        org.jdesktop.layout.GroupLayout pnlProgressLayout = new org.jdesktop.layout.GroupLayout(pnlProgress);
        pnlProgress.setLayout(pnlProgressLayout);
        pnlProgressLayout.setHorizontalGroup(
            pnlProgressLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlProgressLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlProgressLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlProgressLayout.createSequentialGroup()
                        .add(lblStatus)
                        .addContainerGap(414, Short.MAX_VALUE))
                    .add(pnlProgressLayout.createSequentialGroup()
                        .add(progressBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
                        .add(12, 12, 12))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlProgressLayout.createSequentialGroup()
                        .add(lblSpeed)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 394, Short.MAX_VALUE)
                        .add(lblProgress)
                        .addContainerGap()))
                )
        );
        pnlProgressLayout.setVerticalGroup(
            pnlProgressLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlProgressLayout.createSequentialGroup()
                .addContainerGap()
                .add(lblStatus)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlProgressLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblProgress)
                    .add(lblSpeed))
                .addContainerGap(12, Short.MAX_VALUE))
        );

        getContentPane().add(pnlProgress);

        pnlChoose.setName("pnlChoose"); // NOI18N

        buttonGroup.add(rbOnline);
        // Online is preselected, so the first refreshImage call shows the network icon.
        rbOnline.setSelected(true);
        rbOnline.setText("#Send_Online"); // NOI18N
        rbOnline.setName("rbOnline"); // NOI18N

        buttonGroup.add(rbFile);
        rbFile.setText("#Send_To_File"); // NOI18N
        rbFile.setName("rbFile"); // NOI18N

        jXImagePanel1.setName("jXImagePanel1"); // NOI18N

        org.jdesktop.layout.GroupLayout jXImagePanel1Layout = new org.jdesktop.layout.GroupLayout(jXImagePanel1);
        jXImagePanel1.setLayout(jXImagePanel1Layout);
        jXImagePanel1Layout.setHorizontalGroup(
            jXImagePanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 48, Short.MAX_VALUE)
        );
        jXImagePanel1Layout.setVerticalGroup(
            jXImagePanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 48, Short.MAX_VALUE)
        );

        org.jdesktop.layout.GroupLayout pnlChooseLayout = new org.jdesktop.layout.GroupLayout(pnlChoose);
        pnlChoose.setLayout(pnlChooseLayout);
        pnlChooseLayout.setHorizontalGroup(
            pnlChooseLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlChooseLayout.createSequentialGroup()
                .add(6, 6, 6)
                .add(jXImagePanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlChooseLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(rbOnline)
                    .add(rbFile))
                .addContainerGap(281, Short.MAX_VALUE))
        );
        pnlChooseLayout.setVerticalGroup(
            pnlChooseLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlChooseLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlChooseLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                    .add(jXImagePanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, pnlChooseLayout.createSequentialGroup()
                        .add(rbOnline)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(rbFile)))
                .addContainerGap(12, Short.MAX_VALUE))
        );

        getContentPane().add(pnlChoose);

        buttonPanel.setName("buttonPanel"); // NOI18N
        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 8, 8));

        btnSend.setText("#Button_Send"); // NOI18N
        btnSend.setName("btnSend"); // NOI18N
        btnSend.setPreferredSize(new java.awt.Dimension(120, 28));
        buttonPanel.add(btnSend);

        btnStop.setText("#Button_Cancel"); // NOI18N
        btnStop.setName("btnStop"); // NOI18N
        btnStop.setPreferredSize(new java.awt.Dimension(120, 28));
        buttonPanel.add(btnStop);

        getContentPane().add(buttonPanel);

        pack();
    }// </editor-fold>                        
    // Variables declaration - do not modify                     
    private javax.swing.JButton btnSend;
    private javax.swing.JButton btnStop;
    private javax.swing.ButtonGroup buttonGroup;
    private jaldevel.ui.design.ButtonPanel buttonPanel;
    private org.jdesktop.swingx.JXImagePanel jXImagePanel1;
    private javax.swing.JLabel lblProgress;
    private javax.swing.JLabel lblSpeed;
    private javax.swing.JLabel lblStatus;
    private javax.swing.JPanel pnlChoose;
    private org.jdesktop.swingx.JXHeader pnlHeader;
    private javax.swing.JPanel pnlProgress;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JRadioButton rbFile;
    private javax.swing.JRadioButton rbOnline;
    // End of variables declaration                   
}
