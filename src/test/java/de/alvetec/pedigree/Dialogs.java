/*
 * Test helpers that drive Swing windows as a user would. answer starts a background thread that
 * waits for a showing dialog with a given title and acts on it on the event thread; click, find
 * and all search a container's component tree depth-first. A test starts answer before the step
 * that opens the modal dialog, then joins the thread afterwards.
 */
package de.alvetec.pedigree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Answers the next modal dialog with a given title, as a user would, from another thread. */
public class Dialogs {

	public static Thread answer(String title, Consumer<Dialog> act) {
		Thread t = new Thread(() -> {
			boolean[] done = { false };
			// Polls every 50 ms for at most 400 rounds, about 20 seconds; done ends the loop after
			// the first matching dialog, so act runs at most once.
			for (int i = 0; i < 400 && !done[0]; i++) {
				try {
					Thread.sleep(50);
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows())
							if (!done[0] && w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
								done[0] = true;
								try {
									act.accept((Dialog) w);
								} catch (RuntimeException | AssertionError e) {
									w.dispose(); // a failed answer must not leave the program waiting
									throw e;
								}
							}
					});
				} catch (Exception e) {
					// An interrupt during the sleep, or anything act throws (which invokeAndWait
					// hands over wrapped), ends the thread here.
					throw new RuntimeException(e);
				}
			}
		});
		t.start();
		return t;
	}

	public static void click(Container c, String text) {
		AbstractButton b = find(c, AbstractButton.class, text);
		if (b == null) throw new AssertionError("no button " + text);
		b.doClick();
	}

	/** Every component of the given type below c. */
	public static <T> java.util.List<T> all(Container c, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			// With text given, only buttons whose label equals it match; with null, the first
			// component of the type in depth-first order is returned.
			if (type.isInstance(child) && (text == null || child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
