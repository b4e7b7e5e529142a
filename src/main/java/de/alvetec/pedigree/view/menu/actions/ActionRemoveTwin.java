/*
 * Menu action, labelled with the bold localized person_nobody text, that hands the child, the
 * relationship's two parents and the relationship itself to ActionAddParent and records the
 * returned composite as one undo entry.
 */
package de.alvetec.pedigree.view.menu.actions;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.undo.CompositeUndoableAction;
import de.alvetec.pedigree.view.undo.UndoManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionRemoveTwin extends AbstractAction {
    PedigreeFrame parent;
    Relationship previous;
    Person p1,p2,child;
    
    public ActionRemoveTwin(Person child, Relationship rs, PedigreeFrame parent) {
        super("<html><b>" + Strings.get("person_nobody"));
        this.parent = parent;
        this.child = child;
        // Parents at indices 0 and 1 are read once here; actionPerformed uses these Person
        // references rather than reading rs again.
        this.p1=rs.getParent(0);
        this.p2=rs.getParent(1);
        this.previous=rs;
    }
    
    public void actionPerformed(ActionEvent e) {
    	CompositeUndoableAction cua = new ActionAddParent(child, p1, p2, previous, parent).do_it();
    	// This description replaces whatever ActionAddParent set on the composite.
    	cua.setDescription(Strings.get("undo_action_make_singlechild"));
    	UndoManager.getInstance(parent.getPedigreePanel()).done(cua);
    	parent.repaint();
    }
}
