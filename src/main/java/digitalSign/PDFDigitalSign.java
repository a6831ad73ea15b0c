/*
 * Signs PDFs with iText and reads back the signer's certificate. signDocument takes the private
 * key and certificate for the alias from the signer strategy and embeds a detached CMS signature.
 * Verification and signer lookup both go through getSigningCertificate, which finds the signature
 * covering the whole file, checks it and hands its certificate to the verifier strategy. Errors
 * reach callers as DocumentSignException with a localized message from Configuration.
 */
package digitalSign;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.itextpdf.text.pdf.security.PrivateKeySignature;

import configuration.Configuration;

import digitalSign.exceptions.DocumentSignException;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 *
 * Class for signing PDF documents.
 *
 */
public class PDFDigitalSign extends DigitalSign {

    public PDFDigitalSign() {
    }

    @Override
    public final byte[] signDocument(byte[] document) throws DocumentSignException {

        try {
            PdfReader reader = new PdfReader(document);
            
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            PdfStamper stamper;
            // With no existing signature a plain signing stamper is used; otherwise append mode
            // (last argument true) adds the new signature as an incremental update, so earlier
            // signatures keep covering unchanged bytes. The '\0' keeps the input's PDF version.
            if (reader.getAcroFields().getSignatureNames().isEmpty()) {
                stamper = PdfStamper.createSignature(reader, stream, '\0');
            } else {
                stamper = PdfStamper.createSignature(reader, stream, '\0', null, true);
            }

            PrivateKey signerPrivateKey = signerKeyStoreStrategy.getSignerPrivateKey(alias);

            if (signerPrivateKey == null) {
                throw new DocumentSignException(Configuration.getInstance().getMessage("SIGN_DOCUMENT_CERT_ERROR"));
            }
            // The digest algorithm name comes from Parameters.properties; the null provider leaves
            // the choice of provider to the JCA.
            PrivateKeySignature signature = new PrivateKeySignature(signerPrivateKey, Configuration.getInstance().getParameter("PDF_DIGITAL_SIGNATURE_DIGEST_METHOD_NAME"), null);
            BouncyCastleDigest digest = new BouncyCastleDigest();

            Certificate[] certificates = new Certificate[1];
            // Only the signer's own certificate is embedded, with no chain beyond it.
            certificates[0] = signerKeyStoreStrategy.getSignerCertificate(alias);

            PdfSignatureAppearance signatureAppearance = stamper.getSignatureAppearance();
            signatureAppearance.setCertificationLevel(pdfCertificationLevel);
            // The estimated size 0 lets iText choose the space reserved for the signature; no
            // CRLs, OCSP response or timestamp are added.
            MakeSignature.signDetached(signatureAppearance, digest, signature, certificates, null, null, null, 0, MakeSignature.CryptoStandard.CMS);

            return stream.toByteArray();
        } catch (DocumentSignException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DocumentSignException(Configuration.getInstance().getMessage("SIGN_DOCUMENT_ERROR"), ex);
        }

    }

    @Override
    public final void verifyDigitalSignature(byte[] document, byte[] signature) throws DocumentSignException {
        // The signature argument is not read; the signature checked is the one embedded in the
        // PDF.
        verifierKeyStoreStrategy.verifyCertificate(getSigningCertificate(document));
    }

    @Override
    public final CetificateInformationBean getSignerInformation(byte[] document) throws DocumentSignException {
        return verifierKeyStoreStrategy.getSignerInformation(getSigningCertificate(document));
    }

    /**
     * Returns the certificate of the first signature, in AcroForm order, that covers the whole
     * document; later signatures are never tried once one matches. A failed integrity check gives
     * CORRUPT_DOCUMENT, and no signatures or none covering the whole file gives
     * NO_SIGNATURE_ELEMENT_ERROR.
     */
    private X509Certificate getSigningCertificate(byte[] document) throws DocumentSignException {

        try {
            PdfReader reader = new PdfReader(document);
            AcroFields acroFields = reader.getAcroFields();
            PdfPKCS7 pkcs;
            
            ArrayList<String> signatureNames = acroFields.getSignatureNames();
            
            if (signatureNames.size() > 0) {
                // Get security provider before attempting to get signature
                Security.addProvider(new BouncyCastleProvider());

                String signatureName;
                for (int i = 0; i < signatureNames.size(); i++) {
                    signatureName = signatureNames.get(i);
                    if (acroFields.signatureCoversWholeDocument(signatureName)) {
                        pkcs = acroFields.verifySignature(signatureName); 
                        // Checks the signed digest against the document bytes this signature
                        // covers.
                        if (pkcs.verify()) {
                            return pkcs.getSigningCertificate();
                        } else {
                            // documento fue corrompido
                            throw new DocumentSignException(Configuration.getInstance().getMessage("CORRUPT_DOCUMENT"));
                        }
                    }
                }

                // no firma valida
                throw new DocumentSignException(Configuration.getInstance().getMessage("NO_SIGNATURE_ELEMENT_ERROR"));
            }

            //"no existe elemento firma"
            throw new DocumentSignException(Configuration.getInstance().getMessage("NO_SIGNATURE_ELEMENT_ERROR"));
        } catch (DocumentSignException ex) {
            throw ex;
        } catch (Exception e) {
            throw new DocumentSignException(Configuration.getInstance().getMessage("VERIFY_DIGITAL_SIGNATURE_ERROR"), e);
        }

    }

}
