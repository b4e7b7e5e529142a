/*
 * Single-click action that steps the clicked person to the next Gender value and records the
 * change for undo; initialize does all the work and process does nothing.
 */
package de.alvetec.pedigree.view.mouseactions;

import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.undo.UndoManager;
import de.alvetec.pedigree.view.undo.UndoablePersonEdit;

public class MouseChangeGender implements MouseAction {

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
		// Cycle to the next gender
		if (re.getRenderable() instanceof Person) {
			Person person = (Person) re.getRenderable();
			// The edit is created before setGender so that it holds the prior state for undo.
			UndoablePersonEdit ua = new UndoablePersonEdit(person);

			int currentGender = person.getGender().ordinal();
			Gender genders[] = Gender.values();
			// The modulo wraps the last value back to the first: with n values, ordinal n-1
			// becomes (n-1+1) % n = 0.
			Gender newGender = genders[((currentGender + 1) % genders.length)];
			person.setGender(newGender);

			UndoManager.getInstance(parent.getPedigreePanel()).done(ua);
		}

		return false;

	}

}
