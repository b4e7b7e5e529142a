/*
 * Undo entry for adding a soft relationship: redo re-adds it and undo removes it, both through the
 * shared helpers of UndoableSoftRelation_, and every such action counts as a change.
 */
package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.SoftRelationship;

public class UndoableSoftRelationAdd extends UndoableSoftRelation_ {
    public UndoableSoftRelationAdd(SoftRelationship rs, Pedigree ped) {
        super(rs, ped);
    }

    @Override
    public void redo() {
        addRelation();
    }

    @Override
    public String toString() {
        return Strings.get("undo_action_add_softrelationship")+" "+rs;
    }

    @Override
    public void undo() {
        removeRelation();
    }
}
