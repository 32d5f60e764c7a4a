/*
 * Tests the overlay's number pad on a formatted field, a formatted field marked unsigned, a plain
 * field marked numeric and a spinner, all in one host window. padKey finds a pad key by its
 * GridBag cell within a NumberPad. clickDone takes the only JButton outside it. values collects
 * number's committed values and numeric's Enter text, and tests clear it before the step they
 * check. pressAndSlideOff releases a key after disarming it, and the tests expect the key to act
 * anyway.
 */
package com.tallarix.common.touch.virtualkeyboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The number pad on number fields and spinners (jobs 4 and 5).
 */
class NumberPadTest extends OverlayTestSupport {

	static JFormattedTextField number = new JFormattedTextField(NumberFormat.getInstance());
	static JFormattedTextField unsigned = new JFormattedTextField(NumberFormat.getInstance());
	static JTextField numeric = new JTextField("42");
	/**
	 * Starts at 9 with a maximum of 10, so one up step reaches the bound.
	 */
	static JSpinner spinner = new JSpinner(new SpinnerNumberModel(9, 0, 10, 1));
	static List<Object> values = new ArrayList<Object>();

	@BeforeAll
	static void setUp() throws Exception {
		// A Long, because NumberFormat parses whole numbers as Long and the assertions compare
		// with long literals.
		number.setValue(5L);
		number.addPropertyChangeListener("value", e -> values.add(e.getNewValue()));
		unsigned.setValue(5L);
		// The "unsigned" client property marks a field whose sign key leaves the value unchanged.
		unsigned.putClientProperty("unsigned", Boolean.TRUE);
		numeric.putClientProperty("numeric", Boolean.TRUE);
		numeric.addActionListener(e -> values.add(numeric.getText()));
		openWindow(number, unsigned, numeric, spinner);
	}

	/** The pad's key in that cell of its grid: +/- is (0, 3); up, down and backspace are in column 3. */
	static AbstractButton padKey(int x, int y) {
		return one(JButton.class, b -> b.getParent() instanceof NumberPad
				&& constraints(b).gridx == x && constraints(b).gridy == y);
	}

	static GridBagConstraints constraints(JButton b) {
		return ((GridBagLayout) b.getParent().getLayout()).getConstraints(b);
	}

	static void clickDone() throws Exception {
		// one fails unless exactly one button lies outside the pad, so this also checks that Done
		// is the only such button.
		AbstractButton done = one(JButton.class, b -> !(b.getParent() instanceof NumberPad));
		edt(() -> done.doClick(0));
		settle();
	}

	static void clickPad(int x, int y) throws Exception {
		AbstractButton key = padKey(x, y);
		edt(() -> key.doClick(0));
		settle();
	}

	/** A press that slides off the key and lets go there, as a finger may. */
	static void pressAndSlideOff(AbstractButton key) throws Exception {
		ButtonModel model = key.getModel();
		edt(() -> {
			// The model is disarmed before the release. A Swing button fires its action only when
			// it is released while armed, so doClick-style listeners see no click here.
			model.setArmed(true);
			model.setPressed(true);
			model.setArmed(false);
			model.setPressed(false);
		});
		settle();
	}

	@Test
	void digitsSignAndBackspaceEditTheNumberAndDoneCommits() throws Exception {
		press(number);
		JTextField pad = one(JTextField.class, t -> true);
		assertEquals("5", pad.getText());
		// With the caret at 0, 7 and 1 go before the 5, giving "715". Backspace then removes the 1
		// before the caret, leaving "75".
		edt(() -> pad.setCaretPosition(0));
		click("7", "1");
		clickPad(3, 3);
		assertEquals("75", pad.getText());
		clickPad(0, 3);
		// The sign key commits at once: the field's value changes without Done.
		assertEquals(-75L, number.getValue());
		clickPad(0, 3);
		assertEquals(75L, number.getValue());
		pressAndSlideOff(padKey(0, 3));
		// The slide-off press still toggles the sign, from 75 to -75.
		assertEquals(-75L, number.getValue());
		clickPad(0, 3);
		// Cleared so that values holds only what Done commits: "750", parsed as 750L.
		values.clear();
		click("0");
		clickDone();
		assertNull(overlay());
		assertEquals(List.of(750L), values);
	}

	@Test
	void unsignedFieldKeepsItsSign() throws Exception {
		press(unsigned);
		clickPad(0, 3);
		assertEquals(5L, unsigned.getValue());
		assertEquals("5", one(JTextField.class, t -> true).getText());
		clickDone();
	}

	@Test
	void numericPropertyOpensThePadOnAPlainField() throws Exception {
		values.clear();
		press(numeric);
		assertTrue(one(NumberPadPanel.class, p -> true).isShowing());
		click("1");
		clickDone();
		// Typing 1 after "42" gives "421", which Done delivers through the field's action
		// listener.
		assertEquals(List.of("421"), values);
	}

	@Test
	void spinnerStepsWithinItsBounds() throws Exception {
		press(((JSpinner.DefaultEditor) spinner.getEditor()).getTextField());
		clickPad(3, 0);
		assertEquals(10, spinner.getValue());
		clickPad(3, 0);
		// A second up press at the maximum of 10 leaves the value at 10 in both the spinner and
		// the pad text.
		assertEquals(10, spinner.getValue());
		assertEquals("10", one(JTextField.class, t -> true).getText());
		clickPad(3, 1);
		pressAndSlideOff(padKey(3, 1));
		// Down by click, then down by a slide-off press: 10 to 9 to 8.
		assertEquals(8, spinner.getValue());
		NumberPad pad = one(NumberPad.class, p -> true);
		// With the pad's editor removed, the up key has no effect and the spinner stays at 8, also
		// after Done.
		edt(() -> pad.setEditor(null));
		clickPad(3, 0);
		assertEquals(8, spinner.getValue());
		clickDone();
		assertEquals(8, spinner.getValue());
	}
}
