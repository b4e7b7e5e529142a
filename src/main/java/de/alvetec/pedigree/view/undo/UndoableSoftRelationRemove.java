/*
 * Undo entry for removing a soft relationship, mirroring the add entry: undo re-adds it to both
 * persons and the pedigree, and redo removes it again.
 */
package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.SoftRelationship;

public class UndoableSoftRelationRemove extends UndoableSoftRelation_{
    public UndoableSoftRelationRemove(SoftRelationship rs,Pedigree ped){
        super(rs,ped);
    }

    @Override
    public void undo() {
        addRelation();
    }

    @Override
    public String toString() {
        return Strings.get("undo_action_remove_softrelationship")+" "+ rs;
    }

    @Override
    public void redo() {
        removeRelation();
    }
}
