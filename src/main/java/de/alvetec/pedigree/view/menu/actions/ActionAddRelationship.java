/*
 * Menu action that offers person a partnership with partnerCandidate, either normal or consanguine
 * depending on the flag in its label. If a relationship already exists with the opposite
 * consanguinity, only that flag is switched and recorded. Otherwise the pair goes through
 * ActionHelper.addUndoablePartnership. Either path pushes exactly one undo step and repaints.
 */
package de.alvetec.pedigree.view.menu.actions;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.undo.UndoManager;
import de.alvetec.pedigree.view.undo.UndoableConsanguinityChange;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionAddRelationship extends AbstractAction {
	PedigreeFrame parent;
	Person person, partnerCandidate;
	boolean consanguine;
	
	public ActionAddRelationship(Person p1, Person p2, boolean consanguine, PedigreeFrame parent) {
		super(p2.toString() + " " + (consanguine?Strings.get("relationship_type_consanguine"):Strings.get("relationship_type_normal")));
		this.parent = parent;
		this.person = p1;
		this.partnerCandidate = p2;
		this.consanguine = consanguine;
	}

	public void actionPerformed(ActionEvent e) {
		Relationship before = person.getRelationshipWith(partnerCandidate);
		// An existing relationship whose flag already matches the request does not enter this
		// branch; the pair goes to the helper instead.
		if (before!=null && consanguine!=before.isConsanguine()) {
			before.setConsanguine(consanguine);
			// !consanguine equals the relationship's old flag, because this branch runs only when
			// the two differed.
			UndoableConsanguinityChange ua = new UndoableConsanguinityChange(before,!consanguine,parent.getPedigree());
			UndoManager.getInstance(parent.getPedigreePanel()).done(ua);
		} else
			UndoManager.getInstance(parent.getPedigreePanel()).done(ActionHelper.addUndoablePartnership(person, partnerCandidate, consanguine,parent.getPedigree()));
		parent.repaint();
	}

}
