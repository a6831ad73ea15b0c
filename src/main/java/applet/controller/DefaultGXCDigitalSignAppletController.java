/*
 * Drives the signing steps over one DigitalSign: it asks whether to load a token driver, lists the
 * certificates of a key store, lets the user pick one, then signs. A single key-store strategy is
 * created on first use, handed to the DigitalSign and kept across listCertificates and sign calls
 * until it is closed. A DocumentSignException from listing or signing closes that strategy before
 * it is rethrown, so the next call builds a new one. A driver picked by the user is registered in
 * Configuration under a key made of the OS family and a cleaned file name.
 */
package applet.controller;

import configuration.Configuration;

import digitalSign.DigitalSign;
import digitalSign.exceptions.DocumentSignException;
import digitalSign.signerStrategy.DefaultSignerKeyStoreStrategy;
import digitalSign.signerStrategy.ISignerKeyStoreStrategy;
import digitalSign.signerStrategy.KeyStoreCetificateBean;
import digitalSign.signerStrategy.TokenSignerKeyStoreStrategy;
import digitalSign.utils.DriverFileFilter;
import digitalSign.utils.OSDetector;

import java.awt.Container;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class DefaultGXCDigitalSignAppletController extends GXCDigitalSignAppletController {

    //Estrategia del almacen de certificados a utilizar para firmar
    private ISignerKeyStoreStrategy signerStrategy = null;

    //Nombre de Driver seleccionado
    private String selectedDriver = null;
    /**
     * File name of the picked driver without its extension, used to build the Configuration key;
     * it is cleared together with the strategy.
     */
    private String selectedDriverName = null;


    public DefaultGXCDigitalSignAppletController(DigitalSign digitalSign) {
        super(digitalSign);
    }

    @Override
    public boolean askTokenDriver(Container contentPane) throws DocumentSignException {

        JOptionPane pane = new JOptionPane(
                Configuration.getInstance().getMessage("ASK_SELECT_TOKEN_QUESETION"));

        Object[] options = new String[]{Configuration.getInstance().getMessage("ASK_SELECT_TOKEN_YES"), Configuration.getInstance().getMessage("ASK_SELECT_TOKEN_NO")};
        pane.setOptions(options);

        JDialog dialogQuestion = pane.createDialog(contentPane, Configuration.getInstance().getMessage("ASK_SELECT_TOKEN_TITLE"));
        dialogQuestion.setVisible(true);

        // getValue holds the chosen option text, or null when the dialog is closed without a
        // choice, so only an explicit "yes" opens the file chooser.
        Object obj = pane.getValue();
        if (obj != null && obj.equals(Configuration.getInstance().getMessage("ASK_SELECT_TOKEN_YES"))) {
            JFileChooser fileChooser = new JFileChooser();
            DriverFileFilter tokenFileFilter = new DriverFileFilter();
            fileChooser.addChoosableFileFilter(tokenFileFilter);
            if (fileChooser.showOpenDialog(contentPane) == JFileChooser.APPROVE_OPTION) {
                selectedDriver = fileChooser.getSelectedFile().getAbsolutePath();
                selectedDriverName = fileChooser.getSelectedFile().getName();
                // Only names with a dot are cleaned: "my-driver v2.dll" becomes "my-driver v2" and
                // then "my_driver_v2", while a name without a dot keeps its spaces and hyphens.
                if (selectedDriverName.contains(".")) {
                    selectedDriverName = selectedDriverName.substring(0, selectedDriverName.lastIndexOf("."));
                    selectedDriverName = selectedDriverName.replace(" ", "_");
                    selectedDriverName = selectedDriverName.replace("-", "_");
                    selectedDriverName = selectedDriverName.replace(".", "_");
                }
                // The key is the OS family, an underscore and the cleaned name;
                // removeLastTokenDriver builds the same key to remove it.
                Configuration.getInstance().addTokenPKCS11LibrariesToTemp(OSDetector.getOSFamily() + "_" + selectedDriverName, selectedDriver);
            }
            // True is returned for "yes" even when the file chooser is cancelled, so a true result
            // does not mean a driver was added.
            return true;
        } else {
            return false;
        }

    }


    @Override
    public List<KeyStoreCetificateBean> listCertificates(String certificate, String password) throws DocumentSignException {


        try {
            // An already open strategy is reused, so the certificate and password passed here only
            // count on the first call after a close.
            this.setISignerKeyStoreStrategy(certificate, password);
            return signerStrategy.listKeyStoreCetificateBean();
        } catch (DocumentSignException ex) {
            this.closeISignerKeyStoreStrategy();
            throw ex;
        }


    }

    @Override
    public KeyStoreCetificateBean selectCertificate(Container contentPane, List<KeyStoreCetificateBean> certificates) throws DocumentSignException {
        // The certificates are offered as choices in the dialog; cancelling returns null.
        Object obj = JOptionPane.showInputDialog(contentPane, Configuration.getInstance().getMessage("ASK_CHOSSE_CERTIFICATE_QUESETION"),
                Configuration.getInstance().getMessage("ASK_CHOSSE_CERTIFICATE_TITLE"), JOptionPane.QUESTION_MESSAGE, null, certificates.toArray(), null);
        if (obj != null && obj instanceof KeyStoreCetificateBean) {
            return (KeyStoreCetificateBean) obj;
        } else {
            return null;
        }
    }

    @Override
    public byte[] sign(byte[] unsignedDocument, String certificate, String password, int pdfCertificationLevel, boolean includeXMLSignerCertificate)
            throws DocumentSignException {
        try {
            // The same strategy opened while listing is reused, and both options are set on the
            // DigitalSign before signDocument reads them.
            this.setISignerKeyStoreStrategy(certificate, password);
            digitalSign.setIncludeCertificate(includeXMLSignerCertificate);
            digitalSign.setPdfCertificationLevel(pdfCertificationLevel);
            return digitalSign.signDocument(unsignedDocument);
        } catch (DocumentSignException ex) {
            this.closeISignerKeyStoreStrategy();
            throw ex;
        }
    }

    @Override
    public void removeLastTokenDriver() throws DocumentSignException {
        Configuration.getInstance().removeTokenPKCS11LibrariesToTemp(OSDetector.getOSFamily() + "_" + selectedDriverName);
    }

    @Override
    public void closeSignerStrategy() throws DocumentSignException {
        this.closeISignerKeyStoreStrategy();
    }

    /**
     * A null or whitespace-only certificate path selects the token strategy, which gets only the
     * password.
     */
    private void setISignerKeyStoreStrategy(String certificate, String password) throws DocumentSignException {
        if (signerStrategy == null) {
            if (certificate != null && !certificate.trim().equals("")) {
                signerStrategy = new DefaultSignerKeyStoreStrategy(certificate, password);
            } else {
                signerStrategy = new TokenSignerKeyStoreStrategy(password);
            }
            digitalSign.setSignerKeyStoreStrategy(signerStrategy);
        }
    }

    /**
     * Does nothing when no strategy is open; otherwise it also forgets the picked driver and
     * detaches the strategy from the DigitalSign.
     */
    private void closeISignerKeyStoreStrategy() throws DocumentSignException {
        if (signerStrategy != null) {
            signerStrategy.close();
            selectedDriver = null;
            selectedDriverName = null;
            signerStrategy = null;
            digitalSign.setSignerKeyStoreStrategy(null);
        }
    }
}
