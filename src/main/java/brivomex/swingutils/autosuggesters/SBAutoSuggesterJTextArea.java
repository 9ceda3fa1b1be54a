/*
 * Typing fires the document listener, which clears the selection and, while the area has focus,
 * starts a SwingWorker that asks the data builder for matches off the event thread. The worker's
 * done() fills the list, preselects a row and shows the popup under the caret line. Enter or a
 * click goes through commitSelection, which writes the item name through writeItem with the
 * document listener detached, so the write starts no new search. selectedItem is the shared state:
 * only writeItem sets it to an item, and every user edit, deletion or add-new choice clears it.
 * Observers receive 1 or 2 depending on whether an item is selected. initPopup must run before any
 * search, because it creates the list and popup that the other methods use.
 */
package brivomex.swingutils.autosuggesters;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import brivomex.util.SBObservable;
import brivomex.util.SBSwingUtils;

/**
 * Text area twin of SBAutoSuggesterJTextField: shows a popup of matching AutosuggesterItem
 * entries under the caret line while typing. Enter, up and down act on the popup only while it
 * is visible; otherwise they keep their text-area meaning (new line, caret moves).
 */
public class SBAutoSuggesterJTextArea extends JTextArea {

    private static final long serialVersionUID = 1L;

    protected JScrollPane scrollPane;

    protected JPopupMenu popUp;

    protected JList list;

    protected AutosuggesterItem selectedItem;

    /**
     * This is the last result shown in the list. Only a search that finished uncancelled with at
     * least one row replaces it.
     */
    Object[] items;
    /**
     * This is the search in flight, if any. A new search or a commit cancels it.
     */
    SwingWorker<Object[], Void> worker;
    /**
     * The popup bounds are in pixels. initPopup raises the minimum width to 215 when a renderer
     * with buttons is used.
     */
    protected Dimension minimumPopupSize = new Dimension(200, 60);
    protected Dimension maximumPopupSize = new Dimension(300, 600);

    SBAutoSuggesterJTextField.SBLoadingListener loadingListener = null;

    private ACDocumentListener documentListener = new ACDocumentListener();

    SBObservable observable = new SBObservable();

    AutosuggesterDataBuilder dataBuilder;

    boolean addNew = false;

    AddNewActionListener addNewActionListener;

    /**
     * Rows with this id count as the add-new row in commitSelection, selectItem and
     * setSelectedItem, never as real items.
     */
    private final static int ADD_NEW_ID = -999999;
    /**
     * One static instance is shared by every area and placed first in each list when addNew is on.
     */
    private final static AutosuggesterItem ADD_NEW_ITEM = new AutosuggesterItem(ADD_NEW_ID, SBAutoSuggesterJTextField.ADD_NEW_LABEL, "<html>" + SBAutoSuggesterJTextField.ADD_NEW_LABEL + "</html>", null);

    private boolean showDeleteButton = false;

    DeleteActionListener deleteActionListener;

    public SBAutoSuggesterJTextArea() {
        this(null, false, false);
    }

    public SBAutoSuggesterJTextArea(AutosuggesterDataBuilder dataBuilder) {
        this(dataBuilder, false, false);
    }

    public SBAutoSuggesterJTextArea(AutosuggesterDataBuilder dataBuilder, boolean showDeleteButton, boolean addNew) {
        this.dataBuilder = dataBuilder;
        this.showDeleteButton = showDeleteButton;
        this.addNew = addNew;
        initPopup();
    }

    public void setDataBuilder(AutosuggesterDataBuilder dataBuilder) {
        this.dataBuilder = dataBuilder;
    }

    public void setAddNewActionListener(AddNewActionListener listener) {
        addNewActionListener = listener;
    }

    public void setDeleteActionListener(DeleteActionListener listener) {
        deleteActionListener = listener;
    }

