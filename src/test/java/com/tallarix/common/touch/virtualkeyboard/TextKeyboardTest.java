/*
 * Drives the text keyboard on a text field, a password field and a text area that share one window
 * opened once, clicking keys by name and checking what reaches each component. The action
 * listeners record each commit in committed, so tests can tell presses that commit (Done, enter, a
 * far backdrop press) from those that do not. Before each test, reset empties that list and sets
 * the text field back to "Hello". Each test closes the overlay before it ends, so the next test
 * starts with none showing.
 */
package com.tallarix.common.touch.virtualkeyboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The keyboard on text fields, password fields and text areas (jobs 1, 2, 3, 8, 9 and 11).
 */
class TextKeyboardTest extends OverlayTestSupport {

	static JTextField text = new JTextField();
	static JPasswordField password = new JPasswordField();
	static JTextArea area = new JTextArea();
	/**
	 * Each entry is the field's text at the moment it committed, in order.
	 */
	static List<String> committed = new ArrayList<String>();

	@BeforeAll
	static void setUp() throws Exception {
		text.addActionListener(e -> committed.add(text.getText()));
		// The password is read through getPassword and turned into a String to compare.
		password.addActionListener(e -> committed.add(new String(password.getPassword())));
		openWindow(text, password, area);
	}

	@BeforeEach
	void reset() throws Exception {
		committed.clear();
		edt(() -> text.setText("Hello"));
	}

	@Test
	void keysEditTheFieldAndDoneOrEnterCommits() throws Exception {
		press(text);
		// The overlay's own text area starts out with the field's text.
		assertEquals("Hello", one(JTextArea.class, a -> true).getText());
		// Trace: five backspaces empty "Hello"; shifted H, then "ello " gives "Hello "; with caps
		// lock on, WOLD gives "Hello WOLD"; two lefts put the caret between O and L, where a
		// shifted R gives WORLD; two rights and a shifted ! end at "Hello WORLD!".
		click("backspace", "backspace", "backspace", "backspace", "backspace", "shift", "H", "e", "l", "l", "o", " ",
				"capslock", "W", "O", "L", "D", "capslock", "left", "left", "shift", "R", "right", "right", "shift", "!");
		assertEquals("Hello WORLD!", text.getText());
		click("Done");
		assertNull(overlay());
		assertEquals(List.of("Hello WORLD!"), committed);

		press(text);
		// Enter commits a second time with the same text.
		click("enter");
		assertNull(overlay());
		assertEquals(List.of("Hello WORLD!", "Hello WORLD!"), committed);
	}

	@Test
	void theFieldFollowsEveryEditTrimmed() throws Exception {
		edt(() -> text.setText("  padded "));
		press(text);
		assertEquals("padded", text.getText());
		click(" ", "x", " ");
		assertEquals("  padded  x ", one(JTextArea.class, a -> true).getText());
		// The field gets the trimmed text, "  padded  x " becomes "padded  x", while the overlay's
		// area keeps every space and inner spaces survive.
		assertEquals("padded  x", text.getText());
		click("Done");
	}

	@Test
	void aPressedKeyLooksSelected() throws Exception {
		press(text);
		ButtonModel q = key("q").getModel();
		edt(() -> {
			// Armed and pressed are both set, as a real mouse press sets them.
			q.setArmed(true);
			q.setPressed(true);
		});
		assertEquals(selectedBackground(), key("q").getBackground());
		// After release the key goes back to the plain key color; backspace keeps the special-key
		// color.
		edt(() -> q.setPressed(false));
		assertEquals(KEY, key("q").getBackground());
		assertEquals(SPECIAL_KEY, key("backspace").getBackground());
		click("Done");
	}

	@Test
	void passwordIsMaskedAndReachesTheField() throws Exception {
		press(password);
		// A password opens no text area; the masked field must have a nonzero echo char.
		assertTrue(find(JTextArea.class, a -> true).isEmpty());
		assertNotEquals(0, one(JPasswordField.class, p -> true).getEchoChar());
		click("s", "e", "c");
		assertEquals("sec", new String(password.getPassword()));
		click("enter");
		assertNull(overlay());
		assertEquals(List.of("sec"), committed);
	}

