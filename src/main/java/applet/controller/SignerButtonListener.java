package applet.controller;

import applet.GXCDigitalSignApplet;
import applet.ui.AppletPanel;
import applet.ui.CertificateDialog;
import applet.ui.MessageDialog;
import applet.ui.TableDialog;

import configuration.Configuration;

import digitalSign.exceptions.DocumentSignException;
import digitalSign.exceptions.TokenErrorCode;
import digitalSign.exceptions.TokenLoadException;
import digitalSign.signerStrategy.KeyStoreCetificateBean;
import digitalSign.utils.Codecs;
import digitalSign.utils.Utils;

import zenbeTix.ZenbeTixSign;
import zenbeTix.ZenbeTixSignExecute;
import zenbeTix.ZenbeTixSignExecuteResponse;
import zenbeTix.ZenbeTixSignSoapPort;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

import netscape.javascript.JSObject;

import org.icepdf.core.util.Library;

import sender.DigitalSignReceiver;
import sender.DigitalSignReceiverExecute;
import sender.DigitalSignReceiverExecuteResponse;
import sender.DigitalSignReceiverSoapPort;

import syvaRel.DigitalSignReceiverMultiple;
import syvaRel.DigitalSignReceiverMultipleExecute;
import syvaRel.DigitalSignReceiverMultipleExecuteResponse;
import syvaRel.DigitalSignReceiverMultipleSoapPort;

/**
 * Clase encargada de gestionar la acción de firma al presionar el botón firmar.
 */
public class SignerButtonListener implements ActionListener {
    private Container contentPane;
    private GXCDigitalSignAppletController controller;
    private String definedCertificate;
    private String useToken;
    private String signType;
    private String oneTimePassWord;
    private Boolean appletEmbedded;
    private String digitalSignReceiverLocation;
    private int pdfCertificationLevel;
    private Boolean includeCertificate;

    private String digitalSignFinishLocation;
    private String digitalSignMultipleLocation;
    private Boolean digitalSignMultiple;

    //Array of Document Names
    private String[] docsFriendlyName;
    //Array of Document OTP 
    private String[] docsOTP;

    private Map<String, String> docsMessages;

