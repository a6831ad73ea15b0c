/*
 * Swing window for signing, verifying and reading signer details of plain-text, XML and PDF files
 * by hand, through one shared ServerSideSign instance. Text fields hold a document path, a
 * detached-signature path, and a certificate file with its password and alias. Each button handler
 * reads those fields when clicked, copies the checkbox state onto the shared instance, and calls
 * ServerSideSign with the class name of the format's implementation. Every handler writes its
 * result or error message to a single text area, which the Decode64 button also reads back as its
 * input. The Select buttons fill the path fields from file choosers that open in directories taken
 * from Configuration.
 */
package verifier;

import com.itextpdf.text.pdf.PdfSignatureAppearance;

import configuration.Configuration;

import digitalSign.CetificateInformationBean;
import digitalSign.PDFTools;
import digitalSign.ServerSideSign;
import digitalSign.exceptions.DocumentSignException;
import digitalSign.signerStrategy.DefaultSignerKeyStoreStrategy;
import digitalSign.signerStrategy.ISignerKeyStoreStrategy;
import digitalSign.signerStrategy.KeyStoreCetificateBean;
import digitalSign.signerStrategy.TokenSignerKeyStoreStrategy;
import digitalSign.utils.Codecs;
import digitalSign.utils.Utils;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Main Swing Panel to test digital signature verification
 */
public class Test extends javax.swing.JFrame {

    /**
     * Shared by every handler for the life of the frame. Any setting pushed onto it stays until
     * another handler overwrites it, so each handler sets the flags it relies on before its call.
     */
    private ServerSideSign serverSideSign = new ServerSideSign();

    /**
     * Builds and lays out all widgets. The fields below stay null until this runs, so nothing may
     * touch them earlier.
     */
    public Test() {
        initComponents();
    }

