/*
 * Shows a modal two-column table of document names and their results, taken from a map, using the
 * same configuration-driven layout, size, colours and centring as the message dialog. The
 * constructor builds everything and lets configuration and reflection exceptions propagate
 * unwrapped, and run then shows the dialog modally until its OK button hides it.
 */
package applet.ui;

import configuration.Configuration;

import digitalSign.exceptions.DocumentSignException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

/**
 * This class shows a results table dialog
 * 
 */
public class TableDialog extends JDialog
{
	/**
	 * Constructor
	 * 
	 * @param results
	 *            Map with results to show
	 * @throws DocumentSignException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws ClassNotFoundException
	 */
	@SuppressWarnings("rawtypes")
	public TableDialog(Map<String, String> results)
			throws DocumentSignException, ClassNotFoundException,
			InstantiationException, IllegalAccessException
	{
		// Get layout information of the file configuration
		String layoutClassName = Configuration.getInstance()
				.getDialogLayoutElement("LAYOUT_CLASS_NAME");

		// Create and get the selected layout class.
		if (!layoutClassName.isEmpty()) {
			// A non-empty LAYOUT_CLASS_NAME must name a LayoutManager with a public no-argument
			// constructor, and that manager may override the bounds set below.
			Class clase = Class.forName(layoutClassName);
			java.awt.LayoutManager layout = (LayoutManager) clase.newInstance();

			getContentPane().setLayout(layout);
		} else {
			getContentPane().setLayout(null);
		}

		String[] dimension = Configuration.getInstance()
				.getDialogLayoutElement("DIALOG_DIMENSION").split(",");
		// The size is set before the centring step reads it back through getSize.
		setSize(new Integer(dimension[0].trim()),
				new Integer(dimension[1].trim()));

		String[] colorArray = null;
		String color = Configuration.getInstance().getDialogLayoutElement(
				"DIALOG_RGB_BACKGROUND");

		if (color != null) {
			colorArray = color.split(",");
		}

		// Only exactly three parts are used as red, green and blue; otherwise the platform control
		// colour applies.
		if (colorArray != null && colorArray.length == 3) {
			getContentPane().setBackground(
					new Color(new Integer(colorArray[0].trim()), new Integer(
							colorArray[1].trim()), new Integer(colorArray[2]
							.trim())));

		} else {
			getContentPane().setBackground(SystemColor.control);
		}

		setTitle(Configuration.getInstance().getMessage("INFORMATION"));

		String resizable = Configuration.getInstance().getDialogLayoutElement(
				"RESIZABLE");

		// Only a case-insensitive "true" makes the dialog resizable.
		setResizable(Boolean.valueOf(resizable));

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = this.getSize();
		// Centres the dialog: a 1280 by 1024 screen and a 500 by 300 dialog give x = 390 and y =
		// 362.
		int x = (d.width - dialogSize.width) / 2;
		int y = (d.height - dialogSize.height) / 2;

		this.setLocation(x, y);

		JTable table = buildTable(results);

		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		JScrollPane panel = new JScrollPane(table);
		// Leaves a 10-pixel margin on every side between the scroll pane's edge and the table.
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));

		String[] informationLabelDimension = Configuration.getInstance()
				.getDialogLayoutElement("INFORMATION_TABLE").split(",");

		// INFORMATION_TABLE holds x, y, width and height; with fewer than four parts the
		// constructor throws an unchecked index exception.
		panel.setBounds(new Rectangle(Integer.valueOf(
				informationLabelDimension[0].trim()).intValue(), Integer
				.valueOf(informationLabelDimension[1].trim()).intValue(),
				Integer.valueOf(informationLabelDimension[2].trim()).intValue(),
				Integer.valueOf(informationLabelDimension[3].trim()).intValue()));
		JButton cancelButton;

		// This dialog always uses the OK label, whatever the results contain.
		cancelButton = new JButton(Configuration.getInstance().getMessage("OK"));
		String[] buttonColorArray = null;
		String buttonColor = Configuration.getInstance()
				.getDialogLayoutElement("BUTTON_RGBCOLOR");

		if (buttonColor != null) {
			buttonColorArray = buttonColor.split(",");
		}

		if (buttonColorArray != null && buttonColorArray.length == 3) {
			cancelButton
					.setBackground(new Color(new Integer(buttonColorArray[0]
							.trim()), new Integer(buttonColorArray[1].trim()),
							new Integer(buttonColorArray[2].trim())));
		} else {
			cancelButton.setBackground(SystemColor.control);
		}

		String[] cancelButtonDimension = Configuration.getInstance()
				.getDialogLayoutElement("INFORMATION_CANCEL_BUTTON_DIMENSION")
				.split(",");

		cancelButton
				.setBounds(new Rectangle(Integer.valueOf(
						cancelButtonDimension[0].trim()).intValue(), Integer
						.valueOf(cancelButtonDimension[1].trim()).intValue(),
						Integer.valueOf(cancelButtonDimension[2].trim())
								.intValue(), Integer.valueOf(
								cancelButtonDimension[3].trim()).intValue()));

		// Listener of the confirm or ok Button.
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed();
			}
		});

		cancelButton.setFocusCycleRoot(true);
		// Add all components of the dialog
		getContentPane().add(panel, null);
		getContentPane().add(cancelButton, null);

		// As the default button it is also triggered by the Enter key.
		getRootPane().setDefaultButton(cancelButton);
	}

	/**
	 * Hiding the dialog returns control to the caller blocked in run.
	 */
	private void cancelButton_actionPerformed() {
		this.setVisible(false);
		this.setModal(false);
	}

	/* Method to build results table */
	private JTable buildTable(Map<String, String> mapData)
			throws DocumentSignException
	{
		String[] columnNames = {
				configuration.Configuration.getInstance().getMessage(
						"DOCUMENT_COLUMN"),
				configuration.Configuration.getInstance().getMessage(
						"RESULT_COLUMN") };

		// The table gets one row per map entry, so an empty map yields a table with only its
		// header.
		Object[][] data = new Object[mapData.size()][2];

		int i = 0;
		/*
		 * scroll through the HashMap and create the matrix row - column to
		 * assign the table
		 */
		for (Map.Entry<String, String> entry : mapData.entrySet()) {

			// Rows follow the map's iteration order, which a HashMap does not fix; each key goes
			// in the document column and its value in the result column.
			data[i][0] = entry.getKey();
			data[i][1] = entry.getValue();
			i++;
		}

		return new JTable(data, columnNames);
	}

	/**
	 * Start the dialog
	 */
	public void run() {
		// Modality is set before setVisible so that this call blocks until the OK button hides the
		// dialog.
		this.setModal(true);
		this.setVisible(true);
	}

}
