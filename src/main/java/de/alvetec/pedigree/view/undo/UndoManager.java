package de.alvetec.pedigree.view.undo;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.view.container.PedigreePanel;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.Stack;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;

/**
 * Undo/Redo stack for pedigree edits.
 */
public class UndoManager extends Stack<AbstractUndoableAction> {
	
	/**
	 * One manager per panel. Weak keys let a discarded panel be collected together with its
	 * manager.
	 */
	private static WeakHashMap<PedigreePanel, UndoManager> instances = new WeakHashMap<PedigreePanel, UndoManager>();
	public static UndoManager getInstance(PedigreePanel pp) {
		UndoManager um = instances.get(pp);
		if (um==null) {
			um = new UndoManager(pp);
			instances.put(pp, um);
		}
		return um;
	}
	/**
	 * Sentinel returned by peek on an empty stack, so the menu labels always have text.
	 */
	private static final AbstractUndoableAction NOTHING_TO_UNDO = new AbstractUndoableAction() {
		public void undo() {}
		public void redo() {}
		public String toString() { return Strings.get("menu_item_undo_nothing"); }
		public boolean hasChange() { return true; }
	};
	private Stack<AbstractUndoableAction> redo = new Stack<AbstractUndoableAction>();
	private AbstractAction undoMenuAction =  new AbstractAction(Strings.get("undo")+" "+Strings.get("menu_item_undo_nothing")){
		public void actionPerformed(ActionEvent e) { undo(); }
	};
	private AbstractAction redoMenuAction =  new AbstractAction(Strings.get("redo")+" "+Strings.get("menu_item_undo_nothing")){
		public void actionPerformed(ActionEvent e) { redo(); }
	};
	/** Held weakly, as the map's key, so that the manager does not keep its panel alive. */
	private WeakReference<PedigreePanel> pp;
	private boolean changed = false;
	
	public UndoManager(PedigreePanel pp) {
		this.pp = new WeakReference<PedigreePanel>(pp);
	}
	
	public AbstractAction getUndoMenuAction() {
		return undoMenuAction;
	}
	public AbstractAction getRedoMenuAction() {
		return redoMenuAction;
	}
	
	/**
	 * Cleared by saving. Any later done, undo or redo sets it again.
	 */
	public void markSaved() { changed = false; }
	public boolean hasUnsavedChanges() { return changed; }
	

	public void clear() {
		super.clear();
		clearRedo();
		// After super.clear, peek returns the sentinel, so the undo label resets to "nothing".
		undoMenuAction.putValue(AbstractAction.NAME, Strings.get("undo")+" "+peek().toString());
		changed = false;
	}

	
	/**
	 * Undo.
	 */
	public void undo() {
		if (isEmpty()) {
			return;
		}
		AbstractUndoableAction ua = pop();
		// The label names the action now on top, which is the one the next undo would revert.
		undoMenuAction.putValue(AbstractAction.NAME, Strings.get("undo")+" "+peek().toString());
		System.out.println("## UNDO ##");
		System.out.println(ua);
		ua.undo();
		redo.push(ua);
		redoMenuAction.putValue(AbstractAction.NAME, Strings.get("redo")+" "+ua.toString());
		changed = true;			
		pp.get().repaint();
	}

	/**
	 * Report a completed event that changes the pedigree.  If it caused changes to the
	 * pedigree and requires an undo, it goes to the undo pile.
	 * If this changes the pedigree in any way, it will purge
	 * the redo queue.
	 * @param ua
	 */
	public void done(AbstractUndoableAction ua) {
		// Actions reporting no change are dropped, and the redo stack is kept.
		if (ua.hasChange()) {
			push(ua);
			System.out.println("Added to undo queue: "+ua);
			// A new edit makes the redo history invalid.
			clearRedo();
			undoMenuAction.putValue(AbstractAction.NAME, Strings.get("undo")+" "+ua.toString());
			changed = true;
		}
	}
	
	/**
	 * Redo
	 */
	public void redo() {
		if (redo.isEmpty()) return; // cannot redo anything
		AbstractUndoableAction ua = redo.pop();
		System.out.println(ua);
		System.out.println("## REDO ##");
		ua.redo();
		// Pushed directly rather than through done, so the remaining redo entries survive and
		// hasChange is not called again.
		push(ua);
		undoMenuAction.putValue(AbstractAction.NAME, Strings.get("undo")+" "+ua.toString());
		if (redo.isEmpty()) {
			redoMenuAction.putValue(AbstractAction.NAME, Strings.get("redo")+" "+NOTHING_TO_UNDO.toString());
		} else {
			redoMenuAction.putValue(AbstractAction.NAME, Strings.get("redo")+" "+redo.peek().toString());
		}
		changed = true;			
		pp.get().repaint();
	}

	/**
	 * Returns the latest added item without removing it from this stack.
	 * 
	 * @return the '''NOTHING_TO_UNDO''' item if the stack is empty; 
	 *     the latest added item otherwise.
	 */
	public AbstractUndoableAction peek() {
		// Never throws on an empty stack. The label updates above rely on this.
		if (isEmpty()) return NOTHING_TO_UNDO;
		else return super.peek();
	}
	
	
	public void clearRedo() {
		redo.clear();
		redoMenuAction.putValue(AbstractAction.NAME, Strings.get("redo")+" "+NOTHING_TO_UNDO.toString());
	}

}