    /**
     * Creates every widget and connects each button's listener to its handler method. It then
     * arranges the widgets with GroupLayout from org.jdesktop.layout, first inside mainPanel and
     * then mainPanel inside the content pane.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All widgets are created before any listener or layout group refers to them. The layout
        // calls below add components by reference, and a null reference would break them.
        mainPanel = new javax.swing.JPanel();
        documentButton = new javax.swing.JButton();
        documentPath = new javax.swing.JTextField();
        certificateButton = new javax.swing.JButton();
        certificatePath = new javax.swing.JTextField();
        VerifyPlainButton = new javax.swing.JButton();
        signButton = new javax.swing.JButton();
        signPath = new javax.swing.JTextField();
        VerifyXMLButton = new javax.swing.JButton();
        VerifyPdfButton = new javax.swing.JButton();
        SignPlainButton = new javax.swing.JButton();
        SignXMLButton = new javax.swing.JButton();
        SignPdfButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        certificatePwd = new javax.swing.JPasswordField();
        jLabel5 = new javax.swing.JLabel();
        certificateAlias = new javax.swing.JTextField();
        GetPlainButton = new javax.swing.JButton();
        GetXMLButton = new javax.swing.JButton();
        GetPdfButton = new javax.swing.JButton();
        jScrollPaneResult = new javax.swing.JScrollPane();
        resultLabel = new javax.swing.JTextArea();
        GetCetInfo = new javax.swing.JButton();
        ExtractPDFText = new javax.swing.JButton();
        Decode64Button = new javax.swing.JButton();
        jButtonListTokenCert = new javax.swing.JButton();
        cIncludeXMLSignerCertificate = new javax.swing.JCheckBox();

        // Closing the window ends the whole JVM, not just this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        documentButton.setText("Select");
        documentButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                documentButtonActionPerformed(evt);
            }
        });

        // A prefilled path lets the PDF buttons run without a file being chosen first. Handlers
        // read the field's current text when clicked, so a path typed over it takes effect at
        // once, with no need to press Enter.
        documentPath.setText("C:\\Temp\\PdfPA.pdf");
        documentPath.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                documentPathActionPerformed(evt);
            }
        });

        certificateButton.setText("Select");
        certificateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                certificateButtonActionPerformed(evt);
            }
        });

        // This field serves several buttons. It is the key store file for signing, the certificate
        // passed to every verification, and the file read by Get Certificate Info. The token
        // listing also treats a blank value here as "use the token instead".
        certificatePath.setText("C:\\devuser\\KBs\\FirmaDigital\\CorreoUY\\ANCCA - Prueba PERSONA\\ANCCA - Prueba PERSONA.pfx");
        certificatePath.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                certificatePathActionPerformed(evt);
            }
        });

        VerifyPlainButton.setText("Verify Plain Signature");
        VerifyPlainButton.setActionCommand("VerifySignature");
        VerifyPlainButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                VerifyPlainButtonActionPerformed(evt);
            }
        });

        // This Select button fills signPath. Only the plain-text verify and plain-text info
        // handlers read that field, because plain signatures live in a separate file.
        signButton.setText("Select");
        signButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                signButtonActionPerformed(evt);
            }
        });

        VerifyXMLButton.setText("Verify XML Signature");
        VerifyXMLButton.setActionCommand("VerifySignature");
        VerifyXMLButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                VerifyXMLButtonActionPerformed(evt);
            }
        });

        VerifyPdfButton.setText("Verify PDF Signature");
        VerifyPdfButton.setActionCommand("VerifySignature");
        VerifyPdfButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                VerifyPdfButtonActionPerformed(evt);
            }
        });

        SignPlainButton.setText("Sign Plain");
        SignPlainButton.setActionCommand("VerifySignature");
        SignPlainButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SignPlainButtonActionPerformed(evt);
            }
        });

        SignXMLButton.setText("Sign XML");
        SignXMLButton.setActionCommand("VerifySignature");
        SignXMLButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SignXMLButtonActionPerformed(evt);
            }
        });

        SignPdfButton.setText("Sign PDF");
        SignPdfButton.setActionCommand("VerifySignature");
        SignPdfButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SignPdfButtonActionPerformed(evt);
            }
        });

        jLabel1.setText("Certificate Password:");

        jLabel2.setText("Certificate:");

        jLabel3.setText("Signature:");

        jLabel4.setText("Document:");

        // The signing handlers and the certificate listing pass this text as the key store
        // password. Verification and the info buttons never read it.
        certificatePwd.setText("<certificate-password>");//ANCCA - Prueba PERSONA.pfx

        jLabel5.setText("Certificate Alias:");

        // This value is passed unchanged as the alias argument of signDocument. No other handler
        // reads it.
        certificateAlias.setText("le-011eefdc-7338-4897-809b-951b6ab2316e");

        GetPlainButton.setText("Get Plain Signature Info");
        GetPlainButton.setActionCommand("VerifySignature");
        GetPlainButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                GetPlainButtonActionPerformed(evt);
            }
        });

        GetXMLButton.setText("Get XML Signature Info");
        GetXMLButton.setActionCommand("VerifySignature");
        GetXMLButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                GetXMLButtonActionPerformed(evt);
            }
        });

        GetPdfButton.setText("Get PDF Signature Info");
        GetPdfButton.setActionCommand("VerifySignature");
        GetPdfButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                GetPdfButtonActionPerformed(evt);
            }
        });

        // The preferred size is 20 columns by 5 rows. Because the area sits in a scroll pane,
        // longer output such as extracted PDF text or Base64 scrolls instead of stretching the
        // window.
        resultLabel.setColumns(20);
        resultLabel.setRows(5);
        jScrollPaneResult.setViewportView(resultLabel);

        GetCetInfo.setText("Get Certificate Info");
        GetCetInfo.setActionCommand("VerifySignature");
        GetCetInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                GetCetInfoActionPerformed(evt);
            }
        });

        ExtractPDFText.setText("Extract PDF Text");
        ExtractPDFText.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ExtractPDFTextActionPerformed(evt);
            }
        });

        Decode64Button.setText("Decode64");
        Decode64Button.setActionCommand("VerifySignature");
        Decode64Button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Decode64ButtonActionPerformed(evt);
            }
        });

        // This button uses the password field and, when it is not blank, the certificate path to
        // open a key store and list its entries.
        jButtonListTokenCert.setText("List Certificates in Token");
        jButtonListTokenCert.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonListTokenCertActionPerformed(evt);
            }
        });

        // Handlers read isSelected() at click time. The state therefore reaches the shared
        // instance only when a sign, verify or info button is pressed, not when the box is
        // toggled.
        cIncludeXMLSignerCertificate.setLabel("XML Signer Cert");
        cIncludeXMLSignerCertificate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cIncludeXMLSignerCertificateActionPerformed(evt);
            }
        });

        // The horizontal layout of mainPanel is built in two parts. The first is a row of labels,
        // a stretching column of path fields and a column of Select buttons. Below that are three
        // button columns (verify, sign, info), with the result pane spanning the full width. The
        // fixed gaps of 14, 101 and 20 pixels set the margins around these groups.
        org.jdesktop.layout.GroupLayout mainPanelLayout = new org.jdesktop.layout.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, mainPanelLayout.createSequentialGroup()
                        .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(mainPanelLayout.createSequentialGroup()
                                .add(jLabel5)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(certificateAlias, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 489, Short.MAX_VALUE))
                            .add(mainPanelLayout.createSequentialGroup()
                                .add(jLabel1)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(certificatePwd, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE))
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(jLabel4)
                                    .add(jLabel3)
                                    .add(jLabel2))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(certificatePath, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 447, Short.MAX_VALUE)
                                    .add(signPath, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 447, Short.MAX_VALUE)
                                    .add(documentPath, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 447, Short.MAX_VALUE))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                    .add(documentButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(signButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(certificateButton)))
                            .add(mainPanelLayout.createSequentialGroup()
                                .add(14, 14, 14)
                                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                    .add(VerifyXMLButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 173, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(VerifyPdfButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 173, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(VerifyPlainButton)
                                    .add(ExtractPDFText, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 173, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                        .add(SignPlainButton)
                                        .add(SignXMLButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(SignPdfButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                    .add(Decode64Button))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                        .add(org.jdesktop.layout.GroupLayout.LEADING, GetPdfButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(org.jdesktop.layout.GroupLayout.LEADING, jButtonListTokenCert, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                    .add(mainPanelLayout.createSequentialGroup()
                                        .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                            .add(org.jdesktop.layout.GroupLayout.LEADING, GetXMLButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .add(org.jdesktop.layout.GroupLayout.LEADING, GetPlainButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                        .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                            .add(GetCetInfo)
                                            .add(cIncludeXMLSignerCertificate))))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 16, Short.MAX_VALUE)))
                        .add(101, 101, 101))
                    .add(jScrollPaneResult, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE))
                .add(20, 20, 20))
        );

        // Linking widths makes the three verify buttons as wide as the widest of them. The column
        // then lines up even though each button's label has a different length.
        mainPanelLayout.linkSize(new java.awt.Component[] {VerifyPdfButton, VerifyPlainButton, VerifyXMLButton}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        // The vertical layout stacks the document, signature, certificate, password and alias
        // rows. Below them come the three button columns side by side and a stretchable gap that
        // absorbs extra height. The bottom row holds the extract, decode and list buttons,
        // followed by the result pane.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(documentPath, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(documentButton))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel3)
                    .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(signButton)
                        .add(signPath, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(certificatePath, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(certificateButton))
                .add(6, 6, 6)
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(certificatePwd, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(certificateAlias, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(mainPanelLayout.createSequentialGroup()
                        .add(VerifyPlainButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(VerifyXMLButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(VerifyPdfButton))
                    .add(mainPanelLayout.createSequentialGroup()
                        .add(SignPlainButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(SignXMLButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(SignPdfButton))
                    .add(mainPanelLayout.createSequentialGroup()
                        .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(GetPlainButton)
                            .add(GetCetInfo))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(GetXMLButton)
                            .add(cIncludeXMLSignerCertificate))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(GetPdfButton)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(ExtractPDFText)
                    .add(Decode64Button)
                    .add(jButtonListTokenCert))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPaneResult, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // This gives the Select buttons the same height as a verify button, so each one lines up
        // with its text field in the rows above.
        mainPanelLayout.linkSize(new java.awt.Component[] {VerifyPlainButton, certificateButton, documentButton, signButton}, org.jdesktop.layout.GroupLayout.VERTICAL);

        // The three path fields share one height, so their rows keep even spacing whatever fonts
        // the look and feel uses.
        mainPanelLayout.linkSize(new java.awt.Component[] {certificatePath, documentPath, signPath}, org.jdesktop.layout.GroupLayout.VERTICAL);

        // In the content pane, a flexible left gap pushes mainPanel to the right at its preferred
        // width, with a fixed 196-pixel gap on the right. Vertically, mainPanel stretches to fill
        // the window.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(mainPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(196, 196, 196))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mainPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // The window is sized to the layout's preferred dimensions. It therefore only reaches its
        // final size once all the groups above are set.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void SignPdfButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SignPdfButtonActionPerformed
        // The output sits next to the input, with the extension at the end of the name swapped
        // case-insensitively, or "-Signed.pdf" added when there is none. For example
        // "C:\Temp\Doc.PDF" becomes "C:\Temp\Doc-Signed.pdf".
        String outFile = documentPath.getText().replaceFirst("(?i)(\\.pdf)?$", "-Signed.pdf");

        // The checkbox state is pushed onto the shared instance even for a PDF. This keeps the
        // flag matching what the screen shows, whichever handler ran before.
        serverSideSign.setIncludeXMLSignerCertificate(cIncludeXMLSignerCertificate.isSelected());
        // The level is fixed for every PDF signed from this frame. It stays set on the shared
        // instance for any later call.
        serverSideSign.setPdfCertificationLevel(PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED);

        // The first argument names the implementation class that ServerSideSign uses for the PDF
        // format. The return value is an error text, and it is empty or blank when signing
        // succeeded.
        String res = serverSideSign.signDocument("digitalSign.PDFDigitalSign", certificatePath.getText(), certificatePwd.getText(), certificateAlias.getText(), documentPath.getText(), outFile);
        // The text is trimmed first, so a result made only of whitespace also counts as success.
        if (res.trim().equals("")) {
            resultLabel.setText("Result: OK");
        } else {
            resultLabel.setText("Result: " + res);
        }
}//GEN-LAST:event_SignPdfButtonActionPerformed

    /**
     * The same rule as for PDF applies with ".xml". For example, "a.XML" becomes "a-Signed.xml",
     * while "a.txt" has no match before the end and becomes "a.txt-Signed.xml".
     */
    private void SignXMLButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SignXMLButtonActionPerformed
        String outFile = documentPath.getText().replaceFirst("(?i)(\\.xml)?$", "-Signed.xml");

