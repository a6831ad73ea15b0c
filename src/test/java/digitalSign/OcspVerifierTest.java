/*
 * Checks how ServerSideSign weighs OCSP answers against a CRL when verifying PDF signatures. Setup
 * builds a CA with one good and one revoked signer, and signs the same PDF with each. It also
 * writes CRLs with and without the revoked serial. It then starts the openssl ocsp command on a
 * free local port, from an index file that marks one certificate valid and the other revoked; the
 * responder runs for the whole class and is destroyed after it. The tests compare results with
 * that responder, with an unreachable URL, and with a stub HTTP server returning a stale GOOD
 * answer.
 */
package digitalSign;

import static org.junit.jupiter.api.Assertions.assertEquals;

import configuration.Configuration;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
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

        // The responder's command line reads the CA certificate and key as the PEM files ca.pem
        // and ca.key from the working directory.
        try (JcaPEMWriter pem = new JcaPEMWriter(new FileWriter(new File(dir, "ca.pem")))) {
            pem.writeObject(pki.caCert);
        }
        try (JcaPEMWriter pem = new JcaPEMWriter(new FileWriter(new File(dir, "ca.key")))) {
            pem.writeObject(pki.caKeys.getPrivate());
        }
        // openssl's index file stores times as two-digit-year UTC strings ending in Z. Both
        // certificates expire 30 days from now, and the revoked one carries the current time as
        // its revocation time.
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expiry = format.format(new Date(System.currentTimeMillis() + 30 * Pki.DAY));
        // Each index line is tab separated: status V or R, expiry, revocation time (empty for V),
        // serial in upper-case hex, the file field "unknown", and the subject.
        Files.write(new File(dir, "index.txt").toPath(), (
                "V\t" + expiry + "\t\t" + goodCert.getSerialNumber().toString(16).toUpperCase() + "\tunknown\t/CN=Good\n"
                + "R\t" + expiry + "\t" + format.format(new Date()) + "\t" + revokedCert.getSerialNumber().toString(16).toUpperCase() + "\tunknown\t/CN=Revoked\n").getBytes());
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed at once so the
        // responder can bind it.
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
        // The good certificate passes even with the CRL that lists the revoked one, since that CRL
        // does not name its serial.
        assertEquals("OK", verify(good, crlWithRevoked, ocspUrl));
        // the CRL does not list it, the responder does
        assertEquals(Configuration.getInstance().getMessage("CERTIFICATE_REVOKED_ERROR"), verify(revoked, emptyCrl, ocspUrl));
    }

    @Test
    void withTheResponderDownTheCrlDecides() throws Exception {
        String down;
        // A port that was just freed has no listener, so the OCSP request fails and only the CRL
        // argument changes the result.
        try (ServerSocket socket = new ServerSocket(0)) {
            down = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        assertEquals(Configuration.getInstance().getMessage("CERTIFICATE_REVOKED_ERROR"), verify(revoked, crlWithRevoked, down));
        assertEquals("OK", verify(revoked, emptyCrl, down));
    }

    @Test
    void anOutOfDateGoodAnswerLeavesItToTheCrl() throws Exception {
        // a responder that still hands out the GOOD answer the CA signed two days ago, due for renewal yesterday
        long now = System.currentTimeMillis();
        // The stub answer names the CA as responder and is signed with the CA key, with no
        // certificate chain attached.
        BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(new X500Name(pki.caCert.getSubjectX500Principal().getName())));
        // The certificate ID hashes the CA certificate with SHA-1 and carries the revoked serial.
        // This update is two days back and next update one day back, so the answer expired a day
        // ago.
        builder.addResponse(new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
                new X509CertificateHolder(pki.caCert.getEncoded()), revokedCert.getSerialNumber()),
                CertificateStatus.GOOD, new Date(now - 2 * Pki.DAY), new Date(now - Pki.DAY));
        byte[] answer = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, builder.build(
                new JcaContentSignerBuilder("SHA256withRSA").build(pki.caKeys.getPrivate()), null, new Date(now - 2 * Pki.DAY))).getEncoded();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is drained before replying; every request gets the same encoded
            // answer.
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/ocsp-response");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            // Revoked is expected despite the GOOD status, because the stale answer gives way to
            // the CRL that lists the serial.
            assertEquals(Configuration.getInstance().getMessage("CERTIFICATE_REVOKED_ERROR"),
                    verify(revoked, crlWithRevoked, "http://127.0.0.1:" + server.getAddress().getPort() + "/"));
        } finally {
            server.stop(0);
        }
    }
}
