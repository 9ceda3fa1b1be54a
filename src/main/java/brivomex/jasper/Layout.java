/*
 * Pairs a display name with an integer layout value; toString returns only the name, so a
 * component that renders it through toString shows just that name.
 */
package brivomex.jasper;

public class Layout {

    private String name;
    private int layout;

    public Layout(String name, int layout) {
        this.name = name;
        this.layout = layout;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    @Override
    public String toString() {
        return name;
    }

}
