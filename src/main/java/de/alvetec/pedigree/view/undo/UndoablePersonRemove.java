/*
 * Undoes and redoes deleting a person: redo drops the renderer from the layout and the Person from
 * the pedigree, undo puts both back, and each refreshes the automatic labels.
 */
package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.layout.Layout;

import java.awt.Point;

public class UndoablePersonRemove extends AbstractUndoableAction{
    Renderer r;
    Layout l;
    Pedigree p;
    Point pos;

    public UndoablePersonRemove(Renderer r, Layout l,Pedigree p) {
        this.l=l;
        this.r=r;
        this.p=p;
        // The position is captured only if the renderer has a layout entry; otherwise undo re-adds
        // the person without placing it.
        if(l.get(r)!=null)
            pos=l.get(r).getLocation();
    }

    @Override
    public void redo() {
        l.remove(r);
        p.removePerson((Person) r.getRenderable());
        l.setAutomaticLabels(p);
    }

    @Override
    public String toString() {
        return Strings.get("undo_action_remove")+" "+r;
    }
    @Override
    public boolean hasChange() {
        return true;
    }

    @Override
    public void undo() {
        if(pos!=null)
            l.placeAt(r,pos.x,pos.y);
        p.addPerson((Person) r.getRenderable());
        l.setAutomaticLabels(p);

    }
}
