/*
 * Records creating a partnership: redo registers the relationship with the pedigree and both
 * parents, and undo unregisters it through the shared base helpers.
 */
package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Relationship;

public class UndoablePartnerAdd extends UndoablePartner_ {

	public UndoablePartnerAdd(Relationship rs, Pedigree ped) { super(rs, ped); }

	@Override
	public void redo() {
		addRelation();
	}

	@Override
	public String toString() { return Strings.get("undo_action_add_partnership")+" "+rs; }

	@Override
	public void undo() {
		removeRelation();
	}
}
