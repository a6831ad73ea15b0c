/*
 * Exercises ServerSideSign end to end for the PDF, XML and plain-text signers, with keys and
 * certificates made by one test CA in a temporary directory. makeCaAndDocuments runs once. It
 * creates the signer's PKCS12 and JKS stores (password secret, alias ana), the certificate files,
 * an empty CRL and the three source documents. Tests sign through sign, which writes a named file
 * in that directory. They then check the returned string, either "OK" or a message looked up in
 * Configuration, through verify, which maps absent files to the empty string or null. Some tests
 * set instance options, such as the XML certificate flag, before signing.
 */
package digitalSign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import configuration.Configuration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.Pki;

class ServerSideSignTest {

    static final String PDF = "digitalSign.PDFDigitalSign";
    static final String XML = "digitalSign.XMLDigitalSign";
    static final String PLAIN = "digitalSign.PlainTextDigitalSign";

    @TempDir
    static File dir;
    static Pki pki;
    static KeyPair signerKeys;
    static X509Certificate signerCert;
    static File p12, jks, signerCer, caCer, emptyCrl, pdf, xml, text;
    /**
     * JUnit makes a new test instance per test method, so options set on this object by one test
     * do not reach another.
     */
    final ServerSideSign serverSideSign = new ServerSideSign();

    @BeforeAll
    static void makeCaAndDocuments() throws Exception {
        pki = new Pki(dir, "Test CA");
        signerKeys = Pki.keys();
        signerCert = pki.signer("Ana Firmante", signerKeys);
        p12 = pki.keyStore("signer.p12", "PKCS12", "secret", "ana", signerKeys, signerCert);
        jks = pki.keyStore("signer.jks", "JKS", "secret", "ana", signerKeys, signerCert);
        signerCer = pki.cer("signer.cer", signerCert);
        caCer = pki.cer("ca.cer", pki.caCert);
        emptyCrl = pki.crl("empty.crl");
        pdf = pki.write("doc.pdf", Pki.pdf("Contrato de prueba"));
        xml = pki.write("doc.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><factura><total>10</total></factura>".getBytes(StandardCharsets.UTF_8));
        text = pki.write("doc.txt", "texto plano con ñ".getBytes(StandardCharsets.UTF_8));
    }

    static String message(String key) throws Exception {
        return Configuration.getInstance().getMessage(key);
    }

    String sign(String type, File keyStore, String alias, File in, String out) {
        return serverSideSign.signDocument(type, keyStore.getPath(), "secret", alias, in.getPath(), new File(dir, out).getPath());
    }

    String verify(String type, File document, File signed, File signer, File crl, boolean nonRepudiation, Date date) {
        // Arguments in order: CA certificate, CRL or empty, an empty OCSP URL, signer certificate
        // or empty, the detached document or null, the signed file, the non-repudiation flag, and
        // the date to check at.
        return serverSideSign.verifyDigitalSignature(type, caCer.getPath(), crl == null ? "" : crl.getPath(), "",
                signer == null ? "" : signer.getPath(), document == null ? null : document.getPath(), signed.getPath(), nonRepudiation, date);
    }

    @Test
    void signsAndVerifiesPdfFromP12AndJks() throws Exception {
        serverSideSign.setPdfCertificationLevel(1);
        assertEquals("OK", sign(PDF, p12, "ana", pdf, "p12.pdf"));
        // Signing from the JKS store with an empty alias must still succeed; the second verify
        // passes no CRL at all.
        assertEquals("OK", sign(PDF, jks, "", pdf, "jks.pdf"));
        assertEquals("OK", verify(PDF, null, new File(dir, "p12.pdf"), null, emptyCrl, true, new Date()));
        assertEquals("OK", verify(PDF, null, new File(dir, "jks.pdf"), null, null, false, new Date()));
    }

