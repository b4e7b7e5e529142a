/*
 * Same item as the plain check box but backed by a three-state check box, so the Boolean key may
 * be null and is passed through unchanged. The last value set is kept for reset, and the original
 * border for undoing error highlighting. The caption is the box's own text.
 */
package de.alvetec.common.gui.mvid.elements;

import de.alvetec.common.gui.JCheckBoxTristate;
import de.alvetec.common.gui.mvid.DBValue;
import de.alvetec.common.gui.mvid.IMVIDItem;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class MVIDCheckBoxTristate implements IMVIDItem<Boolean, Boolean> {

	JCheckBoxTristate cb = new JCheckBoxTristate();
	/**
	 * Boxed so that a null third state can be stored; before any setValue, reset restores false.
	 */
	Boolean lastSetValue = false;
	Border lastBorder;
	
	public MVIDCheckBoxTristate(String label) {
		super();
		lastBorder = cb.getBorder();
		cb.setText(label);
	}

	@Override
	public JComponent getUIComponent() {
		return cb;
	}

	@Override
	public String getLayoutRowSpec() {
		return "default";
	}

	@Override
	public DBValue<Boolean, Boolean> getValue() {
		// The key is the plain selected flag; the value is the three-state selection state.
		return new DBValue<Boolean, Boolean>(cb.isSelected(), cb.getSelectionState());
	}

	@Override
	public void setValue(DBValue<Boolean, Boolean> value) {
		cb.setSelectionState(value.getKey());
		lastSetValue = value.getKey();
	}

	@Override
	public boolean needsExternalLabel() {
		return false;
	}

	@Override
	public String getLabel() {
		return cb.getText();
	}

	@Override
	public void reset() {
		cb.setSelectionState(lastSetValue);
	}

	/**
	 * Sets the value and then disables the box, returning this for chaining.
	 */
	public MVIDCheckBoxTristate setFixedValue(DBValue<Boolean, Boolean> dbValue) {
		setValue(dbValue);
		cb.setEnabled(false);
		return this;
	}

	@Override
	public void highlightError(boolean highlight) {
		if (highlight) {
			// Border painting is turned on so the red line shows, and turned off again when the
			// highlight is removed.
			cb.setBorderPainted(true);
			cb.setBorder(BorderFactory.createLineBorder(Color.RED, 3));
		} else {
			cb.setBorderPainted(false);
			cb.setBorder(lastBorder);
		}
	}

}
