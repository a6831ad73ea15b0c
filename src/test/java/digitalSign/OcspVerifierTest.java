package digitalSign;

import static org.junit.jupiter.api.Assertions.assertEquals;

import configuration.Configuration;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.Pki;

/** OCSP through Debian's openssl ocsp responder on 127.0.0.1, for a CA made here. */
class OcspVerifierTest {

    @TempDir
    static File dir;
    static Pki pki;
    static Process responder;
    static String ocspUrl;
    static File good, revoked, caCer, crlWithRevoked, emptyCrl;
    static X509Certificate revokedCert;

    @BeforeAll
    static void startResponder() throws Exception {
        pki = new Pki(dir, "OCSP CA");
        KeyPair goodKeys = Pki.keys();
        KeyPair revokedKeys = Pki.keys();
        X509Certificate goodCert = pki.signer("Good", goodKeys);
        revokedCert = pki.signer("Revoked", revokedKeys);
        ServerSideSign serverSideSign = new ServerSideSign();
        File pdf = pki.write("doc.pdf", Pki.pdf("OCSP"));
        good = new File(dir, "good.pdf");
        revoked = new File(dir, "revoked.pdf");
        serverSideSign.signDocument("digitalSign.PDFDigitalSign", pki.keyStore("good.p12", "PKCS12", "pw", "g", goodKeys, goodCert).getPath(), "pw", "g", pdf.getPath(), good.getPath());
        serverSideSign.signDocument("digitalSign.PDFDigitalSign", pki.keyStore("revoked.p12", "PKCS12", "pw", "r", revokedKeys, revokedCert).getPath(), "pw", "r", pdf.getPath(), revoked.getPath());
        caCer = pki.cer("ca.cer", pki.caCert);
        crlWithRevoked = pki.crl("revoked.crl", revokedCert);
        emptyCrl = pki.crl("empty.crl");

        try (JcaPEMWriter pem = new JcaPEMWriter(new FileWriter(new File(dir, "ca.pem")))) {
            pem.writeObject(pki.caCert);
        }
        try (JcaPEMWriter pem = new JcaPEMWriter(new FileWriter(new File(dir, "ca.key")))) {
            pem.writeObject(pki.caKeys.getPrivate());
        }
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expiry = format.format(new Date(System.currentTimeMillis() + 30 * Pki.DAY));
        Files.write(new File(dir, "index.txt").toPath(), (
                "V\t" + expiry + "\t\t" + goodCert.getSerialNumber().toString(16).toUpperCase() + "\tunknown\t/CN=Good\n"
                + "R\t" + expiry + "\t" + format.format(new Date()) + "\t" + revokedCert.getSerialNumber().toString(16).toUpperCase() + "\tunknown\t/CN=Revoked\n").getBytes());
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        responder = new ProcessBuilder("openssl", "ocsp", "-index", "index.txt", "-port", String.valueOf(port), "-ignore_err",
                "-CA", "ca.pem", "-rkey", "ca.key", "-rsigner", "ca.pem").directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "ocsp.log")).start();
        ocspUrl = "http://127.0.0.1:" + port + "/";
        // a connection without a request would hold the responder, so its log tells when it is up
        for (int i = 0; i < 100 && !new String(Files.readAllBytes(new File(dir, "ocsp.log").toPath())).contains("waiting"); i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stopResponder() {
        responder.destroy();
    }

    static String verify(File signed, File crl, String url) {
        return new ServerSideSign().verifyDigitalSignature("digitalSign.PDFDigitalSign", caCer.getPath(), crl.getPath(), url, "",
                null, signed.getPath(), false, new Date());
    }

    @Test
    void responderAnswersGoodAndRevoked() throws Exception {
        assertEquals("OK", verify(good, crlWithRevoked, ocspUrl));
        // the CRL does not list it, the responder does
        assertEquals(Configuration.getInstance().getMessage("CERTIFICATE_REVOKED_ERROR"), verify(revoked, emptyCrl, ocspUrl));
    }

    @Test
    void withTheResponderDownTheCrlDecides() throws Exception {
        String down;
        try (ServerSocket socket = new ServerSocket(0)) {
            down = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        assertEquals(Configuration.getInstance().getMessage("CERTIFICATE_REVOKED_ERROR"), verify(revoked, crlWithRevoked, down));
        assertEquals("OK", verify(revoked, emptyCrl, down));
    }
}
