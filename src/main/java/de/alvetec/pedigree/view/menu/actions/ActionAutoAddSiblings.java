/*
 * Menu action that asks for a number of new people and creates them as siblings of person. Each
 * new person becomes a child of the first relationship in the pedigree that already has person as
 * a child. Without such a relationship they are added unconnected. All steps form one composite
 * undo step, followed by a label refresh and a repaint.
 */
package de.alvetec.pedigree.view.menu.actions;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.LifeState;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.RendererCache;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.layout.Layout;
import de.alvetec.pedigree.view.undo.CompositeUndoableAction;
import de.alvetec.pedigree.view.undo.UndoManager;
import de.alvetec.pedigree.view.undo.UndoableBirtheventAdd;
import de.alvetec.pedigree.view.undo.UndoablePersonAdd;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionAutoAddSiblings extends AbstractAction {
	PedigreeFrame parent;
	Person person;

	public ActionAutoAddSiblings(Person p1, PedigreeFrame parent) {
		super(Strings.get("action_autoadd",Strings.get("autoadd_siblings")));
		this.parent = parent;
		this.person = p1;
	}

	public void actionPerformed(ActionEvent e) {
		ActionHelper.NewPersonCount npc = ActionHelper.getNewPersonCount("action_autoadd","autoadd_siblings");
		// A null result from the helper ends the action before any change.
		if (npc==null)
			return;
		Pedigree pedigree = parent.getPedigree();
		Layout layout = parent.getPedigreePanel().getPedigreeLayout();
		UndoManager um = UndoManager.getInstance(parent.getPedigreePanel());
		CompositeUndoableAction ua = new CompositeUndoableAction();
		Point origin = layout.getGridCoordinate(RendererCache.getRenderer(this.person));
		Relationship parentRelation = null;
		// Takes the first matching relationship in getRelations() order; break stops at that
		// match.
		for (Relationship crs : parent.getPedigree().getRelations())
			if (crs.hasChild(this.person)) {
				parentRelation = crs;
				break;
			}
		// The index selects each sibling's gender and life state from npc; a multi-person slot
		// gets LifeState.MULTIPLE and the multi-person sub-label.
		for (int sibling=0; sibling != npc.getTotal(); sibling++) {
			Person p = new Person(pedigree);
			pedigree.addPerson(p);
			p.setGender(npc.getPersonGender(sibling));
			if (npc.isMultiPerson(sibling)) {
				p.setLifeState(LifeState.MULTIPLE);
				p.setSubLabel(String.valueOf(npc.getMultiPersonString()));
			} else {
				p.setLifeState(npc.getPersonLifestate(sibling));
			}
			Renderer r = RendererCache.getRenderer(p);
			// Every sibling targets person's own grid cell, and autoPlaceCloseToGrid places it
			// near that cell.
			layout.autoPlaceCloseToGrid(r, origin.x, origin.y);
			ua.done(new UndoablePersonAdd(r,layout,pedigree));
			// Without a parent relationship only the person adds are recorded.
			if (parentRelation!=null) {
				BirthEvent be = new BirthEvent(parentRelation,p);
				parentRelation.addBirthEvent(be);
				ua.done(new UndoableBirtheventAdd(be, parentRelation, layout, pedigree));
			}
		}
		ua.setDescription(Strings.get("undo_action_autoadd",Strings.get("autoadd_siblings")));
		um.done(ua);
		layout.setAutomaticLabels(pedigree);
		parent.repaint();
	}

}
