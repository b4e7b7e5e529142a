/*
 * Multi-select list item over the selectables' list model, inside a scroll pane. All selected
 * elements are read as a list wrapped into one DBValue. setValue expands a DBValue into its values
 * and selects every model entry equal to one of them. The scroll pane's original border is kept
 * for undoing error highlighting.
 */
package de.alvetec.common.gui.mvid.elements;

import de.alvetec.common.gui.mvid.DBValue;
import de.alvetec.common.gui.mvid.IMVIDSelectables;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

public class MVIDSimpleListMultiselect extends AbstractUnlabelledMVIDItem {

	JList<DBValue> fl;
	JScrollPane sp;
	Border lastBorder;
	
	public MVIDSimpleListMultiselect(String label, IMVIDSelectables ms) {
		super(label);
		fl = new JList<>(ms.toListModel());
		fl.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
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
		// Elements come in ascending index order, as JList returns them.
		return DBValue.fromList(fl.getSelectedValuesList());
	}

	@Override
	public void setValue(DBValue value) {
		List<DBValue> values = value.getAllValues();
		ArrayList<Integer> selIdx = new ArrayList<>();
		
		// Collects the ascending model indices of every element equal to a wanted value; for
		// example, model [A,B,C] with values [B] gives [1]. Unmatched values are skipped.
		for (int i=0; i!=fl.getModel().getSize(); i++) {
			DBValue v = fl.getModel().getElementAt(i);
			for (DBValue sel : values) {
				if (sel.equals(v)) {
					selIdx.add(i);
				}
			}
		}
		
		int selection[] = new int [selIdx.size()];
		for (int i=0; i!=selection.length; i++) {
			selection[i] = selIdx.get(i);
		}
		// An empty array clears the selection.
		fl.setSelectedIndices(selection);
	}

	@Override
	public void reset() {
		// A null value clears the whole selection.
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
