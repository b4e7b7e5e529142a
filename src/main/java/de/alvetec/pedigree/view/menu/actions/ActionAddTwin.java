/*
 * Menu action that makes child the twin in the target birth event and sets the twin type:
 * identical, non-identical, or unknown when the Boolean is null. If the child already belongs to
 * target through previous, only the type changes. Otherwise the child is detached from previous
 * and installed as target's twin. All changes form one composite undo step, followed by a label
 * refresh and a repaint.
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
import de.alvetec.pedigree.view.undo.UndoableBirtheventTwinChangeType;
import de.alvetec.pedigree.view.undo.UndoableBirtheventTwinReplace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionAddTwin extends AbstractAction {
	PedigreeFrame parent;
	BirthEvent target;
	Relationship previous;
	Person child;
	Boolean identical;

	public ActionAddTwin(Person child, BirthEvent target, Relationship previous, Boolean identical, PedigreeFrame parent) {
		super(identicalText(identical));
		this.parent = parent;
		this.child = child;
		this.previous = previous;
		this.identical = identical;
		this.target = target;
	}

	/**
	 * Maps the three states of the Boolean to label keys; null selects the unknown type.
	 */
	private static String identicalText(Boolean identical) {
		if (identical == null)
			return Strings.get("twins_type_unknown");
		else if (identical)
			return Strings.get("twins_type_identical");
		else
			return Strings.get("twins_type_normal");
	}

	public CompositeUndoableAction do_it() {
		Pedigree pedigree = parent.getPedigree();
		Layout layout = parent.getPedigreePanel().getPedigreeLayout();
		CompositeUndoableAction cua;
		// Same birth event already: skip reparenting and leave the composite without a
		// description.
		if (previous!=null && previous.getBirthEventFor(child)==target) {
			cua = new CompositeUndoableAction();
		}
		else {
			if (previous!=null)
				cua = new ActionRemoveParent(child,previous,parent).do_it();
			else
				cua = new CompositeUndoableAction();
			// The record is built before setTwin, so target.getTwin() here is the current twin,
			// which is the one to restore on undo.
			cua.done(new UndoableBirtheventTwinReplace(target, target.getTwin(), child, layout, pedigree));
			target.setTwin(child);
			// Runs after setTwin, so getTwin() now returns child.
			cua.setDescription(Strings.get("undo_action_make_twin") + " " + target.getTwin() + " --> " + target.getChild());
		}
		// Runs in both branches, following the same record-then-apply order before setIdentical.
		cua.done(new UndoableBirtheventTwinChangeType(target));
		target.setIdentical(identical);
		layout.setAutomaticLabels(pedigree);
		return cua;
	}

	public void actionPerformed(ActionEvent e) {
		UndoManager.getInstance(parent.getPedigreePanel()).done(do_it());
		parent.repaint();
	}

}
