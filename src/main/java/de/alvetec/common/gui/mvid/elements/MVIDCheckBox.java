/*
 * Wraps a Swing check box as a Boolean item. The last value set is remembered so reset can restore
 * it, and the original border so error highlighting can be undone. The caption is the check box's
 * own text, so no external label is needed.
 */
package de.alvetec.common.gui.mvid.elements;

import de.alvetec.common.gui.mvid.DBValue;
import de.alvetec.common.gui.mvid.IMVIDItem;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class MVIDCheckBox implements IMVIDItem<Boolean, Boolean> {

	JCheckBox cb = new JCheckBox();
	/**
	 * Value restored by reset; it starts false, so a reset before any setValue clears the box.
	 */
	boolean lastSetValue = false;
	Border lastBorder;

	public MVIDCheckBox(String label) {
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
		return new DBValue<Boolean, Boolean>(cb.isSelected(), cb.isSelected());
	}

	@Override
	public void setValue(DBValue<Boolean, Boolean> value) {
		// Only a key equal to Boolean.TRUE selects the box; false or a null key clears it.
		cb.setSelected(Boolean.TRUE.equals(value.getKey()));
		lastSetValue = Boolean.TRUE.equals(value.getKey());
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
		cb.setSelected(lastSetValue);
	}

	/**
	 * Sets the value, then disables the box so the user cannot change it; returns this for
	 * chaining.
	 */
	public MVIDCheckBox setFixedValue(DBValue<Boolean, Boolean> dbValue) {
		setValue(dbValue);
		cb.setEnabled(false);
		return this;
	}

	@Override
	public void highlightError(boolean highlight) {
		if (highlight) {
			// A check box paints no border by default, so painting is switched on for the red line
			// to show.
			cb.setBorderPainted(true);
			cb.setBorder(BorderFactory.createLineBorder(Color.RED, 3));
		} else {
			cb.setBorderPainted(false);
			cb.setBorder(lastBorder);
		}
	}

}
