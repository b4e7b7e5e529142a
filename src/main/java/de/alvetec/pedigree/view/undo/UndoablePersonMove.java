/*
 * Undoes and redoes dragging a person's renderer by placing it at a stored point in the layout,
 * then recomputing the pedigree's automatic labels.
 */
package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.layout.Layout;

import java.awt.Point;
import java.awt.Rectangle;

public class UndoablePersonMove extends AbstractUndoableAction {
    Renderer r;
    Point prev;
    Point post;
    Layout l;
    Pedigree pedigree;


    public UndoablePersonMove(Renderer r, Point previousPosition,  Layout l, Pedigree pedigree) {
        this.r=r;
        this.l=l;
        this.pedigree=pedigree;
        // Copies the point so that later changes to the caller's Point do not shift the undo
        // target.
        this.prev= new Point(previousPosition);
    }

    @Override
    public void undo() {
        l.placeAt(r,prev.x,prev.y);
        l.setAutomaticLabels(pedigree);
    }

    @Override
    public String toString() {
        return Strings.get("undo_action_move") +" "+r;
    }

    @Override
    public boolean hasChange() {
        Rectangle re= l.get(r);
        // Reads the final position that redo needs, so this must run before redo; equal x and y
        // means nothing moved.
        post= new Point(re.getLocation());
        return ! (post.x==prev.x && post.y==prev.y);
    }

    @Override
    public void redo() {
        l.placeAt(r,post.x,post.y);
        l.setAutomaticLabels(pedigree);
    }

}
