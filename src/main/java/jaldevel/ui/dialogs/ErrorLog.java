/*
 * Collects log records into a single always-on-top text window with buttons to e-mail, copy or
 * clear the text. getInstance creates the one window lazily; its constructor writes a system-info
 * header, wires the buttons and attaches a Handler to the parent of this class's logger that
 * forwards each record to publish on the event dispatch thread. publish writes the level, message
 * and a trimmed stack trace and inserts them just after the header at textPosition, so newer
 * entries appear above older ones, and severe records can pop the window up. Hiding the window
 * before startup has completed exits the application.
 */
package jaldevel.ui.dialogs;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jvnet.substance.SubstanceLookAndFeel;
import org.jvnet.substance.painter.decoration.DecorationAreaType;

import jaldevel.Program;
import jaldevel.utils.ResMan;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;
import jaldevel.utils.file.FileUtils;

/**
 * Log window.
 */
public class ErrorLog extends JFrame implements ClipboardOwner {
  
  /**
   * Applied after escaping: a mailto string of 2500 characters is cut to its first 2000,
   * shortening the end of the body.
   */
  private static final int MAX_LENGTH = 2000;
  /**
   * formatMessage fills in the record's parameters and localized message only; publish adds the
   * level and stack trace itself.
   */
  private static final Formatter formatter = new Formatter() {
    @Override
    public String format(LogRecord record) {
      return formatMessage(record);
    }
  };
  
  /**
   * Created lazily under the synchronized getInstance so concurrent first calls cannot build two
   * windows, each of which would register its own handler and receive every record.
   */
  private static ErrorLog instance;
  
  /**
   * Get singleton instance.
   */
  public static synchronized ErrorLog getInstance() {
    if (instance == null) {
      instance = new ErrorLog();
    }
    return instance;
  }
  
  
  /**
   * Length of the header written by printSysInfo; publish inserts each entry at this offset, so
   * entries land below the header and above older entries.
   */
  private int textPosition;
  
  
  private ErrorLog() {
    initComponents();
    Strings.localize(this);
    
    setTitle(Strings.appTitle() + " - " + Strings.get("Errors_Log"));
    setIconImage(ResMan.loadIcon("excl32.png").getImage());
    
    // Send stays disabled until publish appends an entry; Clear disables it again.
    btnSend.setEnabled(false);
    
    printSysInfo();
    
    btnClear.addActionListener(new ActionListener() {
      
      @Override
      public void actionPerformed(ActionEvent e) {
        btnSend.setEnabled(false);
        // The text is emptied before printSysInfo so the header starts at offset 0 and
        // textPosition equals its length.
        textArea.setText("");
        printSysInfo();
      }
    });
    
    btnCopy.addActionListener(new ActionListener() {
      
      @Override
      public void actionPerformed(ActionEvent e) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // This window is passed as owner only because the API requires one; lostOwnership ignores
        // the loss.
        clipboard.setContents(new StringSelection(textArea.getText()), ErrorLog.this);
      }
    });
    
