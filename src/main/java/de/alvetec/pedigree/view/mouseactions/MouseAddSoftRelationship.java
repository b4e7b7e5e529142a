/*
 * Two-click mouse action that links two persons by a soft relationship. initialize stores the
 * first clicked person, and process runs ActionAddSoftRelationship with the next different person
 * clicked. A null renderer ends the action without change.
 */
package de.alvetec.pedigree.view.mouseactions;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.menu.actions.ActionAddSoftRelationship;

public class MouseAddSoftRelationship implements MouseAction {

	Person firstSpouse;

	@Override
	public boolean process(Renderer re, PedigreeFrame parent) {
		if (re == null) {
			return true;
		}

		if (re.getRenderable() instanceof Person) {
			Person secondSpouse = (Person) re.getRenderable();
			// Picking the same person again returns false and keeps waiting for a second partner.
			if (secondSpouse == firstSpouse) {
				return false;
			}

			ActionAddSoftRelationship action = new ActionAddSoftRelationship(firstSpouse, secondSpouse, parent);
			action.actionPerformed(null);

			return true;
		}

		return false;
	}

	@Override
	public String getToolTip() {
		return Strings.get("tooltip-select-spouse");
	}

	@Override
	public boolean initialize(Renderer re, PedigreeFrame parent) {
		if (re.getRenderable() instanceof Person) {
			firstSpouse = (Person) re.getRenderable();
			return true;
		}
		return false;
	}

}
