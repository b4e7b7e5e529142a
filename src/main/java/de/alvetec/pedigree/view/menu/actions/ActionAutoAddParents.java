/*
 * Menu action that creates a new male and a new female person as parents of person. It places them
 * above person, makes them partners, and links person to them with a birth event. The person adds,
 * the partnership and the birth event all go into one composite undo step. Labels are refreshed
 * and the frame repainted afterwards.
 */
package de.alvetec.pedigree.view.menu.actions;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.Gender;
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

public class ActionAutoAddParents extends AbstractAction {
	PedigreeFrame parent;
	Person person;
	
	public ActionAutoAddParents(Person p, PedigreeFrame parent) {
		super(Strings.get("action_autoadd",Strings.get("autoadd_parents")));
		this.parent = parent;
		this.person = p;
	}

	public void actionPerformed(ActionEvent e) {
		Pedigree pedigree = parent.getPedigree();
		Layout layout = parent.getPedigreePanel().getPedigreeLayout();
		UndoManager um = UndoManager.getInstance(parent.getPedigreePanel());
		CompositeUndoableAction cua = new CompositeUndoableAction();
		// Grid cell of the child, the anchor for placing both parents.
		Point origin = layout.getGridCoordinate(RendererCache.getRenderer(this.person));
		Person pfather = new Person(pedigree);
		Person pmother = new Person(pedigree);
		pfather.setGender(Gender.MALE);
		pmother.setGender(Gender.FEMALE);
		// Both people are added to the pedigree before their renderers are fetched and they are
		// partnered.
		pedigree.addPerson(pfather);
		pedigree.addPerson(pmother);
		Renderer rfather = RendererCache.getRenderer(pfather);
		Renderer rmother = RendererCache.getRenderer(pmother);
		// The father aims one row above the child in the same column, and the mother four columns
		// to the right on that row. For example, a child at (10,5) gives targets (10,4) and
		// (14,4).
		layout.autoPlaceCloseToGrid(rfather, origin.x, origin.y-1);
		layout.autoPlaceCloseToGrid(rmother, origin.x+4, origin.y-1);
		cua.done(new UndoablePersonAdd(rfather,layout,pedigree));
		cua.done(new UndoablePersonAdd(rmother,layout,pedigree));
		cua.done(ActionHelper.addUndoablePartnership(pfather,pmother,false,parent.getPedigree()));
		// The helper returns an undo record, so the new relationship is read back from the father.
		Relationship parentRelation = pfather.getRelationshipWith(pmother);
		BirthEvent be = new BirthEvent(parentRelation,this.person);
		parentRelation.addBirthEvent(be);
		cua.done(new UndoableBirtheventAdd(be, parentRelation, layout, pedigree));
		cua.setDescription(Strings.get("undo_action_autoadd",Strings.get("autoadd_parents")));
		um.done(cua);
		layout.setAutomaticLabels(pedigree);
		parent.repaint();
	}

}
