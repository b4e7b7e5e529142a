/*
 * Menu action that creates a partner for person and places it near person's grid cell. The new
 * person gets the opposite gender when person is MALE or FEMALE; for any other gender no gender is
 * set. The person add and the partnership form one composite undo step, followed by a label
 * refresh and a repaint.
 */
package de.alvetec.pedigree.view.menu.actions;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.RendererCache;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.layout.Layout;
import de.alvetec.pedigree.view.undo.CompositeUndoableAction;
import de.alvetec.pedigree.view.undo.UndoManager;
import de.alvetec.pedigree.view.undo.UndoablePersonAdd;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionAutoAddPartner extends AbstractAction {
	PedigreeFrame parent;
	Person person;
	
	public ActionAutoAddPartner(Person p1,  PedigreeFrame parent) {
		super(Strings.get("action_autoadd",Strings.get("autoadd_partner")));
		this.parent = parent;
		this.person = p1;
	}

	public void actionPerformed(ActionEvent e) {
		Pedigree pedigree = parent.getPedigree();
		Layout layout = parent.getPedigreePanel().getPedigreeLayout();
		UndoManager um = UndoManager.getInstance(parent.getPedigreePanel());
		// The description passed here is later replaced by setDescription.
		CompositeUndoableAction cua = new CompositeUndoableAction(Strings.get("action_autoadd_partners"));
		Person p = new Person(pedigree);
		// No gender is set when person is neither MALE nor FEMALE.
		if (this.person.getGender()==Gender.MALE) p.setGender(Gender.FEMALE);
		else if (this.person.getGender()==Gender.FEMALE) p.setGender(Gender.MALE);
		pedigree.addPerson(p);
		Renderer r = RendererCache.getRenderer(p);
		Point origin = layout.getGridCoordinate(RendererCache.getRenderer(this.person));
		// The target is person's own cell; autoPlaceCloseToGrid picks the position near it.
		layout.autoPlaceCloseToGrid(r, origin.x, origin.y);
		cua.done(new UndoablePersonAdd(r,layout,pedigree));
		cua.done(ActionHelper.addUndoablePartnership(this.person,p,false,parent.getPedigree()));
		cua.setDescription(Strings.get("undo_action_autoadd",Strings.get("autoadd_partner")));
		um.done(cua);
		layout.setAutomaticLabels(pedigree);
		parent.repaint();
	}

}
