package de.alvetec.pedigree.view.menu;

import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.PersonProperty;
import de.alvetec.pedigree.view.container.PedigreeFrame;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This list is used to set a property of a Person in a <code>PersonMenu</code>.
 */
public class PersonPropertyConfigurationList<T extends PersonProperty> extends JList<T> {
		/**
		 * values must not be empty, since its first element serves as the prototype for reading
		 * the person's current value.
		 */
		public PersonPropertyConfigurationList(T[] values, Person person, PedigreeFrame parent) {
			super(values);
			T prototype = values[0];
			// HACK: we need to set the alignment manually as we use the list within a BoxLayout
			setAlignmentX(Component.LEFT_ALIGNMENT);
			setAlignmentY(Component.TOP_ALIGNMENT);
			setBackground(getBackground());
			// Selecting before the listener is attached keeps the initial selection from writing
			// back to the person. If the current value is not in values, nothing is selected.
			setSelectedValue(prototype.getProperty(person), true);
			getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					T selected = getSelectedValue();
					// A modifier click can leave nothing selected, which changes nothing.
					if (selected == null) return;
					selected.updatePerson(person);
					// Automatic labels are recomputed after each property change, before
					// repainting.
					parent.getPedigreePanel().getPedigreeLayout().setAutomaticLabels(parent.getPedigree());
					parent.repaint();
				}
			});
			setOpaque(false);
		}
}