        // No certification level is set here. Any level set by an earlier PDF signing stays on the
        // shared instance for this call.
        serverSideSign.setIncludeXMLSignerCertificate(cIncludeXMLSignerCertificate.isSelected());
        String res = serverSideSign.signDocument("digitalSign.XMLDigitalSign", certificatePath.getText(), certificatePwd.getText(), certificateAlias.getText(), documentPath.getText(), outFile);
        if (res.trim().equals("")) {
            resultLabel.setText("Result: OK");
        } else {
            resultLabel.setText("Result: " + res);
        }
}//GEN-LAST:event_SignXMLButtonActionPerformed

    private void SignPlainButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SignPlainButtonActionPerformed
        // The signature is written to its own file next to the document, for example "a.txt"
        // becomes "a.txt.sign". To verify it later, signPath must point to this file.
        String outFile = documentPath.getText() + ".sign";

        serverSideSign.setIncludeXMLSignerCertificate(cIncludeXMLSignerCertificate.isSelected());
        // Success and failure are reported the same way as in the other signing handlers: a blank
        // return shows OK, and anything else is shown after "Result: ".
        String res = serverSideSign.signDocument("digitalSign.PlainTextDigitalSign", certificatePath.getText(), certificatePwd.getText(), certificateAlias.getText(), documentPath.getText(), outFile);
        if (res.trim().equals("")) {
            resultLabel.setText("Result: OK");
        } else {
            resultLabel.setText("Result: " + res);
        }
}//GEN-LAST:event_SignPlainButtonActionPerformed

    /**
     * The checked DocumentSignException caught below can come from the Configuration lookups or
     * from the verification call. The signing handlers catch nothing.
     */
    private void VerifyPdfButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_VerifyPdfButtonActionPerformed
        try {
            serverSideSign.setIncludeXMLSignerCertificate(cIncludeXMLSignerCertificate.isSelected());
            // The CA certificate, revocation path and OCSP service are read from Configuration on
            // every click, so edits to the configuration apply without a restart. Unlike the
            // plain-text handler, this call passes null where the detached document would go and
            // gives the PDF's path as the only file. The certificate field's path is passed along
            // with these.
            String res = serverSideSign.verifyDigitalSignature("digitalSign.PDFDigitalSign", Configuration.getInstance().getParameter("CA_CERTIFICATE_PATH"), Configuration.getInstance().getParameter("CA_REVOKE_CERTIFICATE_PATH"), Configuration.getInstance().getParameter("CA_OCSP_SERVICE"), certificatePath.getText(), null, documentPath.getText(), false, new Date());
            // A blank result means the signature verified. The shown success text then comes from
            // the configured message "PROPERLY_SIGNED" rather than from the result.
            if (res.trim().equals("")) {
                resultLabel.setText(Configuration.getInstance().getMessage("PROPERLY_SIGNED"));
            } else {
                resultLabel.setText("Result: " + res);
            }
        } catch (DocumentSignException ex) {
            resultLabel.setText(ex.getMessage());
            if (ex.getCause() != null) {
                Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex.getCause());
            }
        }
}//GEN-LAST:event_VerifyPdfButtonActionPerformed

    /**
     * This handler works like the PDF version, but passes the XML implementation class name to
     * ServerSideSign.
     */
    private void VerifyXMLButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_VerifyXMLButtonActionPerformed
        try {
            serverSideSign.setIncludeXMLSignerCertificate(cIncludeXMLSignerCertificate.isSelected());
            // The signature is checked inside the XML document itself, so the detached-document
            // argument is null and signPath is not read.
            String res = serverSideSign.verifyDigitalSignature("digitalSign.XMLDigitalSign", Configuration.getInstance().getParameter("CA_CERTIFICATE_PATH"), Configuration.getInstance().getParameter("CA_REVOKE_CERTIFICATE_PATH"), Configuration.getInstance().getParameter("CA_OCSP_SERVICE"), certificatePath.getText(), null, documentPath.getText(), false, new Date());
            if (res.trim().equals("")) {
                resultLabel.setText(Configuration.getInstance().getMessage("PROPERLY_SIGNED"));
            } else {
                resultLabel.setText("Result: " + res);
            }
        } catch (DocumentSignException ex) {
            resultLabel.setText(ex.getMessage());
            if (ex.getCause() != null) {
                Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex.getCause());
            }
        }
}//GEN-LAST:event_VerifyXMLButtonActionPerformed

    /**
     * The chooser opens in the directory from the configuration key "DOCUMENT_DIRITORY", the same
     * one used for documents.
     */
    private void signButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_signButtonActionPerformed
        try {
            JFileChooser fc = new JFileChooser(Configuration.getInstance().getParameter("DOCUMENT_DIRITORY"));
            // Unless the dialog is approved, the field keeps its previous path, even with a file
            // highlighted.
            if (fc.showOpenDialog(mainPanel) == JFileChooser.APPROVE_OPTION) {
                signPath.setText(fc.getSelectedFile().getPath());
            }
        } catch (DocumentSignException ex) {
            resultLabel.setText(ex.getMessage());
            Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex);
        }
}//GEN-LAST:event_signButtonActionPerformed

    /**
     * A plain signature is detached, so this handler is the only verifier that passes two files:
     * the document field, then the signature field.
     */
    private void VerifyPlainButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_VerifyPlainButtonActionPerformed
        try {
            serverSideSign.setIncludeXMLSignerCertificate(cIncludeXMLSignerCertificate.isSelected());
            // The argument order is the document path, then the signature path. Swapping the two
            // text fields would check the wrong file as the signature.
            String res = serverSideSign.verifyDigitalSignature("digitalSign.PlainTextDigitalSign", Configuration.getInstance().getParameter("CA_CERTIFICATE_PATH"), Configuration.getInstance().getParameter("CA_REVOKE_CERTIFICATE_PATH"), Configuration.getInstance().getParameter("CA_OCSP_SERVICE"), certificatePath.getText(), documentPath.getText(), signPath.getText(), false, new Date());
            if (res.trim().equals("")) {
                resultLabel.setText(Configuration.getInstance().getMessage("PROPERLY_SIGNED"));
            } else {
                resultLabel.setText("Result: " + res);
            }
        } catch (DocumentSignException ex) {
            resultLabel.setText(ex.getMessage());
            if (ex.getCause() != null) {
                Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex.getCause());
            }
        }
}//GEN-LAST:event_VerifyPlainButtonActionPerformed

    /**
     * The chooser opens in the directory from the configuration key "CERTIFICATE_DIRITORY".
     * Cancelling the dialog leaves the certificate path as it was.
     */
    private void certificateButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_certificateButtonActionPerformed
        try {
            JFileChooser fc = new JFileChooser(Configuration.getInstance().getParameter("CERTIFICATE_DIRITORY"));
            if (fc.showOpenDialog(mainPanel) == JFileChooser.APPROVE_OPTION) {
                certificatePath.setText(fc.getSelectedFile().getPath());
            }
        } catch (DocumentSignException ex) {
            resultLabel.setText(ex.getMessage());
            Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex);
        }
}//GEN-LAST:event_certificateButtonActionPerformed

    /**
     * The chooser opens in the same configured directory as the signature chooser. Only
     * documentPath is changed, and only when the dialog is approved.
     */
    private void documentButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_documentButtonActionPerformed
        try {
            JFileChooser fc = new JFileChooser(Configuration.getInstance().getParameter("DOCUMENT_DIRITORY"));
            if (fc.showOpenDialog(mainPanel) == JFileChooser.APPROVE_OPTION) {
                documentPath.setText(fc.getSelectedFile().getPath());
            }
        } catch (DocumentSignException ex) {
            resultLabel.setText(ex.getMessage());
            Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex);
        }
}//GEN-LAST:event_documentButtonActionPerformed

    private void GetPlainButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_GetPlainButtonActionPerformed
        serverSideSign.setIncludeXMLSignerCertificate(cIncludeXMLSignerCertificate.isSelected());
        // This reads the signer's issuer and subject, with no validation. A plain signature is
        // detached, so it is read from the signature field.
        CetificateInformationBean res = serverSideSign.getSignerInformation("digitalSign.PlainTextDigitalSign", signPath.getText());
        // If both the issuer and subject are blank, the area is cleared and no error text is
        // shown. Otherwise the issuer goes on the first line and the subject on the second.
        if (res.getIssuerDN().trim().equals("") && res.getSubjectDN().trim().equals("")) {
            resultLabel.setText("");
        } else {
            resultLabel.setText(res.getIssuerDN() + "\n" + res.getSubjectDN());
        }
}//GEN-LAST:event_GetPlainButtonActionPerformed

    /**
     * An XML signature sits inside the document, so the signer details come from the document
     * field and not from signPath.
     */
    private void GetXMLButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_GetXMLButtonActionPerformed
        serverSideSign.setIncludeXMLSignerCertificate(cIncludeXMLSignerCertificate.isSelected());
        // No password, CA or date is involved here. Only the signed file is read to get the issuer
        // and subject.
        CetificateInformationBean res = serverSideSign.getSignerInformation("digitalSign.XMLDigitalSign", documentPath.getText());
        if (res.getIssuerDN().trim().equals("") && res.getSubjectDN().trim().equals("")) {
            resultLabel.setText("");
        } else {
            resultLabel.setText(res.getIssuerDN() + "\n" + res.getSubjectDN());
        }
}//GEN-LAST:event_GetXMLButtonActionPerformed

    /**
     * A PDF signature is embedded in the document, so the document field is the only input.
     */
    private void GetPdfButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_GetPdfButtonActionPerformed
        serverSideSign.setIncludeXMLSignerCertificate(cIncludeXMLSignerCertificate.isSelected());
        CetificateInformationBean res = serverSideSign.getSignerInformation("digitalSign.PDFDigitalSign", documentPath.getText());
        if (res.getIssuerDN().trim().equals("") && res.getSubjectDN().trim().equals("")) {
            resultLabel.setText("");
        } else {
            resultLabel.setText(res.getIssuerDN() + "\n" + res.getSubjectDN());
        }
}//GEN-LAST:event_GetPdfButtonActionPerformed

    /**
     * The one-argument overload takes only the certificate file path. Unlike the signing handlers,
     * it passes no password or alias.
     */
    private void GetCetInfoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_GetCetInfoActionPerformed
        serverSideSign.setIncludeXMLSignerCertificate(cIncludeXMLSignerCertificate.isSelected());
        // The result is shown the same way as the other info buttons: the issuer and subject on
        // two lines, or an empty area when both are blank.
        CetificateInformationBean res = serverSideSign.getSignerInformation(certificatePath.getText());
        if (res.getIssuerDN().trim().equals("") && res.getSubjectDN().trim().equals("")) {
            resultLabel.setText("");
        } else {
            resultLabel.setText(res.getIssuerDN() + "\n" + res.getSubjectDN());
        }
}//GEN-LAST:event_GetCetInfoActionPerformed

