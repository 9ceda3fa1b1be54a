/*
 * Builds a panel that looks like an editable combo box around an SBAutoSuggesterJTextField. It
 * holds the text field, an arrow button that starts a suggestion search, and a busy label shown
 * while suggestions load. Every constructor prepares the hidden busy label, creates the text field
 * from its arguments, then calls init, which wires the button and loading listener and picks the
 * layout. Most public methods forward to the wrapped field, so it must be set before they are
 * used. The inner layout manager puts a square button at the trailing edge, the busy label just
 * before it, and the text field in the space left.
 */
package brivomex.swingutils.autosuggesters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.Document;

public class SBACPanelTextField extends JPanel {

    private static final long serialVersionUID = 1L;

    private SBAutoSuggesterJTextField sbTextField;
    private JButton arrowButton;
    /**
     * The icon path is relative, so it is resolved against the process working directory, not the
     * classpath.
     */
    private JLabel busyLabel = new JLabel(new ImageIcon("./images/icons/busy2.gif"));




    public SBACPanelTextField() {
        super();

        // The 20x16 size matters: the layout manager reads busyLabel.getWidth() to reserve room
        // for it, and the label starts hidden until a load begins.
        busyLabel.setSize(new Dimension(20, 16));
        busyLabel.setBorder(null);
        busyLabel.setBackground(Color.red);
        busyLabel.setVisible(false);
        busyLabel.setFocusable(false);


        // The field must be assigned before init runs, because init reads sbTextField directly.
        setSbTextField(new SBAutoSuggesterJTextField());
        init();
    }

    public SBACPanelTextField(boolean showDeleteButton) {
        super();

        busyLabel.setSize(new Dimension(20, 16));
        busyLabel.setBorder(null);
        busyLabel.setBackground(Color.red);
        busyLabel.setVisible(false);
        busyLabel.setFocusable(false);

        setSbTextField(new SBAutoSuggesterJTextField(showDeleteButton));
        init();
    }

    public SBACPanelTextField(AutosuggesterDataBuilder dataBuilder) {
        super();

        busyLabel.setSize(new Dimension(20, 16));
        busyLabel.setBorder(null);
        busyLabel.setBackground(Color.red);
        busyLabel.setVisible(false);
        busyLabel.setFocusable(false);

        setSbTextField(new SBAutoSuggesterJTextField(dataBuilder));
        init();
    }

    public SBACPanelTextField(AutosuggesterDataBuilder dataBuilder, boolean showDeleteButton) {
        super();

        busyLabel.setSize(new Dimension(20, 16));
        busyLabel.setBorder(null);
        busyLabel.setBackground(Color.red);
        busyLabel.setVisible(false);
        busyLabel.setFocusable(false);

        setSbTextField(new SBAutoSuggesterJTextField(dataBuilder, showDeleteButton));
        init();
    }

    public SBACPanelTextField(AutosuggesterDataBuilder dataBuilder, boolean showDeleteButton, boolean addNew) {
        super();

        busyLabel.setSize(new Dimension(20, 16));
        busyLabel.setBorder(null);
        busyLabel.setBackground(Color.red);
        busyLabel.setVisible(false);
        busyLabel.setFocusable(false);

        setSbTextField(new SBAutoSuggesterJTextField(dataBuilder, showDeleteButton, addNew));
        init();
    }

    public SBACPanelTextField(AutosuggesterDataBuilder dataBuilder, boolean showDeleteButton, boolean addNew, boolean showEdit) {
        super();

        busyLabel.setSize(new Dimension(20, 16));
        busyLabel.setBorder(null);
        busyLabel.setBackground(Color.red);
        busyLabel.setVisible(false);
        busyLabel.setFocusable(false);

        setSbTextField(new SBAutoSuggesterJTextField(dataBuilder, showDeleteButton, addNew, showEdit));
        init();
    }
    
    public void setDataBuilder (AutosuggesterDataBuilder dataBuilder) {
    	this.getSbTextField().setDataBuilder(dataBuilder);
    }

