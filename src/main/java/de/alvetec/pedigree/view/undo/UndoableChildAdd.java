/*
 * Records adding a child to a relationship: undo removes the child, and redo wraps it in a newly
 * built birth event.
 */
package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.view.layout.Layout;

public class UndoableChildAdd extends AbstractUndoableAction {
	Relationship rs;
	Person child;
	Pedigree ped; 
	Layout layout;
	
	public UndoableChildAdd(Relationship rs, Person child, Layout layout, Pedigree ped) {
		this.rs = rs;
		this.child = child;
		this.layout = layout;
		this.ped = ped;
	}
	
	public String toString() { return Strings.get("undo_action_add_child")+" "+child+" --> "+rs;  }

	@Override
	public boolean hasChange() {
		// Reports no change, so UndoManager.done skips it when it is pushed alone; inside a
		// composite the result depends on the other actions.
		return false;
	}

	@Override
	public void undo() { 
		rs.removeChild(child);
		layout.setAutomaticLabels(ped);
	}

	@Override
	public void redo() { 
		rs.addBirthEvent(new BirthEvent(rs,child));
		layout.setAutomaticLabels(ped);
	}
	
	
}