private void ExtractPDFTextActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ExtractPDFTextActionPerformed
    // The extracted text replaces everything in the result area. A later Decode64 click would then
    // try to decode that text, so the area must be cleared or refilled first.
    resultLabel.setText(PDFTools.extraerTextoPDF(documentPath.getText()));
}//GEN-LAST:event_ExtractPDFTextActionPerformed

private void Decode64ButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Decode64ButtonActionPerformed
    // The result area's text is taken as Base64 input, with "UTF-8" passed as the charset
    // argument. The decoded bytes are handed to Utils.writeFileFromByteArray, with the document
    // field's path as the target.
    byte[] document = Codecs.base64Decode64(resultLabel.getText(),"UTF-8");
    try {
        // On success the Base64 text stays in the result area. Only a DocumentSignException
        // replaces it, and then with the exception's message.
        Utils.writeFileFromByteArray(documentPath.getText(), document);
    } catch (DocumentSignException ex) {
        resultLabel.setText(ex.getMessage());
    }
}//GEN-LAST:event_Decode64ButtonActionPerformed

/**
 * The key store is chosen from the fields. A certificate path that is not blank opens that file,
 * and a blank path falls back to the token, using the password field's text in both cases.
 */
private void jButtonListTokenCertActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonListTokenCertActionPerformed
    try {
        ISignerKeyStoreStrategy signerStrategy = null;
        // The null check runs before trim, so a blank or whitespace-only path takes the token
        // branch. For example, "   " selects TokenSignerKeyStoreStrategy.
        if (certificatePath.getText() != null && !certificatePath.getText().trim().equals("")) {
            // The path is trimmed before use. Surrounding spaces typed into the field therefore do
            // not reach the key store loader.
            signerStrategy = new DefaultSignerKeyStoreStrategy(certificatePath.getText().trim(), certificatePwd.getText());            
        } else {
            signerStrategy = new TokenSignerKeyStoreStrategy(certificatePwd.getText());
        }
        // The area is cleared first and then each entry is appended after a newline. The listing
        // therefore starts with an empty line, and the beans' toString gives one entry per line
        // after it.
        resultLabel.setText("");
        for (KeyStoreCetificateBean bean : signerStrategy.listKeyStoreCetificateBean()) {
            resultLabel.setText(resultLabel.getText() + "\n" + bean);
        }
        // Closed again, so that the token's provider does not stay behind for the next signing
        signerStrategy.close();
    } catch (DocumentSignException ex) {
        // The message replaces any partial listing already shown. Nothing is logged here, unlike
        // in the Select handlers.
        resultLabel.setText(ex.getMessage());              
    }
}//GEN-LAST:event_jButtonListTokenCertActionPerformed

