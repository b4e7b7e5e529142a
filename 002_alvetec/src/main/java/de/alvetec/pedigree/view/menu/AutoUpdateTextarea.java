package de.alvetec.pedigree.view.menu;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text area that shows getValue and hands every edit to setValue.
 */
public abstract class AutoUpdateTextarea extends JTextArea implements DocumentListener {

	public AutoUpdateTextarea() {
		setText(getValue());
		getDocument().addDocumentListener(this);
	}

	protected abstract String getValue();

	protected abstract void setValue(String val);

	public void insertUpdate(DocumentEvent e) {
		setValue(getText());
	}

	public void removeUpdate(DocumentEvent e) {
		setValue(getText());
	}

	public void changedUpdate(DocumentEvent e) {
		setValue(getText());
	}
}
