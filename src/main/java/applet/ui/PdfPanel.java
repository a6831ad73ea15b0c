package applet.ui;

import digitalSign.utils.Utils;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;
import org.icepdf.ri.util.PropertiesManager;

/**
 * This object wraps the ICEpdf libraries API. It creates the necessary PDF
 * viewer. It is necessary to parameterize the "save" and "print" buttons
 */
public class PdfPanel
{

	private SwingController controller;
	private JPanel panel;

	/**
	 * Creates the viewer panel
	 * 
	 * @param showSave
	 * @param showPrint
	 */
	public void createPdfPanel(String showSave, String showPrint)
	{
		// createPdfPanel must run before setDocument or getPanel, otherwise the controller and
		// panel are still null.
		// No provider class for ICEpdf to put ahead of the JDK's: with Bouncy Castle there, Java 17
		// cannot open its own PKCS#12 (AES) certificate files any more.
		System.setProperty("org.icepdf.core.security.jceProvider", "");
		controller = new SwingController();

		Properties props = new Properties();

		// The save and print flags are passed through as the given strings, so callers supply
		// values like "true" or "false".
		props.setProperty("application.toolbar.show.utility.save",
				showSave);
		props.setProperty("application.toolbar.show.utility.print",
				showPrint);
		props.setProperty("application.toolbar.show.annotation", "false");
		props.setProperty("application.toolbar.show.utility.upane",
				"false");
		props.setProperty("application.utilitypane.show.annotation",
				"false");
		props.setProperty("application.utilitypane.show.annotation.flags",
				"false");
		props.setProperty("application.utilitypane.show.thumbs", "false");
		props.setProperty("application.utilitypane.show.bookmarks",
				"false");
		props.setProperty("application.utilitypane.show.layers", "false");
		props.setProperty("application.toolbar.show.fit", "false");
		props.setProperty("application.toolbar.show.rotate", "false");
		props.setProperty("application.showLocalStorageDialogs", "false");

		PropertiesManager properties = new PropertiesManager(
				System.getProperties(), props,
				ResourceBundle.getBundle("org.icepdf.ri.resources.MessageBundle"));

		SwingViewBuilder factory = new SwingViewBuilder(controller,properties);

		factory.buildCloseMenuItem();

		panel = factory.buildViewerPanel();
		panel.setVisible(true);

	}

	/**
	 * Method to set the document
	 * 
	 * @param pdf
	 *            Pdf document to assign to the viewer
	 */
	public void setDocument(byte[] pdf)
	{
		// The open document is closed first, so the viewer holds only one document at a time.
		controller.closeDocument();
		controller.setPageViewMode(DocumentViewControllerImpl.ONE_COLUMN_VIEW,
				true);
		// The whole array is read from offset 0; a null array throws at pdf.length before anything
		// opens.
		controller.openDocument(pdf, 0, pdf.length, "PDF a firmar", null);
		controller.updateDocumentView();
		Utils.cleanDirectory();
	}

	/**
	 * Method to get the viewer panel
	 * 
	 * @return Java panel that wraps the viewer
	 */
	public JPanel getPanel()
	{
		return panel;
	}
}
