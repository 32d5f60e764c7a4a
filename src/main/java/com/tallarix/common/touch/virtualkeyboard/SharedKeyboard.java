package com.tallarix.common.touch.virtualkeyboard;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import javax.swing.text.NumberFormatter;

/**
 * Global AWT event listener that shows the shared VirtualKeyboard when an
 * editable text component or a combo box is pressed. The "w.keyboard" client
 * property set to "disabled" on a component or one of its parents suppresses
 * the keyboard for it.
 */
public class SharedKeyboard implements AWTEventListener {

	/**
	 * install will put in the listener
	 * 
	 * @param container container component to place virtual keyboard
	 */
	public static void install(Container container) {
		window = container;
		if (singleton == null) {
			singleton = new SharedKeyboard();
			// Only one listener is ever registered; later install calls just replace the target
			// container.
			Toolkit.getDefaultToolkit().addAWTEventListener(singleton, AWTEvent.MOUSE_EVENT_MASK + AWTEvent.WINDOW_EVENT_MASK);
		}
	}

	private static SharedKeyboard singleton = null;
	private static Container window = null;
	private VirtualKeyboard theActualKeyboard = new VirtualKeyboard(3, true);
	
	/**
	 * @return the container the virtual keyboard is placed in
	 */
	public static Container getWindow() {
		return window;
	}

	/**
	 * here we look for the mouse press event and show the matching keyboard
	 * for the pressed component
	 */
	@Override
	public void eventDispatched(AWTEvent event) {
		
		Object source = event.getSource();
		// Every source is cast to Component; mouse and window events both come from components.
		Component sourceParent = ((Component) source).getParent();
		// A press on a combo box's own area, outside its children, goes to the combo branch too.
		if (source instanceof JComboBox) {
			sourceParent = (Component) source;
		}
		boolean isNumber = false;
		boolean isStringConstraintSpinner = false;
		
		// Text fields inside a combo box are sent to the combo branch, and nothing happens while a
		// keyboard is already showing.
		if (source instanceof JTextComponent && (sourceParent instanceof JComboBox == false)
				&& theActualKeyboard.isShown() == false && event.getID() == MouseEvent.MOUSE_PRESSED) {
			
			
			JTextComponent jct = (JTextComponent)source;

			if(jct instanceof JFormattedTextField) {
				// Spinners with a non-number editor are flagged so neither the number pad nor the
				// full keyboard opens for them.
				if(!(sourceParent  instanceof JSpinner.NumberEditor) 
						&& sourceParent instanceof JSpinner.DefaultEditor) {
					isStringConstraintSpinner = true;
				}
				JFormattedTextField.AbstractFormatter fmt = ((JFormattedTextField) jct).getFormatter();
				if(fmt instanceof NumberFormatter) {
					isNumber = true;
				}
			} 
			
			String keyboardProp = getKeyboardProperty(jct);
			boolean showKeyboard = keyboardProp == null || keyboardProp.equalsIgnoreCase("disabled") == false;
			// The "numeric" client property forces the number pad even without a NumberFormatter.
			if (Boolean.TRUE.equals(jct.getClientProperty("numeric"))) {
				isNumber = true;
			}
			if (jct.isEditable() && jct.isEnabled() && showKeyboard) {
					if(isNumber) {
						theActualKeyboard.displayNumPad(jct);
					} else if(isStringConstraintSpinner == false) {
						// The boolean tells displayKeyboard whether the source is a single-line
						// JTextField.
						if(jct instanceof JTextField) {
							theActualKeyboard.displayKeyboard(jct, true);
						} else {
							theActualKeyboard.displayKeyboard(jct, false);
						}
					} 
			}
		} else if (sourceParent instanceof JComboBox && theActualKeyboard.isShown() == false
				&& event.getID() == MouseEvent.MOUSE_PRESSED) {
			theActualKeyboard.displayComboBox((JComboBox) sourceParent,
					((JComboBox) sourceParent).isEditable());
			// Consuming the press keeps the combo box from also handling it itself.
			consumeMouseEvent(event);
		}

	}

	/**
	 * consume the mouse event
	 * 
	 * @param awtEvent the mouse event to consume
	 */
	private void consumeMouseEvent(AWTEvent awtEvent) {
		MouseEvent mouseEvent = (MouseEvent) awtEvent;
		if (mouseEvent != null) {
			mouseEvent.consume();
		}
	}

	/**
	 * retrieves the keyboard property value from the target component
	 * 
	 * @param sourceParent The origin component
	 * @return Virtual keyboard property or null
	 */
	private String getKeyboardProperty(Component sourceParent) {
		// The search walks up through parents and stops at the first "w.keyboard" value found;
		// reaching a non-JComponent parent ends it with null.
		try {
			JComponent parent = (JComponent) sourceParent;
			if (parent == null) {
				return null;
			}
			String keyboard = (String) parent.getClientProperty("w.keyboard");
			if (keyboard != null) {
				return keyboard;
			}
			if (parent.getParent() == null) {
				return null;
			}
			return getKeyboardProperty(parent.getParent());
		} catch (ClassCastException e) {
			return null;
		}
	}
}
