/*
 * Builds a dialog that asks for a certificate password and, when asked to, a certificate file,
 * with every size, position, colour and font read from dialog layout keys through Configuration.
 * The constructor sets the layout, size and centred position, then places each component at the
 * "x,y,width,height" bounds read from its key. run() shows the dialog. When it is modal, run()
 * blocks until Accept or Cancel calls close(), which records the choice and hides the dialog, and
 * the getters then read what was typed. Any configuration or parsing failure reaches the caller as
 * a DocumentSignException.
 */
package applet.ui;

import configuration.Configuration;

import digitalSign.exceptions.DocumentSignException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * This class asks for the certificate password (or token PIN) and, when the certificate is not
 * predefined, for the certificate file. Layout, sizes and colours come from DialogLayout.properties.
 */
public class CertificateDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private JTextField certificateFileField = new JTextField();
	private JPasswordField passwordField = new JPasswordField();
	/**
	 * Set only by close(). Closing the window from its frame leaves it unchanged, which is false
	 * on the first showing.
	 */
	private boolean accepted = false;

	/**
	 * Constructor
	 * 
	 * @param showFileChooser
	 *            Whether the certificate file field and its chooser button are shown
	 * @param modal
	 *            Whether run() blocks until the dialog is closed
	 * @throws DocumentSignException
	 */
	public CertificateDialog(boolean showFileChooser, boolean modal) throws DocumentSignException
	{
		// There is no owner frame. The modal flag decides whether setVisible(true) in run() waits
		// for the user.
		super((Frame) null, modal);
		try
		{
			String layoutClassName = element("LAYOUT_CLASS_NAME");
			// The configured class is created by reflection, so it must be a LayoutManager with a
			// public no-argument constructor. An empty value gives absolute positioning, where the
			// setBounds calls in add() alone place each component.
			if (!layoutClassName.isEmpty()) {
				getContentPane().setLayout((LayoutManager) Class.forName(layoutClassName).newInstance());
			} else {
				getContentPane().setLayout(null);
			}

			String[] dimension = element("CERTIFICATE_DIALOG_DIMENSION").split(",");
			// "width,height" with optional spaces, for example "400, 200" gives 400×200. A value
			// with fewer than two parts throws, and the generic catch below wraps it.
			setSize(Integer.parseInt(dimension[0].trim()), Integer.parseInt(dimension[1].trim()));
			getContentPane().setBackground(color("DIALOG_RGB_BACKGROUND"));
			setTitle(Configuration.getInstance().getMessage("CERTIFICATE_DIALOG_TITLE"));
			// Boolean.valueOf is true only for "true" in any case. Any other text gives a
			// fixed-size dialog.
			setResizable(Boolean.valueOf(element("RESIZABLE")));

			// Centred on the screen
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			// setSize has already run, so getWidth() and getHeight() hold the final size. For
			// example, a 1920×1080 screen and a 400×200 dialog place it at (760, 440).
			setLocation((d.width - getWidth()) / 2, (d.height - getHeight()) / 2);

			// Without the chooser there is no file row, and getCertificateFileName() returns the
			// empty initial text.
			if (showFileChooser) {
				add(label("CERTIFICATE_FILE"), "CERTIFICATE_FILE_LABEL_DIMENSION");
				add(certificateFileField, "CERTIFICATE_FILE_FIELD_DIMENSION");
				JButton selectButton = button("SELECT_FILE", "CERTIFICATE_FILE_BUTTON_DIMENSION");
				selectButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JFileChooser fileChooser = new JFileChooser();
						// Cancelling the chooser leaves any earlier path in the field untouched.
						if (fileChooser.showOpenDialog(CertificateDialog.this) == JFileChooser.APPROVE_OPTION) {
							certificateFileField.setText(fileChooser.getSelectedFile().getAbsolutePath());
						}
					}
				});
			}
			add(label("CERTIFICATE_PASSWORD"), "CERTIFICATE_PASSWORD_LABEL_DIMENSION");
			add(passwordField, "CERTIFICATE_PASSWORD_FIELD_DIMENSION");

			// The button is kept in a variable because it also becomes the root pane's default
			// button below.
			JButton acceptButton = button("ACCEPT", "CERTIFICATE_ACCEPT_BUTTON_DIMENSION");
			acceptButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close(true);
				}
			});
			button("CANCEL", "CERTIFICATE_CANCEL_BUTTON_DIMENSION").addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close(false);
				}
			});
			// Enter accepts the dialog.
			getRootPane().setDefaultButton(acceptButton);
		} catch (DocumentSignException e) {
			// Rethrown as it is, so the configuration message is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			// Covers reflection, number parsing and missing bound parts, and keeps the raw
			// exception message.
			throw new DocumentSignException(e.getMessage(), e);
		}
	}

	/**
	 * Start the dialog
	 * 
	 * @return true when the user accepted, false when cancelled or closed
	 */
	public boolean run() {
		// For a modal dialog this returns only after close() has hidden it. For a non-modal one it
		// returns at once with the current value.
		setVisible(true);
		return accepted;
	}

	public String getCertificateFileName() {
		return certificateFileField.getText();
	}

	public String getCertificatePassword() {
		return new String(passwordField.getPassword());
	}

	private void close(boolean accept) {
		// accepted is set before hiding, so run() reads the final choice as soon as
		// setVisible(true) returns.
		accepted = accept;
		setVisible(false);
	}

	private static String element(String key) throws DocumentSignException {
		return Configuration.getInstance().getDialogLayoutElement(key);
	}

	// "r,g,b" from DialogLayout.properties, the system control colour otherwise
	private static Color color(String key) throws DocumentSignException {
		String value = element(key);
		// A missing value or any count other than three parts falls back to the system control
		// colour. For example, "240,240" gives SystemColor.control, while "240,240,240" gives a
		// light grey.
		String[] rgb = value == null ? new String[0] : value.split(",");
		if (rgb.length != 3) {
			return SystemColor.control;
		}
		return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
	}

	// Adds the component at the "x,y,width,height" bounds of the given key
	private void add(Component component, String boundsKey) throws DocumentSignException {
		// For example, "10, 20, 150, 25" places the component at x=10, y=20 with size 150×25.
		// Fewer than four parts throws.
		String[] bounds = element(boundsKey).split(",");
		component.setBounds(new Rectangle(Integer.parseInt(bounds[0].trim()), Integer.parseInt(bounds[1].trim()),
				Integer.parseInt(bounds[2].trim()), Integer.parseInt(bounds[3].trim())));
		getContentPane().add(component, null);
	}

	private static JLabel label(String messageKey) throws DocumentSignException {
		JLabel label = new JLabel(Configuration.getInstance().getMessage(messageKey));
		// The value is "name,style,size", and every label shares the same key. For example,
		// "Dialog,1,12" gives a 12-point font with style 1 (Font.BOLD). Only the style and size
		// are trimmed.
		String[] font = element("INFORMATION_LABEL_FONT").split(",");
		label.setFont(new Font(font[0], Integer.parseInt(font[1].trim()), Integer.parseInt(font[2].trim())));
		return label;
	}

	private JButton button(String messageKey, String boundsKey) throws DocumentSignException {
		JButton button = new JButton(Configuration.getInstance().getMessage(messageKey));
		button.setBackground(color("BUTTON_RGBCOLOR"));
		// The button is already placed in the content pane when it is returned, so callers only
		// attach listeners.
		add(button, boundsKey);
		return button;
	}
}
