package applet.ui;

/**
 * Fila de la lista de documentos: su nombre y si está marcada para firmar (al inicio no lo está).
 */
public class CheckListItem {

    private final String label;
    private boolean selected = false;

    public CheckListItem(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return label;
    }
}