private void documentPathActionPerformed(ActionEvent evt) {//GEN-FIRST:event_documentPathActionPerformed
}//GEN-LAST:event_documentPathActionPerformed

private void cIncludeXMLSignerCertificateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cIncludeXMLSignerCertificateActionPerformed
}//GEN-LAST:event_cIncludeXMLSignerCertificateActionPerformed

private void certificatePathActionPerformed(ActionEvent evt) {//GEN-FIRST:event_certificatePathActionPerformed
}//GEN-LAST:event_certificatePathActionPerformed

    /**
     * The frame uses Nimbus when it is installed and otherwise keeps the default look and feel.
     * Failures from setLookAndFeel are logged and startup carries on.
     */
    public static void main(String args[]) {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The frame is built and shown on the event dispatch thread, so that all widget creation
        // and every later handler run on that single thread.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new Test().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton Decode64Button;
    private javax.swing.JButton ExtractPDFText;
    private javax.swing.JButton GetCetInfo;
    private javax.swing.JButton GetPlainButton;
    private javax.swing.JButton GetXMLButton;
    private javax.swing.JButton SignPdfButton;
    private javax.swing.JButton SignPlainButton;
    private javax.swing.JButton SignXMLButton;
    private javax.swing.JButton VerifyPdfButton;
    private javax.swing.JButton GetPdfButton;
    private javax.swing.JButton VerifyPlainButton;
    private javax.swing.JButton VerifyXMLButton;
    /**
     * Read at click time by every sign, verify and info handler, and copied onto serverSideSign
     * before each call.
     */
    private javax.swing.JCheckBox cIncludeXMLSignerCertificate;
    /**
     * Only the three signing handlers read this field.
     */
    private javax.swing.JTextField certificateAlias;
    private javax.swing.JButton certificateButton;
    private javax.swing.JTextField certificatePath;
    /**
     * Its text is passed as the key store password when signing and when listing certificates.
     */
    private javax.swing.JPasswordField certificatePwd;
    private javax.swing.JButton documentButton;
    /**
     * The target path for most buttons, including the output base name for signing and the write
     * target for Decode64.
     */
    private javax.swing.JTextField documentPath;
    private javax.swing.JButton jButtonListTokenCert;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JScrollPane jScrollPaneResult;
    private javax.swing.JPanel mainPanel;
    /**
     * Every handler reports here, and Decode64 reads its Base64 input from here, so whatever the
     * last handler wrote is the next decode's input.
     */
    private javax.swing.JTextArea resultLabel;
    private javax.swing.JButton signButton;
    /**
     * Read only by the plain-text verify and plain-text info handlers.
     */
    private javax.swing.JTextField signPath;
    // End of variables declaration//GEN-END:variables
}
