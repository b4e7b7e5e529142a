/*
 * Menu action that asks for a number of new people and creates them as children of person1 and
 * person2. It first creates the couple's partnership if there is none. Each person is placed near
 * a grid point below the parents. Every person add, partnership and birth event goes into one
 * composite undo step, registered once after the loop. When p1 == p2 the label names the second
 * parent as unknown.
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

public class ActionAutoAddChildren extends AbstractAction {
	PedigreeFrame parent;
	Person person1, person2;
	
	public ActionAutoAddChildren(Person p1, Person p2, PedigreeFrame parent) {
		super((p1 != p2) ? (p1.toString() + " & " + p2.toString()) : (p1.toString() + " & " + Strings.get("person_unknown")));
		this.parent = parent;
		this.person1 = p1;
		this.person2 = p2;
	}

	public void actionPerformed(ActionEvent e) {
		ActionHelper.NewPersonCount npc = ActionHelper.getNewPersonCount("action_autoadd","autoadd_children");
		// A null result from the helper ends the action before any change.
		if (npc==null)
			return;
		Pedigree pedigree = parent.getPedigree();
		Layout layout = parent.getPedigreePanel().getPedigreeLayout();
		UndoManager um = UndoManager.getInstance(parent.getPedigreePanel());
		CompositeUndoableAction cua = new CompositeUndoableAction();
		Point origin1 = layout.getGridCoordinate(RendererCache.getRenderer(person1));
		Point origin2 = layout.getGridCoordinate(RendererCache.getRenderer(person2));
		// x is the parents' midpoint and y is one row below the lower parent. For example, parents
		// at (2,3) and (7,5) give (9/2, 5+1) = (4,6) after integer division.
		Point origin = new Point((origin1.x+origin2.x)/2,Math.max(origin1.y, origin2.y)+1);
		Relationship parentRelation = person1.getRelationshipWith(person2);
		if (parentRelation==null) {
			cua.done(ActionHelper.addUndoablePartnership(person1, person2, false,parent.getPedigree()));
			parentRelation = person1.getRelationshipWith(person2);
		}
		// The loop index selects each new person's gender and life state from npc.
		for (int child=0; child!=npc.getTotal(); child++) {
			Person p = new Person(pedigree);
			pedigree.addPerson(p);
			p.setGender(npc.getPersonGender(child));
			// A multi-person slot gets LifeState.MULTIPLE and a sub-label taken from
			// npc.getMultiPersonString().
			if (npc.isMultiPerson(child)) {
				p.setLifeState(LifeState.MULTIPLE);
				p.setSubLabel(String.valueOf(npc.getMultiPersonString()));
			} else {
				p.setLifeState(npc.getPersonLifestate(child));
			}
			Renderer r = RendererCache.getRenderer(p);
			// Placement happens before the person's undo record is created, so the record is built
			// after the renderer has its position.
			layout.autoPlaceCloseToGrid(r, origin.x, origin.y);
			cua.done(new UndoablePersonAdd(r,layout,pedigree));
			// Birth events are added only when a relationship was obtained; otherwise the new
			// people stay unconnected.
			if (parentRelation!=null) {
				BirthEvent be = new BirthEvent(parentRelation,p);
				parentRelation.addBirthEvent(be);
				cua.done(new UndoableBirtheventAdd(be, parentRelation, layout, pedigree));
			}
		}
		cua.setDescription(Strings.get("undo_action_autoadd",Strings.get("autoadd_children")));
		um.done(cua);
		// Labels are recomputed after the composite is registered, using the pedigree with all new
		// people in it.
		layout.setAutomaticLabels(pedigree);
		parent.repaint();
	}

}
