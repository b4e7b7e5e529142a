/*
 * Records adding a person: undo removes its renderer from the layout and the person from the
 * pedigree, and redo restores both.
 */
package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.layout.Layout;

import java.awt.Point;

public class UndoablePersonAdd extends AbstractUndoableAction {

	Renderer renderer;
	Layout layout;
	Pedigree pedigree;
	
	Point pos;
	
	public UndoablePersonAdd(Renderer renderer, Layout layout, Pedigree pedigree) {
		this.layout = layout;
		this.renderer = renderer;
		this.pedigree = pedigree;
	}
	
	@Override
	public void undo() {
		// The renderer leaves the layout before its person leaves the pedigree, and relabelling
		// comes last.
		layout.remove(renderer);
		pedigree.removePerson((Person)renderer.getRenderable());
		layout.setAutomaticLabels(pedigree);
	}
	
	public String toString() {
		return Strings.get("undo_action_add")+" "+renderer;
	}

	/**
	 * hasChange must run before undo, as UndoManager.done does; otherwise pos stays null and redo
	 * skips placeAt.
	 */
	@Override
	public boolean hasChange() {
		// save the position so that redo can restore it
		if (layout.get(renderer)!=null) pos = layout.get(renderer).getLocation();
		return true;
	}

	@Override
	public void redo() {
		if (pos!=null) layout.placeAt(renderer, pos.x, pos.y);
		pedigree.addPerson((Person)renderer.getRenderable());
		layout.setAutomaticLabels(pedigree);
	}	
}
