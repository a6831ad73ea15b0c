/*
 * Base for the document signers: callers set the alias, key-store strategies and options through
 * the setters, then call signDocument, verifyDigitalSignature or getSignerInformation, which
 * subclasses implement by reading these protected fields. Fields start null, false or zero, so the
 * strategy a method uses must be set before it runs.
 */
package digitalSign;

import digitalSign.exceptions.DocumentSignException;
import digitalSign.signerStrategy.ISignerKeyStoreStrategy;
import digitalSign.verifierStrategy.IVerifierKeyStoreStrategy;

/**
 *
 * Abstract class for signing a document.
 *
 */
public abstract class DigitalSign {

    protected String alias = null;
    protected ISignerKeyStoreStrategy signerKeyStoreStrategy = null;
    protected IVerifierKeyStoreStrategy verifierKeyStoreStrategy = null;
    protected boolean includeCertificate = false;
    /**
     * Passed unchanged to iText's setCertificationLevel by PDFDigitalSign; the default 0 leaves
     * the document uncertified.
     */
    protected int pdfCertificationLevel = 0;

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setSignerKeyStoreStrategy(ISignerKeyStoreStrategy signerKeyStoreStrategy) {
        this.signerKeyStoreStrategy = signerKeyStoreStrategy;
    }

    public void setVerifierKeyStoreStrategy(IVerifierKeyStoreStrategy verifierKeyStoreStrategy) {
        this.verifierKeyStoreStrategy = verifierKeyStoreStrategy;
    }

    public void setIncludeCertificate(boolean includeCertificate) {
        this.includeCertificate = includeCertificate;
    }

    public void setPdfCertificationLevel(int pdfCertificationLevel) {
        this.pdfCertificationLevel = pdfCertificationLevel;
    }

    public abstract byte[] signDocument(byte[] document) throws DocumentSignException;

    public abstract void verifyDigitalSignature(byte[] document, byte[] signature) throws DocumentSignException;

    public abstract CetificateInformationBean getSignerInformation(byte[] document) throws DocumentSignException;
}
