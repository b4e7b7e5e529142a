/*
 * Removes a person and its links as a single undo entry: the parent link through
 * ActionRemoveParent when parentrel is set, each partnership through ActionRemoveRelationship,
 * then the person itself via UndoablePersonRemove.
 */
package de.alvetec.pedigree.view.menu.actions;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.view.RendererCache;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.layout.Layout;
import de.alvetec.pedigree.view.undo.CompositeUndoableAction;
import de.alvetec.pedigree.view.undo.UndoManager;
import de.alvetec.pedigree.view.undo.UndoablePersonRemove;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//remove person: person+parentRs
public class ActionRemovePerson extends AbstractAction {
    PedigreeFrame parent;
    Relationship parentrel;
    Person person;
    Layout l;

    public ActionRemovePerson(Person person, Relationship parentrel, Layout l, PedigreeFrame parent) {
        super(Strings.get("action_person_remove"));
        this.parent = parent;
        this.person = person;
        this.parentrel = parentrel;
        this.l = l;
    }

	public CompositeUndoableAction do_it() {
    	CompositeUndoableAction cua;
    	// Reusing ActionRemoveParent's composite puts the parent detachment into the same undo
    	// entry; with no parent relationship an empty composite starts the chain.
    	if (parentrel != null) { 
    		cua = new ActionRemoveParent(person, parentrel, parent).do_it();
    		} else {
    			cua = new CompositeUndoableAction();
    		}
		for (Person p : person.getPartners()) {
			cua.done(new ActionRemoveRelationship(person, p, parent).do_it());
		}			
		UndoablePersonRemove upr = new UndoablePersonRemove(RendererCache.getRenderer(person), l, parent.getPedigree());
		// The removal is applied by calling redo() directly before it is recorded; the description
		// set next replaces the one ActionRemoveParent gave.
		upr.redo();
		cua.done(upr);
		cua.setDescription(upr.toString());
		return cua;
	}

    public void actionPerformed(ActionEvent e) {
		UndoManager.getInstance(parent.getPedigreePanel()).done(do_it());
		parent.repaint();
    }     
}
