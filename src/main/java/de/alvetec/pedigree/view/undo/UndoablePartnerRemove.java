/*
 * Records removing a partnership, the inverse of adding one: undo registers the relationship again
 * and redo unregisters it.
 */
package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Relationship;

public class UndoablePartnerRemove extends UndoablePartner_ {
	public UndoablePartnerRemove(Relationship rs, Pedigree ped) { super(rs, ped); }

	public void undo() { addRelation(); }
	public String toString() { return Strings.get("undo_action_remove_partnership")+" "+rs; }
	public void redo() { removeRelation(); }
}
