/*
 * Drop-down item filled once from the selectables' values, and editable when new values are
 * allowed. Selected items come back as DBValue, with typed-in text wrapped first.
 */
package de.alvetec.common.gui.mvid.elements;

import de.alvetec.common.gui.mvid.DBValue;
import de.alvetec.common.gui.mvid.IMVIDSelectables;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class MVIDCombobox extends AbstractUnlabelledMVIDItem {

	JComboBox cb;
	Border lastBorder;
	
	public MVIDCombobox(String label, IMVIDSelectables ms) {
		super(label);
		cb = new JComboBox(ms.getSelectableValues().toArray());
		lastBorder = cb.getBorder();

		// When editable, the user can type text that matches no listed entry.
		cb.setEditable(ms.allowNewValues());
	}

	@Override
	public JComponent getUIComponent() {
		return cb;
	}

	@Override
	public String getLayoutRowSpec() {
		return "default";
	}

	@Override
	public DBValue getValue() {
		Object o = cb.getSelectedItem();
		
		// Text typed into an editable box arrives as a String and goes through DBValue.from; a
		// listed entry is cast directly, and no selection gives null.
		if (o instanceof String) {
			return DBValue.from(o);
		}
		
		return (DBValue) o;
	}

	@Override
	public void setValue(DBValue value) {
		cb.setSelectedItem(value);
	}

	@Override
	public void reset() {
		// Clears the selection rather than restoring an earlier value.
		cb.setSelectedItem(null);
	}

	@Override
	public void highlightError(boolean highlight) {
		if (highlight) {
			cb.setBorder(BorderFactory.createLineBorder(Color.RED, 3));
		} else {
			cb.setBorder(lastBorder);
		}
	}

}
