/*
 * Holds an ordered list of DBValue choices, built from an SQL query, an array or a collection, and
 * exposes them read-only or as a Swing list model. A flag says whether values outside the list may
 * be added. ensureContains only grows the list when that flag is set.
 */
package de.alvetec.common.gui.mvid;

import de.alvetec.pedigree.InsideAlveTec;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;

public class DBSelectables implements IMVIDSelectables {

	public static final Object BOOLEANS = fromArray(DBValue.BOOLEAN_TRUE, DBValue.BOOLEAN_FALSE);
	public static final Object BOOLEANS_NULL = fromArray(DBValue.BOOLEAN_TRUE, DBValue.BOOLEAN_FALSE, null);

	/**
	 * Insertion order is kept, and the factory methods do not remove duplicates.
	 */
	List<DBValue> selectables = new ArrayList<DBValue>();
	boolean allowAddition = false;

	public List<DBValue> getSelectableValues() {
		return Collections.unmodifiableList(selectables);
	}

	@Override
	public boolean allowNewValues() {
		return allowAddition;
	}

	public void setAllowAddition(boolean b) {
		allowAddition = b;
	}

	@Override
	public DefaultListModel<DBValue> toListModel() {
		DefaultListModel<DBValue> dlm = new DefaultListModel<DBValue>();
		for(DBValue sv : getSelectableValues()) {
			dlm.addElement(sv);
		}
		return dlm;
	}


	public static DBSelectables getValuesFromDB(String statement) {
		return getValuesFromDB(statement, false);
	}

	/**
	 * Column 1 of each row is the key and column 2 the value. With null_means_free_text, a row
	 * whose key is null adds no entry and instead enables addition, so a query can include a
	 * null-key row to allow free input.
	 */
	public static DBSelectables getValuesFromDB(String statement, boolean null_means_free_text) {
		DBSelectables result = new DBSelectables();
		try (Connection con = InsideAlveTec.getDatabaseConnection();
				ResultSet rs = con.createStatement().executeQuery(statement);) {
			while (rs.next()) {
				Object key = rs.getObject(1);
				if(key == null && null_means_free_text) {
					result.setAllowAddition(true);
					continue;
				}
				result.selectables.add(new DBValue(rs.getObject(1), rs.getObject(2)));
			}
		} catch (SQLException e) {
			// An SQL error fails the call, so that no partial list passes for the values.
			System.err.println(e);
			throw new RuntimeException(e);
		}
		return result;
	}

	public static DBSelectables fromArray(DBValue... values) {
		DBSelectables result = new DBSelectables();
		for(int i=0; i!=values.length; i++) {
			result.selectables.add(values[i]);
		}
		return result;
	}

	public static DBSelectables fromCollection(Collection<? extends DBValue> coll) {
		DBSelectables result = new DBSelectables();
		result.selectables.addAll(coll);
		return result;
	}

	public void ensureContains(DBValue curVal) {
		if(!allowAddition)
			return;
		// Relies on DBValue.equals, which compares keys only, so a value whose key is already
		// present but whose text differs is not added again.
		if(!selectables.contains(curVal))
			selectables.add(curVal);
	}

	@Override
	public boolean equals(Object paramObject) {
		// Two sets are equal when their lists hold values with equal keys in the same order.
		if(paramObject instanceof DBSelectables) {
			return selectables.equals(((DBSelectables)paramObject).selectables);
		} else {
			return super.equals(paramObject);
		}
	}



}
