/*
 * Source of DBValue choices, also as a list model, and whether new values are allowed.
 */
package de.alvetec.common.gui.mvid;

import java.util.List;

import javax.swing.ListModel;

public interface IMVIDSelectables {
	public List<DBValue> getSelectableValues();
	public boolean allowNewValues();
	public ListModel<DBValue> toListModel();
}
