/*
 * Records swapping the child of one birth event, so undo puts back the earlier person and redo the
 * later one.
 */
package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.layout.Layout;

public class UndoableBirtheventChildReplace extends AbstractUndoableAction {

	BirthEvent ev;
	Person childAfter, childBefore;
	Layout layout; Pedigree pedigree;
	
	public UndoableBirtheventChildReplace(BirthEvent ev, Person childBefore, Person childAfter, Layout layout, Pedigree pedigree) {
		this.ev = ev; this.childBefore = childBefore; this.childAfter=childAfter;
		this.layout = layout; this.pedigree=pedigree;
	}

	@Override
	public boolean hasChange() {
		// Always counts as a change, even when both persons are the same.
		return true;
	}
	
	public String toString() { return Strings.get("undo_action_birthevent_replace_child"); }

	@Override
	public void undo() 	{
		// After each swap the labels are recomputed across the whole pedigree, because the new
		// child can alter them.
		ev.setChild(childBefore);
		layout.setAutomaticLabels(pedigree);
	}

	@Override
	public void redo() 	{ 
		ev.setChild(childAfter);
		layout.setAutomaticLabels(pedigree);
	}
}
