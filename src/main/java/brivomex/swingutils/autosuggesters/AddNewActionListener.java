package brivomex.swingutils.autosuggesters;

import java.awt.event.ActionEvent;

/**
 * Called when the user chooses the "Add New" row of an autosuggester.
 */
public interface AddNewActionListener {

    /**
     * The text area passes the add-new label as the action command.
     */
    public void onAddNew(ActionEvent e);
}
