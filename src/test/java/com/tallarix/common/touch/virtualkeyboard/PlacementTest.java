/*
 * Checks where the keyboard overlay and its parts appear on screen, using one text field in a
 * window opened once for the whole class. Rectangles are read on the event thread through onScreen
 * and compared with the overlay's bounds, and robot pixel samples show whether the window is
 * darkened. Part sizes come from fresh keyboards built under default and changed system
 * properties. Tests that resize the frame or set properties undo that before they end, so the
 * other tests see the default window and sizes.
 */
package com.tallarix.common.touch.virtualkeyboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Where the overlay and its parts go (job 12).
 */
class PlacementTest extends OverlayTestSupport {

	/**
	 * Shared by every test here; only setUp opens it, so each test presses the same component.
	 */
	static JTextField field = new JTextField("text");

	@BeforeAll
	static void setUp() throws Exception {
		openWindow(field);
	}

	/**
	 * Reading on the event thread gives one consistent view of a showing component;
	 * getLocationOnScreen throws if the component is not showing.
	 */
	static Rectangle onScreen(Component c) throws Exception {
		return edt(() -> new Rectangle(c.getLocationOnScreen(), c.getSize()));
	}

	/**
	 * The sum of the three channels runs from 0 for black to 765 for white.
	 */
	static int brightness(Color c) {
		return c.getRed() + c.getGreen() + c.getBlue();
	}

	@Test
	void overlayCoversTheWindowDarkenedAndFollowsIt() throws Exception {
		// Sampled before the press, so the darkened reading below has an undimmed value to compare
		// with.
		Color before = robot.getPixelColor(1300, 700);
		press(field);
		assertFalse(overlay().isModal());
		// The expected rectangle is the content pane's rectangle, not the whole frame with its
		// decorations, and it must match exactly.
		assertEquals(onScreen(frame.getContentPane()), overlay().getBounds());
		// The sum must drop by more than 300, for example from 765 to below 465.
		assertTrue(brightness(robot.getPixelColor(1300, 700)) < brightness(before) - 300);

		// The resize happens while the overlay is open, so the next assertion checks that the
		// overlay follows the window.
		edt(() -> frame.setSize(1000, 600));
		settle();
		assertEquals(onScreen(frame.getContentPane()), overlay().getBounds());
		click("Done");
		// Sets the frame back to 1440 by 800 before the next test.
		edt(() -> frame.setSize(1440, 800));
		settle();
	}

	@Test
	void fieldInAModalDialogGetsAModalOverlay() throws Exception {
		JTextField inDialog = new JTextField("in dialog");
		JDialog dialog = edt(() -> new JDialog(frame, true));
		edt(() -> {
			dialog.add(inDialog);
			dialog.setBounds(300, 300, 400, 100);
		});
		// setVisible(true) on a modal dialog does not return until the dialog closes, so it is
		// queued instead of waited on.
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
		settle();
		press(inDialog);
		// In contrast to the non-modal overlay over the plain frame.
		assertTrue(overlay().isModal());
		click("x", "Done");
		// The typed x is added at the end of the dialog field's text.
		assertEquals("in dialogx", inDialog.getText());
		// Disposing closes the modal dialog, which lets the queued setVisible call return.
		edt(() -> dialog.dispose());
	}

	@Test
	void constructorsPutTheTextAreaLeftRightOrAbove() throws Exception {
		// Value 7 uses the no-argument constructor and the others pass the value, so both
		// constructors are covered.
		for (int cardinality : List.of(7, 3, 1)) {
			edt(() -> (cardinality == 7 ? new VirtualKeyboard() : new VirtualKeyboard(cardinality)).displayKeyboard(field, true));
			settle();
			Rectangle text = onScreen(one(JScrollPane.class, s -> s.getViewport().getView() instanceof JTextArea));
			Rectangle keys = onScreen(one(KeyboardFactory.class, k -> true));
			// Text area left of the keys for 7, right of them for 3, above them for 1.
			assertTrue(cardinality == 7 ? text.x < keys.x : cardinality == 3 ? text.x > keys.x : text.y < keys.y);
			Dimension panel = one(KeyboardPanel.class, k -> true).getSize();
			// Expected width-to-height ratio is 1440/350, about 4.11, for 1 and 1380/200 = 6.9
			// otherwise, within 0.05.
			assertEquals(cardinality == 1 ? 1440.0 / 350 : 1380.0 / 200, panel.getWidth() / panel.getHeight(), 0.05);
			// Hiding before the next value means each pass starts with no keyboard showing.
			edt(VirtualKeyboard::hideKeyboard);
		}
	}

	@Test
	void narrowModeAndLargeFontsSizeTheParts() throws Exception {
		// Defaults: keyboard panel 1380 by 200, number pad 300 by 200.
		assertEquals(List.of(new Dimension(1380, 200), new Dimension(300, 200)), partSizes());
		System.setProperty("tallarix.narrowMode", "true");
		System.setProperty("tallarix.largeFonts", "true");
		try {
			// With both properties set, the heights grow to 300 and the pad's width to 400, while
			// the panel keeps its width of 1380.
			assertEquals(List.of(new Dimension(1380, 300), new Dimension(400, 300)), partSizes());
		} finally {
			// Cleared in finally so that a failed assertion does not leave the larger sizes for
			// later tests in the same JVM.
			System.clearProperty("tallarix.narrowMode");
			System.clearProperty("tallarix.largeFonts");
		}
	}

	/** The keyboard panel's and the number pad's sizes in a new keyboard. */
	static List<Dimension> partSizes() throws Exception {
		VirtualKeyboard keyboard = edt(() -> new VirtualKeyboard(3));
		edt(() -> keyboard.displayKeyboard(field, true));
		settle();
		Dimension keys = one(KeyboardPanel.class, k -> true).getSize();
		// Hidden between the two parts so that the number pad opens alone.
		edt(VirtualKeyboard::hideKeyboard);
		edt(() -> keyboard.displayNumPad(field));
		settle();
		Dimension pad = one(NumberPadPanel.class, p -> true).getSize();
		edt(VirtualKeyboard::hideKeyboard);
		return List.of(keys, pad);
	}
}
