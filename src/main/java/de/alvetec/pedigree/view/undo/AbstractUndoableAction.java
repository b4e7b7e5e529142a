/*
 * Base type for reversible pedigree edits that undo and redo replay.
 */
package de.alvetec.pedigree.view.undo;

public abstract class AbstractUndoableAction {

	abstract public void undo();
	abstract public void redo();
	
	abstract public boolean hasChange();
}
