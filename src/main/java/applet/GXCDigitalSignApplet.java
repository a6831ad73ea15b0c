package applet;

import applet.controller.DefaultGXCDigitalSignAppletController;
import applet.controller.GXCDigitalSignAppletController;
import applet.ui.AppletPanel;
import applet.ui.MessageDialog;

import configuration.Configuration;

import digitalSign.DigitalSign;
import digitalSign.utils.Utils;

import java.awt.Container;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.xml.bind.DatatypeConverter;

import org.icepdf.core.util.Library;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * UI que carga el applet en el navegador y llama al panel principal de la aplicacion.
 * <p>
 * La aplicación se carga a partir del método init().
 * <p>
 *     La variable SIGN_TYPE es la que define que tipo de firma digital realizar: contiene el nombre de la clase
 *     DigitalSign que se instancia para firmar.
 * </p>
 */
public class GXCDigitalSignApplet extends JApplet {
    private GXCDigitalSignAppletController controller;
    private String base64Text;
    private String documentLocation;
    private Container contentPane;
    private String signType;
    private int pdfCertificationLevel = 0;
    private boolean fileEmbedded;
    private boolean appletEmbedded;

    private String[] docsLocations;
    private String[] docsFriendlyName = null;
    private String[] docsOTP = null;

    @Override
    public void init() {
        try {
            System.out.println("Applet Version 1.3.1");

            super.init();

            //Obtenemos el type of sign
            signType = this.getParameter("SIGN_TYPE");

            //Generamos instancia de DigitalSign
            DigitalSign digitalSign = Class.forName(signType, false, GXCDigitalSignApplet.class.getClassLoader())
                    .asSubclass(DigitalSign.class).newInstance();

            //Obtenemos Controller
            if (signType.toUpperCase().contains("PDF")) {
                Library.initializeThreadPool();
            }
            controller = new DefaultGXCDigitalSignAppletController(digitalSign);

            //Obtenemos el texto plano
            base64Text = this.getParameter("PLAIN_TEXT");

            //Obtiene si el archivo esta empotrado o no.
            fileEmbedded = "1".equals(this.getParameter("FILE_EMBEDDED"));

            //Obtiene la ubicación del certificado
            String certificateLocation = this.getParameter("CERTIFICATE_LOCATION");

            //Define si se permite o no el uso de tokens
            String useToken = this.getParameter("USE_TOKEN");

            //Nivel de certificación PDF
            try {
                pdfCertificationLevel = Integer.parseInt(this.getParameter("PDF_CERTIFICATION_LEVEL"));
            } catch (Exception e) {
                pdfCertificationLevel = 0;
            }

            //Agregamos el json de messages
            if (this.getParameter("LANGUAGE_LOCALE") != null && !this.getParameter("LANGUAGE_LOCALE").equals("")) {
                Configuration.getInstance(this.getParameter("LANGUAGE_LOCALE"));
            }


            //Agregamos los tokenPKCS11Libraries que se obtiene del URL
            try {
                Configuration.getInstance().addTokenPKCS11LibrariesFromURL(new URL(this.getParameter("TOKEN_LIST")));
            } catch (Exception e) {
                Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, "TOKEN_LIST Error loading: " + this.getParameter("TOKEN_LIST"), e);
            }

            //Cargamos las librerias temporales de acuerdo al os.
            Configuration.getInstance().loadTempTokenPKCS11Libraries();

            //Limpiamos el directorio temporal
            Utils.cleanDirectory();

            //Receptor de la firma digital
            String digitalSignReceiver = this.getParameter("DIGITAL_SIGN_RECEIVER");
            //Obtiene el OTP
            String digitalSignOneTimePassword = this.getParameter("DIGITAL_SIGN_RECEIVER_ONE_TIME_PASSWORD");
            //Nombre de la fuente
            String fontName = this.getParameter("FONT_NAME");
            //Tamaño de fuente
            String fontSize = this.getParameter("FONT_SIZE");

            //flag de seteo de certificado para XML
            String xmlIncludeCertificateValue = this.getParameter("XML_INCLUDE_CERTIFICATE");
            boolean xmlIncludeCertificate;
            if (xmlIncludeCertificateValue != null && xmlIncludeCertificateValue.trim().equalsIgnoreCase("true"))
                xmlIncludeCertificate = true;
            else
                xmlIncludeCertificate = false;

            //Flag de mostrar button para guardar
            String pdfShowSaveButton = this.getParameter("PDF_SHOW_SAVE_BUTTON");
            //Flag de mostrar button para imprimir
            String pdfShowPrintButton = this.getParameter("PDF_SHOW_PRINT_BUTTON");


            if (this.getParameter("EMBEDDED_APPLET") == null) {
                appletEmbedded = true;
            } else {
                appletEmbedded = Boolean.parseBoolean(this.getParameter("EMBEDDED_APPLET"));
            }
            String digitalSignFinish = "";
            if (this.getParameter("DIGITAL_SIGN_FINISH") == null) {
                digitalSignFinish = "";
            } else {
                digitalSignFinish = this.getParameter("DIGITAL_SIGN_FINISH");
            }

            String digitalSignMultiple = "";
            if (this.getParameter("DIGITAL_SIGN_MULTIPLE") == null) {
                digitalSignMultiple = "";
            } else {
                digitalSignMultiple = this.getParameter("DIGITAL_SIGN_MULTIPLE");
            }

            String multipleDocSdt = "";
            Boolean multipleFiles = false;
            if (this.getParameter("MULTIPLE_FILES") == null) {
                multipleFiles = false;
            } else {
                multipleFiles = Boolean.parseBoolean(this.getParameter("MULTIPLE_FILES"));
            }

            if (multipleFiles) {
                if (this.getParameter("MULTIPLE_DOC_SDT") == null) {
                    documentLocation = this.getParameter("DOCUMENT_LOCATION");
                    docsLocations = new String[1];
                    docsLocations[0] = documentLocation;
                } else {
                    //MULTIPLE_DOC_SDT es un JSON en base64 con los datos de cada documento
                    multipleDocSdt = this.getParameter("MULTIPLE_DOC_SDT");
                    multipleDocSdt = new String(DatatypeConverter.parseBase64Binary(multipleDocSdt));
                    JSONTokener tokener = new JSONTokener(multipleDocSdt);
                    JSONArray array = new JSONArray(tokener);
                    docsLocations = new String[array.length()];
                    docsFriendlyName = new String[array.length()];
                    docsOTP = new String[array.length()];
                    int i = 0;
                    for (JSONObject s : (Iterable<JSONObject>) (Iterable) array) {
                        docsOTP[i] = s.getString("DocumentOTP");
                        docsFriendlyName[i] = s.getString("DocumentFriendlyName");
                        docsLocations[i] = s.getString("DocumentLocation");
                        i++;
                    }
                }
            } else {
                documentLocation = this.getParameter("DOCUMENT_LOCATION");
                docsLocations = new String[1];
                docsLocations[0] = documentLocation;
            }

            //Obtenemos el content panel del cuadro
            contentPane = super.getContentPane();

            //Creamos el panel principal del applet
            new AppletPanel(contentPane, controller, useToken, certificateLocation, signType, fileEmbedded, docsLocations, pdfShowSaveButton,
                    pdfShowPrintButton, digitalSignOneTimePassword, appletEmbedded, digitalSignReceiver, pdfCertificationLevel, xmlIncludeCertificate, base64Text, fontName, fontSize
                    , digitalSignFinish, digitalSignMultiple, multipleFiles, multipleDocSdt, docsFriendlyName, docsOTP, this);

        } catch (Exception e) {
            Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, null, e);
            try {
                String message = Configuration.getInstance().getMessage("APPLET_LOAD_ERROR");
                new MessageDialog(message, JOptionPane.ERROR_MESSAGE).run();
            } catch (Exception e2) {
                Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, null, e2);
                JOptionPane.showMessageDialog(contentPane, e2.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    @Override
    public void destroy() {
        // Se detienen los hilos del visualizador de PDFs, que init inicia antes de crear el controller
        if (controller != null && signType.toUpperCase().contains("PDF")) {
            Library.shutdownThreadPool();
        }
        super.destroy();
    }

}
