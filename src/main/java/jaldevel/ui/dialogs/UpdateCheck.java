package jaldevel.ui.dialogs;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import jaldevel.utils.Storage;
import jaldevel.utils.Strings;
import jaldevel.utils.UpdateManager;

/**
 * Looks for a new version and downloads it into the update folder, which the loader applies on
 * the next start. Both the check and the download run in a worker thread; Cancel interrupts it
 * and closes the dialog.
 */
public class UpdateCheck extends JDialog implements UpdateManager.ProgressHandler {

    /**
     * The thread currently checking or downloading, or null.
     */
    private Thread workerThread;

    /**
     * newVersion is null when opened from the menu; the check then runs first. A version string
     * comes from the background check, which has already found it.
     */
    public UpdateCheck(Frame owner, String newVersion) {
        super(owner, true);
        initComponents();

        Strings.localize(this);
        progressBar.setVisible(false);

        // Closing the window cancels the same way the Cancel button does.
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
                setVisible(false);
                dispose();
            }
        });

        btnDownload.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                download();
            }
        });

        if (newVersion != null) {
            showNewVersion(newVersion);
        } else {
            checkForUpdates();
        }
        pack();
    }

    private void showNewVersion(String version) {
        lblMessage.setText(Strings.format("Update_Available", version));
        btnDownload.setEnabled(true);
    }

    private void showFailure() {
        lblMessage.setText(Strings.get("Update_Failed"));
        progressBar.setVisible(false);
        btnDownload.setEnabled(false);
        pack();
    }

    private void checkForUpdates() {
        lblMessage.setText(Strings.get("Update_Checking"));
        btnDownload.setEnabled(false);

        startWorker(new Runnable() {

            @Override
            public void run() {
                try {
                    final String version = UpdateManager.checkForUpates();
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            if (version != null) {
                                showNewVersion(version);
                            } else {
                                lblMessage.setText(Strings.format("Update_Latest", Storage.versionString()));
                            }
                            pack();
                        }
                    });
                } catch (Exception ex) {
                    failed(ex);
                }
            }
        }, "UpdateCheck");
    }

    private void download() {
        btnDownload.setEnabled(false);
        lblMessage.setText(Strings.get("Update_Downloading"));
        progressBar.setValue(0);
        progressBar.setVisible(true);
        pack();

        startWorker(new Runnable() {

            @Override
            public void run() {
                try {
                    // False means the download was interrupted by Cancel.
                    if (!UpdateManager.downloadUpdate(UpdateCheck.this)) {
                        return;
                    }
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            downloaded();
                        }
                    });
                } catch (Exception ex) {
                    failed(ex);
                }
            }
        }, "UpdateDownload");
    }

    /**
     * The update is applied by the loader when the application starts again, so the user is asked
     * to close it now.
     */
    private void downloaded() {
        setVisible(false);
        dispose();
        if (JOptionPane.showConfirmDialog(getOwner(), Strings.get("Update_Restart"), Strings.appTitle(),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            Application.getInstance().exit();
        }
    }

    /**
     * Called from the worker thread. A failure after Cancel is not reported.
     */
    private void failed(Exception ex) {
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        Logger.getLogger(UpdateCheck.class.getName()).log(Level.WARNING, null, ex);
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                showFailure();
            }
        });
    }

    private void startWorker(Runnable task, String name) {
        workerThread = new Thread(task, name);
        // Daemon, so a hanging connection never keeps the JVM alive on exit.
        workerThread.setDaemon(true);
        workerThread.start();
    }

    /**
     * Interrupts the worker without waiting for it; a blocked connection may take a while to
     * notice, and the worker touches the dialog only when it was not interrupted.
     */
    private void cancel() {
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
    }

    /**
     * Called by UpdateManager from the worker thread for every block read.
     */
    @Override
    public void reportProgress(final int current, final int max) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                progressBar.setMaximum(max);
                progressBar.setValue(current);
            }
        });
    }

    private void initComponents() {

        lblMessage = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        btnDownload = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("#");
        setName("Form"); // NOI18N
        setResizable(false);

        lblMessage.setText("@");
        lblMessage.setName("lblMessage"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N
        progressBar.setStringPainted(true);

        btnDownload.setText("#Update_Download");
        btnDownload.setName("btnDownload"); // NOI18N
        btnDownload.setPreferredSize(new java.awt.Dimension(120, 28));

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
                    .add(lblMessage)
                    .add(progressBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(btnDownload, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(lblMessage)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnDownload, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }

    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnDownload;
    private javax.swing.JLabel lblMessage;
    private javax.swing.JProgressBar progressBar;
}
