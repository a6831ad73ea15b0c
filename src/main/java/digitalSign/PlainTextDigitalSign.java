/*
 * Signs and verifies arbitrary bytes with a detached signature through java.security.Signature,
 * using the algorithm named by PLAIN_TEXT_DIGITAL_SIGNATURE_ALGORITHM_NAME in
 * Parameters.properties. The signature is returned on its own, so the caller keeps document and
 * signature together and passes both to verifyDigitalSignature.
 */
package digitalSign;

import configuration.Configuration;

import digitalSign.exceptions.DocumentSignException;

import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;

/**
 *
 * Class for signing plain text documents.
 *
 */
public class PlainTextDigitalSign extends DigitalSign {

    @Override
    public final byte[] signDocument(byte[] document) throws DocumentSignException {

        try {

            Signature signer = Signature.getInstance(Configuration.getInstance().getParameter("PLAIN_TEXT_DIGITAL_SIGNATURE_ALGORITHM_NAME"));
            PrivateKey privateKey = signerKeyStoreStrategy.getSignerPrivateKey(alias);
            if (privateKey == null) {
                throw new DocumentSignException(Configuration.getInstance().getMessage("SIGN_DOCUMENT_CERT_ERROR"));
            }
            // initSign and update must come before sign, which returns only the signature bytes,
            // not the document.
            signer.initSign(privateKey);
            signer.update(document);
            return signer.sign();
        } catch (DocumentSignException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DocumentSignException(Configuration.getInstance().getMessage("SIGN_DOCUMENT_ERROR"), ex);
        }
    }

    @Override
    public final void verifyDigitalSignature(byte[] document, byte[] signature) throws DocumentSignException {

        try {
            Signature verifier = Signature.getInstance(Configuration.getInstance().getParameter("PLAIN_TEXT_DIGITAL_SIGNATURE_ALGORITHM_NAME"));
            Certificate signerCertificateFromCA = verifierKeyStoreStrategy.getSignerCertificateFromCA();
            // The verifier strategy checks the certificate before its public key is used, so a
            // rejected certificate stops verification before any bytes are compared.
            verifierKeyStoreStrategy.verifyCertificate(signerCertificateFromCA);
            // initVerify with a Certificate uses the certificate's public key.
            verifier.initVerify(signerCertificateFromCA);
            verifier.update(document);
            boolean verified = verifier.verify(signature);
            // A false result means document and signature do not match and is reported as
            // CORRUPT_DOCUMENT; exceptions from the steps above become
            // VERIFY_DIGITAL_SIGNATURE_ERROR.
            if (!verified) {
                throw new DocumentSignException(Configuration.getInstance().getMessage("CORRUPT_DOCUMENT"));
            }
        } catch (DocumentSignException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DocumentSignException(Configuration.getInstance().getMessage("VERIFY_DIGITAL_SIGNATURE_ERROR"), ex);
        }
    }

    @Override
    public final CetificateInformationBean getSignerInformation(byte[] signature) throws DocumentSignException {

        // A plain signature carries no certificate: the signer is the one the verifier strategy
        // supplies, as in verifyDigitalSignature.
        return verifierKeyStoreStrategy.getSignerInformation(verifierKeyStoreStrategy.getSignerCertificateFromCA());

    }

}