    public void setAddNew(boolean b) {
        this.getSbTextField().setAddNew(b);
    }
    public void setAddNewActionListener(AddNewActionListener newActionListener) {
    	this.getSbTextField().setAddNewActionListener(newActionListener);
    }
    public void removeAddNewActionListener(AddNewActionListener newActionListener) {
        this.getSbTextField().clearAddNewActionListener();
    }
    public DeleteActionListener getDeleteActionListener() {
        return this.getSbTextField().getDeleteActionListener();
    }
    public void setDeleteActionListener(DeleteActionListener deleteActionListener) {
        this.getSbTextField().setDeleteActionListener(deleteActionListener);
    }
    public void removeDeleteActionListener(DeleteActionListener deleteActionListener) {
        this.getSbTextField().clearDeleteActionListener();
    }
    public EditActionListener getEditActionListener() {
        return this.getSbTextField().getEditActionListener();
    }
    public void setEditActionListener(EditActionListener editActionListener) {
        this.getSbTextField().setEditActionListener(editActionListener);
    }
    public void removeEditActionListener(EditActionListener editActionListener) {
        this.getSbTextField().clearEditActionListener();
    }
    public AddNewActionListener getAddNewActionListener() {
        return this.getSbTextField().getAddNewActionListener();
    }

    public void selectItem(AutosuggesterItem item, String newWord) {
        this.getSbTextField().selectItem(item, newWord);
    }

    public void selectItemAt(AutosuggesterItem item, String newWord, int position) {
        this.getSbTextField().selectItem(item, newWord, position);
    }

    public void setSelectedItem(String word) {
        this.getSbTextField().setSelectedItem(word);
    }

    public SBAutoSuggesterJTextField getSbTextField() {
        return sbTextField;
    }

    public void setSbTextField(SBAutoSuggesterJTextField sbTextField) {
        this.sbTextField = sbTextField;
    }
    public int getIdOfSelectedItem() {
        return sbTextField.getIdOfSelectedItem();
    }

    public boolean isDeleteButtonPressed() {
        return sbTextField.isDeleteButtonPressed();
    }

    public Dimension getMinimumPopupSize() {
        return sbTextField.getMinimumPopupSize();
    }

    public void setMinimumPopupSize(Dimension minimumPopupSize) {
        this.sbTextField.setMinimumPopupSize(minimumPopupSize);
    }

    public Dimension getMaximumPopupSize() {
        return sbTextField.getMaximumPopupSize();
    }

    public void setMaximumPopupSize(Dimension maximumPopupSize) {
        this.sbTextField.setMaximumPopupSize(maximumPopupSize);
    }

    /**
     * Listeners are attached to the inner field, not the panel, because init makes the panel
     * itself unfocusable, so focus events arrive at the field.
     */
    public void addFocusListener(FocusListener fl) {
        this.sbTextField.addFocusListener(fl);
    }

    public void setText(String text) {
        this.sbTextField.setText(text);
        // The caret is reset to 0 so that a text longer than the field shows its start rather than
        // its end.
        this.sbTextField.setCaretPosition(0);
    }

    public String getText() {
        return sbTextField.getText();
    }


