/*
 * Adds a batch of images to an order on a background thread while this dialog shows progress and
 * lets the user cancel. Both public processImages overloads feed the private one. The files
 * overload first adds the files to the order, then passes removeIfCancelled as true so that
 * unsupported and skipped images are taken out again. The worker wraps its loop in
 * order.beginBulkUpdate and posts one final task to the event thread. That task ends the bulk
 * update, refreshes and saves the order, warns about failures and hides the dialog. cancel raises
 * a volatile flag, then waits for the worker's loop to finish.
 */
package jaldevel.ui.dialogs;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import jaldevel.logic.Order;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.utils.ImageUtils.ImageFileStatus;
import jaldevel.utils.Strings;

public class AddMultipleImages extends javax.swing.JDialog {

    /**
     * Set by processImages each time it runs, and joined by cancel; stays null until the first
     * call.
     */
    private Thread workerThread;
    /**
     * Written on the event thread by cancel and read by the worker before each image, so it must
     * stay volatile for the worker to see the change.
     */
    private volatile boolean cancelled = false;

    public AddMultipleImages(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        Strings.localize(this);

        setLocationRelativeTo(null);

        // Closing the window and pressing Cancel both go through cancel, so either one stops the
        // worker the same way.
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                cancel();
            }
        });
        btnCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
    }

    /**
     * Blocks the calling thread under a wait cursor until the worker's loop exits. An interrupt
     * while waiting is ignored. The worker's final task is posted with invokeLater, so it runs
     * after cancel returns, and that task is what hides the dialog.
     */
    private void cancel() {
        cancelled = true;

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            if (workerThread != null) workerThread.join();
        } catch (InterruptedException ex) {

        }

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * order.addFiles turns the files into new OrderImage entries. removeIfCancelled is true, so
     * entries that are unsupported or left unprocessed after a cancel are removed from the order
     * again.
     */
    public void processImages(final Order order, File[] files) {
        processImages(order, order.addFiles(files).toArray(new OrderImage[0]), true);
    }

    /**
     * Works on images the order already holds; a cancel only stops the loop and removes nothing.
     */
    public void processImages(final Order order, OrderImage[] orderImages) {
        processImages(order, orderImages, false);
    }

    /**
     * orderImages must be non-empty, because element 0 is read for the label before the worker
     * starts. The progress range is 0..length.
     */
    private void processImages(final Order order, final OrderImage[] orderImages, final boolean removeIfCancelled) {

        progressBar.setMinimum(0);
        progressBar.setMaximum(orderImages.length);
        progressBar.setValue(0);
        progressBar.setString(String.format(Strings.get("Label_X_Of_Y"), 0, orderImages.length));

        lblImageName.setText(Strings.get("Image_Processing") + orderImages[0].getImageName());

        workerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Set<ImageFileStatus> imageStatusSet = new HashSet<ImageFileStatus>();
                String singleFileError = null;

                order.beginBulkUpdate();

                // The loop always walks the whole array unless it hits a cancel without
                // removeIfCancelled, where it breaks.
                for (int i = 0; i < orderImages.length; i++) {
                    OrderImage img = orderImages[i];

                    if (!cancelled) {
                        if (img.isSupported()) {
                            // Events are held off while the image is selected and its transition
                            // completes, then switched back on.
                            img.disableEvents();

                            img.selectIntoOrder();
                            img.completeTransition();

                            img.enableEvents();
                        } else {
                            // Uses three states: null means no failure, a name means exactly one
                            // failure, and "" means more than one. For example, failures on A then
                            // B give "A" and then "". Only a non-empty value reaches the warning
                            // title.
                            if (singleFileError == null) {
                                singleFileError = img.getImageName();
                            } else {
                                singleFileError = "";
                            }

                            imageStatusSet.add(img.getSupportStatus());

                            if (removeIfCancelled) order.removeImage(img);
                        }

                        // n is the 1-based count of images done. With 5 images, after the third
                        // one the bar reads 3 and the label shows orderImages[3], the fourth
                        // image.
                        final int n = i + 1;

                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                progressBar.setValue(n);
                                progressBar.setString(String.format(Strings.get("Label_X_Of_Y"), n, orderImages.length));

                                // Skipped after the last image, since orderImages[n] would then be
                                // past the end.
                                if (n < orderImages.length) {
                                    lblImageName.setText(Strings.get("Image_Processing") + orderImages[n].getImageName());
                                }
                            }
                        });
                    } else {
                        // After a cancel, a caller-owned batch just stops here. A batch created
                        // from files keeps looping only to remove each remaining image.
                        if (!removeIfCancelled) {
                            break;
                        }

                        order.removeImage(img);
                    }
                }

                // Values are captured as finals for the event-thread task. The title gets " -
                // name" only when exactly one image failed.
                final boolean showWarning = !imageStatusSet.isEmpty();
                final String errorFileTitle = singleFileError != null && singleFileError.length() > 0 ? " - " + singleFileError : "";

                // Ending the bulk update, refreshing, saving and hiding all happen together on the
                // event thread, after the loop has finished.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        order.endBulkUpdate();
                        order.refreshImageLists();

                        order.saveState();

                        if (showWarning) {
                            // One line is added for each failure kind in the set, followed by the
                            // general unable-to-add text.
                            JOptionPane.showMessageDialog(getRootPane(),
                                    (imageStatusSet.contains(ImageFileStatus.Unsupported) ? Strings.get("Image_Unsupported") + "\r\n" : "")
                                    + (imageStatusSet.contains(ImageFileStatus.Bad) ? Strings.get("Image_Bad") + "\r\n" : "")
                                    + Strings.get("Image_Unable_To_Add"), Strings.appTitle() + errorFileTitle, JOptionPane.WARNING_MESSAGE);
                        }

                        setVisible(false);
                    }
                });
            }
        }, "addingImages");

        // Daemon status lets the application exit without waiting for the worker, and minimum
        // priority keeps the interface responsive.
        workerThread.setDaemon(true);
        workerThread.setPriority(Thread.MIN_PRIORITY);
        workerThread.start();

        if (orderImages.length > 1) {
            // If the dialog is modal, this call blocks until the final task calls
            // setVisible(false).
            this.setVisible(true);
        } else {
            // A single image waits up to 200 ms under a wait cursor, and the dialog is shown only
            // if the worker is still running after that.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            try {
                workerThread.join(200);
            } catch (InterruptedException ex) {

            }

            setCursor(Cursor.getDefaultCursor());

            if (workerThread.isAlive()) {
                if (!isVisible()) this.setVisible(true);
            }
        }
    }

    /**
     * Texts such as "#Button_Cancel" and "#" are set here, and the constructor calls
     * Strings.localize only after this method. The "@" label text is replaced by processImages.
     */
    private void initComponents() {
        jLabel1 = new JLabel();
        progressBar = new JProgressBar();
        lblImageName = new JLabel();
        btnCancel = new JButton();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("#");
        setName("Form");

        //---- jLabel1 ----
        jLabel1.setText("#Image_Adding_To_Order");
        jLabel1.setName("jLabel1");

        //---- progressBar ----
        progressBar.setName("progressBar");
        progressBar.setString("");
        progressBar.setStringPainted(true);

        //---- lblImageName ----
        lblImageName.setText("@");
        lblImageName.setName("lblImageName");

        //---- btnCancel ----
        btnCancel.setText("#Button_Cancel");
        btnCancel.setName("btnCancel");
        // Fixed preferred size of 120x28 for the button, which sits trailing-aligned below the
        // label.
        btnCancel.setPreferredSize(new Dimension(120, 28));

        GroupLayout contentPaneLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentPaneLayout);
        // The progress bar starts at 402 px wide and stretches with the dialog. The image-name
        // label is indented 10 px.
        contentPaneLayout.setHorizontalGroup(
            contentPaneLayout.createParallelGroup(GroupLayout.LEADING)
                .add(contentPaneLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(contentPaneLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(progressBar, GroupLayout.DEFAULT_SIZE, 402, Short.MAX_VALUE)
                        .add(contentPaneLayout.createSequentialGroup()
                            .add(10, 10, 10)
                            .add(lblImageName))
                        .add(jLabel1)
                        .add(GroupLayout.TRAILING, btnCancel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );
        // Elastic space sits above the button, so any extra height goes between the label and
        // Cancel.
        contentPaneLayout.setVerticalGroup(
            contentPaneLayout.createParallelGroup(GroupLayout.LEADING)
                .add(contentPaneLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(jLabel1)
                    .addPreferredGap(LayoutStyle.UNRELATED)
                    .add(progressBar, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(lblImageName)
                    .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(btnCancel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );
        pack();
    }

    private JLabel jLabel1;
    private JProgressBar progressBar;
    private JLabel lblImageName;
    private JButton btnCancel;
}
