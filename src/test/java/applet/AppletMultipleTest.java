/*
 * Tests multi-file mode. Three PDFs named A, B and C are passed as a Base64 JSON list, rows are
 * checked by synthesized clicks, and the checked documents are signed. They then go to the
 * multiple receiver and the finish service, or to the single receiver when those URLs are empty.
 * The expected results show how the first AppletSession argument is read: "user-otp=d1,d3" is the
 * user OTP the receiver knows, followed by the document OTPs it expects. The finish message names
 * any expected OTP that did not arrive. Signed files are checked against the test CA through
 * ServerSideSign.
 */
package applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import applet.ui.CheckListItem;

import configuration.Configuration;

import digitalSign.CetificateInformationBean;
import digitalSign.DigitalSign;
import digitalSign.ServerSideSign;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.RepaintManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.AppletSession;
import support.Gui;
import support.Pki;

/** Several PDFs in the check list, signed and sent to the multiple receiver, then the finish service. */
class AppletMultipleTest {

    @TempDir
    File dir;
    Pki pki;
    File p12, ca;
    AppletSession session;
    /**
     * One test replaces this before calling start(), because start() reads it when building the
     * parameters.
     */
    String signType = "digitalSign.PDFDigitalSign";
    @SuppressWarnings("rawtypes")
    JList list;

    /**
     * Each test gets a new CA, a signer key in a PKCS12 file with password "pw", and the CA
     * certificate file used by verify().
     */
    @BeforeEach
    void setUp() throws Exception {
        pki = new Pki(dir, "Multi CA");
        KeyPair keys = Pki.keys();
        p12 = pki.keyStore("signer.p12", "PKCS12", "pw", "s", keys, pki.signer("Multi Signer", keys));
        ca = pki.cer("ca.cer", pki.caCert);
    }

    @AfterEach
    void tearDown() throws Exception {
        // session is assigned in start(), which every test calls.
        session.stop();
    }

    static String message(String key) throws Exception {
        return Configuration.getInstance().getMessage(key);
    }

    /** Starts the applet on three PDFs named A, B and C with the given document OTPs. */
    void start(String receiverPasswords, String multiple, String finish, String... documentOtps) throws Exception {
        session = new AppletSession(dir, receiverPasswords);
        StringBuilder json = new StringBuilder("[");
        // Builds one object per PDF, for example for i=1:
        // {"DocumentLocation":"file:…doc1.pdf","DocumentFriendlyName":"B","DocumentOTP":"d2"}. A
        // comma goes before every object except the first, and documentOtps must hold at least
        // three entries.
        for (int i = 0; i < 3; i++) {
            File pdf = pki.write("doc" + i + ".pdf", Pki.pdf("Document " + (char) ('A' + i)));
            json.append(i > 0 ? "," : "").append("{\"DocumentLocation\":\"").append(pdf.toURI()).append("\",\"DocumentFriendlyName\":\"")
                    .append((char) ('A' + i)).append("\",\"DocumentOTP\":\"").append(documentOtps[i]).append("\"}");
        }
        session.start("SIGN_TYPE=" + signType, "MULTIPLE_FILES=true", "PDF_SHOW_SAVE_BUTTON=false", "PDF_SHOW_PRINT_BUTTON=false",
                "MULTIPLE_DOC_SDT=" + Base64.getEncoder().encodeToString(json.append("]").toString().getBytes(StandardCharsets.UTF_8)),
                "DIGITAL_SIGN_RECEIVER_ONE_TIME_PASSWORD=user-otp",
                "DIGITAL_SIGN_MULTIPLE=" + (multiple.isEmpty() ? "" : session.base + multiple),
                "DIGITAL_SIGN_FINISH=" + (finish.isEmpty() ? "" : session.base + finish));
        // The first JList in the frame is the document check list that clickRow() drives.
        list = Gui.find(Gui.frame().getContentPane(), JList.class);
    }

    void clickRow(int row) throws Exception {
        Gui.onEdt(() -> {
            Rectangle cell = list.getCellBounds(row, row);
            // A single MOUSE_CLICKED event is sent 5 pixels inside the row's cell, with no press
            // or release. It is dispatched on the event thread, as Swing requires.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 1, false));
        });
    }

    void signRows(int... rows) throws Exception {
        for (int row : rows) {
            clickRow(row);
        }
        // "Firmar" is the sign button's label in the default language. The PKCS12 file and its
        // password are typed into the certificate dialog.
        session.sign("Firmar", p12, "pw");
    }

    String verify(String documentOtp) {
        // The receiver stores each signed document under its OTP inside session.received. "OK" is
        // the expected result for a valid signature.
        return new ServerSideSign().verifyDigitalSignature("digitalSign.PDFDigitalSign", ca.getPath(), "", "", "", null,
                new File(session.received, documentOtp).getPath(), false, new Date());
    }

