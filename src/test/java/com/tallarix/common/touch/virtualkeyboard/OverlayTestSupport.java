package com.tallarix.common.touch.virtualkeyboard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;

/**
 * One host window per test class (Surefire forks a JVM per class, as the keyboard keeps static
 * state and one AWT listener per JVM), real mouse presses, and lookups in the overlay.
 */
abstract class OverlayTestSupport {

	/**
	 * These are static and shared by every test in the class, each class running in its own JVM.
	 */
	static JFrame frame;
	static Robot robot;

	static final Color KEY = new Color(0x1f2326);
	static final Color SPECIAL_KEY = new Color(0x33383d);

	/** Shows a host window holding the components and installs the keyboard on it. */
	static void openWindow(JComponent... components) throws Exception {
		robot = new Robot();
		// A fixed locale keeps number formatting and parsing as the tests assert it.
		Locale.setDefault(Locale.US);
		edt(() -> {
			frame = new JFrame("host");
			JPanel panel = new JPanel(new GridLayout(0, 1, 5, 5));
			for (JComponent c : components) {
				panel.add(c);
			}
			frame.setContentPane(panel);
			// The window sits at the screen origin with a fixed size, so the overlay and its keys
			// lie where the robot presses.
			frame.setBounds(0, 0, 1440, 800);
			frame.setVisible(true);
			SharedKeyboard.install(frame.getContentPane());
		});
		settle();
	}

	/** A failed test may leave the overlay open: close it, so the next press reaches its field. */
	@AfterEach
	void closeOverlay() throws Exception {
		// This closes the overlay only when one is showing.
		if (overlay() != null) {
			edt(VirtualKeyboard::hideKeyboard);
			settle();
		}
	}

	static <T> T edt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		// An exception thrown by the task is caught here and rethrown on the test thread, so the
		// test fails with that exception itself.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	static void edt(Runnable task) throws Exception {
		SwingUtilities.invokeAndWait(task);
	}

	static void settle() {
		// Waiting again after the pause handles events that were posted while the first batch ran.
		robot.waitForIdle();
		robot.delay(300);
		robot.waitForIdle();
	}

	/** A real left mouse press and release at a point on the screen. */
	static void pressAt(Point p) {
		robot.mouseMove(p.x, p.y);
		// Robot takes the button down mask here, not the older button mask.
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		settle();
	}

	/** A real press at the centre of the component. */
	static void press(Component c) throws Exception {
		Point p = edt(() -> c.getLocationOnScreen());
		pressAt(new Point(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2));
	}

	/** The overlay dialog while it shows, else null. */
	static JDialog overlay() {
		for (Window w : Window.getWindows()) {
			// The overlay is taken to be the one showing undecorated dialog; the host frame is
			// decorated.
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isUndecorated()) {
				return (JDialog) w;
			}
		}
		return null;
	}

	/** The showing components of the type in the overlay that match. */
	static <T> List<T> find(Class<T> type, Predicate<T> match) {
		List<T> found = new ArrayList<T>();
		collect(overlay(), type, match, found);
		return found;
	}

	private static <T> void collect(Container parent, Class<T> type, Predicate<T> match, List<T> found) {
		for (Component c : parent.getComponents()) {
			// Only showing components count, so keys on a hidden panel are not found. The search
			// still descends into every container.
			if (c.isShowing() && type.isInstance(c) && match.test(type.cast(c))) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				collect((Container) c, type, match, found);
			}
		}
	}

	static <T> T one(Class<T> type, Predicate<T> match) {
		List<T> found = find(type, match);
		// Exactly one match is required; the error reports how many were found.
		if (found.size() != 1) {
			throw new AssertionError(found.size() + " matches of " + type.getSimpleName());
		}
		return found.get(0);
	}

	/** The overlay button named so (a special key), or else labelled so. */
	static AbstractButton key(String nameOrLabel) {
		// A name is tried first, since special keys may have no text or share a label. The first
		// named match wins.
		List<AbstractButton> named = find(AbstractButton.class, b -> nameOrLabel.equals(b.getName()));
		return named.isEmpty() ? one(AbstractButton.class, b -> nameOrLabel.equals(b.getText())) : named.get(0);
	}

	static void click(String... keys) throws Exception {
		for (String k : keys) {
			AbstractButton b = key(k);
			// doClick(0) skips the pressed delay; the overlay settles once after all the keys.
			edt(() -> b.doClick(0));
		}
		settle();
	}

	static Color selectedBackground() {
		// A plain copy of the look and feel colour, matching how the formatter copies the colours
		// it applies.
		return new Color(UIManager.getColor("List.selectionBackground").getRGB());
	}
}
