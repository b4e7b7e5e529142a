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
public class UndoableBirtheventAdd extends UndoableBirthevent_ {
	/**
	 * Records an added birth event. Undo removes that same event object and redo adds it back.
	 * Note that ev and rs are passed to the base constructor in the opposite order.
	 */
	public UndoableBirtheventAdd(BirthEvent ev, Relationship rs, Layout layout, Pedigree ped) {
		super(rs, ev, layout, ped);
	}
	public String toString() { return Strings.get("undo_action_add_child")+" "+be+" --> "+rs; }

	public void undo() { removeEvent(); }
	public void redo() { addEvent(); }
}
