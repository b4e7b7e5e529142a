/*
 * Single-click action that switches the clicked person's life state between LIVING and DECEASED
 * and records the edit for undo; initialize does the work and process does nothing.
 */
package de.alvetec.pedigree.view.mouseactions;

import de.alvetec.pedigree.model.LifeState;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.undo.UndoManager;
import de.alvetec.pedigree.view.undo.UndoablePersonEdit;

public class MouseChangeState implements MouseAction {

	@Override
	public boolean process(Renderer re, PedigreeFrame parent) {

		// noAction
		return false;
	}

	@Override
	public String getToolTip() {
		return null;
	}

	@Override
	public boolean initialize(Renderer re, PedigreeFrame parent) {
		// Toggle between living and deceased
		if (re.getRenderable() instanceof Person) {
			Person person = (Person) re.getRenderable();
			UndoablePersonEdit ua = new UndoablePersonEdit(person);

			// The next index is the enum ordinal plus one, modulo 2, so an even ordinal picks
			// DECEASED and an odd one picks LIVING.
			int currentState = person.getLifestate().ordinal();
			LifeState states[] = new LifeState[] { LifeState.LIVING, LifeState.DECEASED };
			LifeState newState = states[((currentState + 1) % states.length)];
			person.setLifeState(newState);

			UndoManager.getInstance(parent.getPedigreePanel()).done(ua);
		}

		return false;

	}

}
