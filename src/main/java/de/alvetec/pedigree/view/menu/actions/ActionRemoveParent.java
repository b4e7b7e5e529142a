/*
 * Detaches a person from parent relationship rs as one undoable composite. do_it reads the birth
 * event rs holds for the person and records birth-event edits fitting a twin or single birth. It
 * drops rs from the pedigree when removeChild reports true, then refreshes the layout's automatic
 * labels. actionPerformed hands the composite to the panel's undo manager and repaints.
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
import de.alvetec.pedigree.view.undo.UndoableBirtheventChildReplace;
import de.alvetec.pedigree.view.undo.UndoableBirtheventRemove;
import de.alvetec.pedigree.view.undo.UndoableBirtheventTwinReplace;
import de.alvetec.pedigree.view.undo.UndoablePartnerRemove;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//remove parent: person+parentRs
public class ActionRemoveParent extends AbstractAction {
    PedigreeFrame parent;
    Person person;
    Relationship rs;

    public ActionRemoveParent(Person person, Relationship rs, PedigreeFrame parent) {
        super("<html><b>" + Strings.get("person_nobody"));
        this.parent = parent;
        this.rs = rs;
        this.person = person;
    }

    public void actionPerformed(ActionEvent e) {
        UndoManager.getInstance(parent.getPedigreePanel()).done(do_it());
		parent.repaint();
    }

	public CompositeUndoableAction do_it() {
		CompositeUndoableAction cua = new CompositeUndoableAction();
        Pedigree pedigree = parent.getPedigree();
        Layout layout = parent.getPedigreePanel().getPedigreeLayout();
		BirthEvent be = rs.getBirthEventFor(person);
		// When person is the twin, only the twin slot is cleared; otherwise the twin slot is
		// cleared and person's place goes to be.getTwin(), read again after the first step is
		// recorded.
		if (be.isTwinEvent()) {
			if (be.getTwin() == person) {
				cua.done(new UndoableBirtheventTwinReplace(be, person, null, layout, pedigree));
			} else {
				cua.done(new UndoableBirtheventTwinReplace(be, be.getTwin(), null, layout, pedigree));
				cua.done(new UndoableBirtheventChildReplace(be, person, be.getTwin(), layout, pedigree));
			}
		} else {
			// For a single birth, the birth event is removed from rs and the child slot cleared,
			// each as its own step inside cua.
			cua.done(new UndoableBirtheventRemove(be, rs, layout, pedigree));
			cua.done(new UndoableBirtheventChildReplace(be, person, null, layout, pedigree));
		}		
		// The partner removal is added last, so one undo restores it together with the birth-event
		// edits.
		if (rs.removeChild(person)) {
            parent.getPedigree().removeRelation(rs);
			UndoablePartnerRemove urp = new UndoablePartnerRemove(rs, parent.getPedigree());
			cua.done(urp);
			}
		cua.setDescription(Strings.get("undo_action_remove_child") + " " + person + " --> " + rs);
        // Labels are recomputed only after every edit so they match the final pedigree.
        layout.setAutomaticLabels(pedigree);
		return cua;
	}
}
