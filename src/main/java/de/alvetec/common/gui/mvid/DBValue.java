/*
 * Pairs a database key with a display value; equals and hashCode depend only on the key, while
 * toString shows the value. Values can be linked into one shared group list to represent a
 * multi-selection, built from selected list entries or from an SQL array. Static constants cover
 * booleans and a free-input marker key.
 */
package de.alvetec.common.gui.mvid;

import java.sql.Array;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DBValue<T,U> {
	
	/**
	 * Marker key for values typed by the user; every such value shares this key, so all free-input
	 * values are equal to each other.
	 */
	public static final Object KEY_FREE_INPUT = new Object();
	public static final DBValue<Boolean,Boolean> BOOLEAN_FALSE = new DBValue<Boolean,Boolean>(false,false);
	public static final DBValue<Boolean,Boolean> BOOLEAN_TRUE = new DBValue<Boolean,Boolean>(true,true);
	public static final DBValue<Object,String> FREE_TEXT_PLACEHOLDER = new DBValue<Object,String>(KEY_FREE_INPUT, "");
	
	@SuppressWarnings("rawtypes")
	private List<DBValue> grouped_values;
	
	T pKey;
	U value;
	
	@SuppressWarnings("unchecked")
	public static DBValue from(Object o) {
		if(o == null)
			return null;
		else if(o instanceof DBValue)
			return (DBValue)o;
		else if(o instanceof Boolean)
			return new DBValue<Object,Object>(o,o);
		else if(o instanceof String || o instanceof Integer || o instanceof Float || o instanceof Double)
			return new DBValue<Object,Object>(KEY_FREE_INPUT,o);
		else
			throw new RuntimeException("Cannot convert value of class "+o.getClass()+" to DBValue");
	}
	
	public DBValue(T pKey, U value) {
		super();
		this.pKey = pKey;
		this.value = value;
	}

	public String toString() {
		return String.valueOf(value);
	}

	public T getKey() {
		return pKey;
	}

	public U getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((pKey == null) ? 0 : pKey.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		@SuppressWarnings("rawtypes")
		DBValue other = (DBValue) obj;
		if (pKey == null) {
			if (other.pKey != null)
				return false;
		} else if (!pKey.equals(other.pKey))
			return false;
		return true;
	}

	public String getValueString() {
		U val = getValue();
		if(val == null) {
			return null;
		} else {
			return String.valueOf(val);
		}
	}
	public Integer getValueInt() {
		U value = getValue();
		if(value == null)
			return null;
		if(value instanceof Number) {
			return ((Number)value).intValue();
		} else if("".equals(value.toString().trim())) {
			return null;
		}
		return Integer.parseInt(value.toString());
	}

	public Double getValueDouble() {
		U value = getValue();
		if(value == null)
			return null;
		if(value instanceof Number) {
			return ((Number)value).doubleValue();
		} else {
			return Double.parseDouble(value.toString());
		}
	}

	@SuppressWarnings("unchecked")
	public void groupValue(DBValue other) {
		if(grouped_values != null && other.grouped_values != null && grouped_values != other.grouped_values) {
			throw new RuntimeException("Cannot group DBValues that are already in different groups");
		}
		if(grouped_values != null) {
			grouped_values.add(other);
			other.grouped_values = grouped_values;
		} else if(other.grouped_values != null) {
			other.grouped_values.add(this);
			this.grouped_values = other.grouped_values;
		} else {
			grouped_values = new ArrayList<DBValue>();
			other.grouped_values = grouped_values;
			this.grouped_values.add(this);
			this.grouped_values.add(other);
		}
	}

	@SuppressWarnings("unchecked")
	public List<DBValue> getAllValues() {
		if(grouped_values == null)
			return Arrays.asList(new DBValue[] {this});
		else
			return Collections.unmodifiableList(grouped_values);
	}
	
	@Override @SuppressWarnings("unchecked")
	public DBValue clone() {
		return new DBValue(pKey, value);
	}
	
	public static DBValue fromList(List<DBValue> selectedValuesList) {
		// Clones each entry so the selected originals are not pulled into the new group; the first
		// clone holds the group, and an empty list returns null.
		DBValue ret = null;
		for(DBValue in : selectedValuesList) {
			DBValue out = in.clone();
			if(ret != null) {
				ret.groupValue(out);
			} else {
				ret = out;
			}	
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	public static DBValue fromSQLArray(Array array) {
		DBValue ret = null;
		try {
			// Each array element becomes both key and value of one DBValue; an empty array gives
			// null.
			Object[] vals = (Object[])array.getArray();
			for(int i=0; i!=vals.length;i++) {
				if(ret == null) {
					ret = new DBValue(vals[i], vals[i]);
				} else {
					ret.groupValue(new DBValue(vals[i], vals[i]));
				}
			}
			return ret;
		} catch (SQLException e) {
			throw new RuntimeException("Cannot convert SQL array object to DBValue ",e);
		}
	}

}
