/*
 * Runs an image-processing task on a background thread while a modal dialog shows a progress bar,
 * the current image name and a Cancel button. processImages sets up the bar, registers the dialog
 * as the task's callback and starts a daemon worker. It then shows the dialog at once for more
 * than one image, or otherwise waits up to 200 ms and shows it only if the worker is still
 * running. The task reaches the dialog through isCancelled and reportProgress, and when processing
 * ends, even by exception, onCompleted runs on the event dispatch thread and the dialog hides. The
 * volatile cancelled flag is the state the UI writes and the worker side reads.
 */
package jaldevel.ui.dialogs;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import jaldevel.Program;
import jaldevel.logic.ImageProcessingCallback;
import jaldevel.logic.ImageProcessingTask;
import jaldevel.utils.Strings;

/**
 * Allows to cancel multiple images processing and shows progress.
 */
public class EditMultipleImages extends JDialog implements ImageProcessingCallback {
    
    /**
     * Volatile so a write made on the event dispatch thread by cancel is seen by the worker thread
     * reading it through isCancelled; nothing in this class sets it back to false.
     */
    private volatile boolean cancelled = false;
    /**
     * Assigned by processImages for each run; cancel joins whatever thread it holds, so it must
     * refer to the thread of the current run.
     */
    private Thread workerThread;
    
    
    public EditMultipleImages() {
        // Modal with the main frame as owner, so setVisible(true) blocks its caller until the
        // completion code hides the dialog.
        super(Program.getApplication().getMainFrame(), true);
        initComponents();
        
        Strings.localize(this);
        setLocationRelativeTo(null);
        
        // Closing the window takes the same cancel path as the button; DISPOSE_ON_CLOSE then
        // disposes the dialog once this listener returns.
        addWindowListener(new WindowAdapter() {
            
            @Override
            public void windowClosing(WindowEvent e) {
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
    
    private void cancel() {
        // The flag is set before joining so the worker can see the request and stop, letting join
        // return.
        cancelled = true;
        
        // Wait for worker thread
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            if (workerThread != null) {
                // Blocks the calling (event dispatch) thread until the worker ends; the completion
                // runnable the worker posts with invokeLater can only run after this returns, so
                // the dialog is hidden after cancel finishes.
                workerThread.join();
            }
        } catch (InterruptedException ex) {
            // Suppress
        }
        setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     * Call image processing in background to not block the app.
     * If there are multiple images to convert then shows process dialog.
     */
    public void processImages(final ImageProcessingTask task) {
        
        // Initialize progress control
        progressBar.setMinimum(0);
        // The bar spans 0 to the image count; with 5 images, a reported value of 3 fills 60
        // percent.
        progressBar.setMaximum(task.getTotalImages());
        progressBar.setValue(0);
        // The format receives processed and total counts, here 0 and the image count, matching the
        // later updates in reportProgress.
        progressBar.setString(String.format(Strings.get("Label_X_Of_Y"), 0, task.getTotalImages()));
        lblImageName.setText(Strings.get("Image_Processing") + task.getFirstImageName());
        
        // Registered before the thread starts so progress and cancellation checks from the first
        // image reach this dialog.
        task.setCallback(this);
        
        workerThread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                
                // Stays null when processImages throws; the finally block still posts completion
                // so the dialog closes, and the exception then leaves the worker's run method.
                Object result = null;
                try {
                    result = task.processImages();
                } finally {
                    // A final copy is needed for the inner runnable to capture the result.
                    final Object state = result;
                    
                    SwingUtilities.invokeLater(new Runnable() {
                        
                        @Override
                        public void run() {
                            // Postprocess images if required
                            task.onCompleted(state);
                            
                            // Clean memory
                            System.gc();
                            
                            // Hiding the modal dialog releases the caller blocked in
                            // setVisible(true) inside processImages.
                            setVisible(false);
                        }
                    });
                }
            }
        }, "EditingImages");
        // A daemon thread does not keep the JVM running if the application exits mid-task.
        workerThread.setDaemon(true);
        // One step below normal priority so the event dispatch thread keeps getting time to
        // repaint progress.
        workerThread.setPriority(Thread.NORM_PRIORITY - 1);
        workerThread.start();
        
        // Two or more images always show the dialog; setVisible blocks here until the worker's
        // completion runnable hides it.
        if (task.getTotalImages() > 1) {
            // For multiple images, show progress dialog immediately
            setVisible(true);
        } else {
            // Give the worker a short time to finish before showing the dialog
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // With one image (or none) the caller waits at most 200 ms; if the worker ends in
                // that time, its completion runnable is already queued and the dialog never
                // appears.
                workerThread.join(200);
            } catch (InterruptedException ex) {
            }
            setCursor(Cursor.getDefaultCursor());
            
            if (!workerThread.isAlive()) {
                // Task completed quickly - don't show anything
                return;
            }
            
            // Guards against showing twice; when called on the event dispatch thread, a worker
            // that finishes right after the isAlive check has its queued completion run inside the
            // modal loop, hiding the dialog again.
            if (!isVisible()) {
                setVisible(true);
            }
        }
    }
    
    @Override
    public boolean isCancelled() {
        // Read by the worker side through the callback, without locking, relying on the volatile
        // field.
        return cancelled;
    }
    
    @Override
    public void reportProgress(final int processed, final int total, final String imageName) {
        // Update controls on the event dispatch thread
        SwingUtilities.invokeLater(new Runnable() {
            
            @Override
            public void run() {
                // Called from the worker thread, so the final parameters are copied into the
                // runnable and applied on the event dispatch thread.
                progressBar.setValue(processed);
                progressBar.setString(String.format(Strings.get("Label_X_Of_Y"), processed, total));
                // A null name leaves the previously shown image name in place.
                if (imageName != null) {
                    lblImageName.setText(Strings.get("Image_Processing") + imageName);
                }
            }
        });
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        lblImageName = new javax.swing.JLabel();
        btnCancel = new javax.swing.JButton();

        // Disposal happens after the windowClosing listener has already run cancel and waited for
        // the worker.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("#");
        setName("Form"); // NOI18N

        jLabel1.setText("#Image_Editing");
        jLabel1.setName("jLabel1"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N
        progressBar.setString("");
        progressBar.setStringPainted(true);

        lblImageName.setText("@");
        lblImageName.setName("lblImageName"); // NOI18N

        btnCancel.setText("#Button_Cancel");
        btnCancel.setName("btnCancel"); // NOI18N
        btnCancel.setPreferredSize(new java.awt.Dimension(120, 28));

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(progressBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(lblImageName))
                    .add(jLabel1)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, btnCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lblImageName)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(btnCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JLabel jLabel1;
    /**
     * Updated by processImages for the first image and by reportProgress for each later one.
     */
    private javax.swing.JLabel lblImageName;
    /**
     * Its range is set per run in processImages; reportProgress sets value and painted text
     * together.
     */
    private javax.swing.JProgressBar progressBar;
    // End of variables declaration//GEN-END:variables
    
}
