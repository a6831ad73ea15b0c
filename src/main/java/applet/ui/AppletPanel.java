/*
 * Builds the applet's signing screen and keeps, in static fields, the document bytes and UI state
 * that other classes read after construction. The constructor stores the sign type and document
 * sources, adds a sign button wired to a SignerButtonListener, then shows PDFs in a PdfPanel or
 * shows text in a read-only text area. When a PDF sign type has several locations and the file is
 * not embedded, it also adds a checkbox list of the documents. getDocsToSign later filters the
 * loaded bytes by the checked list items and records their positions for getSelectedIndexes.
 * buttonSetEnabled lets other code toggle the button, and each new construction replaces the
 * stored state.
 */
package applet.ui;

import applet.controller.GXCDigitalSignAppletController;
import applet.controller.SignerButtonListener;

import configuration.Configuration;

import digitalSign.exceptions.DocumentSignException;
import digitalSign.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class AppletPanel
{
    /* PRIVATE ATTRIBUTES */
    
    private static String signType;
    /**
     * True when the document comes from base64Text rather than from docsLocations; it chooses the
     * loading branch here and in getDocsToSign.
     */
    private static Boolean fileEmbedded;
    private static String[] docsLocations;
    
    /**
     * Created only when a PDF sign type has more than one location and the file is not embedded;
     * getDocsToSign reads it only in that same case.
     */
    private static JList list = null;

    /**
     * In the multi-document case, holds one entry per location in the same order as the list
     * model, so a list index also indexes this list.
     */
    private static List<byte[]> docsData = new ArrayList<byte[]>();
    
    private static JButton boton;
    
    /**
     * Stays null until getDocsToSign takes its multi-document branch; it then holds the model
     * positions of the checked items in ascending order.
     */
    private static List<Integer> selectedIndexes;
        
	/* CONSTRUCTOR */
    
	public AppletPanel (Container contentPane, GXCDigitalSignAppletController controller, String useToken, String definedCertificate, String signType, Boolean fileEmbedded, String[] docsLocations, String showSave, String showPrint, String oneTimePassWord, Boolean appletEmbedded, String digitalSignReceiverLocation, int pdfCertificationLevel, Boolean includeCertificate, String base64Text, String fontName, String fontSize, String digitalSignFinishLocation, String digitalSignMultipleLocation, Boolean digitalSignMultiple, String multipleSDT, String[] docsFriendlyName, String[] docsOTP, JApplet applet) throws DocumentSignException, Exception
    {
    	AppletPanel.signType = signType;
    	AppletPanel.fileEmbedded = fileEmbedded;
    	AppletPanel.docsLocations = docsLocations;
    	// Reset on every construction, because the field is static and would otherwise keep
    	// documents from an earlier panel alongside the new ones.
    	AppletPanel.docsData = new ArrayList<byte[]>();
    	
    	contentPane.setLayout(new BorderLayout());
    	
        boton = new JButton (Configuration.getInstance().getMessage("SIGN"));
        boton.addActionListener(new SignerButtonListener(contentPane, controller, useToken, definedCertificate, signType, oneTimePassWord, appletEmbedded, digitalSignReceiverLocation, pdfCertificationLevel, includeCertificate, digitalSignFinishLocation, digitalSignMultipleLocation, digitalSignMultiple, docsOTP, docsFriendlyName, applet));
        
        // With multiple signing the button starts disabled; buttonSetEnabled is the static hook
        // for turning it back on.
        if (digitalSignMultiple) boton.setEnabled(false);
        
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel.setBackground(Color.WHITE);
        panel.add(boton);
        contentPane.add(panel, BorderLayout.NORTH);
        
        // Case-insensitive substring test, so a sign type such as "pdf" takes the viewer branch;
        // every other type shows text.
        if (signType.toUpperCase().contains("PDF")) {

            PdfPanel pdfPanel = new PdfPanel();

            pdfPanel.createPdfPanel(showSave, showPrint);
            
            if (fileEmbedded)
            {
                byte[] doc = Utils.getBinaryData(fileEmbedded, base64Text);
                docsData.add(doc);
            }
            else if (docsLocations.length == 1)
            {
            	byte[] doc = Utils.getBinaryData(fileEmbedded, docsLocations[0]);
            	docsData.add(doc);
            }
            else
            {
            	DefaultListModel model = new DefaultListModel();

            	list = new JList(model);
        		
        		list.setSelectedIndex(0);
        		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            	
                    int index = 0;
            	for (String docLocation : docsLocations)
            	{
            		byte[] doc = Utils.getBinaryData(fileEmbedded, docLocation);
            		docsData.add(doc);
            		// Labels are taken from docsFriendlyName by the same index as docsLocations,
            		// so the two arrays must line up.
            		model.addElement(new CheckListItem(docsFriendlyName[index]));
                        ++index;
            	}

            	new ListPanel(list, contentPane, pdfPanel, docsData, boton);
            }

            // In every PDF case the first loaded document is shown first.
            pdfPanel.setDocument(docsData.get(0));

            contentPane.add(pdfPanel.getPanel(), BorderLayout.CENTER);
        }
        else
        {
        	JTextArea textArea;
        	
        	if (fileEmbedded) textArea = new JTextArea(Utils.getTextData(fileEmbedded, base64Text, docsData));
            else textArea = new JTextArea(Utils.getTextData(fileEmbedded, docsLocations[0], docsData));
        	
        	JScrollPane scrollPane = new JScrollPane(textArea);
        	scrollPane.setSize(400, 400);
        	
        	textArea.setEditable(false);
        	
        	Font font;
        	
        	// A fontSize that does not parse as an integer, for example "large", falls back to 12
        	// points.
        	try
        	{
        		font = new Font(fontName, Font.PLAIN, Integer.parseInt(fontSize));
        	}
        	catch (NumberFormatException ex)
        	{
        		font = new Font(fontName, Font.PLAIN, 12);
        	}
        	
        	textArea.setFont(font);
        	
        	contentPane.add(scrollPane);
        }
	}
    
    /* PUBLIC METHODS */
    
    public static List<byte[]> getDocsToSign() throws Exception
    {
    	// Must match the constructor's multi-document condition, because list exists only then;
    	// otherwise all loaded documents are returned unfiltered.
    	if ((signType.toUpperCase().contains("PDF")) && (!fileEmbedded) && (docsLocations.length > 1))
    	{
    		List<byte[]> docsToSign = new ArrayList<byte[]>();
    		
    		selectedIndexes = new ArrayList<Integer>();
    		    		
    		ListModel lmodel = list.getModel();
                for (int index = 0; index < lmodel.getSize(); ++index) {
                    CheckListItem element = (CheckListItem) lmodel.getElementAt(index);
                    if (element.isSelected()) {
                        selectedIndexes.add(index);
                    }
                }
    		
                int index = 0;
    		// Walks docsData with a running index and keeps the entries whose position was
    		// checked. With three documents and items 0 and 2 checked, this returns the first and
    		// third byte arrays.
    		for (byte[] docData : docsData)
    		{
                    if (selectedIndexes.contains(index)) {
                        docsToSign.add(docData);
                    }
                    ++index;
    		}
    		
    		return docsToSign;
    	}
    	else
    	{
            return docsData;
    	}
    }
    
    /**
     * Returns the positions gathered by the latest multi-document getDocsToSign call, or null if
     * no such call has happened.
     */
    public static List<Integer> getSelectedIndexes()
    {
    	return selectedIndexes;
    }
    
    public static void buttonSetEnabled(Boolean enable)
    {
    	boton.setEnabled(enable);
    }
}
