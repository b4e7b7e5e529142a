/*
 * Selection item built on a filterable list panel fed by the selectables' list model, in single-
 * or multi-select mode. In multi mode the selection is read as a list wrapped into one DBValue. In
 * either mode, setValue maps the wanted values onto model indices. The original border is saved
 * for undoing error highlighting.
 */
package de.alvetec.common.gui.mvid.elements;

import de.alvetec.common.gui.FilteredJListPanel;
import de.alvetec.common.gui.mvid.DBValue;
import de.alvetec.common.gui.mvid.IMVIDSelectables;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

public class MVIDFilterableList extends AbstractUnlabelledMVIDItem {

	FilteredJListPanel<DBValue> fl;
	Border lastBorder;
	/**
	 * Decides how getValue reads the selection; only the three-argument constructor sets it.
	 */
	boolean allowMultiple = false;
	
	public MVIDFilterableList(String label, IMVIDSelectables ms) {
		super(label);
		fl = new FilteredJListPanel<DBValue>(ms.toListModel());
		lastBorder = fl.getBorder();
	}

	public MVIDFilterableList(String label, IMVIDSelectables ms, boolean allowMultiSelect) {
		this(label, ms);
		allowMultiple = allowMultiSelect;
		
		if (allowMultiSelect) {
			// Otherwise the panel's selection mode is left as the panel was built.
			fl.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
	}


	@Override
	public JComponent getUIComponent() {
		return fl;
	}

	@Override
	public String getLayoutRowSpec() {
		// Lets the row grow so the list can use extra height.
		return "default:grow";
	}

	@Override
	public DBValue getValue() {
		if (allowMultiple) {
			return DBValue.fromList(fl.getSelectedItems());
		} else {
			return fl.getSelectedItem();
		}
	}

	@Override
	public void setValue(DBValue value) {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		List<DBValue> values = value.getAllValues();
		ArrayList<Integer> selIdx = new ArrayList<Integer>();
		
		// Scans the model in order and records each index whose element equals any wanted value,
		// so indices come out ascending; for example, model [A,B,C] with values [C,A] gives [0,2].
		// A value matching nothing is ignored, and a value listed twice adds its index twice.
		for (int i=0; i!=fl.getListModel().getSize(); i++) {
			DBValue v = fl.getListModel().getElementAt(i);
			for (DBValue sel : values) {
				if (sel.equals(v)) {
					selIdx.add(i);
				}
			}
		}
		
		// Unboxes the indices into the int array the selection call takes; the array is empty when
		// nothing matched.
		int selection[] = new int [selIdx.size()];
		for (int i=0; i!=selection.length; i++) {
			selection[i] = selIdx.get(i);
		}
		fl.setSelectedIndices(selection);
	}

	@Override
	public void reset() {
		fl.setSelectedValue(null, false);
	}

	@Override
	public void highlightError(boolean highlight) {
		if (highlight) {
			fl.setBorder(BorderFactory.createLineBorder(Color.RED, 3));
		} else {
			fl.setBorder(lastBorder);
		}
	}

	

}
