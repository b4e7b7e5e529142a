/*
 * Undoes and redoes an edit of one Person by copying saved detail snapshots back onto the same
 * live object.
 */
package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.layout.Layout;

public class UndoablePersonEdit extends AbstractUndoableAction {
    Person prev;
    Person post;
    Layout l;
    Person p;
    public UndoablePersonEdit(Person p){
        this.p=p;
        prev= p.clone();
    }

    @Override
    public void undo() {
        p.copyDetails(prev);
    }

    @Override
    public String toString() {
        return Strings.get("undo_action_edit")+": "+p;
    }

    @Override
    public boolean hasChange() {
        // Takes the after-edit snapshot that redo copies back, so hasChange must run before redo;
        // false means the details still equal the starting copy.
        post= p.clone();
        return !p.identicalDetails(prev);
    }

    @Override
    public void redo() {
        p.copyDetails(post);
    }
}
