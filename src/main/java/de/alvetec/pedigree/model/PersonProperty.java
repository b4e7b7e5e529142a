/*
 * Common contract for person attributes: read from a person, written back.
 */
package de.alvetec.pedigree.model;

public interface PersonProperty {

	public void updatePerson(Person p);

	public String getCategoryDescriptionText();

	public PersonProperty getProperty(Person p);

}
