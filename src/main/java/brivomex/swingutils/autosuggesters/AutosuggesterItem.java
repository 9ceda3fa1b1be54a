package brivomex.swingutils.autosuggesters;

/**
 * One row of an autosuggester list. The item name is the plain text written into the field when
 * the row is chosen; the label is the (usually HTML) text shown in the list. The object carries
 * the bean the row was built from.
 */
public class AutosuggesterItem {

    /**
     * The text area marks its add-new row with id -999999, so real items need other ids.
     */
    private int id;
    private String itemName;
    private String label;
    private Object obj;
    /**
     * True unless built with the five-argument constructor and false.
     */
    private boolean deletable = true;

    public AutosuggesterItem(int id, String itemName, String label, Object obj) {
        this.id = id;
        this.itemName = itemName;
        this.label = label;
        this.obj = obj;
    }

    public AutosuggesterItem(int id, String itemName, String label, Object obj, boolean deletable) {
        this(id, itemName, label, obj);
        this.deletable = deletable;
    }

    public int getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }

    public Object getObj() {
        return obj;
    }

    public boolean isDeletable() {
        return deletable;
    }

    /**
     * The list shows the label; an item without a label shows its name.
     */
    @Override
    public String toString() {
        // This string is what the renderers show and what FastListUI measures for width.
        return (label != null) ? label : itemName;
    }
}
