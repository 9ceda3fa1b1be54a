package brivomex.swingutils.autosuggesters;

import java.awt.event.ActionEvent;

/**
 * Called when the user presses the delete button of an autosuggester row.
 */
public interface DeleteActionListener {

    /**
     * The text area hides its popup before this call and clears its text after it.
     */
    public void onDelete(ActionEvent e, AutosuggesterItem item);
}
