/*
 * Single-select list item over the selectables' list model, wrapped in a scroll pane that takes
 * the error border. The selected element itself is returned as the DBValue.
 */
package de.alvetec.common.gui.mvid.elements;

import de.alvetec.common.gui.mvid.DBValue;
import de.alvetec.common.gui.mvid.IMVIDSelectables;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

public class MVIDSimpleList extends AbstractUnlabelledMVIDItem {

	JList<DBValue> fl;
	JScrollPane sp;
	Border lastBorder;
	
	public MVIDSimpleList(String label, IMVIDSelectables ms) {
		super(label);
		fl = new JList<DBValue>(ms.toListModel());
		fl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sp = new JScrollPane(fl);
		lastBorder = sp.getBorder();
	}

	@Override
	public JComponent getUIComponent() {
		return sp;
	}

	@Override
	public String getLayoutRowSpec() {
		return "default";
	}

	@Override
	public DBValue getValue() {
		// Returns null when nothing is selected.
		return fl.getSelectedValue();
	}

	@Override
	public void setValue(DBValue value) {
		// Selects the first element equal to the value and scrolls to it; null, or a value not in
		// the model, clears the selection.
		fl.setSelectedValue(value, true);
	}

	@Override
	public void reset() {
		// Passing null clears the selection.
		fl.setSelectedValue(null, false);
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
