/*
 * Wraps a ScrollingGrid in a vertical-only scroll pane in the centre of a BorderLayout, with a
 * toolbar panel above it that callers fill through getToolbarPanel.
 */
package com.tallarix.swingbean;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows a toolbar panel above a ScrollingGrid that scrolls below it.
 */
public class ScrollingGridViewer extends JPanel {

	private static final long serialVersionUID = 1L;

	private final ScrollingGrid scrollingGrid;
	private final JPanel toolbarPanel = new JPanel();

	public ScrollingGridViewer(ScrollingGrid scrollingGrid) {
		super(new BorderLayout());
		this.scrollingGrid = scrollingGrid;
		add(toolbarPanel, BorderLayout.NORTH);
		// Horizontal scrolling is off because the grid tracks the viewport width and wraps its
		// columns instead.
		add(new JScrollPane(scrollingGrid, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
	}

	public ScrollingGrid getScrollingGrid() {
		return scrollingGrid;
	}

	public JPanel getToolbarPanel() {
		return toolbarPanel;
	}
}