    private JApplet japplet;
    private JSObject browserWindow;
    /**
     * Dado los valores de parametrización obtenidos por los parametros
     * del applet, se inicializa el escuchador del clic al botón encargado de firmar.
     * @param contentPane
     * @param controller
     * @param useToken
     * @param definedCertificate
     * @param signType
     * @param oneTimePassWord
     * @param appletEmbedded
     * @param digitalSignReceiverLocation
     * @param pdfCertificationLevel
     * @param includeCertificate 
     * @param digitalSignFinishLocation
     * @param digitalSignMultipleLocation
     * @param digitalSignMultiple
     * @param docsOTP
     * @param docsFriendlyName
     * @param applet
     */
    public SignerButtonListener(Container contentPane, GXCDigitalSignAppletController controller, String useToken, String definedCertificate, String signType, String oneTimePassWord, Boolean appletEmbedded, String digitalSignReceiverLocation, int pdfCertificationLevel, Boolean includeCertificate, String digitalSignFinishLocation, String digitalSignMultipleLocation, Boolean digitalSignMultiple, String[] docsOTP, String[] docsFriendlyName, JApplet applet) {
        this.contentPane = contentPane;
        this.controller = controller;
        this.definedCertificate = definedCertificate;
        this.useToken = useToken;
        this.signType = signType;
        this.oneTimePassWord = oneTimePassWord;
        this.appletEmbedded = appletEmbedded;
        this.digitalSignReceiverLocation = digitalSignReceiverLocation;
        this.pdfCertificationLevel = pdfCertificationLevel;
        this.includeCertificate = includeCertificate;
        this.digitalSignFinishLocation = digitalSignFinishLocation;
        this.digitalSignMultipleLocation = digitalSignMultipleLocation;
        this.digitalSignMultiple = digitalSignMultiple;
        this.docsOTP=docsOTP;
        this.docsFriendlyName=docsFriendlyName;
        // A LinkedHashMap keeps the results in signing order for the summary table. Documents with
        // the same friendly name share one entry, and the later result replaces the earlier one.
        this.docsMessages=new LinkedHashMap<String, String>();
        //Si no es en firma independiente (applet embebido en una web)
        if (appletEmbedded) {
            // browserWindow and japplet are set only when embedded and stay null otherwise.
            // finishSign reads them only on the embedded path.
            browserWindow = JSObject.getWindow(applet);
            this.japplet = applet;
        }
    }
    /**
     * Cuando el usuario presiona el botón firmar, se genera la firma
     * asociada a cada documento. Luego se invoca al web service para almacenar el 
     * resultado en el servidor.
     * Para cada documento se registra el mensaje final asociado, el cual es de 
     * error o resultado positivo.
     * De ser multiples documentos, una vez que termina de procesarse todos ellos, se invoca el web service
     * de fin, donde se confirma nuevamente la transacción.
     * Si el servidor no responde correctamente se indica un mensaje de error.
     * Al terminar se cierra.
     * @param e Parametro asociado a un evento de tipo ActionEvent, asociado a una acción de botón.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Poner el cursor en espera
        contentPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            List<KeyStoreCetificateBean> certificates = null;
            KeyStoreCetificateBean cert = null;
            //En el caso de PKCS#11, hay que validar que el certificado sea válido
            //Se obtiene el nombre del certificado seleccionado
            boolean showFileChooser = (useToken == null || useToken.equalsIgnoreCase("0")) && (definedCertificate == null || definedCertificate.isEmpty());
            CertificateDialog dialog = new CertificateDialog(showFileChooser, true);
            if (dialog.run()) {
                // A predefined certificate takes precedence over anything picked in the dialog.
                String certificate = definedCertificate;
                if (definedCertificate == null || definedCertificate.isEmpty()) {
                    certificate = dialog.getCertificateFileName();
                }
                String password = dialog.getCertificatePassword();

                // Keep loading the certificates until the list is obtained. A wrong PIN ends the
                // attempt at once. Any other token error asks for a token driver, and the loop
                // retries only if the user supplies one.
                while (certificates == null) {
                    try {
                        //Se valida y se obtiene el listado de certificados asociados al token
                        certificates = controller.listCertificates(certificate, password);
                    } catch (TokenLoadException tex) {
                        if (tex.getErrorCode() == TokenErrorCode.CKR_PIN_INCORRECT) {
                            Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, Configuration.getInstance().getMessage("PASSWORD_TOKEN_ERROR"));
                            JOptionPane.showMessageDialog(contentPane, Configuration.getInstance().getMessage("PASSWORD_TOKEN_ERROR"), "Error", JOptionPane.ERROR_MESSAGE);
                            break;
                        } else if (!controller.askTokenDriver(contentPane)) {
                            break;
                        }
                    }
                }
                
                //Certificado no encontrado, se cancela la firma
                if (certificates == null) {
                    controller.removeLastTokenDriver();
                    return;
                }

                // Si es PKCS#11 y se encontraron certificados, se asigna a objeto cert
                if (certificates.size() > 1) {
                    cert = controller.selectCertificate(contentPane, certificates);
                } else if (certificates.size() == 1) {
                    cert = certificates.get(0);
                }
                if (cert != null) {
                    //Se indica el certificado seleccionado para asociar con campos de la firma
                    controller.setCertificate(cert);
                    List<byte[]> docsToSign = AppletPanel.getDocsToSign();
                    List<Integer> selectedIndexes = AppletPanel.getSelectedIndexes();
                    // Se construye la firma electrónica del documento
                    int signed = 0;
                    for (byte[] documentoFirmar : docsToSign){  // docsToSign has only selected indexes documents to sign
                        byte[] result = controller.sign(documentoFirmar, certificate, password, pdfCertificationLevel, includeCertificate);
                        signed = signed+1;
                        // The signer strategy is closed right after the last document is signed,
                        // before that document is sent. This runs even when that last result is
                        // null.
                        if(signed==docsToSign.size()){
                            controller.closeSignerStrategy();
                        }
                        
                        if (result != null) {
                            String responseResult;
                            // The multiple-receiver service is used only when multiple signing is
                            // on and its location is non-empty. Otherwise each document goes to
                            // the single receiver, but its outcome is still collected in
                            // docsMessages when digitalSignMultiple is true.
                            if (digitalSignMultiple && !digitalSignMultipleLocation.equals(""))
                            {
                                // A new service client is built from the location plus "?WSDL" for
                                // every document. A malformed location fails with an exception
                                // that is caught below.
                                DigitalSignReceiverMultiple service = new DigitalSignReceiverMultiple(new URL(digitalSignMultipleLocation + "?WSDL"));
                                DigitalSignReceiverMultipleSoapPort digitalSignReceiverSoapPort = service.getDigitalSignReceiverMultipleSoapPort();
                                DigitalSignReceiverMultipleExecute parameters = new DigitalSignReceiverMultipleExecute();
                                parameters.setSigneddocumenttype(signType);
                                parameters.setUnsigneddocument(new String(Codecs.base64Encode(documentoFirmar),"UTF-8"));
                                parameters.setSignatureresult(new String(Codecs.base64Encode(result),"UTF-8"));
                                parameters.setUserotp(oneTimePassWord);
                                // The variable signed - 1 is the position within docsToSign, which
                                // holds only the selected documents. selectedIndexes maps that
                                // position back to the index in the full docsOTP and
                                // docsFriendlyName arrays. For example, with selectedIndexes [0,
                                // 2], the second document signed uses docsOTP[2].
                                parameters.setDocumentotp(docsOTP[selectedIndexes.get(signed-1)]);
                                DigitalSignReceiverMultipleExecuteResponse response = digitalSignReceiverSoapPort.execute(parameters);
                                responseResult = response.getResult();
                            }
                            else
                            {
                                DigitalSignReceiver service = new DigitalSignReceiver(new URL(digitalSignReceiverLocation + "?WSDL"));
                                DigitalSignReceiverSoapPort digitalSignReceiverSoapPort = service.getDigitalSignReceiverSoapPort();
                                DigitalSignReceiverExecute parameters = new DigitalSignReceiverExecute();
                                parameters.setSigneddocumenttype(signType);
                                parameters.setUnsigneddocument(new String(Codecs.base64Encode(documentoFirmar),"UTF-8"));
                                parameters.setSignatureresult(new String(Codecs.base64Encode(result),"UTF-8"));
                                parameters.setOnetimepwd(oneTimePassWord);
                                DigitalSignReceiverExecuteResponse response = digitalSignReceiverSoapPort.execute(parameters);
                                responseResult = response.getResult();
                            }
                            // Only the exact string "OK" counts as success. Any other non-null
                            // reply is appended to the validation error text.
                            if (responseResult != null && responseResult.equals("OK")) {
                                if (digitalSignMultiple)
                                    docsMessages.put(docsFriendlyName[selectedIndexes.get(signed-1)], Configuration.getInstance().getMessage("SIGNED"));
                                else
                                    showSignedDialog();
                            } else {
                                String message = Configuration.getInstance().getMessage("SERVER_VALIDATION_ERROR");
                                if (responseResult != null) {
                                    message += " " + responseResult;
                                }
                                if (digitalSignMultiple)
                                    docsMessages.put(docsFriendlyName[selectedIndexes.get(signed-1)], message);
                                else
                                    showErrorDialog(message);
                            }
                        }
                        // finishSign runs after the last document, also when it produced no
                        // signature.
                        if(signed==docsToSign.size()){
                            finishSign();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, null, ex);
            showErrorDialog(ex.getMessage());
        } finally {
            // The store opened to list the certificates is closed however the click ends (no
            // certificate chosen, a failure part way), so the next try opens it again with what the
            // user then gives.
            try {
                controller.closeSignerStrategy();
            } catch (DocumentSignException cex) {
                Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, null, cex);
            }
            // Reestablecer el cursor normal
            contentPane.setCursor(Cursor.getDefaultCursor());
        }

    }

    /**
     * This runs once, after the last document has been handled. The summary table is shown before
     * the finish service is called, so the user sees each document's result first.
     */
    private void finishSign()
    {
        try {
            if (digitalSignMultiple) {
                showTableDialog(docsMessages);
                zenbeTixSign();
            } 
        } catch (MalformedURLException ex) {
            Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, null, ex);
            showErrorDialog(ex.getMessage());
        } catch (DocumentSignException ex) {
            Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, null, ex);
            showErrorDialog(ex.getMessage());
        }
        // The PDF viewer's thread pool is stopped only for PDF signing.
        if (signType.toUpperCase().contains("PDF")) {
            // Se detienen los hilos del visualizador de PDFs
            Library.shutdownThreadPool();
        }
        
        Utils.cleanDirectory();
        
        // In standalone mode the JVM exits here, so the final button disabling runs only when the
        // applet is embedded. When embedded, the page is notified through mythis.onSignFinish()
        // and the applet is stopped.
        if (!appletEmbedded) {
            System.exit(0);
        }else {
            browserWindow.eval("mythis.onSignFinish();");
            japplet.stop();
        }
        AppletPanel.buttonSetEnabled(false);
    }

    /**
     * With an empty finish location, no finish call is made and only the signed dialog is shown.
     */
    private void zenbeTixSign() throws MalformedURLException, DocumentSignException
    {
        if (!digitalSignFinishLocation.equals(""))
        {
            ZenbeTixSign finishService = new ZenbeTixSign(new URL(digitalSignFinishLocation + "?WSDL"));
            ZenbeTixSignSoapPort finishServiceSoapPort = finishService.getZenbeTixSignSoapPort();
            ZenbeTixSignExecute finishParameters = new ZenbeTixSignExecute();
            finishParameters.setOnetimepass(oneTimePassWord);
            ZenbeTixSignExecuteResponse finishResponse = finishServiceSoapPort.execute(finishParameters);
            String finishResponseResult = finishResponse.getResult();
            // A null reply or "ERROR" counts as failure. "OK" shows the standard success text, and
            // any other text is shown to the user as the server's own message.
            if (finishResponseResult == null || finishResponseResult.equals("ERROR"))
            {
                String message = Configuration.getInstance().getMessage("SERVER_FINISH_ERROR");
                showErrorDialog(message);
            }
            else
            {
                if (!finishResponseResult.equals("OK"))  // show a message returned from the server 
                    showInformationDialog(finishResponseResult);
                else
                    showInformationDialog(Configuration.getInstance().getMessage("SERVER_FINISH_OK"));
            }
        }
        else
            showSignedDialog();
    }
    
    private void showErrorDialog(String errorMessage) {
        try {
            new MessageDialog(errorMessage, JOptionPane.ERROR_MESSAGE).run();
        } catch (DocumentSignException excep) {
            Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, null, excep);
            JOptionPane.showMessageDialog(contentPane, excep.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void showSignedDialog() {
        try {
            new MessageDialog(Configuration.getInstance().getMessage("SIGNED"), JOptionPane.INFORMATION_MESSAGE).run();
        } catch (DocumentSignException excep) {
            Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, null, excep);
            JOptionPane.showMessageDialog(contentPane, excep.getMessage(), "Error", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void showInformationDialog(String message) {
        try {
            new MessageDialog(message, JOptionPane.INFORMATION_MESSAGE).run();
        } catch (DocumentSignException excep) {
            Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, null, excep);
            JOptionPane.showMessageDialog(contentPane, excep.getMessage(), "Error", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Any exception from the table dialog is caught here, so zenbeTixSign still runs
     * afterwards.
     */
    private void showTableDialog(Map<String, String> docsMessages) {
        try {
            new TableDialog(docsMessages).run();
        } 
        catch (Exception excep) {
            Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, null, excep);
            JOptionPane.showMessageDialog(contentPane, excep.getMessage(), "Error", JOptionPane.INFORMATION_MESSAGE);
        }
        
    }
}
