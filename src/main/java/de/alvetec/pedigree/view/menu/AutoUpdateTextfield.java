package de.alvetec.pedigree.view.menu;

import javax.swing.JTextField;

/**
 * A text field that shows getValue and hands every edit to setValue.
 */
public abstract class AutoUpdateTextfield extends JTextField {

	public AutoUpdateTextfield() {
		super(20);
		setText(getValue());
		getDocument().addDocumentListener(new EditForwarder(this, this::setValue));
	}

	protected abstract String getValue();

	protected abstract void setValue(String val);
}
