/*
 * Menu action, labelled with the candidate's name, that adds a soft relationship between person
 * and partnerCandidate. When the two already have one, a click does nothing: no undo step and no
 * repaint.
 */
package de.alvetec.pedigree.view.menu.actions;

import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.SoftRelationship;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.undo.UndoManager;
import de.alvetec.pedigree.view.undo.UndoableSoftRelationAdd;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionAddSoftRelationship extends AbstractAction {
	PedigreeFrame parent;
	Person person, partnerCandidate;
	
	public ActionAddSoftRelationship(Person p1, Person p2, PedigreeFrame parent) {
		super(p2.toString());
		this.parent = parent;
		this.person = p1;
		this.partnerCandidate = p2;
	}

	public void actionPerformed(ActionEvent e) {
		SoftRelationship before = person.getSoftRelationshipWith(partnerCandidate);
		if (before==null) {
			SoftRelationship sr = new SoftRelationship(person,partnerCandidate);
			UndoableSoftRelationAdd usra = new UndoableSoftRelationAdd(sr,parent.getPedigree());
			// Here the undo object itself applies the addition through redo before it is
			// registered, rather than the action changing the model directly.
			usra.redo();
			UndoManager.getInstance(parent.getPedigreePanel()).done(usra);
			parent.repaint();
		}
	}

}
