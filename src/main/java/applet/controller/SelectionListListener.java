/*
 * Handles clicks on a list of check items: the clicked document is shown in the PDF panel and its
 * check mark is flipped. After each click the sign button is enabled only while at least one item
 * is checked. The document data list must hold one entry per list row, in the same order, because
 * both are read with the same index.
 */
package applet.controller;

import applet.ui.CheckListItem;
import applet.ui.PdfPanel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.ListModel;

public class SelectionListListener implements MouseListener {

    private JList list;
    private PdfPanel pdfPanel;
    private List<byte[]> docsData;
    private JButton signButton;

    public SelectionListListener(JList list, PdfPanel pdfPanel, List<byte[]> docsData, JButton button) {
        this.list = list;
        this.pdfPanel = pdfPanel;
        this.docsData = docsData;
        signButton = button;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // locationToIndex gives the row nearest to the click, so a click below the last row acts
        // on that row.
        int index = list.locationToIndex(e.getPoint());
        // The document is shown on every click, whether the row is being checked or unchecked.
        pdfPanel.setDocument(docsData.get(index));
        CheckListItem item = (CheckListItem) list.getModel().getElementAt(index);
        if (item.isSelected()) {
            item.setSelected(false);
        } else {
            item.setSelected(true);
        }
        // the check box is drawn by the renderer, so the row is drawn again with its new state
        list.repaint(list.getCellBounds(index, index));

        //El boton de firma se habilita si hay al menos un documento marcado
        ListModel lmodel = list.getModel();
        CheckListItem element;
        boolean enabled = false;
        // The scan stops at the first checked item; with none checked the button is disabled.
        for (int i = 0; i < lmodel.getSize(); i++) {
            element = (CheckListItem) lmodel.getElementAt(i);
            if (element.isSelected()) {
                enabled = true;
                break;
            }
        }
        signButton.setEnabled(enabled);
    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }
}
