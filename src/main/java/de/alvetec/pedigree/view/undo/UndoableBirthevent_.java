/*
 * Shared base for actions that add or remove one birth event on a relationship; subclasses choose
 * which helper undo and redo call.
 */
package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.view.layout.Layout;

public abstract class UndoableBirthevent_ extends AbstractUndoableAction {
	Relationship rs;
	BirthEvent be;
	Layout layout;
	Pedigree ped;
	
	public UndoableBirthevent_(Relationship rs, BirthEvent be, Layout layout, Pedigree ped) {
		this.rs = rs;
		this.be = be;
		this.layout = layout;
		this.ped = ped;
	}
	
	public void addEvent() { 
		// Each helper edits the relationship first, then recomputes the automatic labels for the
		// stored pedigree.
		rs.addBirthEvent(be); 
		layout.setAutomaticLabels(ped);
	}

	@Override
	public boolean hasChange() {
		return true;
		// TODO: can we make sure there is really a difference?
	}
	
	public void removeEvent() { 
		rs.removeBirthEvent(be); 
		layout.setAutomaticLabels(ped);
	}

}