    @Test
    void rowsShowTheDocumentAndToggleTheirCheck() throws Exception {
        start("user-otp=d1,d2,d3", "adigitalsignreceivermultiple", "afinishmultiplesign", "d1", "d2", "d3");
        Object[] shown = new Object[3];
        Gui.onEdt(() -> {
            // Renders row 1 as unselected and unfocused, then reads its label, icon and check box.
            JComponent row = (JComponent) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(1), 1, false, false);
            JLabel label = Gui.find(row, JLabel.class);
            shown[0] = label.getText();
            shown[1] = label.getIcon();
            shown[2] = Gui.find(row, JCheckBox.class).isSelected();
        });
        assertEquals("B", shown[0]);
        assertNotNull(shown[1]);
        assertEquals(false, shown[2]);
        assertFalse(Gui.button(Gui.frame(), "Firmar").isEnabled());

        List<JComponent> repainted = new ArrayList<>();
        // Records every component marked dirty, so the test can tell that a click repaints the
        // list.
        RepaintManager.setCurrentManager(new RepaintManager() {
            public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
                repainted.add(component);
                super.addDirtyRegion(component, x, y, w, h);
            }
        });
        clickRow(1);
        assertTrue(((CheckListItem) list.getModel().getElementAt(1)).isSelected());
        assertTrue(repainted.contains(list), "the list draws the new check");
        assertTrue(Gui.button(Gui.frame(), "Firmar").isEnabled());
        // Traces the checked set: {1} becomes {1,2}, then {2}, so the button stays enabled. One
        // more click on row 2 empties the set and disables it.
        clickRow(2);
        clickRow(1);
        assertTrue(Gui.button(Gui.frame(), "Firmar").isEnabled());
        clickRow(2);
        assertFalse(Gui.button(Gui.frame(), "Firmar").isEnabled());
    }

    @Test
    void signsTheCheckedDocumentsAloneAndFinishes() throws Exception {
        start("user-otp=d1,d3", "adigitalsignreceivermultiple", "afinishmultiplesign", "d1", "d2", "d3");
        signRows(0, 2);
        // Each table entry is "name=status", and only the checked rows A and C appear.
        assertEquals(Arrays.asList("A=" + message("SIGNED"), "C=" + message("SIGNED")), AppletSession.table());
        assertEquals(message("SERVER_FINISH_OK"), AppletSession.message());
        // The finish call reaches the page after the message, so it is polled for.
        Gui.waitFor(() -> session.page().contains("mythis.onSignFinish();"));
        assertTrue(session.page().contains("mythis.onSignFinish();"));
        assertEquals("OK", verify("d1"));
        assertEquals("OK", verify("d3"));
        // Row B was never checked, so nothing is stored under d2.
        assertFalse(new File(session.received, "d2").exists());
    }

    @Test
    void aRejectedDocumentShowsItsErrorAndTheFinishNamesIt() throws Exception {
        // C carries the OTP "wrong", which the receiver rejects, so d3 never arrives and the
        // finish message names it.
        start("user-otp=d1,d2,d3", "adigitalsignreceivermultiple", "afinishmultiplesign", "d1", "d2", "wrong");
        signRows(0, 1, 2);
        assertEquals(Arrays.asList("A=" + message("SIGNED"), "B=" + message("SIGNED"),
                "C=" + message("SERVER_VALIDATION_ERROR") + " Unknown document OTP wrong"), AppletSession.table());
        assertEquals("Missing documents: d3", AppletSession.message());
    }

    @Test
    void anUnknownOneTimePasswordEndsInTheFinishError() throws Exception {
        // The receiver knows only other-otp, so the applet's user-otp is rejected and the finish
        // service reports an error.
        start("other-otp=d1", "adigitalsignreceivermultiple", "afinishmultiplesign", "d1", "d2", "d3");
        signRows(0);
        assertEquals(Arrays.asList("A=" + message("SERVER_VALIDATION_ERROR") + " Unknown one-time password user-otp"), AppletSession.table());
        assertEquals(message("SERVER_FINISH_ERROR"), AppletSession.message());
    }

    @Test
    void withoutMultipleAndFinishServicesTheSingleReceiverGetsThem() throws Exception {
        // Without the multiple and finish URLs, each document goes to the single receiver under
        // the user OTP, and the final message is plain SIGNED.
        start("user-otp", "", "", "d1", "d2", "d3");
        signRows(1, 2);
        assertEquals(Arrays.asList("B=" + message("SIGNED"), "C=" + message("SIGNED")), AppletSession.table());
        assertEquals(message("SIGNED"), AppletSession.message());
        assertEquals("OK", verify("user-otp"));
    }

    /** A SIGN_TYPE class whose signing gives no result. */
    public static class NoResultPdfSign extends DigitalSign {
        public byte[] signDocument(byte[] document) {
            return null;
        }

        public void verifyDigitalSignature(byte[] document, byte[] signature) {
        }

        public CetificateInformationBean getSignerInformation(byte[] document) {
            return null;
        }
    }

    @Test
    void aLastDocumentWithoutResultStillFinishes() throws Exception {
        signType = NoResultPdfSign.class.getName();
        start("user-otp=d1", "adigitalsignreceivermultiple", "afinishmultiplesign", "d1", "d2", "d3");
        signRows(0);
        // No row gets a result, so the table stays empty. The finish still runs and reports d1 as
        // missing.
        assertEquals(Arrays.asList(), AppletSession.table());
        assertEquals("Missing documents: d1", AppletSession.message());
        Gui.waitFor(() -> session.page().contains("mythis.onSignFinish();"));
        assertTrue(session.page().contains("mythis.onSignFinish();"));
    }
}