    /**
     * Expects sbTextField to be set already; it creates the arrow button, adds the children,
     * chooses the layout and hooks up the loading listener.
     */
    public void init() {
        this.setPreferredSize(new Dimension(120, 20));

        arrowButton = getArrowButton();

        sbTextField.setBorder(null);

        // A click moves focus to the field and starts a search with an empty query.
        arrowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                sbTextField.requestFocus();
                sbTextField.startSearch("");
            }
        });


        this.add(this.getSbTextField());

        // The arrow button and busy label are added, and the custom layout used, only when the
        // field reports items at this point; otherwise the panel lays out the field alone on a
        // horizontal BoxLayout.
        if (sbTextField.getItemCount() > 0) {
            this.setLayout(new SBACComboBoxLayoutManager(this, this.getSbTextField(), this.arrowButton));
            this.add(arrowButton);
            this.add(busyLabel);
        } else {
            this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        }


        // The border comes from the look and feel's text field border, or from a fresh JTextField
        // when none is set, and the inner field's border is removed. The single border then frames
        // field and button together, and the copied background fills any gaps to match.
        this.setBorder((UIManager.getBorder("TextField.border") != null ? UIManager.getBorder("TextField.border") : new JTextField().getBorder()));
        sbTextField.setBorder(null);
        setBackground(sbTextField.getBackground());
        // The load callbacks only toggle the busy label's visibility; layoutContainer and
        // computeTextBounds read that visibility to decide whether to reserve space for it.
        sbTextField.setLoadingListener(new SBAutoSuggesterJTextField.SBLoadingListener() {

			@Override
			public void onLoadStart() {
				busyLabel.setVisible(true);
			}

			@Override
			public void onLoadEnd() {
				busyLabel.setVisible(false);
			}
        	
        });
        // The panel stays out of the focus cycle so that keyboard focus goes straight to the inner
        // text field.
        setFocusable(false);
        this.revalidate();
    }

    public Document getDocument() {
        return sbTextField.getDocument();
    }

    public void setDocument(Document document) {
        sbTextField.setDocument(document);
    }



    /**
     * Returns an arrow button, just like the ones used in combo boxes
     *
     * @return A JButton
     */
    public static JButton getArrowButton() {

        // On systems whose os.name contains neither "mac" nor "linux", it tries to reuse the look
        // and feel's own combo-box arrow by reflection. Any exception prints a message and falls
        // through to the plain icon button below.
        if (!System.getProperty("os.name").toLowerCase().contains("mac") && !System.getProperty("os.name").toLowerCase().contains("linux")) {

            try {
                // The class name comes from the UIManager "ComboBoxUI" key, which gives the active
                // look and feel's combo box UI class.
                String cbuiName = (String) UIManager.get("ComboBoxUI");
                Class<?> cBUIClass = Class.forName(cbuiName);

                final Class[] paramTypes = new Class[]{};
                // getDeclaredMethod finds only a method declared in that exact class, and
                // getDeclaredField looks only in its direct superclass. Any other class shape
                // throws and uses the fallback.
                final Method createArrowButton = cBUIClass.getDeclaredMethod("createArrowButton", paramTypes);
                final Field field = cBUIClass.getSuperclass().getDeclaredField("comboBox");

                // The UI instance is never installed on a combo box, so a blank JComboBox is
                // written into its comboBox field before createArrowButton is invoked.
                final Object cbui = cBUIClass.newInstance();
                field.setAccessible(true);
                field.set(cbui, new JComboBox<String>());
                final Object[] parameters = new Object[]{};
                createArrowButton.setAccessible(true);
                return (JButton) createArrowButton.invoke(cbui, parameters);
            } catch (Exception ex) {
                System.out.println("no arrow button: " + ex.getMessage());
            }
        }
        // The fallback is a borderless, non-opaque button with an icon loaded from a relative
        // path.
        JButton button = new JButton();
        button.setIcon(new ImageIcon("./images/buttons/arrow-down.png"));
        button.setBorder(null);
        button.setOpaque(false);

        return button;
    }




    /**
     * Positions children from the panel's size and insets and ignores add and remove
     * notifications. Its preferred size is the panel's own preferred size, which init sets to
     * 120x20, and its minimum is a fixed 10x10.
     */
    private class SBACComboBoxLayoutManager implements LayoutManager {
        JPanel container;
        JTextField textField;
        JButton arrowButton;

        public SBACComboBoxLayoutManager(SBACPanelTextField container, JTextField textField, JButton arrowButton) {
            this.container = container;
            this.textField = textField;

            this.arrowButton = arrowButton;
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return SBACPanelTextField.this.getPreferredSize();
        }

        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(10, 10);
        }

        /**
         * Lays out the text field and arrow button
         *
         * @param parent The Container for this LayoutManager
         */
        public void layoutContainer(Container parent) {
            final int width = SBACPanelTextField.this.getWidth();
            final int height = SBACPanelTextField.this.getHeight();

            final Insets insets = SBACPanelTextField.this.getInsets();
            // The button is square, with its side equal to the height inside the insets. Example:
            // a 120x20 panel with insets of 2 gives buttonSize 16, and left to right the button
            // sits at x = 120 - (2 + 16) = 102, y = 2.
            final int buttonSize = height - (insets.top + insets.bottom);

            if (arrowButton != null) {
                if (container.getComponentOrientation().isLeftToRight()) {

                    // In left-to-right orientation the button goes at the right edge; in
                    // right-to-left it goes at the left inset.
                    arrowButton.setBounds(width - (insets.right + buttonSize), insets.top, buttonSize, buttonSize);
                } else {

                    arrowButton.setBounds(insets.left, insets.top, buttonSize, buttonSize);
                }


            }


            if (textField != null) {
                // Text bounds are computed after the button is placed, because computeTextBounds
                // reads the button's width.
                final Rectangle textBounds = computeTextBounds();
                textField.setBounds(textBounds);
            }
            // The busy label gets bounds only while it is visible. With the example above and a
            // 20-wide label, x = 120 - (2 + 2 + 16 + 20) = 80, and its height is the inner height.
            if (busyLabel.isVisible()) {
                final Rectangle bounds = new Rectangle((width - (insets.left + insets.right + buttonSize + busyLabel.getWidth())), insets.top, busyLabel.getWidth(), height - (insets.top + insets.bottom));
                busyLabel.setBounds(bounds);
            }
        }

        /**
         * Computes the bounds of the text field
         *
         * @return A Rectangle where we should place the text field
         */
        protected Rectangle computeTextBounds() {
            final int width = container.getWidth();
            final int height = container.getHeight();

            final Insets insets = SBACPanelTextField.this.getInsets();
            // buttonSize starts as the inner height but is replaced by the actual button width
            // whenever a button exists.
            int buttonSize = height - (insets.top + insets.bottom);

            if (arrowButton != null) {
                buttonSize = arrowButton.getWidth();
            }

            // The width subtracts both insets, the button, and the busy label only while it is
            // visible. Example: 120 - (2 + 2 + 16) = 100 when idle and 80 while loading.
            if (container.getComponentOrientation().isLeftToRight()) {
                return new Rectangle
                        (insets.left, insets.top,
                                width - (insets.left + insets.right + buttonSize + (busyLabel.isVisible() ? busyLabel.getWidth() : 0)),
                                height - (insets.top + insets.bottom));
            } else {
                // In right-to-left orientation the field starts after the button, so x is shifted
                // right by the button width.
                return new Rectangle(insets.left + buttonSize, insets.top,
                        width - (insets.left + insets.right + buttonSize + (busyLabel.isVisible() ? busyLabel.getWidth() : 0)),
                        height - (insets.top + insets.bottom));
            }
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling is forwarded to the field and the arrow button. init always assigns
        // arrowButton, so it is set once construction finishes.
        sbTextField.setEnabled(enabled);
        arrowButton.setEnabled(enabled);
    }

    public void requestFocus() {
        // Focus requests on the panel are redirected to the inner field through
        // requestFocusInWindow.
        sbTextField.requestFocusInWindow();
    }
    public boolean requestFocusInWindow() {
        return sbTextField.requestFocusInWindow();
    }

    public JButton getButton() {
    	return arrowButton;
    }

    public void setAlertIfNoMatch(boolean alert) {
    	sbTextField.setAlertIfNoMatch(alert);
    }

    /**
     * Children get names derived from the panel's name; for example, "city" gives "sbTf_city" and
     * "button_city". The null checks let this run while the field or button is not yet assigned.
     */
    public void setName(String name) {
        super.setName(name);
        if (sbTextField != null) {
            sbTextField.setName("sbTf_" + this.getName());
        }
        if (arrowButton != null) {
            arrowButton.setName("button_" + this.getName());
        }
    }

    private void initGridLayout() {
        this.setPreferredSize(new Dimension(120, 20));
        this.setLayout(new GridBagLayout());
    }
}
