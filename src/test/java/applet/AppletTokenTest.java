/*
 * Drives the signing program with USE_TOKEN=1 against a SoftHSM2 token holding two keys, Alice and
 * Bob, both certified by one test CA, and checks what a signing session delivers to the
 * AppletSession receiver under the one-time password "otp". Before each test the kept driver list
 * is deleted and the Configuration singleton is cleared, so settings are read anew. start then
 * passes a token list that names the library to load. The dialog helpers answer the driver
 * question, the file chooser and the certificate chooser in the order the program raises them.
 */
package applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import configuration.Configuration;

import digitalSign.ServerSideSign;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.AppletSession;
import support.Gui;
import support.Pki;
import support.SoftHsm;

/** The applet with USE_TOKEN=1 and a SoftHSM2 token standing in for the device. */
class AppletTokenTest {

    @TempDir
    static File dir;
    static Pki pki;
    static File pdf, ca;
    // the driver list the applet keeps in the temp directory
    static final File KEPT = new File(Configuration.getTempDirectory(), "Tokens.properties");
    AppletSession session;

    @BeforeAll
    static void token() throws Exception {
        pki = new Pki(dir, "Token CA");
        SoftHsm.init(dir, "1234");
        for (String name : new String[] {"Alice", "Bob"}) {
            KeyPair keys = Pki.keys();
            SoftHsm.put("1234", name.toLowerCase(), keys, pki.signer(name, keys), pki.caCert);
        }
        pdf = pki.write("doc.pdf", Pki.pdf("Token document"));
        ca = pki.cer("ca.cer", pki.caCert);
    }

    @BeforeEach
    void freshStart() throws Exception {
        // Deleting the kept list means no test inherits a driver remembered by an earlier one,
        // which would skip the driver question.
        KEPT.delete();
        restart();
        session = new AppletSession(dir, "otp");
    }

    @AfterEach
    void tearDown() throws Exception {
        session.stop();
    }

