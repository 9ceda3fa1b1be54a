/*
 * A text field that offers a popup list of suggestions while the user types. Each edit reaches
 * ACDocumentListener, which calls updateSuggestions and startSearch; a SwingWorker runs fetchItems
 * off the event thread and done() fills the JList, sizes the popup and shows it. Up, Down, Enter
 * and Escape are bound to LAction, and mouse listeners track the row under the pointer.
 * commitSelection and the selectItem methods write an item name into the document with the
 * document listener detached, so selectedItem survives the write. Observers are notified with 1
 * when a selection exists and 2 when it does not.
 */
package brivomex.swingutils.autosuggesters;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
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
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import brivomex.util.SBObservable;
import brivomex.util.SBSwingUtils;

public class SBAutoSuggesterJTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	/**
	 * The label is wrapped in html tags to form ADD_NEW_ITEM's display text, and it is also the
	 * action command passed to AddNewActionListener.onAddNew.
	 */
	public static final String ADD_NEW_LABEL = "&lt Add New &gt";
	
	public static final String CANNOT_DELETE_MESSAGE = "You can't delete this record";
	
	public static final String DELETE_TOOLTIP = "Delete the record";
	
	/**
	 * If true, the focus will be transferred to the next component of the Container 
	 * if there is not any item in the list after hitting the "enter" key.
	 */
	protected boolean focusAdditions;

	protected JScrollPane scrollPane;

	protected JPopupMenu popUp;

	protected JList list;
	protected JPanel panel;
	protected InputMap inputMap;
	protected ActionMap actionMap;
	protected int maxListSize = 2000;

	/**
	 * Set by commitSelection, activateSelected, selectItem and setSelectedItem, and reset to null
	 * by every insert or remove the document listener sees. Code that writes text must therefore
	 * detach the listener first to keep a selection.
	 */
	protected AutosuggesterItem selectedItem;

	/**
	 * Last result stored by the worker's done(); a cancelled search leaves the previous value in
	 * place.
	 */
	Object[] items;
	/**
	 * Only the newest search is kept; startSearch and commitSelection cancel it with interruption
	 * before it is replaced or its result becomes stale.
	 */
	SwingWorker<Object[], Void> worker;
	/**
	 * done() clamps the computed popup width and height between these bounds; initPopup raises the
	 * minimum width to 215 when an icon renderer is installed.
	 */
	protected Dimension minimumPopupSize = new Dimension(200, 60);
	protected Dimension maximumPopupSize = new Dimension(300, 600);

	/**
	 * onLoadStart is called from the worker's background thread, while onLoadEnd is called on the
	 * event thread from done().
	 */
	SBLoadingListener loadingListener = null;
	
	boolean alertIfNoMatch = false;

	//@formatter:off
	private ACDocumentListener documentListener = new ACDocumentListener();

	SBObservable observable = new SBObservable();
	
	AutosuggesterDataBuilder dataBuilder;
			
	/**
	 * When true, fetchItems puts ADD_NEW_ITEM at index 0, so real items start at index 1; the
	 * index-0 checks in the mouse code and in done() depend on this.
	 */
	boolean addNew = false;		// optional add new 
	
	AddNewActionListener addNewActionListener;
	
	/**
	 * Sentinel id that commitSelection uses to recognise the pseudo row. A real item carrying the
	 * same id would be treated the same way.
	 */
	private final static int ADD_NEW_ID = -999999;
	private final static AutosuggesterItem ADD_NEW_ITEM = new AutosuggesterItem(ADD_NEW_ID,ADD_NEW_LABEL,"<html>" + ADD_NEW_LABEL + "</html>",null);
	
	private boolean showDeleteButton = false;	// optional delete button renderer
	
	/**
	 * Records whether the last mouse click landed in the delete zone or an Enter commit ran; read
	 * through isDeleteButtonPressed.
	 */
	private boolean deleteButtonPressed = false;
	
	DeleteActionListener deleteActionListener;
	
	EditActionListener editActionListener;
	
	private boolean showEdit = false;			// shows Edit button
	
	public SBAutoSuggesterJTextField() {
		this(false);
	}

	/**
	 * The flags are assigned before initPopup because it reads them to choose the cell renderer.
	 * With no data builder, the initial list is empty.
	 */
	public SBAutoSuggesterJTextField(boolean showDeleteButton) {
		this.showDeleteButton = showDeleteButton;
		focusAdditions = false;
		initPopup();
	}

	public SBAutoSuggesterJTextField(AutosuggesterDataBuilder dataBuilder) {
		this.dataBuilder = dataBuilder;
		focusAdditions = false;
		initPopup();
	}
	
	public SBAutoSuggesterJTextField(AutosuggesterDataBuilder dataBuilder, boolean showDeleteButton) {
		this.showDeleteButton = showDeleteButton;
		this.dataBuilder = dataBuilder;
		focusAdditions = false;
		initPopup();
	}
	
	/**
	 * addNew must be set before initPopup so the renderer and the preloaded list include the Add
	 * New row.
	 */
	public SBAutoSuggesterJTextField(AutosuggesterDataBuilder dataBuilder, boolean showDeleteButton, boolean addNew) {
		this.showDeleteButton = showDeleteButton;
		this.dataBuilder = dataBuilder;
		focusAdditions = false;
		this.addNew = addNew;
		initPopup();
	}
	
	public SBAutoSuggesterJTextField(AutosuggesterDataBuilder dataBuilder, boolean showDeleteButton, boolean addNew, boolean showEdit) {
		this.showDeleteButton = showDeleteButton;
		this.showEdit = showEdit;
		this.dataBuilder = dataBuilder;
		focusAdditions = false;
		this.addNew = addNew;
		initPopup();
	}
	
	/**
	 * Affects only later fetches; the list already shown keeps its data until the next search.
	 */
	public void setDataBuilder(AutosuggesterDataBuilder dataBuilder) {
		this.dataBuilder = dataBuilder;
	}
	
	/**
	 * The renderer was chosen in initPopup, so changing this later alters fetching and index
	 * handling but not the renderer.
	 */
	public void setAddNew(boolean enabled) {
		this.addNew = enabled;
	}
	
	public void setAddNewActionListener(AddNewActionListener listener) {
		addNewActionListener = listener;
	}
	
	public void clearAddNewActionListener() {
		addNewActionListener = null;
	}
	
	public AddNewActionListener getAddNewActionListener() {
		return addNewActionListener;
	}
	
	public void setDeleteActionListener(DeleteActionListener listener) {
		deleteActionListener = listener;
	}
	
	public void clearDeleteActionListener() {
		deleteActionListener = null;
	}
	
	public DeleteActionListener getDeleteActionListener() {
		return deleteActionListener;
	}
	
	public void setEditActionListener(EditActionListener listener) {
		editActionListener = listener;
	}
	
	public void clearEditActionListener() {
		editActionListener = null;
	}
	
	public EditActionListener getEditActionListener() {
		return editActionListener;
	}
	
	void setLoadingListener(SBLoadingListener sBLoadingListener) {
		loadingListener = sBLoadingListener;
	}
	
	public interface SBLoadingListener {
		public void onLoadStart();
		public void onLoadEnd();
	}

	/**
	 * Builds the popup and list, preloads it with fetchItems("", true), installs the document
	 * listener and key bindings, and adds a focus listener. Every constructor calls it once, after
	 * its fields are set.
	 */
	public void initPopup() {
		this.popUp = new JPopupMenu();

		// A non-focusable popup and list keep keyboard focus in the text field, so typing
		// continues while the popup is open.
		this.popUp.setFocusable(false);
		
		if (!showDeleteButton && !addNew) {
			// Both branches build the list the same way; they differ only in which cell renderer
			// is installed.
			this.list = new JList(fetchItems("",true));
		} else {
			this.list = new JList(fetchItems("",true));
			if(this.showEdit) { 
				list.setCellRenderer(new IconListRendererEdit(this.addNew, this.showEdit));
			} else {
				list.setCellRenderer(new IconListRenderer(this.addNew, this.showDeleteButton));
			}
			minimumPopupSize.setSize(new Dimension(215, 60));
		}

		list.setUI(new FastListUI());

		list.setFont(UIManager.getFont("TextField.font"));
		list.setForeground(UIManager.getColor("TextField.foreground"));
		list.addMouseMotionListener(new JListMouseMotionListener());
		list.addMouseListener(new JListMouseAdapter());
		list.setFocusable(false);
		scrollPane = new JScrollPane(list);
		scrollPane.setBorder(null);

		popUp.setLayout(new GridBagLayout());
		popUp.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		this.setEditable(true);

		getDocument().addDocumentListener(documentListener);

		// Bindings placed in the field's own focused input map take precedence over the
		// look-and-feel bindings for Down, Up, Enter and Escape.
		inputMap = getInputMap();
		actionMap = getActionMap();
		String actionKey = "downaction";
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
		inputMap.put(stroke, actionKey);
		actionMap.put(actionKey, new LAction("down"));
		actionKey = "upaction";
		stroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
		inputMap.put(stroke, actionKey);
		actionMap.put(actionKey, new LAction("up"));
		actionKey = "selectaction";
		stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		inputMap.put(stroke, actionKey);
		actionMap.put(actionKey, new LAction("select"));
		actionKey = "escapeaction";
		stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		inputMap.put(stroke, actionKey);
		actionMap.put(actionKey, new LAction("escape"));
		//@formatter:on
		addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Temporary focus losses, such as to another window briefly, leave the popup open;
				// a permanent loss hides it.
				if (!e.isTemporary())
					hidePopup();
				
				// Every focus loss reports the selection state: 1 when an item is selected, 2
				// otherwise.
				if(selectedItem != null)
					observable.notifyObservers(1);
				else
					observable.notifyObservers(2);
			}
		});
	}

	/**
	 * Synchronized because it runs on worker threads and also directly on the caller's thread from
	 * the selectItem methods. The initial call passes 1 as the builder's second argument, while
	 * later calls pass 2000. data.add requires the builder to return a list that supports
	 * insertion.
	 */
	protected synchronized Object[] fetchItems(String input, boolean initial) {
		if(dataBuilder != null) {
			List<AutosuggesterItem> data = dataBuilder.getSuggestions(input, initial?1:2000);
			// Computed before ADD_NEW_ITEM is inserted, so the Add New row never counts as a
			// match.
			final boolean noMatch = data.isEmpty();
			// Colour changes and notifications are handed to the event thread because this method
			// usually runs on a worker thread.
			SBSwingUtils.runOnEventThread(() -> {
			// An empty input with no results neither beeps nor recolours; alert colours fall back
			// to pink and black when the look and feel defines none.
			if(noMatch && alertIfNoMatch && input != null && !input.isEmpty()) {
				Toolkit.getDefaultToolkit().beep();
				this.setBackground((UIManager.getColor("TextField.alertColor") !=null)?UIManager.getColor("TextField.alertColor"):Color.PINK);
				this.setForeground((UIManager.getColor("TextField.alertForegroundColor") !=null)?UIManager.getColor("TextField.alertForegroundColor"):Color.BLACK);
			} else if (!noMatch && alertIfNoMatch) {
				this.setBackground(UIManager.getColor("TextField.background"));
				this.setForeground(UIManager.getColor("TextField.foreground"));
			}
			if(noMatch)
				observable.notifyObservers(2);
			});
			if(addNew) 
				data.add(0, ADD_NEW_ITEM);
			
			return data.toArray();
		} else {
			return new Object[0];
		}
	}

	protected synchronized Object[] fetchItems(String input) {
		return fetchItems(input, false);
	}

	/**
	 * Does nothing unless a delete or edit listener is set. With showEdit the edit listener
	 * receives the selected item; otherwise the delete listener does, and the selection and text
	 * are cleared.
	 */
	public void activateSelected() {	// action listener registered for delete or edit button event
		if(deleteActionListener == null && editActionListener == null)
			return;
		selectedItem = (AutosuggesterItem) list.getSelectedValue();
		if (selectedItem != null) {
			hidePopup();
			if(this.showEdit)
				this.editActionListener.onEditItem(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, selectedItem.getItemName(), System.currentTimeMillis(),0),selectedItem);
			else {
				this.deleteActionListener.onDelete(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, selectedItem.getItemName(), System.currentTimeMillis(),0),selectedItem);
				selectedItem=null;
				// Clearing the text fires removeUpdate, which hides the popup because the document
				// is now empty.
				this.setText("");
			}
		}
	}

	protected class JListMouseMotionListener extends MouseMotionAdapter {
		@Override
		public void mouseMoved(MouseEvent e) {
			JList list = (JList) e.getComponent();
			// The cursor is chosen from the currently selected index; the selection then moves to
			// the row under the pointer.
			if(showEdit && list.getSelectedIndex() ==  1) {
				list.setCursor(null);
			} else {
				if (list.getSelectedIndex() ==  0 && addNew) {
					list.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}else if(SBAutoSuggesterJTextField.this.showDeleteButton) {
					updateActionHover(e);
				} else
					list.setCursor(null);
			}
			// locationToIndex picks the nearest row, so hovering alone keeps the selection in step
			// with the pointer.
			list.setSelectedIndex(list.locationToIndex(e.getPoint()));
		}
	}

	protected class JListMouseAdapter extends MouseInputAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// Single and double clicks are handled the same way.
			if(e.getClickCount() == 2 || e.getClickCount() == 1) {
				if(showDeleteButton) {
					// With a delete button, a click in the right-hand hot zone calls
					// activateSelected; anywhere else it commits the row.
					if (updateActionHover(e)) {
						deleteButtonPressed = true;
						activateSelected();
					} else { 
						deleteButtonPressed = false; 
						commitSelection();
					}						
				} else {
					deleteButtonPressed = false;
					commitSelection();
					// The extra notification runs even when commitSelection returned early because
					// the popup was already hidden.
					observable.notifyObservers(1);
				}
			}
		}
	}

	protected class ACDocumentListener implements DocumentListener {
		@Override
		public void changedUpdate(DocumentEvent e) {
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			// Any edit made while the listener is attached discards the current selection.
			selectedItem = null;
			if (e.getDocument().getLength() > 0) {
				// Searches run only while the field has focus, so text set while unfocused does
				// not open the popup.
				if (SBAutoSuggesterJTextField.this.hasFocus())
					updateSuggestions(false);
			} else {
				// Only the background is reset here; foreground alert colours stay until a search
				// returns matches.
				if(alertIfNoMatch) SBAutoSuggesterJTextField.this.setBackground(UIManager.getColor("TextField.background"));
				hidePopup();
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			selectedItem = null;
			if (e.getDocument().getLength() == 0) {
				SBAutoSuggesterJTextField.this.hidePopup();
				if (alertIfNoMatch)
					SBAutoSuggesterJTextField.this.setBackground(UIManager.getColor("TextField.background"));
			} else if (SBAutoSuggesterJTextField.this.hasFocus())
				updateSuggestions(false);
		}
	}

	/**
	 * Searches with the field's current text.
	 */
	public void showAllSuggestions() {
		updateSuggestions(true);
	}

	public void updateSuggestions(boolean forceShow) {
		try {
			String in = this.getDocument().getText(0, this.getDocument().getLength());
			startSearch(in, forceShow);
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
	}

	public void startSearch(String in) {
		this.startSearch(in, true);
	}

	/**
	 * The previous worker is cancelled first so a slower, older search cannot overwrite newer
	 * results.
	 */
	public void startSearch(String in, boolean forceShow) {
		if (worker != null)
			worker.cancel(true);
		worker = new SwingWorker<Object[], Void>() {
			// Runs on the worker thread through doInBackground; it returns null when the search
			// was cancelled before it started.
			public Object[] computeItems() {
				Object[] items = null;
				if (!isCancelled()) {
					if (loadingListener != null) loadingListener.onLoadStart();
					items = fetchItems(in);
				}
				return items;
			}

			@Override
			public void done() {
				try {
					// The assignment goes to the enclosing class's items field, not the local
					// variable in computeItems.
					if (!isCancelled())
						items = get();
				} catch (InterruptedException ignore) {
				} catch (final ExecutionException e) {
					e.printStackTrace();
				}
				
				// A null, empty or cancelled result hides the popup and still ends the loading
				// indication.
				if (items == null || items.length == 0 || isCancelled()) {
					hidePopup();
					if (loadingListener != null) loadingListener.onLoadEnd();
					return;
				}

				// This first show happens only for non-empty text; the popup is hidden again below
				// and shown once more after sizing, even when the text is empty (for example after
				// Down).
				if (!isCancelled() && !getText().equals("")) {
					popUp.show(SBAutoSuggesterJTextField.this, 0, SBAutoSuggesterJTextField.this.getHeight());
					scrollPane.getHorizontalScrollBar().setValue(0);
				}

				list.setListData(items);
				list.setSelectedIndex(0);

				// Preselects the first real item instead of Add New. If Add New is the only row,
				// index 1 is out of range, JList ignores it, and index 0 stays selected.
				if(addNew && items.length > 0) list.setSelectedIndex(1);
				
				popUp.setVisible(false);
				
				if (loadingListener != null) loadingListener.onLoadEnd();
				
				// Width is the list's preferred width plus 30; height is rows times the first
				// row's height plus 25. Each is clamped to the min and max bounds, then 15 is
				// added to the width. Example: 3 rows of 16 px give 73, kept; a preferred width of
				// 100 gives 130, raised to 200, then 215.
				Dimension pd = new Dimension(Integer.valueOf((int) list.getPreferredSize().getWidth() + 30),
						list.getModel().getSize() * list.getCellBounds(0, 0).height + 25);
				pd.width = (minimumPopupSize.width <= pd.width && pd.width <= maximumPopupSize.width) ? pd.width
						: (pd.width < minimumPopupSize.width) ? minimumPopupSize.width : maximumPopupSize.width;
				pd.height = (minimumPopupSize.height <= pd.height && pd.height <= maximumPopupSize.height) ? pd.height
						: (pd.height < minimumPopupSize.height) ? minimumPopupSize.height : maximumPopupSize.height;
				pd.width += 15;
				popUp.setPreferredSize(pd);

				if (!isCancelled()) {
					popUp.show(SBAutoSuggesterJTextField.this, 0, SBAutoSuggesterJTextField.this.getHeight());
					scrollPane.getHorizontalScrollBar().setValue(0);
				}
			}

			@Override
			protected Object[] doInBackground() throws Exception {
				return computeItems();
			}
		};
		
		worker.execute();
	}

	public void hidePopup() {
		popUp.setVisible(false);
		popUp.setVisible(false);
		popUp.setVisible(false);
	}
	
	/**
	 * Fetches on the caller's thread, replaces the list data, and matches by id. Each match
	 * rewrites the text and notifies, so the last match wins; with no match the text and selection
	 * are unchanged.
	 */
	public void selectItem(AutosuggesterItem item, String search) {
		try {
			list.setListData(fetchItems(search));
			ListModel model = list.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				AutosuggesterItem el = (AutosuggesterItem) model.getElementAt(i);
				if (el.getId() == item.getId()) {
					selectedItem = el;
					Document document = this.getDocument();
					document.removeDocumentListener(documentListener);
					document.remove(0, this.getDocument().getLength());
					String text = selectedItem.getItemName();
					text = text.trim();
					document.insertString(0, text, null);
					document.addDocumentListener(documentListener);
					observable.notifyObservers(1);
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * position must not exceed the trimmed name's length, or setCaretPosition throws
	 * IllegalArgumentException.
	 */
	public void selectItem(AutosuggesterItem item, String search, int position) {
		try {
			list.setListData(fetchItems(search));
			ListModel model = list.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				AutosuggesterItem el = (AutosuggesterItem) model.getElementAt(i);
				if (el.getId() == item.getId()) {
					selectedItem = el;
					Document document = this.getDocument();
					document.removeDocumentListener(documentListener);
					document.remove(0, this.getDocument().getLength());
					String text = selectedItem.getItemName();
					text = text.trim();
					document.insertString(0, text, null);
					document.addDocumentListener(documentListener);
					observable.notifyObservers(1);
					this.setCaretPosition(position);
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Matches the untrimmed item name against s ignoring case, then writes the trimmed name with
	 * the caret at the start.
	 */
	public void setSelectedItem(String s) {
		try {
			list.setListData(fetchItems(s));
			ListModel model = list.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				AutosuggesterItem el = (AutosuggesterItem) model.getElementAt(i);
				if (el.getItemName().compareToIgnoreCase(s) == 0) {
					selectedItem = el;
					Document document = this.getDocument();
					document.removeDocumentListener(documentListener);
					document.remove(0, this.getDocument().getLength());
					String text = selectedItem.getItemName();
					text = text.trim();
					document.insertString(0, text, null);
					document.addDocumentListener(documentListener);
					observable.notifyObservers(1);
					this.setCaretPosition(0);
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only while the popup is visible and a row is selected. Without an AddNewActionListener,
	 * the Add New row falls through and its label is written as text.
	 */
	public void commitSelection() {
		try {
			if (list.getSelectedIndex() == -1 || !popUp.isVisible() )
				return;
			
			selectedItem = (AutosuggesterItem) list.getSelectedValue();
			if(selectedItem.getId() == ADD_NEW_ID && addNewActionListener != null) {
				selectedItem = null;
				hidePopup();
				addNewActionListener.onAddNew(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ADD_NEW_LABEL, System.currentTimeMillis(),0));
				return;
			}
			Document document = this.getDocument();
			document.removeDocumentListener(documentListener);
			document.remove(0, this.getDocument().getLength());
			String text = selectedItem.getItemName();
			text = text.trim();
			document.insertString(0, text, null);
			document.addDocumentListener(documentListener);
			// Cancelling the pending worker stops its done() from reopening the popup after the
			// commit.
			if (worker != null)
				worker.cancel(true);
			hidePopup();
			selectedItem = (AutosuggesterItem) list.getSelectedValue();
			observable.notifyObservers(1);
			this.setCaretPosition(0);
			this.requestFocus();
			// requestFocus followed by transferFocus moves focus on to the next component after a
			// commit.
			this.transferFocus();
		} catch (BadLocationException ble) {
			ble.printStackTrace();
		}
	}

	public AutosuggesterItem getSelectedItem() {
		return selectedItem;
	}

	public int getMaxListSize() {
		return maxListSize;
	}

	public void setMaxListSize(int maxListSize) {
		this.maxListSize = maxListSize;
	}

	public JPopupMenu getPopUp() {
		return popUp;
	}

	/**
	 * The constructor's string becomes the action's NAME, which actionPerformed and isEnabled
	 * compare with getValue.
	 */
	protected class LAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public LAction(String s) {
			super(s);
		}

		/**
		 * Escape is taken only while the popup is open, so otherwise it reaches the window (for
		 * example a dialog's close on Escape).
		 */
		@Override
		public boolean isEnabled() {
			if ("escape".equals(getValue(NAME)))
				return popUp != null && popUp.isVisible();
			return super.isEnabled();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (this.getValue("Name").equals("down")) {
				if (!popUp.isVisible()) {
					// When the popup is hidden, Down searches with empty input and opens the full
					// list instead of moving the selection.
					startSearch("");
				} else {
					// Moves down but stops at the last row; with 5 rows, index 4 stays 4.
					list.setSelectedIndex(
							(list.getSelectedIndex() < list.getModel().getSize() - 1) ? list.getSelectedIndex() + 1
									: list.getModel().getSize() - 1);
				}
				scrollToSelection();
			}
			if (this.getValue("Name").equals("up")) {
				// Moves up but stops at 0; with no selection (-1), it selects row 0.
				list.setSelectedIndex((list.getSelectedIndex() > 0) ? list.getSelectedIndex() - 1 : 0);
				scrollToSelection();
			}
			if (this.getValue("Name").equals("select")) {
				deleteButtonPressed = false; 
				commitSelection();
				// Transfers focus only when focusAdditions is set and, after the commit attempt,
				// nothing is selected or the popup is hidden.
				if ((list.getSelectedIndex() == -1 || !popUp.isVisible()) && focusAdditions)
					transferFocus();
			}
			if (this.getValue("Name").equals("escape"))
				hidePopup();
		}
	}

	public int getIdOfSelectedItem() {
		// Returns -1 when nothing is selected, so callers need no null check.
		return (selectedItem != null) ? selectedItem.getId() : -1;
	}

	public Dimension getMinimumPopupSize() {
		return minimumPopupSize;
	}

	public void setMinimumPopupSize(Dimension minimumPopupSize) {
		this.minimumPopupSize = minimumPopupSize;
	}

	public Dimension getMaximumPopupSize() {
		return maximumPopupSize;
	}

	public void setMaximumPopupSize(Dimension maximumPopupSize) {
		this.maximumPopupSize = maximumPopupSize;
	}

	/**
	 * Scrolls only when less than one row height of the selected cell is visible; with no
	 * selection, getCellBounds returns null and nothing happens.
	 */
	public void scrollToSelection() {

		Rectangle viewr = scrollPane.getViewport().getViewRect();
		Rectangle listr = list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex());

		if (viewr == null || listr == null)
			return;

		// computeIntersection stores its result in listr and returns that same object, so the cell
		// bounds are fetched again below.
		Rectangle intr = SwingUtilities.computeIntersection((int) viewr.getX(), (int) viewr.getY(),
				(int) viewr.getWidth(), (int) viewr.getHeight(), listr);

		listr = list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex());
		if (intr.getHeight() < list.getCellBounds(0, 0).height) {
			scrollPane.revalidate();
			// Places the cell 50 px below the top of the view; for a row at y=320 the view moves
			// to y=270.
			scrollPane.getViewport().setViewPosition(new Point(listr.x + 10, listr.y - 50));
		}
	}

	/**
	 * Adds 1 for the Add New row, so without a builder the count is 1 or 0.
	 */
	public long getItemCount() {
		if(dataBuilder != null)
			return (dataBuilder.getCount() + ((addNew)?1:0));
		else
			return (0 + ((addNew)?1:0));
	}

	public boolean isFocusAdditions() {
		return focusAdditions;
	}

	public void setFocusAdditions(boolean focusAdditions) {
		this.focusAdditions = focusAdditions;
	}

	@Override
	public String getText() {
		return super.getText();
	}

	/**
	 * True only while the worker is in STARTED; a finished worker reports DONE and gives false.
	 */
	public boolean isWorking() {
		if (worker == null) {
			return false;
		} else {
			return worker.getState() == SwingWorker.StateValue.STARTED;
		}
	}

	public void cancelSearch() {
		if (worker != null && worker.getState() == SwingWorker.StateValue.STARTED) {
			worker.cancel(true);
		}
	}

	public boolean isAlertIfNoMatch() {
		return alertIfNoMatch;
	}

	public void setAlertIfNoMatch(boolean alertIfNoMatch) {
		this.alertIfNoMatch = alertIfNoMatch;
	}
	
	public void setShowDeleteButton(boolean showDeleteButton){
		this.showDeleteButton = showDeleteButton;
	}
	
	
	/**
	 * The hot zone is the rightmost 15 px of the list. In a 215 px list, x=205 leaves 10, which is
	 * inside. It returns true there even for non-deletable rows, changing only the tooltip and
	 * cursor. Row 0 with addNew and row 1 with showEdit are excluded.
	 */
	public boolean updateActionHover(MouseEvent e) {
		
		if(showEdit && list.getSelectedIndex() ==  1)
			return false;
		if (addNew && list.getSelectedIndex() ==  0)
			return false;
		
		if (list.getSize().width - e.getPoint().x < 15) {
			if (!((AutosuggesterItem) list.getModel().getElementAt(list.getSelectedIndex())).isDeletable()) {
				list.setToolTipText((showEdit)?"Edit Record":CANNOT_DELETE_MESSAGE);
				list.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} else {
				list.setToolTipText((showEdit)?"Edit Record":DELETE_TOOLTIP);
				list.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			return true;
		}
		list.setToolTipText("");
		list.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		return false;
	}
	
	public boolean isDeleteButtonPressed() {
		return deleteButtonPressed;
	}
	
	@Override
	public void setName(String name) {
		super.setName(name);
		// The list is null until initPopup runs; the guard skips renaming it before then.
		if(list != null) list.setName("list_" + this.getName());
	}

	/**
	 * Observers receive 1 for a committed or present selection and 2 for none or no match.
	 */
	public void addObserver(Observer o) {
		this.observable.addObserver(o);
	}

	/**
	 * Compares the argument with this field's internal observable using equals.
	 */
	public boolean isObservedBy(Observable o) {
		return this.observable.equals(o);
	}
}
