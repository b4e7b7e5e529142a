/*
 * Shows only the source elements the filter accepts by keeping a list of their source positions;
 * any change to the source, and any call to setFilter, rebuilds that list and fires a single
 * contents-changed event.
 */
package de.alvetec.common.gui;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list model that shows only the elements of a source model that its filter accepts.
 */
public class FilteredListModel<T> extends AbstractListModel<T> {

	/** Decides which elements are shown. */
	public static interface Filter<T> {
		boolean accept(T element);
	}

	private final ListModel<T> source;
	private Filter<T> filter;
	/**
	 * Source positions of the accepted elements, in ascending order.
	 */
	private final ArrayList<Integer> indices = new ArrayList<Integer>();

	public FilteredListModel(ListModel<T> source) {
		this.source = source;
		source.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				refilter();
			}

			public void intervalRemoved(ListDataEvent e) {
				refilter();
			}

			public void contentsChanged(ListDataEvent e) {
				refilter();
			}
		});
		refilter();
	}

	public ListModel<T> getSourceModel() {
		return source;
	}

	/** A null filter shows every element. */
	public void setFilter(Filter<T> filter) {
		this.filter = filter;
		refilter();
	}

	private void refilter() {
		indices.clear();
		for (int i = 0; i < source.getSize(); i++) {
			if (filter == null || filter.accept(source.getElementAt(i))) {
				indices.add(i);
			}
		}
		// The range covers the source size rather than the filtered size; an empty source still
		// reports 0 to 0.
		fireContentsChanged(this, 0, Math.max(0, source.getSize() - 1));
	}

	@Override
	public int getSize() {
		return indices.size();
	}

	@Override
	public T getElementAt(int index) {
		// Maps the shown position to a source position; with indices [1, 3], index 1 returns
		// source element 3.
		return source.getElementAt(indices.get(index));
	}
}
