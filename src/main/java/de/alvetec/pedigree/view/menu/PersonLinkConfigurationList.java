package de.alvetec.pedigree.view.menu;

import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.container.PedigreeFrame;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * List whose selection is used to update a Person in a <code>PersonMenu</code>.
 */
public abstract class PersonLinkConfigurationList<T> extends JList<T> {
	/**
	 * The values become the list entries, and every selection change calls updatePerson on the
	 * given person and then repaints the frame.
	 */
	public PersonLinkConfigurationList(Person person, PedigreeFrame parent, T... values) {
		super(values);
		// HACK: we need to set the alignment manually as we use the list within a BoxLayout
		setAlignmentX(Component.LEFT_ALIGNMENT);
		setAlignmentY(Component.TOP_ALIGNMENT);
		setBackground(getBackground());
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// This is null when the selection is cleared, and null is passed on to
				// updatePerson as is.
				T selected = getSelectedValue();
				updatePerson(person, selected);
				parent.repaint();
			}
		});
		setOpaque(false);
	}
	
	/**
	 * Called on every selection event, so implementations must accept a null property.
	 */
	protected abstract void updatePerson(Person p, T property);
}
