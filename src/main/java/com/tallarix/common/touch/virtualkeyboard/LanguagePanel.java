/*
 * Builds a scrollable grid with one button per keyboard layout known to LanguageMap, in name
 * order, and highlights the button whose label matches the current locale's layout. Clicking a
 * button restyles every button, passes that layout and its icons to the KeyboardFactory, then
 * hides the panel through VirtualKeyboard. The click listeners share the selected label and the
 * list of all buttons, both captured from the constructor.
 */
package com.tallarix.common.touch.virtualkeyboard;

import com.tallarix.common.oglml.format.swing.ControlFormatter;
import com.tallarix.swingbean.ScrollingGrid;
import com.tallarix.swingbean.ScrollingGridViewer;

import de.t68.utils.keyboard.KeyboardLayout;
import de.t68.utils.keyboard.LanguageMap;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel that enables user selection of keyboard layout
 *
 */
public class LanguagePanel extends JPanel {
    
    private static final long serialVersionUID = -7261363564245616202L;
    
    /**
     * Currently selected Language
     */
    private String currentKeyboardLayout;
    
    /**
     * Constructor for {@code LanguagePanel}
     *
     * @param keyboard KeyboardFactory for creation
     */
    public LanguagePanel(final KeyboardFactory keyboard) {
        super(new BorderLayout());
        
        final LanguageMap map = LanguageMap.getInstance();
        Vector<KeyboardLayout> langItems = generateList(map);
        final ArrayList<JButton> langSelectionButtons = new ArrayList<JButton>();
        
        // Keeps only the text before the first dash, as the button labels at 447 do, so the
        // comparison at 478 can match. For example, "Name-Variant" becomes "Name".
        currentKeyboardLayout = map.getKeyboardLayoutForCurrentLocale().toString().split("-")[0];
        
        final ScrollingGridViewer langButtonsWindow = new ScrollingGridViewer(
            new ScrollingGrid(new Dimension(200, 40), 5, 5, false));
        langButtonsWindow.getToolbarPanel().setVisible(false);
        langButtonsWindow.setOpaque(true);
        ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_PANEL_BACKGROUND, langButtonsWindow.getScrollingGrid());
        
        // The item is captured per button, so each click hands its own layout to the keyboard, not
        // the last one in the loop.
        for (final KeyboardLayout item : langItems) {
            final JButton button = new JButton(item.toString().split("-")[0]);
            button.setHorizontalAlignment(SwingConstants.LEFT);
            button.setFont(new Font("Arial", Font.PLAIN, 10));

            button.addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent event) {
                    // Selection is keyed by label text, not by layout. Layouts that share the text
                    // before the dash are all highlighted together.
                    currentKeyboardLayout = button.getText();
                    
                    // Every button is restyled, not just the clicked one, so the previously
                    // selected button returns to the normal style.
                    for (int i=0; i < langSelectionButtons.size(); i++) {
                        if (langSelectionButtons.get(i).getText().equals(currentKeyboardLayout)) {
                            ControlFormatter.getDefault().formatControl(
                                VirtualKeyboard.STYLE_SELECTED,
                                langSelectionButtons.get(i),
                                true );
                        } else {
                            ControlFormatter.getDefault().formatControl(
                                VirtualKeyboard.STYLE_KEY_NORMAL,
                                langSelectionButtons.get(i));
                        }
                    }
                    
                    // set language in the keyboard
                    keyboard.setKeyboardLayout(item);
                    // set the relevant icons
                    keyboard.setKeyboardIcons();
                    // hide this language panel
                    VirtualKeyboard.hideLanguagePanel();
                }
            });
            
            // This sets the initial style; after this, only a click changes it.
            if (button.getText().equals(currentKeyboardLayout)) {
                ControlFormatter.getDefault().formatControl(
                    VirtualKeyboard.STYLE_SELECTED, button, true);
            } else {
                ControlFormatter.getDefault().formatControl(
                     VirtualKeyboard.STYLE_KEY_NORMAL,
                    button);
            }
            
            langSelectionButtons.add(button);
            langButtonsWindow.getScrollingGrid().addComponent(button);
        }
        
        add(langButtonsWindow, BorderLayout.CENTER);
    }
    
    /** Builds a list of all supported keyboard layouts, sorted by name */
    private Vector<KeyboardLayout> generateList(LanguageMap map) {
        // Ordering and equality both come from toString(). Two layouts with the same string count
        // as duplicates, and the set keeps only one of them.
        TreeSet<KeyboardLayout> set = new TreeSet<KeyboardLayout>(new Comparator<KeyboardLayout>() {
            public int compare(KeyboardLayout o1, KeyboardLayout o2) {
                            return o1.toString().compareTo(o2.toString());
                        } }
            );
        
        set.addAll(map.values());
        
        // The Vector copies the set's sorted order, which becomes the order of the buttons in the
        // grid.
        return new Vector<KeyboardLayout>(set);
    }
    
    /**
     * A utility method to simplify setting the bounds of the panel
     *
     * @param w Window containing the Text Field
     */
    public void setPanelBounds(Container w) {
        // Uses the container's size at the time of the call, so call it after the container has
        // its final size.
        setBounds(0, 0, w.getWidth(), w.getHeight());
    }
}
