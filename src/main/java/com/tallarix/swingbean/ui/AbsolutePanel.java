package com.tallarix.swingbean.ui;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * A panel laid out by an AbsoluteLayoutManager. A component added to it shows at once.
 */
public class AbsolutePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public AbsolutePanel() {
		super(new AbsoluteLayoutManager());
	}

	public AbsoluteLayoutManager getAbsoluteLayout() {
		// This cast holds only while the layout set in the constructor is not replaced with
		// setLayout.
		return (AbsoluteLayoutManager) getLayout();
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
		// A component added after the panel shows is laid out and painted without the caller
		// asking.
		revalidate();
		repaint();
	}
}
