/*
 * Builds a modal message dialog whose layout manager, size, background, component bounds, fonts
 * and button colour are read as comma-separated strings from the Configuration singleton's dialog
 * layout elements. The constructor does all the setup, and run then shows the dialog and blocks
 * the caller until the single button hides it. The message type chooses the icon and whether the
 * button reads OK or CANCEL.
 */
package applet.ui;

import configuration.Configuration;

import digitalSign.exceptions.DocumentSignException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * This class shows Informative dialogs.
 * 
 */
public class MessageDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private JOptionPane jOptionPane;

	/**
	 * Constructor
	 * 
	 * @param msj
	 *            Message to show in dialog
	 * @param code
	 *            Dialog code: a JOptionPane message type
	 * @throws DocumentSignException
	 */
	public MessageDialog(String msj, int code) throws DocumentSignException
	{
		// Every configuration read, number parse and Swing call below sits inside this try, so an
		// absent element, a non-numeric value or a comma list that is too short all end up as a
		// DocumentSignException.
		try
		{
			// Get layout information of the file configuration
			String layoutClassName = Configuration.getInstance()
					.getDialogLayoutElement("LAYOUT_CLASS_NAME");

			// Create and get the selected layout class.
			if (!layoutClassName.isEmpty()) {
				// A non-empty LAYOUT_CLASS_NAME is loaded by reflection and must name a
				// LayoutManager with a public no-argument constructor; that manager may then
				// override the setBounds values set further down.
				@SuppressWarnings("rawtypes")
				Class clase = Class.forName(layoutClassName);
				java.awt.LayoutManager layout = (LayoutManager) clase
						.newInstance();

				getContentPane().setLayout(layout);
			} else {
				// Without a layout manager the components are placed absolutely, so the configured
				// bounds strings alone decide where each one appears.
				getContentPane().setLayout(null);
			}

			String[] dimension = Configuration.getInstance()
					.getDialogLayoutElement("DIALOG_DIMENSION").split(",");
			// DIALOG_DIMENSION is read as "width,height"; the size has to be set here, before the
			// centring step reads it back through getSize.
			setSize(new Integer(dimension[0].trim()), new Integer(dimension[1]
					.trim()));

			String[] colorArray = null;
			String color = Configuration.getInstance().getDialogLayoutElement(
					"DIALOG_RGB_BACKGROUND");

			if (color != null) {
				colorArray = color.split(",");
			}

			// Only a list of exactly three parts is used as red, green and blue; anything else,
			// including an absent element, falls back to the platform control colour.
			if (colorArray != null && colorArray.length == 3) {
				getContentPane().setBackground(
						new Color(new Integer(colorArray[0].trim()),
								new Integer(colorArray[1].trim()), new Integer(
										colorArray[2].trim())));

			} else {
				getContentPane().setBackground(SystemColor.control);
			}

			setTitle(Configuration.getInstance().getMessage("INFORMATION"));

			String resizable = Configuration.getInstance()
					.getDialogLayoutElement("RESIZABLE");

			// Boolean.valueOf treats only a case-insensitive "true" as true, so an absent
			// RESIZABLE leaves the dialog fixed in size.
			setResizable(Boolean.valueOf(resizable));

			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension dialogSize = this.getSize();
			// Centres the dialog: a 1920 by 1080 screen and a 400 by 200 dialog give x = 760 and y
			// = 440.
			int x = (d.width - dialogSize.width) / 2;
			int y = (d.height - dialogSize.height) / 2;

			this.setLocation(x, y);

			Icon icon;

			// Depending on the dialog code, set different images in dialog.
			switch (code) {
			// The error and warning codes show their icons, and every other code the information
			// icon.
			case JOptionPane.ERROR_MESSAGE:
				icon = UIManager.getIcon("OptionPane.errorIcon");
				break;
			case JOptionPane.WARNING_MESSAGE:
				icon = UIManager.getIcon("OptionPane.warningIcon");
				break;
			default:
				icon = UIManager.getIcon("OptionPane.informationIcon");
				break;
			}

			JLabel informationIcon = new JLabel(icon);
			String[] informationIconDimension = Configuration.getInstance()
					.getDialogLayoutElement("INFORMATION_ICON_DIMENSION")
					.split(",");

			// The four parts are used in Rectangle order, x, y, width, height, so "10,10,32,32"
			// places a 32 by 32 icon at (10,10).
			informationIcon.setBounds(new Rectangle(Integer.valueOf(
					informationIconDimension[0].trim()).intValue(), Integer
					.valueOf(informationIconDimension[1].trim()).intValue(),
					Integer.valueOf(informationIconDimension[2].trim())
							.intValue(), Integer.valueOf(
							informationIconDimension[3].trim()).intValue()));

			// Set dialog mesage.
			JLabel messageLabel = new JLabel("<html>" + msj + "</html>",
					SwingConstants.CENTER);

			String informationLabelDimension[] = Configuration.getInstance()
					.getDialogLayoutElement("INFORMATION_LABEL_DIMENSION")
					.split(",");

			String[] informationLabelFont = Configuration.getInstance()
					.getDialogLayoutElement("INFORMATION_LABEL_FONT").split(",");

			// INFORMATION_LABEL_FONT is "name,style,size", where the style is a Font constant such
			// as 0 for plain or 1 for bold; the name is used untrimmed.
			messageLabel.setFont(new Font(informationLabelFont[0], new Integer(
					informationLabelFont[1].trim()), new Integer(
					informationLabelFont[2].trim())));

			// Set Panel
			JScrollPane panel = new JScrollPane(messageLabel);

			// The message was wrapped in html tags so the label renders it as HTML and wraps long
			// text, and the scroll pane lets text larger than these bounds be scrolled.
			panel.setBounds(new Rectangle(Integer.valueOf(
					informationLabelDimension[0].trim()).intValue(), Integer
					.valueOf(informationLabelDimension[1].trim()).intValue(),
					Integer.valueOf(informationLabelDimension[2].trim())
							.intValue(), Integer.valueOf(
							informationLabelDimension[3].trim()).intValue()));

			JButton cancelButton;

			// An information dialog has an OK button, any other a CANCEL button
			if (code == JOptionPane.INFORMATION_MESSAGE) {
				// Both labels only close the dialog.
				cancelButton = new JButton(configuration.Configuration
						.getInstance().getMessage("OK"));
			} else {
				cancelButton = new JButton(configuration.Configuration
						.getInstance().getMessage("CANCEL"));
			}

			String[] buttonColorArray = null;
			String buttonColor = Configuration.getInstance()
					.getDialogLayoutElement("BUTTON_RGBCOLOR");

			if (buttonColor != null) {
				buttonColorArray = buttonColor.split(",");
			}

			if (buttonColorArray != null && buttonColorArray.length == 3) {
				cancelButton
						.setBackground(new Color(new Integer(
								buttonColorArray[0].trim()), new Integer(
								buttonColorArray[1].trim()), new Integer(
								buttonColorArray[2].trim())));
			} else {
				cancelButton.setBackground(SystemColor.control);
			}

			String[] cancelButtonDimension = Configuration.getInstance()
					.getDialogLayoutElement("INFORMATION_CANCEL_BUTTON_DIMENSION")
					.split(",");

			cancelButton.setBounds(new Rectangle(Integer
					.valueOf(cancelButtonDimension[0].trim()).intValue(),
					Integer.valueOf(cancelButtonDimension[1].trim()).intValue(),
					Integer.valueOf(cancelButtonDimension[2].trim()).intValue(),
					Integer.valueOf(cancelButtonDimension[3].trim()).intValue()));

			// Listener of the confirm or ok Button.
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelButton_actionPerformed();
				}
			});

			// Add all components of the dialog
			getContentPane().add(informationIcon, null);
			getContentPane().add(panel, null);
			getContentPane().add(cancelButton, null);
			
			// As the default button it is also triggered by the Enter key.
			getRootPane().setDefaultButton(cancelButton);
			
		} catch (Exception e) {
			throw new DocumentSignException(e.getMessage(), e.getCause());
		}
	}

	/**
	 * Hiding the dialog returns control to the caller blocked in run.
	 */
	private void cancelButton_actionPerformed() {
		this.setVisible(false);
		this.setModal(false);
	}

	/**
	 * Start the dialog
	 */
	public void run() {
		// Modality is set before setVisible so that showing the dialog blocks this call until the
		// button hides it.
		this.setModal(true);
		this.setVisible(true);
	}

}
