package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.BirthEvent;

public class UndoableBirtheventTwinChangeType extends AbstractUndoableAction {
	BirthEvent ev;
	Boolean identicalBefore, identicalAfter;
	
	/**
	 * Construct this before the identical flag is changed, since the constructor captures the old
	 * value.
	 */
	public UndoableBirtheventTwinChangeType(BirthEvent ev) {
		this.ev = ev;
		identicalBefore = ev.identical();
		// identicalAfter is undefined!
	}
	
	/**
	 * hasChange captures the new value. It must be called after the flag is changed and before any
	 * redo.
	 */
	@Override
	public boolean hasChange() {
		// if hasChange is called, the identical flag should have been set by the caller
		// and should be different now.
		identicalAfter = ev.identical();
		return identicalAfter!=identicalBefore; 
	}

	@Override
	public void undo() { ev.setIdentical(identicalBefore); }
	@Override
	public void redo() { ev.setIdentical(identicalAfter); }
	
	public String toString() {
		return Strings.get("undo_action_change_twintype");
	}
}
