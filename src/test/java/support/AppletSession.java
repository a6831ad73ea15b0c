/*
 * Runs the signing applet as a page would, with a local SOAP receiver to take its results, and
 * answers its dialogs for a test. The constructor opens the receiver on a free port and tees
 * System.out into a buffer. start launches the applet pointed at that receiver, and sign, table
 * and message work the dialogs it shows. stop shuts the receiver and disposes every window.
 */
package support;

import browser.AppletBrowser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import receiver.SoapReceiver;

/** The applet started as the browser stand-in starts it, with the receiver stand-in beside it. */
public class AppletSession {
    public final File received;
    public final String base;
    private final SoapReceiver receiver;
    private final ByteArrayOutputStream page = new ByteArrayOutputStream();

    public AppletSession(File dir, String... passwords) throws Exception {
        // Results go to a fresh subfolder of dir, so sessions that share one test directory keep
        // their received files apart.
        received = java.nio.file.Files.createTempDirectory(dir.toPath(), "received").toFile();
        int port;
        // Binding port 0 asks the system for a free port; the socket is closed at once so that the
        // receiver can publish on that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Each password string is passed to the receiver as given, in the form OTP or
        // OTP=DOC_OTP,DOC_OTP.
        receiver = new SoapReceiver(port, received, passwords);
        base = "http://127.0.0.1:" + port + "/firmaDigital/servlet/";
        PrintStream out = System.out;
        // Each byte written goes into page and also on to the stream that was System.out before,
        // so the output still shows in the test log.
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                page.write(b);
                out.write(b);
            }
        }, true));
    }

    /** Starts the applet in its own thread, as init() may show a modal dialog. */
    public void start(String... parameters) {
        List<String> all = new ArrayList<>();
        // The receiver URL goes first, so a later parameter with the same name replaces it, since
        // AppletBrowser keeps the last value for each name.
        all.add("DIGITAL_SIGN_RECEIVER=" + base + "adigitalsignreceiver");
        for (String parameter : parameters) {
            all.add(parameter);
        }
        new Thread(() -> AppletBrowser.main(all.toArray(new String[0]))).start();
    }

    /** What the page stand-in printed: the scripts the applet ran. */
    public String page() {
        return page.toString();
    }

    /** Stops the receiver and closes the applet's windows. */
    public void stop() throws Exception {
        receiver.stop();
        Gui.onEdt(() -> {
            for (java.awt.Window window : java.awt.Window.getWindows()) {
                window.dispose();
            }
        });
    }

    /** Presses Sign and answers the certificate dialog; file null when the dialog has no file field. */
    public void sign(String signLabel, File certificate, String password) throws Exception {
        Gui.click(Gui.button(Gui.frame(), signLabel));
        // The certificate dialog is picked as the visible dialog that holds a password field.
        JDialog dialog = Gui.window(JDialog.class, d -> !Gui.all(d.getContentPane(), JPasswordField.class).isEmpty());
        if (certificate != null) {
            // through the dialog's file chooser
            Gui.click(Gui.all(dialog.getContentPane(), javax.swing.JButton.class).get(0));
            JFileChooser chooser = Gui.find(Gui.window(JDialog.class, d -> !Gui.all(d.getContentPane(), JFileChooser.class).isEmpty()), JFileChooser.class);
            Gui.onEdt(() -> {
                chooser.setSelectedFile(certificate);
                chooser.approveSelection();
            });
            // JPasswordField extends JTextField, so the file field is the first text field that is
            // not a password field. Waiting until it shows the absolute path makes sure the
            // chooser's answer reached the dialog before the PIN is typed.
            JTextField file = Gui.all(dialog.getContentPane(), JTextField.class).stream().filter(f -> !(f instanceof JPasswordField)).findFirst().get();
            Gui.waitFor(() -> certificate.getAbsolutePath().equals(file.getText()));
        }
        // Without a certificate file, exactly one text field is expected, the password field,
        // which counts here as a JTextField.
        if (certificate == null && Gui.all(dialog.getContentPane(), JTextField.class).size() != 1) {
            throw new AssertionError("the dialog asks for more than the password");
        }
        JPasswordField pin = Gui.find(dialog.getContentPane(), JPasswordField.class);
        Gui.onEdt(() -> {
            pin.setText(password);
            dialog.getRootPane().getDefaultButton().doClick();
        });
    }

    /** Waits for the result table, returns its rows as "document=result" and closes it. */
    public static List<String> table() throws Exception {
        JDialog dialog = Gui.window(JDialog.class, d -> !Gui.all(d.getContentPane(), JTable.class).isEmpty());
        JTable table = Gui.find(dialog.getContentPane(), JTable.class);
        List<String> rows = new ArrayList<>();
        // Column 0 is read as the document and column 1 as its result, giving rows such as
        // doc.pdf=OK.
        for (int row = 0; row < table.getRowCount(); row++) {
            rows.add(table.getValueAt(row, 0) + "=" + table.getValueAt(row, 1));
        }
        Gui.onEdt(() -> dialog.getRootPane().getDefaultButton().doClick());
        return rows;
    }

    /** Waits for the message dialog, returns its text and closes it. */
    public static String message() throws Exception {
        // The message dialog is found by elimination: exactly two labels and no password field,
        // table or option pane, so the certificate and result dialogs do not match.
        JDialog dialog = Gui.window(JDialog.class, d -> Gui.all(d.getContentPane(), JLabel.class).size() == 2
                && Gui.all(d.getContentPane(), JPasswordField.class).isEmpty() && Gui.all(d.getContentPane(), JTable.class).isEmpty()
                && Gui.all(d.getContentPane(), javax.swing.JOptionPane.class).isEmpty());
        // The second label holds the message text, and its html tags are stripped before it is
        // returned.
        String text = Gui.all(dialog.getContentPane(), JLabel.class).get(1).getText();
        Gui.onEdt(() -> dialog.getRootPane().getDefaultButton().doClick());
        return text.replace("<html>", "").replace("</html>", "");
    }
}
