/*
 * Reports whether the frame panel's undo manager holds changes not yet saved.
 */
package de.alvetec.pedigree.view.container;

import de.alvetec.pedigree.view.undo.UndoManager;

class UndoManagerAccess {
	static boolean unsaved(PedigreeFrame f) {
		return UndoManager.getInstance(f.getPedigreePanel()).hasUnsavedChanges();
	}
}
