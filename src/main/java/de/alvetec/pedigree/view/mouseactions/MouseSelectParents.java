/*
 * Three-click mouse action that assigns parents to a person. initialize stores the child, the
 * first process click stores one parent and returns false, and the second click stores the other
 * parent and runs ActionAddParent. The tooltip follows the same state and asks for the first
 * parent until one is set.
 */
package de.alvetec.pedigree.view.mouseactions;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.model.tree.PedigreeTree;
import de.alvetec.pedigree.model.tree.PersonNode;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.menu.actions.ActionAddParent;

public class MouseSelectParents implements MouseAction {

	Person child;

	Person firstParent;

	Person secondParent;

	@Override
	public boolean process(Renderer re, PedigreeFrame parent) {
		if (re == null) {
			return true;
		}

		if (re.getRenderable() instanceof Person) {
			Person px = (Person) re.getRenderable();
			if (firstParent == null) {
				firstParent = px;
				return false;
			}

			secondParent = px;

			// A fresh PedigreeTree is built from the frame's pedigree to look up the child's birth
			// event.
			PedigreeTree pt = new PedigreeTree(parent.getPedigree());
			PersonNode pn = pt.getNode(child);
			BirthEvent be = pn.getBirthEvent();

			// A child without a birth event passes null as the previous relationship.
			Relationship previous = be != null ? be.getRelationship() : null;
			ActionAddParent action = new ActionAddParent(child, firstParent, secondParent, previous, parent);
			action.actionPerformed(null);

			return true;
		}

		return false;
	}

	@Override
	public String getToolTip() {
		if (firstParent == null) {
			return Strings.get("tooltip-select-first-parent");
		}
		return Strings.get("tooltip-select-second-parent");

	}

	@Override
	public boolean initialize(Renderer re, PedigreeFrame parent) {
		// Remember the child whose parents are selected next
		if (re.getRenderable() instanceof Person) {
			child = (Person) re.getRenderable();
			return true;
		}

		return false;

	}

}
