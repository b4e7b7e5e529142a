/*
 * Removes the soft relationship between removalCandidate and person as an undoable step;
 * actionPerformed passes do_it's result to the panel's undo manager and repaints.
 */
package de.alvetec.pedigree.view.menu.actions;

import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.SoftRelationship;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.undo.AbstractUndoableAction;
import de.alvetec.pedigree.view.undo.UndoManager;
import de.alvetec.pedigree.view.undo.UndoableSoftRelationRemove;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionRemoveSoftRelationship extends AbstractAction {
	PedigreeFrame parent;
	Person person;
	Person removalCandidate;

	public ActionRemoveSoftRelationship(Person person,
	        Person removalCandidate, PedigreeFrame parent) {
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
		// The lookup starts from removalCandidate; when it finds nothing, no change is made and
		// do_it returns null.
		SoftRelationship rs = removalCandidate.getSoftRelationshipWith(person);
		if (rs != null) {
			UndoableSoftRelationRemove ua = new UndoableSoftRelationRemove(rs,
            		parent.getPedigree());
            // The undo object applies the removal itself through redo() before being returned, so
            // the recorded step and the change come from the same object.
            ua.redo();
			return ua;
		}
		return null;
	}
}
