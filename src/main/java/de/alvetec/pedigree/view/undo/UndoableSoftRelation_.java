/*
 * Shared base for soft relationship undo entries, holding the relationship and pedigree and
 * offering add and remove helpers that subclasses call in opposite directions.
 */
package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.SoftRelationship;

public abstract class UndoableSoftRelation_ extends AbstractUndoableAction {
    SoftRelationship rs;
    Pedigree ped;

    public UndoableSoftRelation_(SoftRelationship rs,Pedigree ped) {
        this.rs=rs;
        this.ped=ped;
    }

    public void addRelation(){
        // Links the relationship from both of its persons and registers it in the pedigree;
        // removeRelation reverses the same three steps.
        rs.getPerson(0).addSoftRelationship(rs);
        rs.getPerson(1).addSoftRelationship(rs);
        ped.addSoftRelation(rs);
    }

    @Override
    public boolean hasChange() {
        return true;
    }

    public void removeRelation(){
        rs.getPerson(0).removeSoftRelationship(rs);
        rs.getPerson(1).removeSoftRelationship(rs);
        ped.removeSoftRelation(rs);
    }

}
