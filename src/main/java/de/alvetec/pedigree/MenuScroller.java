package de.alvetec.pedigree;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Lets a long menu scroll: only some of its items are shown, between an up and a down arrow that
 * move the shown items while the pointer rests on them.
 */
public class MenuScroller {
	private static final int VISIBLE_ITEMS = 15;

	private final JPopupMenu popup;
	private final Component[] items;
	private final JMenuItem up = new JMenuItem("\u25b2");
	private final JMenuItem down = new JMenuItem("\u25bc");
	private int first = 0;

	/** Makes the menu scroll if it holds more items than fit. */
	public static void setScrollerFor(JMenu menu) {
		if (menu.getMenuComponentCount() > VISIBLE_ITEMS) {
			new MenuScroller(menu.getPopupMenu());
		}
	}

	private MenuScroller(JPopupMenu popup) {
		this.popup = popup;
		this.items = popup.getComponents();
		setupArrow(up, -1);
		setupArrow(down, 1);
		refresh();
	}

	private void setupArrow(final JMenuItem arrow, final int step) {
		final Timer timer = new Timer(120, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int next = Math.max(0, Math.min(items.length - VISIBLE_ITEMS, first + step));
				if (next != first) {
					first = next;
					refresh();
				}
			}
		});
		arrow.getModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (arrow.isArmed() && !timer.isRunning()) {
					timer.start();
				} else if (!arrow.isArmed()) {
					timer.stop();
				}
			}
		});
	}

	private void refresh() {
		popup.removeAll();
		popup.add(up);
		for (int i = first; i < first + VISIBLE_ITEMS; i++) {
			popup.add(items[i]);
		}
		popup.add(down);
		up.setEnabled(first > 0);
		down.setEnabled(first + VISIBLE_ITEMS < items.length);
		popup.pack();
		popup.revalidate();
		popup.repaint();
	}
}
