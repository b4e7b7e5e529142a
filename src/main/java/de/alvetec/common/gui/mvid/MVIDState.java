/*
 * Stores the user's input as a map from item label to DBValue, plus a set of labels flagged as
 * errors. The ensure methods read a value, try to parse or measure it, and on failure call
 * check(key, false), which adds the label to the error set that hasError reports. A readonly flag
 * makes put and cloneFrom throw until reset clears it, so values can be frozen after they are
 * collected.
 */
package de.alvetec.common.gui.mvid;

import java.math.BigDecimal;
import java.sql.Array;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class MVIDState /* Implements a String, DBValue HashMap with consistency validation helpers */ {

	private HashMap<String, DBValue> state;
	/**
	 * Only check(label, true), reset or cloneFrom removes a label; a passing ensure call leaves an
	 * earlier flag in place.
	 */
	private Set<String> errorLabels = new HashSet<>();
	private boolean readonly;
	
	public boolean hasError(String label) {
		return errorLabels.contains(label);
	}
	
	/**
	 * Copies only the value map, so the new state has no error labels and is writable even when
	 * the source is readonly.
	 */
	public MVIDState(MVIDState innerState) {
		state = new HashMap<>();
		state.putAll(innerState.state);
		readonly = false;
	}

	public void check(String label, boolean ok) {
		if (ok)
			errorLabels.remove(label);
		else
			errorLabels.add(label);
	}
	

	public DBValue get(String key) {
		return state.get(key);
	}
	
	public DBValue getOrEmpty(String key) {
		DBValue dbv = state.get(key);
		// A missing key yields the shared EMPTY placeholder instead of null, so callers can chain
		// calls without a null test.
		if (dbv == null) return EMPTY;
		return dbv;
	}
	
	public DBValue put(String key, DBValue value) {
		if (readonly)
			throw new RuntimeException("Cannot modify readonly state");
		return state.put(key, value);
	}

	/* Constant Indicators for MVID Hints State */
	public static final DBValue EMPTY = DBValue.FREE_TEXT_PLACEHOLDER;

	public MVIDState() {
		state = new HashMap<>();
		readonly = false;
	}

	/**
	 * Clearing values, errors and the readonly flag together lets the same instance be refilled
	 * and frozen again.
	 */
	public void reset() {
		state.clear();
		errorLabels.clear();
		readonly = false;
	}
	
	public void makeReadonly() {
		readonly = true;
	}

	public void cloneFrom(MVIDState innerState) {
		if (readonly)
			throw new RuntimeException("Cannot modify readonly state");
		errorLabels.clear();
		state.clear();
		state.putAll(innerState.state); // The values can be shared, after we cleared the current one
	}

	
	public boolean isEmpty(String key) {
		// Whitespace counts as empty, so a value of "  " is treated the same as a missing key.
		return get(key) == null || get(key).getValueString().trim().length() == 0;
	}

	public boolean ensureInteger(String key, boolean emptyIsOK) {
		if (isEmpty(key) && emptyIsOK) return true;
		try {
			// If the key is missing and emptyIsOK is false, get returns null, and the resulting
			// exception is caught here, so the key is flagged like unparsable text.
			Integer.parseInt(get(key).getValueString());
			return true;
		} catch (Exception pe) {
			check(key, false);
			return false;
		}
	}

	public boolean ensureDouble(String key, boolean emptyIsOK) {
		if (isEmpty(key) && emptyIsOK) return true;
		try {
			Double.parseDouble(get(key).getValueString());
			return true;
		} catch (Exception pe) {
			check(key, false);
			return false;
		}

	}

	public boolean ensurePositiveNumber(String key, boolean emptyIsOK) {
		if (isEmpty(key) && emptyIsOK)  return true;

		try {
			double d = Double.parseDouble(get(key).getValueString());
			// Zero passes; for example "-0.5" and "NaN" are flagged.
			if (d < 0 || Double.isNaN(d))
				throw new RuntimeException("Number is not positive");
			return true;
		} catch (Exception pe) {
			check(key, false);
			return false;
		}
	}

	public boolean ensureNumberBetween(String key, Number low, Number high, boolean includeLimits, boolean emptyIsOK) {
		// Converting through toString makes a Double 0.1 become exactly 0.1 rather than its binary
		// expansion.
		return ensureNumberBetween(key, new BigDecimal(low.toString()), new BigDecimal(high.toString()), includeLimits, emptyIsOK);
	}
	
	public boolean ensureNumberBetween(String key, BigDecimal low, BigDecimal high, boolean includeLimits, boolean emptyIsOK) {

		if (isEmpty(key) && emptyIsOK) return true;
		try {
			BigDecimal d = new BigDecimal(get(key).getValueString());
			// With low 1, high 5 and includeLimits false, "5" is flagged and "4.9" passes.
			if (d.compareTo(low) < 0 || d.compareTo(high) > 0
					|| (!includeLimits && (d.compareTo(low) == 0 || d.compareTo(high) == 0)))
				throw new RuntimeException("Number out of acceptable range");
			return true;
		} catch (Exception pe) {
			check(key, false);
			return false;
		}
	}
	
	public boolean ensureDate(String key) {
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		if (get(key) == null) return false;
		String vs = get(key).getValueString();
		try {
			// The locale's short format is tried first; ISO text such as "2020-01-31" is tried
			// only when that parse fails.
			if (df.parse(vs) != null)
				return true;
		} catch (Exception e) {
		}
		// try iso
		SimpleDateFormat isodf = new SimpleDateFormat("yyyy-MM-dd");

		try {
			isodf.parse(vs);
			return true;
		} catch (Exception pe) {
			check(key, false);
			return false;
		}
	}

	public boolean ensureNotEmpty(String key) {
		return ensureStringLength(key, 1, Integer.MAX_VALUE);
	}

	public boolean ensureStringLength(String key, int minimumLength, int maximumLength) {
		// Lengths are measured after trimming, so " ab " has length 2.
		if ((get(key) == null) || (get(key).getValueString().trim().length() < minimumLength)
				|| (get(key).getValueString().trim().length() > maximumLength)) {

			check(key, false);
			return false;
		}
		return true;
	}

	public void remap(String key, DBSelectables propervalues) {
		DBValue curr = state.get(key);
		if (curr == null) return;
		// Swaps in the selectable whose key equals the stored key; when nothing matches, the value
		// stays as it is.
		for (DBValue dbv: propervalues.getSelectableValues()) {
			if (Objects.equals(dbv.getKey(), curr.getKey())) {
				put(key, dbv);
				break;
			}
		}
	}

	
	public void unnestArray(String key) {
		DBValue curr = state.get(key);
		if (curr == null) return;
		// The stored value must be a java.sql.Array; otherwise the cast throws.
		put(key, DBValue.fromSQLArray((Array)curr.getValue()));
	} 

}
