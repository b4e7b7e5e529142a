/*
 * Single-line free-text item on a fifty-column text field. Reads return the free-input key with
 * the trimmed text; writes show the value's text, or clear the field when it is null.
 */
package de.alvetec.common.gui.mvid.elements;

import de.alvetec.common.gui.mvid.DBValue;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class MVIDText extends AbstractUnlabelledMVIDItem<Object, String> {

	JTextField ef = new JTextField(50);
	Border lastBorder = ef.getBorder();
	
	public MVIDText(String label) {
		super(label);
	}

	@Override
	public JComponent getUIComponent() {
		return ef;
	}

	@Override
	public String getLayoutRowSpec() {
		return "default";
	}

	@Override
	public DBValue<Object, String> getValue() {
		return new DBValue<Object, String>(DBValue.KEY_FREE_INPUT, ef.getText().trim());
	}

	@Override
	public void setValue(DBValue<Object, String> value) {
		// String.valueOf turns the value into text; a null value clears the field instead.
		if (value.getValue() != null)
			ef.setText(String.valueOf(value.getValue()));
		else
		ef.setText(null);
	}

	@Override
	public void reset() {
		// Empties the field rather than restoring the last value set.
		ef.setText("");
	}

	@Override
	public void highlightError(boolean highlight) {
		if (highlight) {
			ef.setBorder(BorderFactory.createLineBorder(Color.RED, 3));
		} else {
			ef.setBorder(lastBorder);
		}
	}

}
