/*
 * Puts the document list in a scroll pane on the west side of the content pane, gives it the
 * checkbox renderer, and attaches a mouse listener that gets the viewer, the documents and the
 * sign button.
 */
package applet.ui;

import applet.controller.SelectionListListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class ListPanel {


	public ListPanel(JList list, Container contentPane, PdfPanel pdfPanel, List<byte[]> docsData, JButton boton) {
		
		JScrollPane panel = new JScrollPane();
		panel.setViewportView(list);
		contentPane.add(panel, BorderLayout.WEST);
		
		list.setCellRenderer(new ListCellRenderer());

        list.addMouseListener(new SelectionListListener(list, pdfPanel, docsData, boton));
	}
}
