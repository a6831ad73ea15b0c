/*
 * Signs one document at a time through the applet and checks the message shown and the file the
 * receiver stores under the OTP. Each signed file is then verified with ServerSideSign against the
 * test CA. setUp creates the CA, a signer PKCS12 with password "pw", the signer and CA certificate
 * files, and a sample PDF. The session's receiver knows only "otp-1". The cases cover PDF from a
 * URL and embedded, XML with and without the certificate, plain text, error messages and an
 * invalid SIGN_TYPE.
 */
package applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.pdf.PdfReader;

import configuration.Configuration;

import digitalSign.ServerSideSign;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.AppletSession;
import support.Gui;
import support.Pki;

/** One document signed in the applet and handed to the receiver stand-in. */
class AppletSignTest {

    @TempDir
    File dir;
    Pki pki;
    File p12, cer, ca, pdf;
    AppletSession session;

    @BeforeEach
    void setUp() throws Exception {
        pki = new Pki(dir, "Applet CA");
        KeyPair keys = Pki.keys();
        X509Certificate cert = pki.signer("Applet Signer", keys);
        p12 = pki.keyStore("signer.p12", "PKCS12", "pw", "s", keys, cert);
        cer = pki.cer("signer.cer", cert);
        ca = pki.cer("ca.cer", pki.caCert);
        pdf = pki.write("doc.pdf", Pki.pdf("Applet document"));
        session = new AppletSession(dir, "otp-1");
    }

    @AfterEach
    void tearDown() throws Exception {
        session.stop();
    }

    static String message(String key) throws Exception {
        return Configuration.getInstance().getMessage(key);
    }

    String verify(String type, File document, File signed, File signer) {
        // Unused path parameters are passed as empty strings. The original document is given only
        // when the signature is kept apart from it, and the signer certificate only when the
        // signed file does not carry it.
        return new ServerSideSign().verifyDigitalSignature(type, ca.getPath(), "", "", signer == null ? "" : signer.getPath(),
                document == null ? null : document.getPath(), signed.getPath(), false, new Date());
    }

    @Test
    void signsThePdfAndTheReceiverGetsIt() throws Exception {
        // Certification level 2 is read back from the signed PDF by PdfReader at the end of the
        // test.
        session.start("SIGN_TYPE=digitalSign.PDFDigitalSign", "DOCUMENT_LOCATION=" + pdf.toURI(), "PDF_CERTIFICATION_LEVEL=2",
                "DIGITAL_SIGN_RECEIVER_ONE_TIME_PASSWORD=otp-1", "PDF_SHOW_SAVE_BUTTON=true", "PDF_SHOW_PRINT_BUTTON=false");
        session.sign("Firmar", p12, "pw");
        assertEquals(message("SIGNED"), AppletSession.message());
        Gui.waitFor(() -> session.page().contains("mythis.onSignFinish();"));
        assertTrue(session.page().contains("mythis.onSignFinish();"));
        // The receiver names the stored file after the one-time password the applet sent.
        File signed = new File(session.received, "otp-1");
        assertEquals("OK", verify("digitalSign.PDFDigitalSign", null, signed, null));
        assertEquals(2, new PdfReader(signed.getPath()).getCertificationLevel());
    }

    @Test
    void signsAnEmbeddedPdf() throws Exception {
        // FILE_EMBEDDED=1 makes the applet take the PDF bytes, Base64-encoded, from PLAIN_TEXT
        // instead of DOCUMENT_LOCATION.
        session.start("SIGN_TYPE=digitalSign.PDFDigitalSign", "FILE_EMBEDDED=1", "PLAIN_TEXT=" + Base64.getEncoder().encodeToString(Files.readAllBytes(pdf.toPath())),
                "DIGITAL_SIGN_RECEIVER_ONE_TIME_PASSWORD=otp-1", "PDF_SHOW_SAVE_BUTTON=false", "PDF_SHOW_PRINT_BUTTON=false");
        session.sign("Firmar", p12, "pw");
        assertEquals(message("SIGNED"), AppletSession.message());
        assertEquals("OK", verify("digitalSign.PDFDigitalSign", null, new File(session.received, "otp-1"), null));
    }

