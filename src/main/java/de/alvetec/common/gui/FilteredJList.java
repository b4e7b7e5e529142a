package de.alvetec.common.gui;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * This class mimics a JList, but will be backed by a {@link FilteredListModel}.
 * 
 */
public class FilteredJList<T> extends JList<T> {

	/**
	 * @param sourceModel
	 *            the model this list should be based on.
	 */
	public FilteredJList(ListModel<T> sourceModel) {
		// create an filteredlistmodel to use as backing store. Otherwise we cannot filter
		FilteredListModel<T> filteredListModel = new FilteredListModel<T>(sourceModel);
		setModel(filteredListModel);
	}

	/**
	 * Set a filter for the model.
	 * 
	 * @param filter
	 *            a filter or null
	 */
	public void setFilter(FilteredListModel.Filter<T> filter) {
		// Clearing first keeps old selection indices from pointing at rows that the new filter
		// removes or moves.
		clearSelection();
		((FilteredListModel<T>) super.getModel()).setFilter(filter);
	}

	/**
	 * The cast holds only while the model is the FilteredListModel set in the constructor. A
	 * different model passed to setModel would make this throw ClassCastException.
	 */
	public ListModel<T> getSourceModel() {
		ListModel<T> mdl = super.getModel();
		return ((FilteredListModel<T>)mdl).getSourceModel();
	}

}