    void setLoadingListener(SBAutoSuggesterJTextField.SBLoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * Builds the popup and list, hooks the document listener and binds up, down, enter and
     * escape. The previous bindings stay in use while the popup is hidden.
     */
    public void initPopup() {
        popUp = new JPopupMenu();
        popUp.setFocusable(false);

        // The initial load asks for at most one row, which keeps building the popup cheap. The
        // first search refills the list.
        list = new JList(fetchItems("", true));
        if (showDeleteButton || addNew) {
            list.setCellRenderer(new IconListRenderer(addNew, showDeleteButton));
            // The width goes from 200 to 215 to make room for the 15 px button column.
            minimumPopupSize.setSize(new Dimension(215, 60));
        }
        // FastListUI measures at most two rows, which keeps setListData quick for lists of up to
        // 2000 rows.
        list.setUI(new FastListUI());
        list.setFont(UIManager.getFont("TextField.font"));
        list.setForeground(UIManager.getColor("TextField.foreground"));
        list.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Hovering selects the row under the pointer, so a later click acts on that row.
                list.setSelectedIndex(list.locationToIndex(e.getPoint()));
            }
        });
        list.addMouseListener(new MouseInputAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The rightmost 15 px of a deletable row act as its delete button.
                if (showDeleteButton && !(addNew && list.getSelectedIndex() == 0)
                        && list.getSize().width - e.getPoint().x < 15) {
                    deleteSelected();
                } else {
                    commitSelection();
                }
            }
        });
        // Neither the list nor the popup takes focus, so keys keep going to the area and its
        // bindings drive the list.
        list.setFocusable(false);
        scrollPane = new JScrollPane(list);
        scrollPane.setBorder(null);

        popUp.setLayout(new GridBagLayout());
        popUp.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        getDocument().addDocumentListener(documentListener);

        bind(KeyEvent.VK_DOWN, "down");
        bind(KeyEvent.VK_UP, "up");
        bind(KeyEvent.VK_ENTER, "select");
        bind(KeyEvent.VK_ESCAPE, "escape");

        addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                // A temporary focus loss leaves the popup open. Observers are told either way: 1
                // with an item selected, 2 without.
                if (!e.isTemporary())
                    hidePopup();
                observable.notifyObservers(selectedItem != null ? 1 : 2);
            }
        });
    }

    private void bind(int key, String name) {
        InputMap inputMap = getInputMap();
        ActionMap actionMap = getActionMap();
        KeyStroke stroke = KeyStroke.getKeyStroke(key, 0);
        Object previousKey = inputMap.get(stroke);
        // InputMap.get also searches parent maps, so a binding from the look and feel is found and
        // kept as the fallback.
        Action previous = (previousKey != null) ? actionMap.get(previousKey) : null;
        inputMap.put(stroke, name + "action");
        actionMap.put(name + "action", new LAction(name, previous));
    }

    /**
     * Same contract as SBAutoSuggesterJTextField.fetchItems: at most 1 item for the initial
     * load, up to 2000 later, and the add-new row first when enabled.
     */
    protected synchronized Object[] fetchItems(String input, boolean initial) {
        if (dataBuilder == null)
            return new Object[0];
        // The add-new row is inserted after the builder's cap, so a full list holds 2001 entries.
        List<AutosuggesterItem> data = dataBuilder.getSuggestions(input, initial ? 1 : 2000);
        if (data.isEmpty())
            SBSwingUtils.runOnEventThread(() -> observable.notifyObservers(2));
        if (addNew)
            data.add(0, ADD_NEW_ITEM);
        return data.toArray();
    }

    protected class ACDocumentListener implements DocumentListener {
        @Override
        public void changedUpdate(DocumentEvent e) {
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            changed(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            changed(e);
        }

        private void changed(DocumentEvent e) {
            // Any edit drops the current selection, so getIdOfSelectedItem returns -1 until a row
            // is chosen again.
            selectedItem = null;
            // Clearing the text hides the popup without searching. Edits made while the area lacks
            // focus, such as setText called from code, start no search.
            if (e.getDocument().getLength() == 0)
                hidePopup();
            else if (SBAutoSuggesterJTextArea.this.hasFocus())
                startSearch(getText());
        }
    }

    /**
     * Cancels a running search and fills the list from a new one in the background.
     */
    public void startSearch(final String in) {
        // Cancelling with true interrupts the old worker. Its done() still runs, sees isCancelled
        // and only hides the popup, so its rows never reach the list.
        if (worker != null)
            worker.cancel(true);
        worker = new SwingWorker<Object[], Void>() {
            @Override
            protected Object[] doInBackground() throws Exception {
                // onLoadStart is called on the worker thread, while onLoadEnd is called from
                // done() on the event thread.
                if (loadingListener != null)
                    loadingListener.onLoadStart();
                return fetchItems(in, false);
            }

            @Override
            public void done() {
                Object[] found = null;
                try {
                    // get() is skipped for a cancelled worker, because it would throw
                    // CancellationException.
                    if (!isCancelled())
                        found = get();
                } catch (InterruptedException ignore) {
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                if (loadingListener != null)
                    loadingListener.onLoadEnd();
                if (found == null || found.length == 0 || isCancelled()) {
                    hidePopup();
                    return;
                }
                items = found;
                list.setListData(items);
                // With the add-new row first, the first real match at index 1 is preselected. For
                // example, [add-new, A, B] selects A, while [add-new] alone selects the add-new
                // row.
                list.setSelectedIndex((addNew && items.length > 1) ? 1 : 0);
                showPopup();
            }
        };
        worker.execute();
    }

    /**
     * Shows the popup just below the line that holds the caret, sized like the field's popup.
     */
    private void showPopup() {
        // The width is the list's preferred width plus 30. The height is the row count times the
        // first row's height (16 when there is no row) plus 25. Both are then clamped, and the
        // width is widened by 15. For example, 10 rows of 18 px give a height of 205, inside 60 to
        // 600. A 150 px list gives a width of 180, which is raised to the 200 minimum and then to
        // 215.
        Dimension pd = new Dimension((int) list.getPreferredSize().getWidth() + 30,
                list.getModel().getSize() * Math.max(list.getCellBounds(0, 0) != null ? list.getCellBounds(0, 0).height : 16, 1) + 25);
        pd.width = Math.max(minimumPopupSize.width, Math.min(pd.width, maximumPopupSize.width)) + 15;
        pd.height = Math.max(minimumPopupSize.height, Math.min(pd.height, maximumPopupSize.height));
        popUp.setPreferredSize(pd);
        int y = getHeight();
        try {
            // modelToView gives the caret's rectangle in area coordinates. Without one, the popup
            // falls back to below the whole area.
            Rectangle caret = modelToView(getCaretPosition());
            if (caret != null)
                y = caret.y + caret.height;
        } catch (BadLocationException ignore) {
        }
        // popUp.show needs its invoker on screen, so a result that arrives after the area is
        // hidden is dropped.
        if (isShowing())
            popUp.show(this, 0, y);
    }

    public void hidePopup() {
        popUp.setVisible(false);
    }

    private void deleteSelected() {
        AutosuggesterItem item = (AutosuggesterItem) list.getSelectedValue();
        // Nothing happens without a listener or for an item marked not deletable.
        if (item == null || deleteActionListener == null || !item.isDeletable())
            return;
        hidePopup();
        deleteActionListener.onDelete(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, item.getItemName(), System.currentTimeMillis(), 0), item);
        selectedItem = null;
        // Clearing non-empty text fires the document listener, which sees length 0 and keeps the
        // popup hidden.
        setText("");
    }

    /**
     * Writes the item name into the area without starting a new search.
     */
    private void writeItem(AutosuggesterItem item) {
        selectedItem = item;
        Document document = getDocument();
        // The listener is detached during the write so the remove and insert neither clear
        // selectedItem nor start a search. It is added back even when the write fails.
        document.removeDocumentListener(documentListener);
        try {
            document.remove(0, document.getLength());
            // The name is trimmed, so any spaces around it are not written into the area.
            document.insertString(0, item.getItemName().trim(), null);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        document.addDocumentListener(documentListener);
        observable.notifyObservers(1);
    }

    /**
     * Does nothing unless the popup is visible with a selected row. The add-new row calls the
     * add-new listener instead of filling the text.
     */
    public void commitSelection() {
        // selectItem and setSelectedItem refill the list without showing the popup. The visibility
        // check keeps rows from those fills from being committed.
        if (list.getSelectedIndex() == -1 || !popUp.isVisible())
            return;
        AutosuggesterItem item = (AutosuggesterItem) list.getSelectedValue();
        if (item.getId() == ADD_NEW_ID) {
            selectedItem = null;
            hidePopup();
            if (addNewActionListener != null)
                addNewActionListener.onAddNew(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, SBAutoSuggesterJTextField.ADD_NEW_LABEL, System.currentTimeMillis(), 0));
            return;
        }
        // The running search is cancelled so its result can't reopen the popup over the chosen
        // text.
        if (worker != null)
            worker.cancel(true);
        hidePopup();
        writeItem(item);
        setCaretPosition(0);
    }

    /**
     * Reloads matches for search and writes the item with the same id into the area.
     */
    public void selectItem(AutosuggesterItem item, String search) {
        // The list is refilled on the calling thread and the popup stays hidden. If no row has the
        // item's id, the text and the selection stay as they were.
        list.setListData(fetchItems(search, false));
        ListModel model = list.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            AutosuggesterItem el = (AutosuggesterItem) model.getElementAt(i);
            if (el.getId() == item.getId() && el.getId() != ADD_NEW_ID) {
                writeItem(el);
                return;
            }
        }
    }

    /**
     * Matches by name without regard to case.
     */
    public void setSelectedItem(String s) {
        list.setListData(fetchItems(s, false));
        ListModel model = list.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            AutosuggesterItem el = (AutosuggesterItem) model.getElementAt(i);
            // A name matches when it differs only in case, so "abc" matches "ABC". The first match
            // in list order wins.
            if (el.getId() != ADD_NEW_ID && el.getItemName().compareToIgnoreCase(s) == 0) {
                writeItem(el);
                setCaretPosition(0);
                return;
            }
        }
    }

    public AutosuggesterItem getSelectedItem() {
        return selectedItem;
    }

    public int getIdOfSelectedItem() {
        return (selectedItem != null) ? selectedItem.getId() : -1;
    }

    public long getItemCount() {
        // This is the builder's total plus one for the add-new row when it is enabled, or 0 or 1
        // without a builder.
        return ((dataBuilder != null) ? dataBuilder.getCount() : 0) + (addNew ? 1 : 0);
    }

    /**
     * Replacing the object after initPopup discards the 215 px width set there.
     */
    public void setMinimumPopupSize(Dimension minimumPopupSize) {
        this.minimumPopupSize = minimumPopupSize;
    }

    public void setMaximumPopupSize(Dimension maximumPopupSize) {
        this.maximumPopupSize = maximumPopupSize;
    }

    protected class LAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private final Action previous;

        public LAction(String s, Action previous) {
            super(s);
            this.previous = previous;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // With the popup hidden the key keeps its text-area meaning.
            if (!popUp.isVisible()) {
                if (previous != null)
                    previous.actionPerformed(e);
                return;
            }
            String name = (String) getValue(NAME);
            int size = list.getModel().getSize();
            if (name.equals("down"))
                list.setSelectedIndex(Math.min(list.getSelectedIndex() + 1, size - 1));
            else if (name.equals("up"))
                list.setSelectedIndex(Math.max(list.getSelectedIndex() - 1, 0));
            else if (name.equals("select"))
                commitSelection();
            else if (name.equals("escape"))
                hidePopup();
            // This scrolls the list so the selection is in view. After select or escape the popup
            // is already hidden.
            list.ensureIndexIsVisible(list.getSelectedIndex());
        }
    }

    public void addObserver(Observer o) {
        this.observable.addObserver(o);
    }

    public boolean isObservedBy(Observable o) {
        return this.observable.equals(o);
    }
}
