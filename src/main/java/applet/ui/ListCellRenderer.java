/*
 * Draws each list entry as a checkbox showing the CheckListItem's selected flag, next to the
 * default label that shows the item's text and a document icon scaled to 50 by 50.
 */
package applet.ui;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class ListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
        
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

    JCheckBox checkBox = new JCheckBox();
    checkBox.setSelected(((CheckListItem)value).isSelected());
    panel.add(checkBox);

    // The superclass returns this renderer itself as the label, so highlighted rows keep the
    // default selection colors.
    JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    label.setText(value.toString());
    // The icon image is loaded and scaled again on every render call.
    label.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/applet/ui/document.png")).getScaledInstance(50, 50, Image.SCALE_DEFAULT)));
    panel.add(label);
    
	return panel;
	}
}
