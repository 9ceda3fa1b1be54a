/*
 * Swing helpers for dialogs and forms. They run work on the event thread, close windows with
 * Escape, and walk a container tree to add right-click Cut/Copy/Paste menus, optional Enter focus
 * movement and focus-coloured borders. They also make Tab leave a text area, filter typed
 * characters to a signed decimal number, and lock features to licence levels read from
 * Common.config when Common.indiaEdition is set. The tree walkers only see components present at
 * call time, so call them after the form is built. Calling any helper twice on the same component
 * adds a second listener.
 */
package brivomex.util;

import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

import brivomex.Common;
import brivomex.Messages;
import brivomex.frames.JDialogChoosePlan;
import brivomex.frames.JDialogRegister;
import brivomex.swingutils.autosuggesters.SBACPanelTextArea;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.swingutils.autosuggesters.SBAutoSuggesterJTextArea;
import brivomex.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import brivomex.swingutils.datepicker.calendar.JMaskedDateField;

public class SBSwingUtils {
	/**
	 * Unfocused border colour shared by every focus-border helper; focus handlers switch the line
	 * to (35, 130, 165) and back to this on focus loss.
	 */
	private static final Color borderColor = new Color(171, 173, 179);

	/**
	 * Runs r at once when called on the event dispatch thread, else queues it there.
	 */
	public static void runOnEventThread(Runnable r) {
		// On the event thread r finishes before this returns; from any other thread this returns
		// before r has run.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/**
	 * WHEN_IN_FOCUSED_WINDOW makes Escape fire whichever child has focus; the dialog is disposed
	 * with no confirmation.
	 */
	public static void closeOnEscape(final JDialog dialog) {
		ActionListener escListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		};

		dialog.getRootPane().registerKeyboardAction(escListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Same Escape binding as the dialog overload, disposing the frame.
	 */
	public static void closeOnEscape(final JFrame frame) {
		ActionListener escListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				frame.dispose();
			}
		};

		frame.getRootPane().registerKeyboardAction(escListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Adds the text menus but leaves focus traversal keys unchanged.
	 */
	public static void setupTextComponents(Container comp) {
		setupTextComponentsRecursive(comp, false);
	}

	public static void setupTextComponents(Container comp, boolean addAlsoFocusEnchantements) {
		setupTextComponentsRecursive(comp, addAlsoFocusEnchantements);
	}

	/**
	 * Depth-first walk: text components get the menu listener and are not descended into; every
	 * other container optionally gets Enter as a forward key and is then walked.
	 */
	private static void setupTextComponentsRecursive(Container comp, boolean addAlsoFocusEnchantements) {
		for (Component c : comp.getComponents()) {
			//加入右键粘贴等功能
			if (c instanceof JTextComponent) {
				c.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseReleased(MouseEvent e) {
						// DefaultEditorKit actions fired from a menu item act on the focused text
						// component, so focus is requested before the menu is built.
						e.getComponent().requestFocusInWindow();
						if (SwingUtilities.isRightMouseButton(e)) {
							JTextComponent component = (JTextComponent) e.getComponent();
							JPopupMenu menu = new JPopupMenu();
							JMenuItem item = new JMenuItem(new DefaultEditorKit.CutAction());
							item.setText("Cut");
							// Cut needs an editable field and a non-empty selection; Copy only a
							// selection; Paste only editability. With selection 4..4 (caret only),
							// Cut and Copy show disabled.
							item.setEnabled(component.isEditable() && component.getSelectionStart() != component.getSelectionEnd());
							menu.add(item);
							item = new JMenuItem(new DefaultEditorKit.CopyAction());
							item.setText("Copy");
							item.setEnabled(component.getSelectionStart() != component.getSelectionEnd());
							menu.add(item);
							item = new JMenuItem(new DefaultEditorKit.PasteAction());
							item.setText("Paste");
							item.setEnabled(component.isEditable());
							menu.add(item);
							// The menu is rebuilt on every right-click, so the enabled states
							// match the current selection.
							menu.show(e.getComponent(), e.getX(), e.getY());
						}
					}
					@Override
					public void mousePressed(MouseEvent e) {
						e.getComponent().requestFocusInWindow();
					}
				});
			}
			//可选地将ENTER键加入容器的向前焦点切换键，并递归处理子组件
			else if (c instanceof Container) {
				if (addAlsoFocusEnchantements) {
					// The set returned by getFocusTraversalKeys cannot be modified, so it is
					// copied before Enter is added; descendants that set no keys of their own
					// inherit this set.
					Set<AWTKeyStroke> defaultKeys = c.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
					Set<AWTKeyStroke> newKeys = new HashSet<>(defaultKeys);
					newKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
					c.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newKeys);
				}
				// Recursion goes through the public overload, keeping the same flag for the whole
				// tree.
				setupTextComponents((Container) c, addAlsoFocusEnchantements);
			}
		}
	}

	/**
	 * c must be a JTextComponent or the cast throws ClassCastException; the 3 px empty border pads
	 * text from the left edge of the line.
	 */
	public static void setTextFieldFocusBorder(Component c) {
		//使得文本组件获得焦点时会显示蓝框
		final JTextComponent text = (JTextComponent) c;
		text.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor), BorderFactory.createEmptyBorder(0, 3, 0, 0)));
		text.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent fe) {
				text.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(35, 130, 165)), BorderFactory.createEmptyBorder(0, 3, 0, 0)));
			}
			@Override
			public void focusLost(FocusEvent fe) {
				text.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor), BorderFactory.createEmptyBorder(0, 3, 0, 0)));
			}
		});
	}

	/**
	 * Anything other than a JScrollPane is ignored. The border sits on the scroll pane but follows
	 * focus of its view, which is read once here, so a view set later gets no listener.
	 */
	public static void setScrollPaneFocusBorder(Component c) {
		if (c instanceof JScrollPane) {
			final JScrollPane panel = (JScrollPane) c;
			panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
			if (panel.getViewport().getView() instanceof JTextComponent) {
				final JTextComponent jta = (JTextComponent) panel.getViewport().getView();
				jta.addFocusListener(new FocusListener() {
					@Override
					public void focusGained(FocusEvent fe) {
						panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(35, 130, 165)), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
					}
					@Override
					public void focusLost(FocusEvent fe) {
						panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
					}
				});
			}
		}
	}

	/**
	 * Same behaviour as setTextFieldFocusBorder: c must be a JTextComponent and gets the padded
	 * line border that changes colour with focus.
	 */
	public static void setTextComponentFocusBorder(Component c) {
		//使得JTextComponent获得焦点时会显示蓝框
		final JTextComponent text = (JTextComponent) c;
		text.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor), BorderFactory.createEmptyBorder(0, 3, 0, 0)));
		text.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent fe) {
				text.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(35, 130, 165)), BorderFactory.createEmptyBorder(0, 3, 0, 0)));
			}
			@Override
			public void focusLost(FocusEvent fe) {
				text.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor), BorderFactory.createEmptyBorder(0, 3, 0, 0)));
			}
		});
	}

	/**
	 * Recursive border pass. Plain text fields get their own focus border, JTextAreas lose theirs,
	 * SBAC panels get a panel border, and scroll panes around a JTextArea get a border driven by
	 * the area's focus.
	 */
	public static void applyFocusBorders(Container comp) {
		for (Component c : comp.getComponents()) {
			//使得JTextComponent获得焦点时会显示蓝框
			if (c instanceof JTextComponent && !(c instanceof JMaskedDateField)){
				//SBAutoSuggester*类与JTextArea不在此设置焦点边框
				if (!(c instanceof SBAutoSuggesterJTextArea) && !(c instanceof SBAutoSuggesterJTextField) && !(c instanceof JTextArea) ){
					final JTextComponent text = (JTextComponent) c;
					text.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor), BorderFactory.createEmptyBorder(0, 3, 0, 0)));
					text.addFocusListener(new FocusListener() {
						@Override
						public void focusGained(FocusEvent fe) {
							text.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(35, 130, 165)), BorderFactory.createEmptyBorder(0, 3, 0, 0)));
						}
						@Override
						public void focusLost(FocusEvent fe) {
							text.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor), BorderFactory.createEmptyBorder(0, 3, 0, 0)));
						}
					});
				}
				//JTextArea去掉自身边框
				if (c instanceof JTextArea) {
					final JTextComponent text = (JTextComponent) c;
					text.setBorder(null); 
				}
			}
			//处理自定义JPanel
			else if (c instanceof Container) {
				// The panel listener reacts to focus on the panel itself, not to focus on
				// components inside it.
				if (c instanceof SBACPanelTextField 
						|| c instanceof SBACPanelTextArea) {
					final JPanel panel = (JPanel) c;
					panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor), BorderFactory.createEmptyBorder(0, 3, 0, 0)));
					panel.addFocusListener(new FocusListener() {
						@Override
						public void focusGained(FocusEvent fe) {
							panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(35, 130, 165)), BorderFactory.createEmptyBorder(0, 3, 0, 0)));
						}
						@Override
						public void focusLost(FocusEvent fe) {
							panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor), BorderFactory.createEmptyBorder(0, 3, 0, 0)));
						}
					});
				}
				if (c instanceof JScrollPane) {
					final JScrollPane panel = (JScrollPane) c;
					panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
					// Only a JTextArea view gets a focus listener here, unlike
					// setScrollPaneFocusBorder, which takes any text component.
					if (panel.getViewport().getView() instanceof JTextArea) {
						final JTextArea jta = (JTextArea) panel.getViewport().getView();
						jta.addFocusListener(new FocusListener() {
							@Override
							public void focusGained(FocusEvent fe) {
								panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(35, 130, 165)), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
							}
							@Override
							public void focusLost(FocusEvent fe) {
								panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
							}
						});
					}
				}
				// Every container is walked, SBAC panels and scroll panes included, so text
				// components nested inside them reach the branches above.
				applyFocusBorders((Container) c);
			}
		}

	}

	/**
	 * Shift+Tab also reports VK_TAB, so both combinations move focus forward.
	 */
	public static void tabToTransferFocus(final JTextArea jta) {
		jta.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_TAB) {
					// Consuming the press and calling transferFocus lets Tab leave the area
					// instead of being handled as a text key.
					e.consume();
					jta.transferFocus();
				}
			}
		});
	}

	/**
	 * Only typed characters are checked; text set in code or pasted is not filtered.
	 */
	public static void restrictToNumeric(final JTextField tf, final int decimals) {
		tf.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent ke) {
				// Removing the selection first makes the checks below see the text the new
				// character will join. The selection is already gone even when the key is then
				// rejected.
				tf.replaceSelection("");
				String text = tf.getText().trim();
				char keyChar = ke.getKeyChar();
				char chrDot = '.';
				char chrMinus = '-';

				//只能输入数字，点(.)，负号(-)
				if ((!Character.isDigit(keyChar)) && ((chrDot != keyChar) && (chrMinus != keyChar))) {
					ke.consume();
					return;
				}

				//只能有一个点和一个负号
				if (text.contains(".") && (chrDot == keyChar)) {
					ke.consume();
					return;
				}
				if (text.contains("-") && (chrMinus == keyChar)) {
					ke.consume();
					return;
				}

				// Caret position is measured on the untrimmed text, while text above is trimmed.
				int caretPosition = tf.getCaretPosition();

				//点不能输入在最后decimals位之前
				if ((caretPosition < (text.length() - decimals)) && (chrDot == keyChar)) {
					ke.consume();
					return;
				}

				//负号不能输至第一个字符之后
				if ((caretPosition > 0) && (chrMinus == keyChar)) {
					ke.consume();
					return;
				}

				//小数位数不能超过decimals位
				int dot = text.indexOf('.');
				// Limits digits after the dot. With decimals 2 and "12.34", dot is 2 and 2 + 2 <
				// 5, so a key at caret 5 is rejected, but one at caret 1 is accepted because the
				// integer part has no limit. A dot at index 0 skips this check.
				if ((dot > 0) && (caretPosition > dot) && (dot + decimals < text.length())) {
					ke.consume();
				}
			}
		});
	}

	/**
	 * Does nothing outside the India edition. Any flag other than "free" counts as paid. The mouse
	 * listener is added either way but only prompts when unpaid, and choice index 1, "Go Premium",
	 * opens the register dialog.
	 */
	public static void gatePaidFeature(JComponent component) {
		if( Common.indiaEdition ) {
			boolean bPaid = !Common.config.getFlag("india").equals("free");
			component.setEnabled( bPaid );
			component.addMouseListener( new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if( !bPaid && 1==Messages.askWarningOptions(null, "<html><center>This is a Premium only feature.</center></html>", "Information", new String[]{"Cancel", "Go Premium"}, "Go Premium" ) ) {
						new JDialogRegister( new JDialog(), true, true ).setVisible( true );
					}
				}
			});
			// An unpaid checkbox is also unticked, so a disabled option can't stay on.
			if( component instanceof JCheckBox && !bPaid ) {
				((JCheckBox)component).setSelected( bPaid );
			}
		}
	}

	/**
	 * Only the flag "premium" unlocks the component. The offers are rebuilt from the flag and
	 * Common prices on each press.
	 */
	public static void gateInventoryFeature(JComponent component) {
		if( Common.indiaEdition ) {
			boolean premium = Common.config.getFlag("india").equals("premium");
			component.setEnabled( premium );
			component.addMouseListener( new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					String india = Common.config.getFlag("india");
					String[] licenses = null;
					int selected = 0;
					// For "free", two offers are listed and index 1, the inventory bundle, is
					// preselected; a yearlyPrice of 500 gives "PREMIUM Yearly - 500 INR".
					if( india.equals( "free") ) {
						String yearlyInventory = "PREMIUM + Inventory Yearly - x INR".replace("x", Common.premiumInventoryPrice);
						String yearly = "PREMIUM Yearly - x INR".replace("x", Common.yearlyPrice);
						licenses = new String[]{yearly, yearlyInventory};
						selected = 1;
					} else if( india.equals( "paid") ) {
						String yearlyOnlyInventory = "Inventory Upgrade Yearly - x INR".replace("x", Common.inventoryUpgradePrice);
						licenses = new String[]{yearlyOnlyInventory};
					}
					if( !premium && 1==Messages.askWarningOptions(null, "<html><center>This feature is only available with Inventory license.</center></html>", "Information", new String[]{"Cancel", "Activate Inventory"}, "Go Premium Inventory" ) ) {
						new JDialogRegister(new JDialog(), true, licenses, selected ).setVisible( true );
					}
				}
			});
			if( component instanceof JCheckBox && !premium ) {
				((JCheckBox)component).setSelected( premium );
			}
		}
	}

	/**
	 * Same "premium" gate, but accepting opens the plan chooser owned by Common.mainFrame instead
	 * of the register dialog.
	 */
	public static void gatePremiumInventoryFeature(JComponent component) {
		if( Common.indiaEdition ) {
			boolean premium = Common.config.getFlag("india").equals("premium");
			component.setEnabled( premium );
			component.addMouseListener( new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if( !premium && 1==Messages.askWarningOptions(null, "<html><center>This feature is only available with Premium + Inventory license.</center></html>", "Information", new String[]{"Cancel", "I want Inventory"}, "I want Inventory" ) ) {
						new JDialogChoosePlan( Common.mainFrame, true ).setVisible( true );
					}
				}
			});
			if( component instanceof JCheckBox && !premium ) {
				((JCheckBox)component).setSelected( premium );
			}
		}
	}
}
