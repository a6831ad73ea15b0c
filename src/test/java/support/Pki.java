/*
 * Builds a throwaway public key infrastructure for tests: a self-signed CA made in the
 * constructor, the certificates it signs, CRLs, keystores and plain files, all under dir. Every
 * certificate takes its serial from one counter shared by all instances and seeded with the clock.
 * Serials therefore differ across Pki objects in a run, and a CRL entry names only the certificate
 * meant. pdf builds a one-paragraph PDF in memory with iText, and write and cer store bytes under
 * dir.
 */
package support;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** A CA made for a test, the certificates it issues, and the files the library reads. */
public class Pki {
    /**
     * Milliseconds in a day; the from and to validity offsets are counted in these units.
     */
    public static final long DAY = 24L * 3600 * 1000;
    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());
    public final File dir;
    public final KeyPair caKeys;
    public final X509Certificate caCert;

    public Pki(File dir, String caName) throws Exception {
        this.dir = dir;
        caKeys = keys();
        // The CA is self-signed, with one key pair as both subject and issuer and no issuer
        // certificate. It is valid from one day ago for 365 days and may sign certificates and
        // CRLs.
        caCert = issue("CN=" + caName, caKeys, caKeys, null, -DAY, 365 * DAY, KeyUsage.keyCertSign | KeyUsage.cRLSign, true);
    }

    public static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** A certificate for subject, signed by this CA, valid from now+from to now+to. */
    public X509Certificate issue(String subject, KeyPair subjectKeys, long from, long to, int keyUsage) throws Exception {
        // Certificates issued through this overload are never CA certificates.
        return issue(subject, subjectKeys, caKeys, caCert, from, to, keyUsage, false);
    }

    private static X509Certificate issue(String subject, KeyPair subjectKeys, KeyPair issuerKeys, X509Certificate issuer,
            long from, long to, int keyUsage, boolean ca) throws Exception {
        long now = System.currentTimeMillis();
        // With no issuer certificate, the subject name is also the issuer name; otherwise the
        // issuer name is copied from the CA certificate's subject.
        X500Name issuerName = issuer == null ? new X500Name(subject) : new X500Name(issuer.getSubjectX500Principal().getName());
        // incrementAndGet gives each certificate a new serial, even when Pki is used from several
        // threads.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName, BigInteger.valueOf(SERIAL.incrementAndGet()),
                new Date(now + from), new Date(now + to), new X500Name(subject), subjectKeys.getPublic());
        // Both extensions are marked critical, and basic constraints records whether the
        // certificate is a CA.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate())));
    }

    /** A signer certificate with digital signature and non-repudiation, valid now. */
    public X509Certificate signer(String cn, KeyPair keys) throws Exception {
        // Valid from a day ago to 30 days ahead; signer("Frame Signer", keys) gives the subject
        // O=Test, CN=Frame Signer.
        return issue("O=Test, CN=" + cn, keys, -DAY, 30 * DAY, KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
    }

    /** A CRL signed by this CA that lists the given certificates. */
    public File crl(String name, X509Certificate... revoked) throws Exception {
        Date now = new Date();
        X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name(caCert.getSubjectX500Principal().getName()), now);
        // Next update is one day later. Each listed certificate is revoked now with reason key
        // compromise, and with no arguments the CRL lists nothing.
        builder.setNextUpdate(new Date(now.getTime() + DAY));
        for (X509Certificate certificate : revoked) {
            builder.addCRLEntry(certificate.getSerialNumber(), now, CRLReason.keyCompromise);
        }
        File file = new File(dir, name);
        Files.write(file.toPath(), builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())).getEncoded());
        return file;
    }

    /** A keystore (PKCS12 or JKS) holding the key and certificate under alias. */
    public File keyStore(String name, String type, String password, String alias, KeyPair keys, X509Certificate certificate) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(type);
        // Loading with a null stream makes an empty keystore of the given type.
        keyStore.load(null, null);
        // The stored chain is the certificate followed by the CA certificate, and the key entry
        // uses the same password as the store.
        keyStore.setKeyEntry(alias, keys.getPrivate(), password.toCharArray(), new Certificate[] {certificate, caCert});
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, password.toCharArray());
        }
        return file;
    }

    public File write(String name, byte[] content) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        return file;
    }

    public File cer(String name, X509Certificate certificate) throws Exception {
        return write(name, certificate.getEncoded());
    }

    public static byte[] pdf(String text) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        Document document = new Document();
        // The writer must be attached before open so content reaches out. close finishes the PDF,
        // which is why the bytes are read only after it.
        PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph(text));
        document.close();
        return out.toByteArray();
    }
}
