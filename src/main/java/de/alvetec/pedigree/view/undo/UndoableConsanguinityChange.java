/*
 * Records toggling a relationship's consanguine flag and holds the value the flag had before the
 * change.
 */
package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Relationship;

public class UndoableConsanguinityChange extends AbstractUndoableAction {

	Relationship rs;
	boolean consang;
	Pedigree ped;
	
	public UndoableConsanguinityChange(Relationship rs, boolean consang, Pedigree ped) {
		this.rs = rs;
		this.consang = consang;
		this.ped = ped;
	}
	
	@Override
	public void undo() {
		rs.setConsanguine(consang);
	}

	public String toString() {
		return Strings.get("undo_action_change_partnership")+" "+rs+": "+(
			consang?Strings.get("relationship_type_normal"):Strings.get("relationship_type_consanguine"));
	}

	@Override
	public boolean hasChange() {
		return true;
	}

	@Override
	public void redo() {
		// Redo writes the negation of the stored flag, so it assumes the edit was a flip; undo
		// writes the stored value back.
		rs.setConsanguine(!consang);
	}
}
