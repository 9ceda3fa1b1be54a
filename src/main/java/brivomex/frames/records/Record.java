/*
 * Base table row. Subclass constructors fill values and id, and table code reads and writes cells
 * by column index. extraSortAsc starts at 0.
 */
package brivomex.frames.records;

public class Record {
    public Object[] values;
    public int id;
    public boolean cancelled;
    protected int extraSortAsc = 0;

    public Object getValueAt(int i){
        return values[i];
    }

    /**
     * Stores only strings; an index outside values throws ArrayIndexOutOfBoundsException.
     */
    public void setValueAt(int i, String value){
        values[i] = value;
    }

    public int getId(){
        return id;
    }

    public boolean isCancelled(){
        return this.cancelled;
    }
    
    public int getExtraSortAsc() {
        return this.extraSortAsc;
    }
    
    public void setExtraSortAsc(int extraSortAsc) {
        this.extraSortAsc = extraSortAsc;
    }
}
