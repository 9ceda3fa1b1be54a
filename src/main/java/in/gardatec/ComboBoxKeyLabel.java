package in.gardatec;

/**
 * Combo box entry that keeps a key and shows its label.
 */
public class ComboBoxKeyLabel {

    private final int key;
    private final String label;

    public ComboBoxKeyLabel(int key, String label) {
        this.key = key;
        this.label = label;
    }

    public int getKey() {
        return key;
    }

    @Override
    public String toString() {
        // JComboBox shows an entry by its toString, so the label is shown and the key is never
        // displayed.
        return label;
    }
}
