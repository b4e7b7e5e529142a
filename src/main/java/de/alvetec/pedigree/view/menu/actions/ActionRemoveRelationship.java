/*
 * Removes the partnership between person and removalCandidate from both people and from the
 * pedigree, returning an UndoablePartnerRemove for it; actionPerformed records that with the
 * panel's undo manager and repaints.
 */
package de.alvetec.pedigree.view.menu.actions;

import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.undo.AbstractUndoableAction;
import de.alvetec.pedigree.view.undo.UndoManager;
import de.alvetec.pedigree.view.undo.UndoablePartnerRemove;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//remove partner:person+target
public class ActionRemoveRelationship extends AbstractAction {
    PedigreeFrame parent;
    Person person;
    Person removalCandidate;
    boolean consanguine;
    
    public ActionRemoveRelationship(Person person, Person removalCandidate, PedigreeFrame parent) {
        super(removalCandidate.toString());
        this.parent = parent;
        this.person = person;
        this.removalCandidate = removalCandidate;
    }
    
    public void actionPerformed(ActionEvent e) {
        UndoManager.getInstance(parent.getPedigreePanel()).done(do_it());
		parent.repaint();
    }
    public AbstractUndoableAction do_it() {
        // removePartner on the candidate yields the Relationship that is then dropped from the
        // pedigree and wrapped for undo.
        Relationship rs = removalCandidate.removePartner(person);
        // For a self-partnership both names are one person, so one removal suffices, matching
        // ActionHelper.addUndoablePartnership, which adds such a relationship once.
        if (person != removalCandidate)
        	person.removePartner(removalCandidate);
        parent.getPedigree().removeRelation(rs);
        return new UndoablePartnerRemove(rs, parent.getPedigree());
	}	
}
