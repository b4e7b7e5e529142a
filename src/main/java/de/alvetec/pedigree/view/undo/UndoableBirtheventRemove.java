package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.view.layout.Layout;

/**
 * A class that allows to undo/redo events that change the number of birth events in a relationship.
 * Depending on whether a removal or addition event is performed, undo-ing the event will remove or add the
 * birth event and redo-ing it will do the exactly inverse.
 *
 */
public class UndoableBirtheventRemove extends UndoableBirthevent_ {
	/**
	 * Inverse of UndoableBirtheventAdd. Undo re-adds the removed event object and redo removes it
	 * again. The same BirthEvent instance must be passed.
	 */
	public UndoableBirtheventRemove(BirthEvent ev, Relationship rs, Layout layout, Pedigree ped) {
		super(rs, ev, layout, ped);
	}
	public String toString() { return Strings.get("undo_action_remove_birthevent"); }

	public void undo() { addEvent(); }
	public void redo() { removeEvent(); }
}