    @Test
    void signsAndVerifiesXmlWithAndWithoutItsCertificate() throws Exception {
        serverSideSign.setIncludeXMLSignerCertificate(true);
        assertEquals("OK", sign(XML, p12, "ana", xml, "with.xml"));
        // With the certificate embedded, no signer certificate file is needed, and the signed text
        // must contain an X509Certificate element.
        assertEquals("OK", verify(XML, null, new File(dir, "with.xml"), null, emptyCrl, false, new Date()));
        assertTrue(new String(Files.readAllBytes(new File(dir, "with.xml").toPath()), StandardCharsets.UTF_8).contains("X509Certificate"));
        serverSideSign.setIncludeXMLSignerCertificate(false);
        // Signed with a null alias and no embedded certificate, the XML verifies only when
        // signerCer is passed in.
        assertEquals("OK", sign(XML, jks, null, xml, "without.xml"));
        assertEquals("OK", verify(XML, null, new File(dir, "without.xml"), signerCer, emptyCrl, false, new Date()));
    }

    @Test
    void signsAndVerifiesPlainText() throws Exception {
        assertEquals("OK", sign(PLAIN, p12, "ana", text, "doc.txt.sign"));
        // Plain text is signed detached: the original, the .sign output and the signer certificate
        // all go to verify, here with non-repudiation required.
        assertEquals("OK", verify(PLAIN, text, new File(dir, "doc.txt.sign"), signerCer, emptyCrl, true, new Date()));
    }

