/*
 * Lays out only the child added under the constraint "Middle", at its preferred size and centred
 * within the container's insets; children added under any other constraint are never positioned by
 * this layout. The add methods record that one child and removal forgets it. Both size queries and
 * layoutContainer read the same field, so a container without a middle child asks for just its
 * insets and lays out nothing.
 */
package de.alvetec.pedigree.view.container;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Shows the component added as "Middle" at its preferred size, centred in the container.
 */
public class CenteredMiddleLayout implements LayoutManager2 {
	private Component middle;

	public void addLayoutComponent(Component comp, Object constraints) {
		if ("Middle".equals(constraints)) {
			middle = comp;
		}
	}

	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, name);
	}

	public void removeLayoutComponent(Component comp) {
		if (comp == middle) {
			middle = null;
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		Dimension d = middle == null ? new Dimension() : middle.getPreferredSize();
		return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		if (middle == null) {
			return;
		}
		Insets in = parent.getInsets();
		Dimension d = middle.getPreferredSize();
		int w = parent.getWidth() - in.left - in.right;
		int h = parent.getHeight() - in.top - in.bottom;
		// If the container is narrower than the child, the offset turns negative and the child
		// overhangs both sides equally: a 100 wide child inside 300 sits at x 100, and a 300 wide
		// child inside 200 sits at x -50.
		middle.setBounds(in.left + (w - d.width) / 2, in.top + (h - d.height) / 2, d.width, d.height);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}
}