    /** A new start of the program: the configuration is read again. */
    static void restart() throws Exception {
        // Clearing the private static instance field through reflection makes the next
        // Configuration.getInstance build a new object, as a fresh process would.
        Field instance = Configuration.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    void start(String library) throws Exception {
        // The token list names the PKCS#11 library; the tests pass a path with nothing behind it
        // to make the program ask the user for a driver.
        File list = SoftHsm.tokenList(dir, library);
        session.start("SIGN_TYPE=digitalSign.PDFDigitalSign", "DOCUMENT_LOCATION=" + pdf.toURI(), "USE_TOKEN=1", "TOKEN_LIST=" + list.toURI(),
                "DIGITAL_SIGN_RECEIVER_ONE_TIME_PASSWORD=otp", "PDF_SHOW_SAVE_BUTTON=false", "PDF_SHOW_PRINT_BUTTON=false");
    }

    static String message(String key) throws Exception {
        return Configuration.getInstance().getMessage(key);
    }

    String signer() {
        File signed = new File(session.received, "otp");
        // The signed file arrives under the one-time password's name and must verify against the
        // test CA before its subject DN is returned.
        assertEquals("OK", new ServerSideSign().verifyDigitalSignature("digitalSign.PDFDigitalSign", ca.getPath(), "", "", "", null,
                signed.getPath(), false, new Date()));
        return new ServerSideSign().getSignerInformation("digitalSign.PDFDigitalSign", signed.getPath()).getSubjectDN();
    }

    /** Answers the "pick a driver?" question; with a file, picks it in the chooser. */
    static void askForDriver(File driver) throws Exception {
        JDialog question = Gui.dialog(message("ASK_SELECT_TOKEN_TITLE"));
        Gui.click(Gui.button(question, message(driver == null ? "ASK_SELECT_TOKEN_NO" : "ASK_SELECT_TOKEN_YES")));
        if (driver != null) {
            JFileChooser chooser = Gui.find(Gui.window(JDialog.class, d -> !Gui.all(d.getContentPane(), JFileChooser.class).isEmpty()), JFileChooser.class);
            // the driver filter shows folders too, so the user can go into them
            assertTrue(java.util.Arrays.stream(chooser.getChoosableFileFilters())
                    .anyMatch(f -> f instanceof digitalSign.utils.DriverFileFilter && f.accept(driver.getParentFile())));
            // Selection and approval run on the event dispatch thread, where Swing components must
            // be changed.
            Gui.onEdt(() -> {
                chooser.setSelectedFile(driver);
                chooser.approveSelection();
            });
        }
    }

    /** Picks the certificate in the chooser and presses its OK button; returns how many it listed. */
    static int chooseCertificate(String cn) throws Exception {
        JDialog chooser = Gui.window(JDialog.class, d -> !Gui.all(d.getContentPane(), JComboBox.class).isEmpty());
        JComboBox<?> certificates = Gui.find(chooser.getContentPane(), JComboBox.class);
        Gui.onEdt(() -> {
            // Items are matched by exact toString, so "Bob" picks Bob's entry; with no match the
            // combo box keeps its default selection.
            for (int i = 0; i < certificates.getItemCount(); i++) {
                if (certificates.getItemAt(i).toString().equals(cn)) {
                    certificates.setSelectedIndex(i);
                }
            }
        });
        Gui.click(Gui.button(chooser, javax.swing.UIManager.getString("OptionPane.okButtonText")));
        // The count is read after OK, so it reports every certificate the token offered: 2 for
        // Alice and Bob.
        return certificates.getItemCount();
    }

    @Test
    void asksForThePinAloneAndSignsWithTheChosenKey() throws Exception {
        start(SoftHsm.LIBRARY);
        // "1234" is the value given to SoftHsm.init, so the token opens and the chooser lists both
        // certificates; picking Bob must yield a signature naming Bob.
        session.sign("Firmar", null, "1234");
        assertEquals(2, chooseCertificate("Bob"));
        assertEquals(message("SIGNED"), AppletSession.message());
        assertTrue(signer().contains("CN=Bob"));
    }

    @Test
    void aCancelledChoiceAsksTheTokenForThePinAgain() throws Exception {
        start(SoftHsm.LIBRARY);
        session.sign("Firmar", null, "1234");
        JDialog chooser = Gui.window(JDialog.class, d -> !Gui.all(d.getContentPane(), JComboBox.class).isEmpty());
        Gui.click(Gui.button(chooser, javax.swing.UIManager.getString("OptionPane.cancelButtonText")));
        // After the cancel, signing again with 9999 must fail with the token PIN error, so the PIN
        // is asked of the token again.
        session.sign("Firmar", null, "9999");
        JDialog error = Gui.dialog("Error");
        assertTrue(Gui.all(error.getContentPane(), JLabel.class).stream().anyMatch(l -> message0("PASSWORD_TOKEN_ERROR").equals(l.getText())));
        Gui.onEdt(() -> error.dispose());
    }

    @Test
    void withoutATokenThePickedDriverIsKeptForTheNextStart() throws Exception {
        // With no library at this path, signing raises the driver question; the SoftHSM library
        // picked there must sign and be stored under its linux_libsofthsm2 key.
        start("/no/such/pkcs11.so");
        session.sign("Firmar", null, "1234");
        askForDriver(new File(SoftHsm.LIBRARY));
        chooseCertificate("Alice");
        assertEquals(message("SIGNED"), AppletSession.message());
        assertTrue(new String(Files.readAllBytes(KEPT.toPath())).contains("linux_libsofthsm2=" + SoftHsm.LIBRARY));

        session.stop();
        // After a restart with the same missing path, the stored driver is used and the
        // certificate chooser comes up with no driver question.
        restart();
        session = new AppletSession(dir, "otp");
        start("/no/such/pkcs11.so");
        session.sign("Firmar", null, "1234");
        chooseCertificate("Alice");
        assertEquals(message("SIGNED"), AppletSession.message());
        assertTrue(new File(session.received, "otp").exists());
    }

    @Test
    void aDriverWithoutATokenThenNoSignsNothingAndForgetsIt() throws Exception {
        // A three-byte file holds no token, so the question comes again; answering no must leave
        // no dialog open, the fake unstored and nothing received.
        File fake = pki.write("fake.so", new byte[] {1, 2, 3});
        start("/no/such/pkcs11.so");
        session.sign("Firmar", null, "1234");
        askForDriver(fake);
        askForDriver(null);
        Gui.noDialog();
        assertFalse(new String(Files.readAllBytes(KEPT.toPath())).contains("linux_fake"));
        assertEquals(0, session.received.list().length);
    }

    @Test
    void aWrongPinShowsItsErrorAndSendsNothing() throws Exception {
        start(SoftHsm.LIBRARY);
        session.sign("Firmar", null, "9999");
        JDialog error = Gui.dialog("Error");
        assertTrue(Gui.all(error.getContentPane(), JLabel.class).stream().anyMatch(l -> message0("PASSWORD_TOKEN_ERROR").equals(l.getText())));
        Gui.onEdt(() -> error.dispose());
        Gui.noDialog();
        assertEquals(0, session.received.list().length);
    }

    /**
     * Wraps the checked exception so the lookup can run inside the JLabel predicates, which cannot
     * throw checked exceptions.
     */
    static String message0(String key) {
        try {
            return message(key);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