    @Test
    void signsAndVerifiesInBase64() throws Exception {
        // The one-element array receives the Base64 signed result and is reused for the plain-text
        // round trip.
        String[] signed = new String[1];
        String document = java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(pdf.toPath()));
        assertEquals("OK", serverSideSign.signDocumentEncodedIn64(PDF, p12.getPath(), "secret", "ana", document, signed));
        assertEquals("OK", serverSideSign.verifyDigitalSignatureEncodedIn64(PDF, caCer.getPath(), emptyCrl.getPath(), "", "", null, signed[0], false, new Date()));
        String plain = java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(text.toPath()));
        // For plain text the Base64 original is passed again at verify, together with the
        // signature in signed[0] and the signer certificate.
        assertEquals("OK", serverSideSign.signDocumentEncodedIn64(PLAIN, jks.getPath(), "secret", "", plain, signed));
        assertEquals("OK", serverSideSign.verifyDigitalSignatureEncodedIn64(PLAIN, caCer.getPath(), "", "", signerCer.getPath(), plain, signed[0], false, new Date()));
    }

    @Test
    void wrongPasswordGivesItsMessageAndNoFile() throws Exception {
        for (File keyStore : new File[] {p12, jks}) {
            // Both store types must report the wrong password message and leave no output file
            // behind.
            String result = serverSideSign.signDocument(PDF, keyStore.getPath(), "wrong", "ana", pdf.getPath(), new File(dir, "wrong.pdf").getPath());
            assertEquals(message("WRONG_PASSWORD_ERROR"), result);
            assertFalse(new File(dir, "wrong.pdf").exists());
        }
    }

    @Test
    void changedAndUnsignedDocumentsAreRejected() throws Exception {
        serverSideSign.setIncludeXMLSignerCertificate(true);
        assertEquals("OK", sign(XML, p12, "ana", xml, "changed.xml"));
        File changed = new File(dir, "changed.xml");
        // Changing the total from 10 to 99 after signing must make the XML check report a corrupt
        // document.
        Files.write(changed.toPath(), new String(Files.readAllBytes(changed.toPath()), StandardCharsets.UTF_8).replace(">10<", ">99<").getBytes(StandardCharsets.UTF_8));
        assertEquals(message("CORRUPT_DOCUMENT"), verify(XML, null, changed, null, null, false, new Date()));
        // Unsigned XML and PDF give the missing signature message instead.
        assertEquals(message("NO_SIGNATURE_ELEMENT_ERROR"), verify(XML, null, xml, null, null, false, new Date()));
        assertEquals(message("NO_SIGNATURE_ELEMENT_ERROR"), verify(PDF, null, pdf, null, null, false, new Date()));

        assertEquals("OK", sign(PDF, p12, "ana", pdf, "changed.pdf"));
        File changedPdf = new File(dir, "changed.pdf");
        byte[] bytes = Files.readAllBytes(changedPdf.toPath());
        // ISO-8859-1 maps each byte to one char, so indexOf yields a byte offset into the file.
        String content = new String(bytes, StandardCharsets.ISO_8859_1);
        int at = content.indexOf("Contrato");
        // If the text is not found in the raw bytes, the /MediaBox key is the place changed.
        if (at < 0) {
            at = content.indexOf("/MediaBox");
        }
        // Flipping the low bit of the fourth byte turns "Contrato" into "Conurato", or "/MediaBox"
        // into "/MeeiaBox"; the signature must catch either change.
        bytes[at + 3] ^= 1;
        Files.write(changedPdf.toPath(), bytes);
        assertEquals(message("CORRUPT_DOCUMENT"), verify(PDF, null, changedPdf, null, null, false, new Date()));

        assertEquals("OK", sign(PLAIN, p12, "ana", text, "plain.sign"));
        File otherText = pki.write("other.txt", "otro texto".getBytes(StandardCharsets.UTF_8));
        // The plain signature is checked against a different text, so the pair must not verify.
        assertEquals(message("CORRUPT_DOCUMENT"), verify(PLAIN, otherText, new File(dir, "plain.sign"), signerCer, null, false, new Date()));
    }

    @Test
    void certificateChecksRejectTheSigner() throws Exception {
        Pki otherCa = new Pki(dir, "Other CA");
        KeyPair keys = Pki.keys();
        File foreign = otherCa.keyStore("foreign.p12", "PKCS12", "secret", "x", keys, otherCa.signer("Foreign", keys));
        // A signer from another CA signs without trouble, but verification against the test CA
        // must reject it.
        assertEquals("OK", sign(PDF, foreign, "x", pdf, "foreign.pdf"));
        assertEquals(message("CERTIFICATE_NOT_SIGNED_BY_CA_ERROR"), verify(PDF, null, new File(dir, "foreign.pdf"), null, null, false, new Date()));

        assertEquals("OK", sign(PDF, p12, "ana", pdf, "dated.pdf"));
        File dated = new File(dir, "dated.pdf");
        // Dates 60 days ahead and 5 days back must both fall outside the signer certificate's
        // validity.
        assertEquals(message("CERTIFICATE_NOT_VALID_ERROR"), verify(PDF, null, dated, null, null, false, new Date(System.currentTimeMillis() + 60 * Pki.DAY)));
        assertEquals(message("CERTIFICATE_NOT_VALID_ERROR"), verify(PDF, null, dated, null, null, false, new Date(System.currentTimeMillis() - 5 * Pki.DAY)));
        // A test CA CRL listing the signer gives the revoked message, and so does an empty CRL
        // issued by the other CA.
        assertEquals(message("CERTIFICATE_REVOKED_ERROR"), verify(PDF, null, dated, null, pki.crl("revoked.crl", signerCert), false, new Date()));
        assertEquals(message("CERTIFICATE_REVOKED_ERROR"), verify(PDF, null, dated, null, otherCa.crl("foreign.crl"), false, new Date()));

        KeyPair plainKeys = Pki.keys();
        // This certificate has only the digitalSignature key usage, so it fails when
        // non-repudiation is required and passes when it is not.
        File noRepudiation = pki.keyStore("norep.p12", "PKCS12", "secret", "n", plainKeys,
                pki.issue("CN=Sin No Repudio", plainKeys, -Pki.DAY, Pki.DAY, KeyUsage.digitalSignature));
        assertEquals("OK", sign(PDF, noRepudiation, "n", pdf, "norep.pdf"));
        assertEquals(message("NON_REPUDIATION_ERROR"), verify(PDF, null, new File(dir, "norep.pdf"), null, null, true, new Date()));
        assertEquals("OK", verify(PDF, null, new File(dir, "norep.pdf"), null, null, false, new Date()));
    }

    @Test
    void verifiesAgainstTheCaInATrustStore() throws Exception {
        KeyStore trustStore = KeyStore.getInstance("JKS");
        // Loading with null makes an empty in-memory store, which then holds only the test CA
        // under alias testca and is saved with password changeit.
        trustStore.load(null, null);
        trustStore.setCertificateEntry("testca", pki.caCert);
        File trust = new File(dir, "trust.jks");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(trust)) {
            trustStore.store(out, "changeit".toCharArray());
        }
        assertEquals("OK", sign(PDF, p12, "ana", pdf, "trust.pdf"));
        File signed = new File(dir, "trust.pdf");
        assertEquals("OK", serverSideSign.verifyDigitalSignatureTrustStore(PDF, trust.getPath(), "changeit", "testca", emptyCrl.getPath(), "", "", null, signed.getPath(), false, new Date()));
        // The CA is looked up in the trust store by alias, so an unknown alias gives the CA
        // certificate error.
        assertEquals(message("CA_CERTIFICATE_ERROR"), serverSideSign.verifyDigitalSignatureTrustStore(PDF, trust.getPath(), "changeit", "nosuchca", "", "", "", null, signed.getPath(), false, new Date()));
        String signed64 = java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(signed.toPath()));
        assertEquals("OK", serverSideSign.verifyDigitalSignatureTrustStoreEncodedIn64(PDF, trust.getPath(), "changeit", "testca", "", "", "", null, signed64, false, new Date()));
    }

    @Test
    void readsTheSignerInformation() throws Exception {
        serverSideSign.setIncludeXMLSignerCertificate(true);
        assertEquals("OK", sign(PDF, p12, "ana", pdf, "info.pdf"));
        assertEquals("OK", sign(XML, p12, "ana", xml, "info.xml"));
        // The same issuer and subject must come from a signed PDF, a signed XML with embedded
        // certificate, the Base64 PDF and the plain certificate file.
        for (CetificateInformationBean info : new CetificateInformationBean[] {
                serverSideSign.getSignerInformation(PDF, new File(dir, "info.pdf").getPath()),
                serverSideSign.getSignerInformation(XML, new File(dir, "info.xml").getPath()),
                serverSideSign.getSignerInformationEncodedIn64(PDF, java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(new File(dir, "info.pdf").toPath()))),
                serverSideSign.getSignerInformation(signerCer.getPath())}) {
            assertEquals("CN=Test CA", info.getIssuerDN());
            assertTrue(info.getSubjectDN().contains("CN=Ana Firmante") && info.getSubjectDN().contains("O=Test"), info.getSubjectDN());
        }
        // For an unsigned PDF both names come back as empty strings rather than an error.
        CetificateInformationBean unsigned = serverSideSign.getSignerInformation(PDF, pdf.getPath());
        assertEquals("", unsigned.getIssuerDN());
        assertEquals("", unsigned.getSubjectDN());
    }

    @Test
    void base64AndPdfText() throws Exception {
        // ñ, ú and € check that the Base64 helpers keep non-ASCII text intact through a round
        // trip.
        String text = "Firma electrónica: ñandú, €";
        assertEquals(text, serverSideSign.DecodeBase64(serverSideSign.EncodeBase64(text)));
        assertTrue(PDFTools.extraerTextoPDF(pdf.getPath()).contains("Contrato de prueba"));
        assertTrue(PDFTools.extraerTextoEncodedIn64(java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(pdf.toPath()))).contains("Contrato de prueba"));
        // The local text is non-empty, so the XML file's path goes to the PDF reader, which must
        // answer with a string starting "ERROR: ".
        assertTrue(PDFTools.extraerTextoPDF(text.length() > 0 ? xml.getPath() : "").startsWith("ERROR: "));
    }
}
