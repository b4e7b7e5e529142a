package de.alvetec.pedigree.view.menu;

import java.util.function.Consumer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Hands every edit of a text component's text to a setter; the auto-updating field and area
 * share it.
 */
class EditForwarder implements DocumentListener {
	private final JTextComponent component;
	private final Consumer<String> setter;

	EditForwarder(JTextComponent component, Consumer<String> setter) {
		this.component = component;
		this.setter = setter;
	}

	public void insertUpdate(DocumentEvent e) {
		setter.accept(component.getText());
	}

	public void removeUpdate(DocumentEvent e) {
		setter.accept(component.getText());
	}

	public void changedUpdate(DocumentEvent e) {
		setter.accept(component.getText());
	}
}
