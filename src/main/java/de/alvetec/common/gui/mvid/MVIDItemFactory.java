package de.alvetec.common.gui.mvid;

import de.alvetec.common.gui.mvid.elements.MVIDCheckBox;
import de.alvetec.common.gui.mvid.elements.MVIDCheckBoxTristate;
import de.alvetec.common.gui.mvid.elements.MVIDCombobox;
import de.alvetec.common.gui.mvid.elements.MVIDFilterableList;
import de.alvetec.common.gui.mvid.elements.MVIDMultilineText;
import de.alvetec.common.gui.mvid.elements.MVIDSimpleList;
import de.alvetec.common.gui.mvid.elements.MVIDSimpleListMultiselect;
import de.alvetec.common.gui.mvid.elements.MVIDText;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Create an instance of a MVID UI Item based on a description of the expected input
 */
public class MVIDItemFactory {

	public static IMVIDItem createInstance (String label, Object currentValue) {
		return createInstance(label, currentValue, null, false);
	}
	public static IMVIDItem createInstance (String label, Object currentValue, Object allowedValues) {
		return createInstance(label, currentValue, allowedValues, false);
	}
	/**
	 * 
	 * @param label the label to use
	 * @param currentValue the current value
	 * @param allowedValues a set of DBSelectable to allow selection from, a multiline text spec, or a List/Object[] of values to select from
	 * @return
	 */
	public static IMVIDItem createInstance (String label, Object currentValue, Object allowedValues, boolean allowMultipleSelection) {
		// Some special-case handling
		DBValue curVal;
		// An MVIDState supplies the value stored under this label, which is null when absent.
		if (currentValue instanceof MVIDState) {
			curVal = ((MVIDState)currentValue).get(label);
		} else 
			curVal = DBValue.from(currentValue);
		IMVIDItem instance = createInstance0(label, curVal, allowedValues, allowMultipleSelection);
		
		// With a null current value the item keeps its own initial value.
		if (curVal != null) 
			instance.setValue(curVal);
		return instance;
		
	}
	
	private static IMVIDItem createInstance0 (String label, DBValue currentValue, Object allowedValues, boolean allowMultipleSelection) {
		DBSelectables sel = null;
		if (allowedValues instanceof DBSelectables)
			sel = (DBSelectables) allowedValues;
		else {
			if (allowedValues == null)
				return new MVIDText(label);
			// The string "\n" selects a multiline text field instead of a list.
			if (allowedValues.equals("\n"))
				return new MVIDMultilineText(label);
			List<DBValue> allowedValuesList = null;
			if (allowedValues instanceof Collection)
				allowedValuesList  = (List) ((Collection)allowedValues).stream().map(value->DBValue.from(value)).collect(Collectors.toList());
			else if (allowedValues instanceof Object[])
				allowedValuesList = Arrays.stream((Object[])allowedValues).map(value->DBValue.from(value)).collect(Collectors.toList());
			if (allowedValuesList != null) {
				Iterator<DBValue> id = allowedValuesList.iterator();
				boolean allowedNewValues = false;
				while (id.hasNext()) {
					// Compared by identity, so only the FREE_TEXT_PLACEHOLDER instance itself
					// switches on free entry. The placeholder is removed, so it never appears as a
					// choice.
					if (id.next() == DBValue.FREE_TEXT_PLACEHOLDER) {
						// the placeholder only marks that new values may be entered
						allowedNewValues = true;
						id.remove();
					}
				}
				sel = DBSelectables.fromCollection(allowedValuesList);
				sel.setAllowAddition(allowedNewValues);
			} else { 
				// Otherwise - use it as a static one-value field or list 
				sel = DBSelectables.fromArray(DBValue.from(allowedValues));	
			}
		}
		if (sel == null)
			throw new RuntimeException("Cannot deal with allowedValues of type " + allowedValues.getClass());
		
		// add the current value
		if (currentValue != null && currentValue.getKey() != DBValue.KEY_FREE_INPUT)
			sel.ensureContains(currentValue);
		
		
		// Literal handling:
		int allowed = sel.getSelectableValues().size();
		
	
		// Boolean sets are checked before the list rules. A single Boolean value becomes a
		// checkbox fixed to that value.
		if (allowed == 2 && DBSelectables.BOOLEANS.equals(sel))
			return new MVIDCheckBox(label);
		if (allowed == 3 && DBSelectables.BOOLEANS_NULL.equals(sel))
			return new MVIDCheckBoxTristate(label);
		if (allowed == 1 && sel.getSelectableValues().get(0).getKey() instanceof Boolean)
				return new MVIDCheckBox(label).setFixedValue(sel.getSelectableValues().get(0));
			
		// A closed set below 10 entries gives a simple list, e.g. 9 values. With 10 or more it
		// gives a filterable list. Any set that allows new values gives a combo box, whatever its
		// size, and multiple selection is then ignored.
		if (allowed < 10 && !sel.allowNewValues()) {
			if (allowMultipleSelection)
				return new MVIDSimpleListMultiselect(label, sel);
			else	
				return new MVIDSimpleList(label, sel);
		}
		else if (!sel.allowNewValues()) return new MVIDFilterableList(label, sel, allowMultipleSelection);
		else return new MVIDCombobox(label, sel);
	}
	

}