    btnSend.addActionListener(new ActionListener() {
      
      @Override
      public void actionPerformed(ActionEvent e) {
        // Arguments are placed out of order: address, escaped title, platform separator, escaped
        // body, giving on a non-macOS system mailto:ADDRESS?subject=TITLE^&body=TEXT.
        String email = String.format("mailto:%1$s?subject=%2$s%4$sbody=%3$s",
                Storage.getEmail(),
                escape(getTitle()), escape(textArea.getText()),
                FileUtils.isMacOS() ? "\\&" : "^&"); // "&" is escaped differently per platform
        
        if (email.length() > MAX_LENGTH) {
          // Truncate too long string
          email = email.substring(0, MAX_LENGTH);
        }
        try {
          // On failure the warning goes to the logger chain, which can route it back into this
          // window's own handler, and an error box is shown; WARNING is below SEVERE, so it does
          // not trigger auto-show.
          Storage.run(email);
        } catch (IOException ex) {
          Logger.getLogger(ErrorLog.class.getName()).log(Level.WARNING, null, ex);
          JOptionPane.showMessageDialog(null, Strings.get("Email_Failed"), Strings.appTitle(), JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    
    // Held as rootLogger; records logged through this logger and its children reach the handler
    // added below.
    Logger rootLogger = Logger.getLogger(ErrorLog.class.getName()).getParent();
    rootLogger.addHandler(new Handler() {
      
      @Override
      public void publish(final LogRecord record) {
        // Records can arrive on any thread, but the text area must be changed on the event
        // dispatch thread; records already there are written immediately, keeping their order.
        if (SwingUtilities.isEventDispatchThread()) {
          ErrorLog.this.publish(record);
        } else {
          SwingUtilities.invokeLater(new Runnable() {
            
            @Override
            public void run() {
              ErrorLog.this.publish(record);
            }
          });
        }
      }
      
      @Override
      public void flush() {
      }
      
      @Override
      public void close() throws SecurityException {
      }
    });
    
    addComponentListener(new ComponentAdapter() {
      
      @Override
      public void componentHidden(ComponentEvent e) {
        // JFrame hides on close by default, so closing this window during startup, for example
        // after an early error opened it, ends the application.
        if (Program.getApplication().startupCompleted == false) {
          Program.getApplication().exit();
        }
      }
    });
    
    // Gives the button panel the toolbar decoration of the Substance look and feel.
    SubstanceLookAndFeel.setDecorationType(pnlTools, DecorationAreaType.TOOLBAR);
  }
  
  /**
   * Escapes http string.
   */
  private String escape(String str) {
    // Must run first so the %XX sequences added below are not escaped again; the loop also skips
    // '%' for the same reason.
    str = str.replace("%", "%25"); // Must be the first in the list
    // Newlines are encoded before the loop deletes every character below 32, so "a b\r\n" becomes
    // "a%20b%0A" while carriage returns and tabs disappear.
    str = str.replace("\n", "%0A");
    for (int i = 0; i < 256; i++) {
      char ch = (char) i;
      if (i < 32) {
        str = str.replace(Character.toString(ch), "");
      } else if (!Character.isLetterOrDigit(ch) && ch != '%' && ch != '.') {
        // Only codes 32 to 255 that are neither letters nor digits nor '.' are encoded, in
        // lowercase hex, so ':' (58) becomes "%3a"; characters above 255 are left as they are.
        str = str.replace(Character.toString(ch), '%' + Integer.toHexString(i));
      }
    }
    return str;
  }
  
  /**
   * Print useful meta information to log.
   */
  private void printSysInfo() {
    StringBuilder buf = new StringBuilder();
    buf.append("App: ").append(Storage.versionString());
    buf.append("; Java: ").append(System.getProperty("java.version"));
    buf.append("; OS: ").append(System.getProperty("os.name"));
    buf.append("; ").append(System.getProperty("os.version"));
    buf.append("\r\n\r\n");
    textArea.append(buf.toString());
    // The area is always empty when this runs, so the header length is also the insertion offset
    // for later entries.
    textPosition = buf.length();
  }
  
  /**
   * Appends error message to the log.
   */
  private void publish(LogRecord record) {
    
    // Skip this MacOS exception, don't show it to the user
    if (FileUtils.isMacOS() && record != null && record.getThrown() != null
      && record.getThrown().getMessage() != null
      && record.getThrown().getMessage().contains("bitIndex < 0: -1")) {
      return;
    }
    
    // Any shown entry makes the log worth sending; skipped records above return before this.
    btnSend.setEnabled(true);
    
    StringWriter wr = new StringWriter();
    StringBuffer buf = wr.getBuffer(); // shares the writer's buffer, so message and stack trace end up together
    
    String msg = formatter.format(record);
    // Level prints by name, so an entry starts like "SEVERE: message".
    buf.append(record.getLevel());
    if (msg != null) {
      buf.append(": ").append(msg);
    }
    
    // Stack trace
    Throwable ex = record.getThrown();
    if (ex != null) {
      // With a message, the exception starts on a new line; without one it follows the level, as
      // in "WARNING: java.io.IOException: x".
      if (msg != null) {
        buf.append("\r\n");
      } else {
        buf.append(": ");
      }
      buf.append(ex.getClass().getName()).append(ex.getMessage() != null ? ": " + ex.getMessage() : "").append("\r\n");
      
      // Print up to 3 lines of external stack trace and up to 4 jaldevel calls
      StackTraceElement[] stackTrace = ex.getStackTrace();
      // Prints at most 3 non-jaldevel frames followed by one "...", and stops after the 4th
      // jaldevel frame. Given 5 external frames and then 5 jaldevel frames, the output is 3
      // external frames, "...", and 4 jaldevel frames.
      int trace = 3;
      int depth = 4;
      for (StackTraceElement line : stackTrace) {
        String str = line.toString();
        // A frame counts as the program's own when its text form starts with the "jaldevel."
        // package prefix.
        if (str.startsWith("jaldevel.")) {
          // jaldevel frame
          wr.write(" " + str + "\n");
          // Only the program's own frames count toward the four-frame limit that ends the loop.
          depth--;
        } else {
          if (trace > 0) {
            wr.write(" " + str + "\n");
          } else if (trace == 0) {
            wr.write(" ...\n");
          }
          trace--;
        }
        if (depth == 0) {
          break;
        }
      }
      // Entries with a stack trace end with a "---" line; plain entries end with a line break
      // only.
      buf.append("---\r\n");
    } else {
      buf.append("\r\n");
    }
    
    // Inserting rather than appending keeps the newest entry directly under the header.
    textArea.insert(buf.toString(), textPosition);
    
    // Opens the window only for SEVERE or higher, only while it is hidden, and only with auto-show
    // checked.
    if (record.getLevel().intValue() >= Level.SEVERE.intValue() && !isVisible() && chkAutoShow.isSelected()) {
      // Deferred even when already on the event dispatch thread, so the window opens after the
      // current event, including this insertion, completes.
      SwingUtilities.invokeLater(new Runnable() {
        
        @Override
        public void run() {
          // Centered over the main form each time it pops up.
          setLocationRelativeTo(Program.getApplication().mainForm);
          setVisible(true); // note: this window is always on top, so it may hide parent dialog
        }
      });
    }
  }
  
  /**
   * Required by ClipboardOwner for the copy button; losing the clipboard needs no action here.
   */
  @Override
  public void lostOwnership(Clipboard clipboard, Transferable contents) {
    // Do nothing
  }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pnlTools = new javax.swing.JPanel();
        toolbar = new javax.swing.JToolBar();
        btnSend = new javax.swing.JButton();
        btnCopy = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        btnClear = new javax.swing.JButton();
        pnlContent = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        textArea = new javax.swing.JTextArea();
        chkAutoShow = new javax.swing.JCheckBox();

        setAlwaysOnTop(true);
        setName("Form"); // NOI18N

        pnlTools.setName("pnlTools"); // NOI18N
        pnlTools.setLayout(new java.awt.BorderLayout());

        toolbar.setFloatable(false);
        toolbar.setName("toolbar"); // NOI18N
        toolbar.setOpaque(false);

        btnSend.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/mail22.png"))); // NOI18N
        btnSend.setText("#Errors_Email");
        btnSend.setFocusable(false);
        btnSend.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        btnSend.setName("btnSend"); // NOI18N
        toolbar.add(btnSend);

        btnCopy.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/copytext22.png"))); // NOI18N
        btnCopy.setText("#Errors_Copy");
        btnCopy.setFocusable(false);
        btnCopy.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        btnCopy.setName("btnCopy"); // NOI18N
        toolbar.add(btnCopy);

        jSeparator1.setName("jSeparator1"); // NOI18N
        toolbar.add(jSeparator1);

        btnClear.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/delete22.png"))); // NOI18N
        btnClear.setText("#Errors_Clear");
        btnClear.setFocusable(false);
        btnClear.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        btnClear.setName("btnClear"); // NOI18N
        toolbar.add(btnClear);

        pnlTools.add(toolbar, java.awt.BorderLayout.CENTER);

        getContentPane().add(pnlTools, java.awt.BorderLayout.NORTH);

        pnlContent.setName("pnlContent"); // NOI18N
        pnlContent.setLayout(new java.awt.BorderLayout());

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        textArea.setColumns(60);
        textArea.setRows(20);
        textArea.setName("textArea"); // NOI18N
        jScrollPane1.setViewportView(textArea);

        pnlContent.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        chkAutoShow.setSelected(true);
        chkAutoShow.setText("#Errors_AutoShow");
        chkAutoShow.setName("chkAutoShow"); // NOI18N
        pnlContent.add(chkAutoShow, java.awt.BorderLayout.PAGE_END);

        getContentPane().add(pnlContent, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents
  
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnClear;
    private javax.swing.JButton btnCopy;
    private javax.swing.JButton btnSend;
    /**
     * Selected by default; publish opens the window for severe records only while this stays
     * checked.
     */
    private javax.swing.JCheckBox chkAutoShow;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JPanel pnlContent;
    private javax.swing.JPanel pnlTools;
    /**
     * Holds the header followed by entries, newest first; Clear and Copy act on the whole text.
     */
    private javax.swing.JTextArea textArea;
    private javax.swing.JToolBar toolbar;
    // End of variables declaration//GEN-END:variables
}
