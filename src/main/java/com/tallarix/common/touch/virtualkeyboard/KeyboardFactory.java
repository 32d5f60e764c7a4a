/*
 * Extends the superclass keyboard by restyling its keys: the constructor loads key icons from the
 * class's icons resources and then calls setKeyboardIcons. That method walks every component of
 * the key panel and picks an icon, border and style by the component's name. It also adds press
 * listeners that swap between the selected and resting styles. The input-method key re-runs the
 * pass when pressed, so the keys in the key panel at that moment are restyled the same way.
 */
package com.tallarix.common.touch.virtualkeyboard;

import com.tallarix.common.oglml.format.swing.ControlFormatter;

import de.t68.utils.keyboard.KeyboardLayout;
import de.t68.utils.keyboard.VKeyboard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * A class that configures the keyboard panel
 */
public class KeyboardFactory extends VKeyboard{

	private static final long serialVersionUID = -1272115978494860613L;
	
	/**
	 * Key icons are read once in the constructor and wrapped in new ImageIcons on each styling
	 * pass; a failed read prints the stack trace and leaves it and every later icon unread.
	 */
	private Image backspaceIcon;
	private Image leftIcon;
	private Image rightIcon;
	private Image tabIcon;
	private Image shiftIcon;
	private Image returnIcon;
	private Image capsIcon;

	/**
	 * Constructor
	 */
    public KeyboardFactory(KeyboardLayout layout, int fontSize, JTextComponent textField) {

    	// The superclass builds the key panel from the layout, so the styling pass below runs
    	// after it.
    	super(layout, fontSize, textField);
    	
    	// Load images for icons
		try {
			backspaceIcon = ImageIO.read(getClass().getResource("icons/backspace.png"));
			leftIcon = ImageIO.read(getClass().getResource("icons/left.png"));
			rightIcon = ImageIO.read(getClass().getResource("icons/right.png"));
			tabIcon = ImageIO.read(getClass().getResource("icons/tab.png"));
			shiftIcon = ImageIO.read(getClass().getResource("icons/shift.png"));
			returnIcon = ImageIO.read(getClass().getResource("icons/return.png"));
			capsIcon = ImageIO.read(getClass().getResource("icons/capsLock.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	    // Set custom icons and ControlFormatter formatting
		setKeyboardIcons();
    }
    
    /**
     * Every component in getKeyPanel() is cast to AbstractButton, so the key panel must hold only
     * buttons. Names are matched exactly and case-sensitively; a component with no name or an
     * unmatched name is styled as a character key.
     */
    public void setKeyboardIcons() {

	    for (final Component button : this.getKeyPanel().getComponents()) {

	    	// Define the listener for special buttons
	    	ChangeListener specialButtonClick = new ChangeListener() {
	    		@Override
	    		public void stateChanged(ChangeEvent event) {

	    	        // Shows the selected style while the button's model reports pressed and the
	    	        // special-key style otherwise; it is added only to backspace, tab, enter, left
	    	        // and right.
	    	        if(((AbstractButton)button).getModel().isPressed()) {
	    	        	ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_SELECTED, ((AbstractButton)button), true);
	    	        }
	    	        else {
	    	        	ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_SPECIAL, ((AbstractButton)button));
	    	        }
	    	    }
	    	};

	    	// Define the listener for all other (character) buttons
	    	ChangeListener buttonClick = new ChangeListener() {
	    		@Override
	    		public void stateChanged(ChangeEvent event) {

	    	        // Same toggle for character keys, resting on the normal-key style.
	    	        if(((AbstractButton)button).getModel().isPressed()) {
	    	        	ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_SELECTED, ((AbstractButton)button), true);
	    	        }
	    	        else {
	    	        	ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_NORMAL, ((AbstractButton)button));
	    	        }
	    	    }
	    	};
		    
	    	// The input-method key gets no icon, only the special style and an action listener
	    	// that runs this whole pass again.
	    	if (button.getName() != null && button.getName().equals("ime")) {	
 		    	// Re-apply icons and formatting when the input method button is pressed
	    		((AbstractButton)button).addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {

						setKeyboardIcons();
					}
				});
 		    	ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_SPECIAL, ((AbstractButton)button));
 		    }
	    	else if (button.getName() != null && button.getName().equals("backspace")) {	    	    						
	    		((AbstractButton)button).setIcon(new ImageIcon(backspaceIcon));
	    		ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_SPECIAL, ((AbstractButton)button));
	    		((AbstractButton)button).addChangeListener(specialButtonClick);
	    	}
	    	else if (button.getName() != null && button.getName().equals("tab")) {	    	    						
	    	   	((AbstractButton)button).setIcon(new ImageIcon(tabIcon));
	    	   	ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_SPECIAL, ((AbstractButton)button));
	    	    ((AbstractButton)button).addChangeListener(specialButtonClick);
	    	}
	    	else if (button.getName() != null && button.getName().equals("capslock")) {	    	    						
	    	   	((AbstractButton)button).setIcon(new ImageIcon(capsIcon));
	    	   	((AbstractButton)button).setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
	    	   	((AbstractButton)button).setBackground(new Color(51, 56, 61));
	    	   	// Caps lock gets a top padding border and a dark background set before this style
	    	   	// and, like shift and alt, no press listener.
	    	   	ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_SPECIAL, ((AbstractButton)button));
	    	}
	    	else if (button.getName() != null && button.getName().equals("enter")) {	    	    						
	    	   	((AbstractButton)button).setIcon(new ImageIcon(returnIcon));
	    	   	ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_SPECIAL, ((AbstractButton)button));	    
	    	   	((AbstractButton)button).setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
	    	   	((AbstractButton)button).addChangeListener(specialButtonClick);
	    	}
	    	else if (button.getName() != null && button.getName().equals("shift")) {	    	    						
	    	   	((AbstractButton)button).setIcon(new ImageIcon(shiftIcon));
	    	   	((AbstractButton)button).setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	    	   	ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_SPECIAL, ((AbstractButton)button));	    

	    	}
	    	else if (button.getName() != null && button.getName().equals("alt")) {	    	    						
	    	   	ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_SPECIAL, ((AbstractButton)button));	    

	    	}
    		else if (button.getName() != null && button.getName().equals("left")) {	    	    						
	    	   	((AbstractButton)button).setIcon(new ImageIcon(leftIcon)); 
	    	   	// The left and right arrow keys use a 6-pixel left padding border.
	    	   	ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_SPECIAL, ((AbstractButton)button));	    
	    	   	((AbstractButton)button).setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
	    	   	((AbstractButton)button).addChangeListener(specialButtonClick);
	    	}
    		else if (button.getName() != null && button.getName().equals("right")) {	    	    						
	    	   	((AbstractButton)button).setIcon(new ImageIcon(rightIcon));
	    	   	ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_SPECIAL, ((AbstractButton)button));	    
	    	   	((AbstractButton)button).setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
	    	   	((AbstractButton)button).addChangeListener(specialButtonClick);
	    	}
    		else {	    		
        	    // Every key with no matching name, including unnamed ones, is a character key.
        	    ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_NORMAL, ((AbstractButton)button));	    
	    	    ((AbstractButton)button).addChangeListener(buttonClick);
	    	}
	    	
		   	// Set the size and other properties for all buttons
		    ((AbstractButton)button).putClientProperty("roundness", 7);
		    ((AbstractButton)button).setPreferredSize(button.getPreferredSize());
		    ((AbstractButton)button).putClientProperty("hasHover", false);
	    }
    }
}
