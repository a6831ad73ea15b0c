/*
 * Tests the buttons of the verifier.Test frame on keys and documents made in a temp folder. Setup
 * issues a signer certificate from a test CA, storing it as a PKCS12 file with password pw and as
 * a .cer. It writes a PDF, an XML and a text document. It then puts the CA certificate, an empty
 * CRL and the document folder into the shared Configuration's private properties. Each test builds
 * a new frame on the event thread, fills its private text fields by reflection, presses buttons
 * and reads the result field.
 */
package verifier;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import configuration.Configuration;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.Gui;
import support.Pki;

/** Each button of the verifier.Test frame on files made here. */
class VerifierFrameTest {

    @TempDir
    static File dir;
    static Pki pki;
    static File p12, cer, pdf, xml, text;
    static X509Certificate revokedCert;
    verifier.Test frame;

    @BeforeAll
    static void files() throws Exception {
        pki = new Pki(dir, "Frame CA");
        KeyPair keys = Pki.keys();
        X509Certificate cert = pki.signer("Frame Signer", keys);
        p12 = pki.keyStore("signer.p12", "PKCS12", "pw", "s", keys, cert);
        cer = pki.cer("signer.cer", cert);
        pdf = pki.write("doc.pdf", Pki.pdf("Frame text"));
        xml = pki.write("doc.xml", "<a><b>1</b></a>".getBytes(StandardCharsets.UTF_8));
        text = pki.write("doc.txt", "plain".getBytes(StandardCharsets.UTF_8));
        // The CA, CRL and OCSP settings, as a Parameters.properties of one's own would give them
        Field parameters = Configuration.class.getDeclaredField("parameters");
        parameters.setAccessible(true);
        Properties settings = (Properties) parameters.get(Configuration.getInstance());
        settings.setProperty("CA_CERTIFICATE_PATH", pki.cer("ca.cer", pki.caCert).getPath());
        // pki.crl is called with no certificates, so the CRL revokes nothing and the signer stays
        // valid during verification.
        settings.setProperty("CA_REVOKE_CERTIFICATE_PATH", pki.crl("ca.crl").getPath());
        // The signed outputs that the first test opens, doc-Signed.pdf and doc-Signed.xml, are
        // expected in this folder.
        settings.setProperty("DOCUMENT_DIRITORY", dir.getPath());
    }

    JTextComponent field(String name) throws Exception {
        Field field = verifier.Test.class.getDeclaredField(name);
        field.setAccessible(true);
        return (JTextComponent) field.get(frame);
    }

    /**
     * The button is pressed on the event thread and the call waits, so the result field is read
     * after the button's handler returns.
     */
    String press(String button) throws Exception {
        Gui.onEdt(() -> Gui.button(frame, button).doClick());
        return field("resultLabel").getText();
    }

    /**
     * The signature path is blanked when none is given, and the alias is always cleared.
     */
    void fill(File document, File signature, File certificate, String password) throws Exception {
        field("documentPath").setText(document.getPath());
        field("signPath").setText(signature == null ? "" : signature.getPath());
        field("certificatePath").setText(certificate.getPath());
        field("certificatePwd").setText(password);
        field("certificateAlias").setText("");
    }

    @Test
    void signsVerifiesAndReadsEachKindOfDocument() throws Exception {
        Gui.onEdt(() -> frame = new verifier.Test());
        fill(pdf, null, p12, "pw");
        assertEquals("Result: OK", press("Sign PDF"));
        fill(xml, null, p12, "pw");
        // XML Signer Cert is pressed before Sign XML; its own effect is not checked here.
        Gui.onEdt(() -> Gui.button(frame, "XML Signer Cert").doClick());
        assertEquals("Result: OK", press("Sign XML"));
        fill(text, null, p12, "pw");
        assertEquals("Result: OK", press("Sign Plain"));
        assertEquals("\nFrame Signer", press("List Certificates in Token"));

        // The verify steps read the files the sign steps produced, checked against the public .cer
        // with no password: doc-Signed.pdf, doc-Signed.xml and doc.txt.sign.
        fill(new File(dir, "doc-Signed.pdf"), null, cer, "");
        assertEquals("Result: OK", press("Verify PDF Signature"));
        assertTrue(press("Get PDF Signature Info").contains("CN=Frame Signer"));
        fill(new File(dir, "doc-Signed.xml"), null, cer, "");
        assertEquals("Result: OK", press("Verify XML Signature"));
        assertTrue(press("Get XML Signature Info").contains("CN=Frame CA"));
        fill(text, new File(dir, "doc.txt.sign"), cer, "");
        assertEquals("Result: OK", press("Verify Plain Signature"));
        // The certificate info is expected to list the CA first and then the signer, with its
        // attributes in the order CN, O.
        assertEquals("CN=Frame CA\nCN=Frame Signer, O=Test", press("Get Certificate Info"));

        fill(pdf, null, cer, "");
        assertTrue(press("Extract PDF Text").contains("Frame text"));
        File decoded = new File(dir, "decoded.bin");
        fill(decoded, null, cer, "");
        // For Decode64, the Base64 text goes in the result field and the document path names the
        // file to write. The non-ASCII text checks that the bytes come back unchanged.
        field("resultLabel").setText(Base64.getEncoder().encodeToString("décodé".getBytes(StandardCharsets.UTF_8)));
        press("Decode64");
        assertArrayEquals("décodé".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(decoded.toPath()));
    }

    @Test
    void wrongPasswordAndChangedDocumentShowTheirMessages() throws Exception {
        Gui.onEdt(() -> frame = new verifier.Test());
        fill(pdf, null, p12, "bad");
        // A wrong keystore password is expected to show the WRONG_PASSWORD_ERROR message from
        // Configuration instead of OK.
        assertEquals("Result: " + Configuration.getInstance().getMessage("WRONG_PASSWORD_ERROR"), press("Sign PDF"));
        fill(text, null, p12, "pw");
        assertEquals("Result: OK", press("Sign Plain"));
        // Rewriting the text after signing makes the plain signature no longer match, which the
        // frame is expected to report as the CORRUPT_DOCUMENT message.
        Files.write(text.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        fill(text, new File(dir, "doc.txt.sign"), cer, "");
        assertEquals("Result: " + Configuration.getInstance().getMessage("CORRUPT_DOCUMENT"), press("Verify Plain Signature"));
    }

    @Test
    void selectButtonsFillTheirFields() throws Exception {
        Gui.onEdt(() -> frame = new verifier.Test());
        String[] fields = {"documentPath", "signPath", "certificatePath"};
        for (int i = 0; i < 3; i++) {
            final int row = i;
            // The Select buttons are taken in depth-first order, the i-th one paired with the i-th
            // name in fields. Each press opens a modal chooser, so click does not wait.
            Gui.click(Gui.all(frame.getContentPane(), javax.swing.JButton.class).stream()
                    .filter(b -> "Select".equals(b.getText())).skip(row).findFirst().get());
            // The chooser is taken from the newest visible dialog, whatever its title.
            JFileChooser chooser = Gui.find(Gui.window(javax.swing.JDialog.class, d -> true), JFileChooser.class);
            Gui.onEdt(() -> {
                chooser.setSelectedFile(pdf);
                chooser.approveSelection();
            });
            JTextComponent filled = field(fields[i]);
            Gui.waitFor(() -> pdf.getPath().equals(filled.getText()));
            assertEquals(pdf.getPath(), filled.getText());
        }
        // The frame's text area is expected to be still empty after the files are chosen.
        assertTrue(Gui.find(frame.getContentPane(), JTextArea.class).getText().isEmpty());
    }
}
