/*
 * Groups several actions into one undo step: done appends children, undo replays them newest first
 * and redo oldest first. Each nested composite recurses with a dash added to the prefix of its
 * console trace.
 */
package de.alvetec.pedigree.view.undo;

import java.util.ArrayList;

public class CompositeUndoableAction extends AbstractUndoableAction {

	private ArrayList<AbstractUndoableAction> actions = new ArrayList<AbstractUndoableAction>();
	private String desc;
	
	public CompositeUndoableAction(String description) {
		desc = description;
	}
	public CompositeUndoableAction() {
		this(null);
	}

	public void done(AbstractUndoableAction ua) {
		actions.add(ua);
	}
	
	public void undo(String pfx) {
		pfx = pfx+"-";
		// Goes in reverse order so that later steps are undone before the steps they build on.
		for (int i=actions.size()-1; i>=0; i-- ) {
			AbstractUndoableAction ua = actions.get(i);
			System.out.println(pfx+ua);
			if (ua instanceof CompositeUndoableAction) { 
				((CompositeUndoableAction) ua).undo(pfx);
			} else ua.undo();
		}
	}
	
	public void undo() { 
		undo("");
	}

	@Override
	public void redo() {
		redo("");
	}
	public void redo(String pfx) {
		pfx = pfx+"-";
		for (AbstractUndoableAction ua: actions) {
			System.out.println(pfx+ua);
			if (ua instanceof CompositeUndoableAction) { 
				((CompositeUndoableAction)ua).redo(pfx);
			} else ua.redo();
		}
	}
	
	public String toString() {
		if (desc!=null) return desc;
		// For children "A", "B" and "C" with no description, this gives "A ... (+2)"; with no
		// children, get(0) throws.
		if (actions.size()>1) return actions.get(0).toString()+" ... (+"+(actions.size()-1)+")";
		else return actions.get(0).toString();
	}
	
	public boolean hasChange() {
		boolean change = false;
		// Uses |= rather than ||, so every child's hasChange runs even after one reports true;
		// with no children the result is false.
		for (AbstractUndoableAction ua: actions) change |= ua.hasChange();
		return change;
	}
	public void setDescription(String desc) {
		this.desc = desc;
	}
}