    @Test
    void signsXmlWithItsCertificateAndAPredefinedCertificate() throws Exception {
        File xml = pki.write("doc.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><pedido><id>7</id></pedido>".getBytes(StandardCharsets.UTF_8));
        // A predefined CERTIFICATE_LOCATION means the dialog has no file chooser, so sign() gets
        // null for the file. Because the certificate is included, verify() needs no signer
        // certificate.
        session.start("SIGN_TYPE=digitalSign.XMLDigitalSign", "DOCUMENT_LOCATION=" + xml.toURI(), "XML_INCLUDE_CERTIFICATE=true",
                "CERTIFICATE_LOCATION=" + p12.getPath(), "DIGITAL_SIGN_RECEIVER_ONE_TIME_PASSWORD=otp-1", "FONT_NAME=Serif", "FONT_SIZE=15");
        // FONT_SIZE=15 must reach the document text area.
        assertEquals(15, Gui.find(Gui.frame().getContentPane(), JTextArea.class).getFont().getSize());
        session.sign("Firmar", null, "pw");
        assertEquals(message("SIGNED"), AppletSession.message());
        assertEquals("OK", verify("digitalSign.XMLDigitalSign", null, new File(session.received, "otp-1"), null));
    }

    @Test
    void signsXmlWithoutItsCertificateAndPlainText() throws Exception {
        File xml = pki.write("doc.xml", "<pedido><id>8</id></pedido>".getBytes(StandardCharsets.UTF_8));
        session.start("SIGN_TYPE=digitalSign.XMLDigitalSign", "DOCUMENT_LOCATION=" + xml.toURI(), "XML_INCLUDE_CERTIFICATE=false",
                "DIGITAL_SIGN_RECEIVER_ONE_TIME_PASSWORD=otp-1");
        session.sign("Firmar", p12, "pw");
        assertEquals(message("SIGNED"), AppletSession.message());
        File signed = new File(session.received, "otp-1");
        // With XML_INCLUDE_CERTIFICATE=false no X509Certificate element is written, so verify() is
        // given the signer's .cer file.
        assertFalse(new String(Files.readAllBytes(signed.toPath()), StandardCharsets.UTF_8).contains("X509Certificate"));
        assertEquals("OK", verify("digitalSign.XMLDigitalSign", null, signed, cer));
    }

    @Test
    void signsPlainText() throws Exception {
        File text = pki.write("doc.txt", "texto a firmar".getBytes(StandardCharsets.UTF_8));
        session.start("SIGN_TYPE=digitalSign.PlainTextDigitalSign", "DOCUMENT_LOCATION=" + text.toURI(), "DIGITAL_SIGN_RECEIVER_ONE_TIME_PASSWORD=otp-1");
        session.sign("Firmar", p12, "pw");
        assertEquals(message("SIGNED"), AppletSession.message());
        // A plain-text signature is checked together with the original text and the signer
        // certificate.
        assertEquals("OK", verify("digitalSign.PlainTextDigitalSign", text, new File(session.received, "otp-1"), cer));
    }

    @Test
    void wrongPasswordAndUnknownOneTimePasswordShowTheirErrors() throws Exception {
        session.start("SIGN_TYPE=digitalSign.PDFDigitalSign", "DOCUMENT_LOCATION=" + pdf.toURI(), "DIGITAL_SIGN_RECEIVER_ONE_TIME_PASSWORD=nobody",
                "PDF_SHOW_SAVE_BUTTON=true", "PDF_SHOW_PRINT_BUTTON=true");
        // A wrong key password shows its error and leaves the applet ready for a second attempt.
        session.sign("Firmar", p12, "wrong");
        assertEquals(message("WRONG_PASSWORD_ERROR"), AppletSession.message());
        session.sign("Firmar", p12, "pw");
        // The second attempt signs, but the receiver does not know "nobody", so nothing is stored.
        assertEquals(message("SERVER_VALIDATION_ERROR") + " Unknown one-time password nobody", AppletSession.message());
        assertEquals(0, session.received.list().length);
    }

    @Test
    void aSignTypeThatIsNoDigitalSignShowsTheLoadError() throws Exception {
        // java.lang.String is not a DigitalSign, so the applet shows the load error as soon as it
        // starts.
        session.start("SIGN_TYPE=java.lang.String", "DOCUMENT_LOCATION=" + pdf.toURI());
        assertEquals(message("APPLET_LOAD_ERROR"), AppletSession.message());
    }
}
