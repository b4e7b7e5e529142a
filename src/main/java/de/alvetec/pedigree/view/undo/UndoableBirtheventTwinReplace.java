/*
 * Records replacing the twin linked to a birth event; undo and redo set the earlier or the later
 * person on it.
 */
package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.layout.Layout;

public class UndoableBirtheventTwinReplace extends AbstractUndoableAction {

	BirthEvent ev;
	Person twinAfter, twinBefore;
	Layout layout; Pedigree pedigree;
	
	public UndoableBirtheventTwinReplace(BirthEvent ev, Person twinBefore, Person twinAfter, Layout layout, Pedigree pedigree) {
		this.ev = ev; this.twinBefore = twinBefore; this.twinAfter=twinAfter;
		this.layout = layout; this.pedigree=pedigree;
	}

	@Override
	public boolean hasChange() {
		// Reported as a change unconditionally, so the manager always keeps it.
		return true;
	}

	public void undo() 	{
		// Relabels the whole pedigree after each swap so that the automatic labels follow the new
		// twin link.
		ev.setTwin(twinBefore);
		layout.setAutomaticLabels(pedigree);
	}

	@Override
	public void redo() 	{ 
		ev.setTwin(twinAfter);
		layout.setAutomaticLabels(pedigree);
	}
	
	public String toString() {
		return Strings.get("undo_action_birthevent_replace_twin");
	}
}
