/*
 * Stand-in for the third party's on-screen keyboard (de.t68.utils.keyboard), which no registry
 * serves: a small working replacement written from this project's callers only.
 */
package de.t68.utils.keyboard;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * An on-screen keyboard that edits a text component. Its key panel holds the key buttons; the
 * special keys are named ime, backspace, tab, capslock, enter, shift, alt, left and right. The
 * ime key switches between the layout's letters and a page of digits and symbols.
 */
public class VKeyboard extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final KeyboardLayout SYMBOLS = new KeyboardLayout("Symbols",
			"1234567890 !@#$%^&*() -_=+[]{};: '\",.<>/?\\|", "1234567890 !@#$%^&*() -_=+[]{};: '\",.<>/?\\|");

	private final JPanel keyPanel = new JPanel(null) {
		private static final long serialVersionUID = 1L;

		@Override
		public void doLayout() {
			layoutKeys();
		}
	};
	private final List<List<Key>> rows = new ArrayList<List<Key>>();
	private KeyboardLayout layout;
	private JTextComponent target;
	private int fontSize;
	private boolean shift;
	private boolean capsLock;
	private boolean symbols;

	/**
	 * A key. Its own action runs before the listeners that others add, so they see its result.
	 */
	private class Key extends JButton {
		private static final long serialVersionUID = 1L;
		private final float width;
		private final String lower;
		private final String upper;
		private final Runnable action;

		Key(String name, String label, float width, String lower, String upper, Runnable action) {
			super(label);
			setName(name);
			this.width = width;
			this.lower = lower;
			this.upper = upper;
			this.action = action;
			setFocusable(false);
			setMargin(new Insets(0, 0, 0, 0));
			setFont(getFont().deriveFont((float) fontSize));
		}

		@Override
		protected void fireActionPerformed(ActionEvent event) {
			if (lower != null) {
				type(charFor(this));
			} else {
				action.run();
			}
			super.fireActionPerformed(event);
		}
	}

	public VKeyboard(KeyboardLayout layout, int fontSize, JTextComponent target) {
		super(new BorderLayout());
		this.layout = layout;
		this.fontSize = fontSize;
		this.target = target;
		add(keyPanel, BorderLayout.CENTER);
		buildKeys();
	}

	public JPanel getKeyPanel() {
		return keyPanel;
	}

	/**
	 * Sends the typing to another text component.
	 */
	public void setTextField(JTextComponent target) {
		this.target = target;
	}

	public void setKeyFontSize(int fontSize) {
		this.fontSize = fontSize;
		for (List<Key> row : rows) {
			for (Key key : row) {
				key.setFont(key.getFont().deriveFont((float) fontSize));
			}
		}
	}

	/**
	 * Replaces the keys by the letters page of another layout.
	 */
	public void setKeyboardLayout(KeyboardLayout layout) {
		this.layout = layout;
		symbols = false;
		buildKeys();
	}

	/**
	 * Replaces every key by new ones for the current page.
	 */
	private void buildKeys() {
		KeyboardLayout page = symbols ? SYMBOLS : layout;
		keyPanel.removeAll();
		rows.clear();
		for (int r = 0; r < page.lower.length; r++) {
			List<Key> row = new ArrayList<Key>();
			if (r == 1) {
				row.add(new Key("tab", "Tab", 1.5f, null, null, () -> pressKey(KeyEvent.VK_TAB, '\t')));
			} else if (r == 2) {
				row.add(new Key("capslock", "Caps", 1.75f, null, null, () -> {
					capsLock = !capsLock;
					updateLabels();
				}));
			} else if (r == 3) {
				row.add(new Key("shift", "Shift", 2.25f, null, null, () -> {
					shift = !shift;
					updateLabels();
				}));
			}
			for (int c = 0; c < page.lower[r].length(); c++) {
				row.add(new Key(null, "", 1, page.lower[r].substring(c, c + 1), page.upper[r].substring(c, c + 1), null));
			}
			if (r == 0) {
				row.add(new Key("backspace", "Back", 2, null, null, () -> pressKey(KeyEvent.VK_BACK_SPACE, '\b')));
			} else if (r == 2) {
				row.add(new Key("enter", "Enter", 2, null, null, () -> pressKey(KeyEvent.VK_ENTER, '\n')));
			}
			rows.add(row);
		}
		List<Key> row = new ArrayList<Key>();
		row.add(new Key("ime", symbols ? "ABC" : "123", 2, null, null, () -> {
			symbols = !symbols;
			buildKeys();
		}));
		row.add(new Key("alt", "Alt", 1.5f, null, null, () -> pressKey(KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED)));
		row.add(new Key(null, "", 7, " ", " ", null));
		row.add(new Key("left", "\u2190", 1.5f, null, null, () -> pressKey(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED)));
		row.add(new Key("right", "\u2192", 1.5f, null, null, () -> pressKey(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED)));
		rows.add(row);
		for (List<Key> keys : rows) {
			for (Key key : keys) {
				keyPanel.add(key);
			}
		}
		updateLabels();
		keyPanel.revalidate();
		keyPanel.repaint();
	}

	/**
	 * Each row fills the width, its keys in proportion to their widths; the rows share the height.
	 */
	private void layoutKeys() {
		int gap = 3;
		for (int r = 0; r < rows.size(); r++) {
			List<Key> row = rows.get(r);
			float total = 0;
			for (Key key : row) {
				total += key.width;
			}
			int top = keyPanel.getHeight() * r / rows.size();
			int bottom = keyPanel.getHeight() * (r + 1) / rows.size();
			float x = 0;
			for (Key key : row) {
				int left = Math.round(keyPanel.getWidth() * x / total);
				x += key.width;
				int right = Math.round(keyPanel.getWidth() * x / total);
				key.setBounds(left, top, right - left - gap, bottom - top - gap);
			}
		}
	}

	private String charFor(Key key) {
		return shift ? key.upper : capsLock ? key.lower.toUpperCase() : key.lower;
	}

	private void updateLabels() {
		for (List<Key> row : rows) {
			for (Key key : row) {
				if (key.lower != null) {
					key.setText(charFor(key));
				}
			}
		}
	}

	/**
	 * Types the text at the caret, replacing the selection; shift holds for one character.
	 */
	private void type(String text) {
		target.replaceSelection(text);
		if (shift) {
			shift = false;
			updateLabels();
		}
	}

	/**
	 * Sends the key's press to the target, which acts on it as on the hardware key.
	 */
	private void pressKey(int keyCode, char keyChar) {
		target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, keyChar));
	}
}
