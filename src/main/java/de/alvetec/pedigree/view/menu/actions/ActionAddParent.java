/*
 * Swing menu action that attaches child to the couple p1 and p2 and records every model change in
 * one composite undo step. do_it first detaches the child from the previous relationship when one
 * is given, using ActionRemoveParent. It then creates a partnership between p1 and p2 if none
 * exists, adds a birth event and refreshes the automatic labels. actionPerformed passes the
 * composite to the panel's undo manager and repaints. compareTo orders actions by their parent
 * pair, whichever parent was passed first.
 */
package de.alvetec.pedigree.view.menu.actions;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.layout.Layout;
import de.alvetec.pedigree.view.undo.CompositeUndoableAction;
import de.alvetec.pedigree.view.undo.UndoManager;
import de.alvetec.pedigree.view.undo.UndoableBirtheventAdd;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionAddParent extends AbstractAction implements Comparable<ActionAddParent>{
	PedigreeFrame parent;
	Relationship previous;
	Person p1, p2;
	Person child;

	public ActionAddParent(Person child, Person p1, Person p2, Relationship previous, PedigreeFrame parent) {
		// When p1 == p2 only one parent is known, so the label reads "p1 & <unknown>". Otherwise
		// it uses the existing relationship's text, or "p1--p2" if the two have no relationship
		// yet.
		super((p1 == p2) ? (p1.toString() + " & " + Strings.get("person_unknown")) : 
							((p1.getRelationshipWith(p2) != null) ? p1.getRelationshipWith(p2).toString() : (p1 + "--" + p2)));
		this.parent = parent;
		this.child = child;
		this.p1 = p1;
		this.p2 = p2;
		this.previous = previous;
	}
	
	public CompositeUndoableAction do_it() {
		Pedigree pedigree = parent.getPedigree();
		Layout layout = parent.getPedigreePanel().getPedigreeLayout();
		CompositeUndoableAction cua;
		// The removal runs first and its composite becomes the container, so its undo steps
		// precede the new ones.
		if (previous!=null)
			cua = new ActionRemoveParent(child,previous,parent).do_it();
		else
			cua = new CompositeUndoableAction();
		Relationship parentrelation = p1.getRelationshipWith(p2);
		// The helper returns an undo record rather than the relationship, so the relationship is
		// looked up again afterwards.
		if (parentrelation == null) {
			cua.done(ActionHelper.addUndoablePartnership(p1,p2,false,parent.getPedigree()));
			parentrelation = p1.getRelationshipWith(p2);
		}
		BirthEvent be = new BirthEvent(parentrelation,child);
		// The birth event is applied to the model directly; the undo record built next describes a
		// change already made.
		parentrelation.addBirthEvent(be);
		UndoableBirtheventAdd ua = new UndoableBirtheventAdd(be, parentrelation, layout,pedigree);
		cua.done(ua);
		// The description comes from the birth event record and replaces any description set by
		// the removal.
		cua.setDescription(ua.toString());
		layout.setAutomaticLabels(pedigree);
		return cua;
	}

	public void actionPerformed(ActionEvent e) {
		UndoManager.getInstance(parent.getPedigreePanel()).done(do_it());
		parent.repaint();
	}

	@Override
	public int compareTo(ActionAddParent o) {
		Person pA1 = getFirstSortedParent();
		Person pB1 = o.getFirstSortedParent();
		Person pA2 = getSecondSortedParent();
		Person pB2 = o.getSecondSortedParent();
		return Relationship.comparePersonPairs(pA1, pA2, pB1, pB2);
	}

	/**
	 * Returns the lower parent by Person.compareTo. On a tie it returns p2 and
	 * getSecondSortedParent returns p1, so the pair still splits.
	 */
	private Person getFirstSortedParent() {
		if (p1.compareTo(p2) < 0)
			return p1;
		else
			return p2;
	}

	private Person getSecondSortedParent() {
		if (p1.compareTo(p2) < 0)
			return p2;
		else return p1;
	}

}
