/*
 * Base for the controllers that the applet UI calls to run a signature: it keeps the DigitalSign
 * given at construction, which subclasses configure and call to sign. The chosen certificate
 * reaches the signer through its alias, which setCertificate applies.
 */
package applet.controller;

import digitalSign.DigitalSign;
import digitalSign.exceptions.DocumentSignException;
import digitalSign.signerStrategy.KeyStoreCetificateBean;

import java.awt.Container;
import java.util.List;

public abstract class GXCDigitalSignAppletController {

    //Estrategia de firma digital de Documentos.
    protected DigitalSign digitalSign = null;

    public GXCDigitalSignAppletController(DigitalSign digitalSign) {
        this.digitalSign = digitalSign;
    }

    /**
     * Only the alias is passed on; the DigitalSign uses it to find the key in the strategy already
     * set on it.
     */
    public void setCertificate(KeyStoreCetificateBean certificate) {
        digitalSign.setAlias(certificate.getAlias());
    }

    public abstract boolean askTokenDriver(Container contentPane) throws DocumentSignException;

    public abstract List<KeyStoreCetificateBean> listCertificates(String certificate, String password) throws DocumentSignException;

    public abstract KeyStoreCetificateBean selectCertificate(Container contentPane, List<KeyStoreCetificateBean> certificates) throws DocumentSignException;

    public abstract byte[] sign(byte[] unsignedDocument, String certificate, String password, int pdfCertificationLevel, boolean includeXMLSignerCertificate) throws DocumentSignException;

    public abstract void removeLastTokenDriver() throws DocumentSignException;

    public abstract void closeSignerStrategy() throws DocumentSignException;


}
