/*
 * Base for partnership actions; it holds the relationship and the pedigree that its register and
 * unregister helpers edit.
 */
package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Relationship;

public abstract class UndoablePartner_ extends AbstractUndoableAction {

	Relationship rs;
	Pedigree ped;
	
	public UndoablePartner_(Relationship rs, Pedigree ped) {
		this.rs = rs;
		this.ped = ped;
	}	

	public void addRelation() { 
		ped.addRelation(rs);
		rs.getParent(0).addPartner(rs); 
		// Skips the second call when both parents are the same person, so the relationship is not
		// added to that person twice.
		if (rs.getParent(0)!=rs.getParent(1)) rs.getParent(1).addPartner(rs); 
	}
	
	@Override
	public boolean hasChange() {
		return true;
	}

	
	public void removeRelation() {
		rs.getParent(0).removePartner(rs.getParent(1));
		if (rs.getParent(0)!=rs.getParent(1)) rs.getParent(1).removePartner(rs.getParent(0));
		ped.removeRelation(rs);
	}
}
