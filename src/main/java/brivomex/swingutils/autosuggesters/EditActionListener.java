package brivomex.swingutils.autosuggesters;

import java.awt.event.ActionEvent;

/**
 * Called when the user presses the edit button of an autosuggester row.
 */
public interface EditActionListener {

    /**
     * chosenValue is the item of the row whose button was pressed.
     */
    public void onEditItem(ActionEvent e, AutosuggesterItem chosenValue);
}