	@Test
	void textAreaKeepsItsLineBreaksAndWraps() throws Exception {
		edt(() -> area.setText("first\nsecond"));
		press(area);
		JTextArea own = one(JTextArea.class, a -> true);
		assertEquals("first\nsecond", own.getText());
		assertTrue(own.getLineWrap());
		click("x");
		assertEquals("first\nsecondx", area.getText());
		click("Done");
	}

	@Test
	void backdropPressBeyondTheMarginCommitsAndCloses() throws Exception {
		press(text);
		Rectangle panel = edt(() -> {
			KeyboardPanel p = one(KeyboardPanel.class, k -> true);
			return new Rectangle(p.getLocationOnScreen(), p.getSize());
		});
		// 40 pixels below the panel is still inside the margin, so nothing closes or commits; 60
		// pixels below is beyond it and commits the unchanged "Hello".
		pressAt(new Point(panel.x + 200, panel.y + panel.height + 40));
		assertNotNull(overlay());
		assertTrue(committed.isEmpty());
		pressAt(new Point(panel.x + 200, panel.y + panel.height + 60));
		assertNull(overlay());
		assertEquals(List.of("Hello"), committed);
	}

	@Test
	void imeKeySwitchesToAStyledPageQuickly() throws Exception {
		press(text);
		click("ime");
		assertEquals(KEY, key("!").getBackground());
		assertEquals(SPECIAL_KEY, key("backspace").getBackground());
		assertNotNull(key("backspace").getIcon());
		long start = System.nanoTime();
		edt(() -> {
			// Starting on the page the first ime click opened, 41 more clicks (an odd number) end
			// back on the letter page, which is why q exists at the end. All the clicks must fit
			// within 3 seconds and leave exactly one listener on the ime key.
			for (int i = 0; i < 41; i++) {
				key("ime").doClick(0);
			}
		});
		assertTrue(System.nanoTime() - start < 3_000_000_000L);
		assertEquals(1, key("ime").getActionListeners().length);
		assertEquals(KEY, key("q").getBackground());
		click("Done");
	}

	@Test
	void languageListSwitchesTheKeysAndReturns() throws Exception {
		press(text);
		click("ime");
		AbstractButton done = key("Done");
		// The language button is taken as the only other button that shares Done's parent.
		AbstractButton language = one(JButton.class, b -> b.getParent() == done.getParent() && b != done);
		edt(() -> language.doClick(0));
		settle();
		List<JButton> layouts = find(JButton.class, b -> SwingUtilities.getAncestorOfClass(LanguagePanel.class, b) != null);
		// The language list takes the keyboard panel's size of 1380 by 200.
		assertEquals(new Dimension(1380, 200), one(LanguagePanel.class, p -> true).getSize());
		assertEquals(List.of("English", "French", "German"), layouts.stream().map(b -> b.getText()).collect(Collectors.toList()));
		// English, the current layout, is shown selected, and the others have the plain key color.
		assertEquals(selectedBackground(), layouts.get(0).getBackground());
		assertEquals(KEY, layouts.get(2).getBackground());

		// Choosing German goes back to the keys, now with the German ü key and the same
		// special-key styling.
		click("German");
		assertTrue(one(KeyboardPanel.class, k -> true).isShowing());
		assertNotNull(key("ü"));
		assertEquals(SPECIAL_KEY, key("backspace").getBackground());
		assertNotNull(key("backspace").getIcon());

		edt(() -> language.doClick(0));
		settle();
		// A backdrop press while the list shows does not close the overlay; the keyboard panel
		// shows again.
		pressAt(new Point(700, 700));
		assertNotNull(overlay());
		assertTrue(one(KeyboardPanel.class, k -> true).isShowing());

		edt(() -> language.doClick(0));
		settle();
		// Switching back to English leaves English keys for later tests.
		click("English", "Done");
	}
}
