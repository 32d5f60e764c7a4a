/*
 * Provides a touch number pad that edits the text component txt. Digit and decimal keys insert
 * their label at the caret through actionPerformed. The sign key negates the parsed value. An
 * optional side column holds up and down arrows that step a bound spinner, plus a backspace key.
 * Parsing and formatting go through a second component, the source field set by setEditor; when
 * that field sits in a JSpinner.DefaultEditor, setEditor also binds the spinner and adds or
 * removes the arrow keys to match. Sign and arrow results replace txt's whole text, and each key
 * restyles itself through ControlFormatter while pressed.
 */
package com.tallarix.common.touch.virtualkeyboard;

import com.tallarix.common.lnf.UIUtils;
import com.tallarix.common.oglml.format.swing.ControlFormatter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class NumberPad extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
	private static final int NUMPAD_ROWS = 4;
	private static final int NUMPAD_COLUMNS = 4;
	/**
	 * Fixed size the sign icon is scaled to, whatever key size the pad is given.
	 */
	private static final Dimension plusMinusIconDimension = new Dimension(25, 25);
	/**
	 * Component all keys edit; the sign and arrow keys replace its whole text with a formatted
	 * result.
	 */
	private JTextComponent txt;
	private JButton backspaceButton;
	private JButton upArrowButton;
	private JButton downArrowButton;
	/**
	 * Spinner that owns the source field, set by setEditor when the source sits in a spinner
	 * editor and cleared by a null editor.
	 */
	private JSpinner spinner;
	/**
	 * Field whose formatter parses txt's text for the sign and arrow keys, and which receives the
	 * negated value.
	 */
	private JTextComponent sourceTextField;
	/**
	 * After the constructor this is the same object as the grid constraints, reused by the add-key
	 * methods; it stays null when the side panel is not built.
	 */
	private GridBagConstraints sidePanelConstraints;

	/**
	 * Constructor
	 */
	public NumberPad(JTextComponent txt, Dimension prefSize, boolean createSidePanel) {

		this.txt = txt;

		setLayout(new GridBagLayout());
		
		ImageIcon imageIcon = UIUtils.getPlusMinusIcon();
		// Scaled to 25x25 with smooth filtering, so the icon size does not follow prefSize.
		ImageIcon icon = new ImageIcon(imageIcon.getImage().getScaledInstance(plusMinusIconDimension.width,
				plusMinusIconDimension.height, java.awt.Image.SCALE_SMOOTH));
		final JButton plusMinusButton = new JButton(icon);
		plusMinusButton.setHorizontalAlignment(SwingConstants.CENTER);
		plusMinusButton.setVerticalAlignment(SwingConstants.CENTER);
		plusMinusButton.setFocusable(false);
		plusMinusButton.setPreferredSize(prefSize);
		plusMinusButton.putClientProperty("roundness", 7);
		ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_NORMAL, plusMinusButton);
		plusMinusButton.addChangeListener(new ChangeListener() {
			// Pressed state after the previous event, so the sign change runs only on the
			// transition into pressed.
			private boolean wasPressed;
			@Override
			public void stateChanged(ChangeEvent event) {
				if (plusMinusButton.getModel().isPressed()) {
					ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_SELECTED, plusMinusButton, true);
					// Armed and rollover changes fire again while pressed; only the press itself acts.
					if (!wasPressed) {
						plusMinusHandler();
					}
				} else {
					ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_NORMAL, plusMinusButton);
				}
				wasPressed = plusMinusButton.getModel().isPressed();
			}
		});

		// Sixteen slots for a 4x4 grid, but the loop below reads only indices 0 to 11, three keys
		// per row, in calculator order with 7 8 9 on top.
		Component[] buttons = new Component[NUMPAD_ROWS * NUMPAD_COLUMNS];
		buttons[0] = createButton(Integer.toString(7), prefSize);
		buttons[1] = createButton(Integer.toString(8), prefSize);
		buttons[2] = createButton(Integer.toString(9), prefSize);
		buttons[3] = createButton(Integer.toString(4), prefSize);
		buttons[4] = createButton(Integer.toString(5), prefSize);
		buttons[5] = createButton(Integer.toString(6), prefSize);
		buttons[6] = createButton(Integer.toString(1), prefSize);
		buttons[7] = createButton(Integer.toString(2), prefSize);
		buttons[8] = createButton(Integer.toString(3), prefSize);
		buttons[9] = plusMinusButton;
		buttons[10] = createButton(Integer.toString(0), prefSize);
		buttons[11] = createButton(".", prefSize);
		// The last column is reserved for additional keys and might be empty
		// depending on the usage of NumberPad.

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		// Space above and to the right of each key is a tenth of its size; for 50x30 keys that is
		// 3 px on top and 5 px on the right.
		constraints.insets = new Insets(prefSize.height / 10, 0, 0, prefSize.width / 10);
		constraints.weightx = 0.5;
		constraints.weighty = 1.0;
		
		/* Create numpad keys */
		for (int rowIndex = 0; rowIndex < NUMPAD_ROWS; rowIndex++) {
			constraints.gridy = rowIndex;
			for (int columnIndex = 0; columnIndex < NUMPAD_COLUMNS - 1; columnIndex++) {
				constraints.gridx = columnIndex;

				// Identify the correct key
				Component key = buttons[rowIndex * (NUMPAD_COLUMNS - 1) + columnIndex];
				// The index is row times three plus column, so row 3, column 0 gives 9, the sign
				// key, and row 3, column 2 gives 11, the decimal point; a null slot leaves a gap.
				if (key != null) {
					add(key, constraints);
				}
			}
		}

		// Without the side panel, the arrow and backspace buttons and sidePanelConstraints stay
		// null, which the add and remove methods check for.
		if (createSidePanel == false) {
			return;
		}
		
		upArrowButton = new JButton();
		upArrowButton.setIcon(UIUtils.getUpArrowIcon());
		upArrowButton.setFocusable(false);
		upArrowButton.setPreferredSize(prefSize);
		upArrowButton.putClientProperty("roundness", 7);
		ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_NORMAL, upArrowButton);
		upArrowButton.addChangeListener(new ChangeListener() {
			private boolean wasPressed;
			@Override
			public void stateChanged(ChangeEvent event) {
				if (upArrowButton.getModel().isPressed()) {
					ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_SELECTED, upArrowButton, true);
					if (!wasPressed) {
						stepSpinnerValue(true); // Increment
					}
				} else {
					ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_NORMAL, upArrowButton);
				}
				wasPressed = upArrowButton.getModel().isPressed();
			}
		});

		downArrowButton = new JButton();
		downArrowButton.setIcon(UIUtils.getDownArrowIcon());
		downArrowButton.setFocusable(false);
		downArrowButton.setPreferredSize(prefSize);
		downArrowButton.putClientProperty("roundness", 7);
		ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_NORMAL, downArrowButton);
		downArrowButton.addChangeListener(new ChangeListener() {
			private boolean wasPressed;
			@Override
			public void stateChanged(ChangeEvent event) {
				if (downArrowButton.getModel().isPressed()) {
					ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_SELECTED, downArrowButton, true);
					if (!wasPressed) {
						stepSpinnerValue(false); // Decrement
					}
				} else {
					ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_NORMAL, downArrowButton);
				}
				wasPressed = downArrowButton.getModel().isPressed();

			}
		});

		backspaceButton = new JButton();
		backspaceButton.setIcon(UIUtils.getBackspaceIcon());
		backspaceButton.setFocusable(false);
		// Backspace is 5 px wider than the other keys; the left inset below is reduced by the same
		// amount.
		backspaceButton.setPreferredSize(new Dimension(prefSize.width + 5, prefSize.height));
		backspaceButton.putClientProperty("roundness", 7);
		ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_SPECIAL, backspaceButton);
		backspaceButton.addChangeListener(new ChangeListener() {
			private boolean wasPressed;
			@Override
			public void stateChanged(ChangeEvent event) {
				if (backspaceButton.getModel().isPressed()) {
					ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_SELECTED, backspaceButton, true);
					// Acts once per press, and only when a character sits before the caret.
					if (!wasPressed && txt.getText().length() > 0 && txt.getCaretPosition() > 0) {
						txt.requestFocusInWindow();
						// Rebuilds the text without the character before the caret; for "123" with
						// the caret at 2 the result is "13", and the caret is put back at 1
						// because setText moves it.
						String secondHalf = txt.getText().substring(txt.getCaretPosition());
						int prevCaretPos = txt.getCaretPosition();
						txt.setText(txt.getText().substring(0, txt.getCaretPosition() - 1) + secondHalf);
						txt.setCaretPosition(prevCaretPos - 1);
					}
				} else {
					ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_SPECIAL, backspaceButton);
				}
				wasPressed = backspaceButton.getModel().isPressed();
			}
		});

		Component[] sidePanelKeys = new Component[NUMPAD_ROWS];
		sidePanelKeys[0] = upArrowButton;
		sidePanelKeys[1] = downArrowButton;
		// Row 2 of the side column stays empty, leaving a gap between the arrows and backspace.
		sidePanelKeys[2] = null;
		sidePanelKeys[3] = backspaceButton;

		/* Create side keys */
		sidePanelConstraints = constraints;
		// sidePanelConstraints is the same object as constraints, so this keeps the grid's top
		// inset; GridBagLayout stores its own copy of the constraints at each add, so keys already
		// placed are not affected.
		sidePanelConstraints.insets.right = 0;
		sidePanelConstraints.gridx = NUMPAD_COLUMNS - 1;
		for (int rowIndex = 0; rowIndex < NUMPAD_ROWS; rowIndex++) {
			sidePanelConstraints.gridy = rowIndex;
			if (sidePanelKeys[rowIndex] != null) {
				// The left inset is half a key width, minus the key's extra width, plus one, so
				// the right edges line up: 50 px arrows get 26 and the 55 px backspace gets 21,
				// both ending 76 px into the cell.
				sidePanelConstraints.insets.left = prefSize.width / 2 - (sidePanelKeys[rowIndex].
						getPreferredSize().width - prefSize.width) + 1;
				add(sidePanelKeys[rowIndex], sidePanelConstraints);
			}
		}
	}

	/**
	 * Increments or decrements the value of the associated spinner.
	 * 
	 * @param add true to increment, false to decrement
	 */
	private void stepSpinnerValue(boolean add) {
		// Stepping needs a numeric model; any other model leaves the text unchanged.
		if (spinner == null || spinner.getModel() instanceof SpinnerNumberModel == false) {
			return;
		}
		/*
		 * String of Text Field will be converted to a number
		 */
		Object value = null;
		try {
			// Loads what the user typed into the model first, so the step starts from the typed
			// value and not from the spinner's last value; unparsable text keeps the model's
			// current value.
			value = ((JFormattedTextField) sourceTextField).getFormatter().stringToValue(txt.getText());
		} catch (ParseException ex) {}
		if (value != null && value instanceof Number) {
			spinner.getModel().setValue(value);
		}

		// At a model bound next/previous is null and the value stays; the text is then copied back
		// unchanged below.
		Object next = add ? spinner.getModel().getNextValue() : spinner.getModel().getPreviousValue();
		if (next != null) {
			spinner.getModel().setValue(next);
		}
		// Copies the spinner editor's text back; with step 1 and "5" typed, the model goes to 5,
		// then to 6, and txt shows the editor's text for 6.
		txt.setText(((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().getText());
	}

	/**
	 * Toggles value sign of selected text field
	 */
	private void plusMinusHandler() {
		// Returns without change when there is no source, when the source is not a
		// JFormattedTextField, or when its "unsigned" client property is TRUE.
		if(sourceTextField == null || sourceTextField instanceof JFormattedTextField == false ||	
				Boolean.TRUE.equals(sourceTextField.getClientProperty("unsigned"))) {
			return;
		}
		/*
		 * String of Text Field will be converted to a number
		 */
		Object value = null;
		try {
			value = ((JFormattedTextField) sourceTextField).getFormatter().stringToValue(txt.getText());
		} catch (ParseException ex) {}
		
		// Text the formatter rejects, or text that yields a non-number, leaves everything as it
		// is.
		if (value == null || value instanceof Number == false) {
			return;
		}
		// Only these boxed types are negated; BigDecimal and other Number types are written back
		// with their sign unchanged.
		Number num = (Number)value;
		if(value instanceof Integer) {
			// For example, Integer 12 becomes -12.
			num = -num.intValue();
		} else if (value instanceof Long) {
			num = -num.longValue();
		} else if (value instanceof Float) {
			num = -num.floatValue();
		} else if (value instanceof Double) {
			num = -num.doubleValue();
		} else if (value instanceof Byte) {
			num = -num.byteValue();
		} else if (value instanceof Short) {
			num = -num.shortValue();
		}
		
		// Set the result value to the number formatter.
		if(sourceTextField instanceof JFormattedTextField) {
			((JFormattedTextField) sourceTextField).setValue(num);
		}
		
		// The source formatter renders the new value, so txt gets the formatted text, such as
		// "-12".
		txt.setText(sourceTextField.getText());
	}

	/* Add increment and decrement keys if hidden */
	public void addArrowKeys() {
		// Also covers a pad built without the side panel, where sidePanelConstraints is null as
		// well.
		if (upArrowButton == null || downArrowButton == null) {
			return;
		}
		// A fresh Insets with the constructor's values for the arrows: for 50x30 keys, top 3 and
		// left 26.
		sidePanelConstraints.insets = new Insets(upArrowButton.getPreferredSize().height / 10,
				upArrowButton.getPreferredSize().width / 2 + 1, 0, 0);
		sidePanelConstraints.gridx = NUMPAD_COLUMNS - 1;
		sidePanelConstraints.gridy = 0;
		// Container.add first detaches a component from its current parent, so repeated calls move
		// the arrows instead of duplicating them.
		add(upArrowButton, sidePanelConstraints);
		sidePanelConstraints.gridy++;
		add(downArrowButton, sidePanelConstraints);
	}

	/* Add backspace key if hidden */
	public void addBackspaceKey() {
		if (backspaceButton == null) {
			return;
		}
		// upArrowButton is read without a check because the constructor creates it together with
		// backspaceButton.
		sidePanelConstraints.insets = new Insets(upArrowButton.getPreferredSize().height / 10, 0, 0, 0);

		// Same formula as the constructor, giving 21 for a 55 px backspace next to 50 px keys.
		sidePanelConstraints.insets.left = upArrowButton.getPreferredSize().width / 2 - (backspaceButton.
				getPreferredSize().width - upArrowButton.getPreferredSize().width) + 1;
		sidePanelConstraints.gridx = NUMPAD_COLUMNS - 1;
		sidePanelConstraints.gridy = NUMPAD_ROWS - 1;
		add(backspaceButton, sidePanelConstraints);
	}

	/* Remove increment and decrement keys */
	public void removeArrowKeys() {
		if (upArrowButton == null || downArrowButton == null) {
			return;
		}
		// Leaves the cells empty; addArrowKeys can put the same buttons back.
		remove(upArrowButton);
		remove(downArrowButton);
	}

	/* Remove backspace key */
	public void removeBackspaceKey() {
		if (backspaceButton == null) {
			return;
		}
		remove(backspaceButton);
	}

	/**
	 * Create a key button with the given text.
	 */
	private Component createButton(String number, Dimension prefSize) {
		// The label doubles as the action command, which actionPerformed inserts.
		final JButton btn = new JButton(number);
		btn.setVerticalAlignment(SwingConstants.CENTER);
		// Input arrives through the action event, which a button fires on release; the change
		// listener below only restyles.
		btn.addActionListener(this);
		btn.setFocusable(false);
		btn.setPreferredSize(prefSize);
		ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_NORMAL, btn);
		btn.putClientProperty("roundness", 7);
		btn.putClientProperty("hasHover", false);
		btn.setFont(btn.getFont().deriveFont(14f));
		btn.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				if (btn.getModel().isPressed()) {
					ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_SELECTED, btn, true);
				} else {
					ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_NORMAL, btn);
				}
			}
		});
		return btn;
	}

	/**
	 * Handle a key press.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		String actionCommand = e.getActionCommand();
		txt.requestFocusInWindow();
		// insertString keeps the text around the caret: "12" with the caret at 1, followed by key
		// 5, gives "152".
		try {
			/*
			 * Insert at the caret position
			 */
			txt.getDocument().insertString(txt.getCaretPosition(), actionCommand, null);
		} catch (BadLocationException ex) {
			// A bad caret position only prints the trace, and the key press is dropped.
			ex.printStackTrace();
		}
	}

	/*
	 * Set sourceJtextComponent to number pad
	 */
	public void setEditor(JTextComponent text) {
		this.sourceTextField = text;
		// A null editor clears the source and the spinner, and skips any arrow key change.
		if (text == null) {
			this.spinner = null;
			return;
		}
		// Only a field hosted by a spinner's default editor binds a spinner, and the arrows are
		// added only for a numeric model.
		if (text.getParent() != null && text.getParent() instanceof JSpinner.DefaultEditor) {
			this.spinner = ((JSpinner.DefaultEditor) text.getParent()).getSpinner();
			if (spinner.getModel() instanceof SpinnerNumberModel) {
				addArrowKeys();
			}
		} else {
			removeArrowKeys();
		}
	}
}
