/*
 * Multi-line free-text item: a five-row, fifty-column text area inside a scroll pane, and the
 * scroll pane is what gets placed, bordered and highlighted. Values carry the free-input key and
 * the trimmed text.
 */
package de.alvetec.common.gui.mvid.elements;

import de.alvetec.common.gui.mvid.DBValue;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

public class MVIDMultilineText extends AbstractUnlabelledMVIDItem<Object, String> {

	JTextArea ef = new JTextArea(5, 50);
	JScrollPane sp = new JScrollPane(ef);
	Border lastBorder = sp.getBorder();
	
	public MVIDMultilineText(String label) {
		super(label);
	}

	@Override
	public JComponent getUIComponent() {
		return sp;
	}

	@Override
	public String getLayoutRowSpec() {
		return "default:grow";
	}

	@Override
	public DBValue<Object, String> getValue() {
		// Because of the trim, leading and trailing spaces and blank lines are never returned.
		return new DBValue<Object, String>(DBValue.KEY_FREE_INPUT, ef.getText().trim());
	}

	@Override
	public void setValue(DBValue<Object, String> value) {
		ef.setText(value.getValue());
	}

	@Override
	public void reset() {
		// Clears to empty text, not to the last value set.
		ef.setText("");
	}

	@Override
	public void highlightError(boolean highlight) {
		if (highlight) {
			sp.setBorder(BorderFactory.createLineBorder(Color.RED, 3));
		} else {
			sp.setBorder(lastBorder);
		}
	}

}
