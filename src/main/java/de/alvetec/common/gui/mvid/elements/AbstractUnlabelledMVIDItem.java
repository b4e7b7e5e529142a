/*
 * Base for items whose widget shows no caption of its own: it stores the given label and asks the
 * form to place a separate one.
 */
package de.alvetec.common.gui.mvid.elements;

import de.alvetec.common.gui.mvid.IMVIDItem;

public abstract class AbstractUnlabelledMVIDItem<K,V> implements IMVIDItem<K, V> {
	
	String label;
	
	public AbstractUnlabelledMVIDItem(String label) {
		this.label = label;
	}

	@Override
	public boolean needsExternalLabel() {
		return true;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
