package de.alvetec.pedigree.view.menu;

import javax.swing.JTextArea;

/**
 * A text area that shows getValue and hands every edit to setValue.
 */
public abstract class AutoUpdateTextarea extends JTextArea {

	public AutoUpdateTextarea() {
		setText(getValue());
		getDocument().addDocumentListener(new EditForwarder(this, this::setValue));
	}

	protected abstract String getValue();

	protected abstract void setValue(String val);
}
