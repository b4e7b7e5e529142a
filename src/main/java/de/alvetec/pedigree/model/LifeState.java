/*
 * Lists a person's life states with labels looked up by key, and serves as a person property that
 * is written to and read from the person.
 */
package de.alvetec.pedigree.model;

import de.alvetec.pedigree.Strings;

/**
 * Represents the vitality of a person or its reason for existence.
 *
 */
public enum LifeState implements PersonProperty {
	LIVING("lifestate_living"),
	DECEASED("lifestate_deceased"),
	UNBORN("lifestate_unborn"),
	STILLBORN("lifestate_stillborn"),
	UNKNOWN("lifestate_unknown"),
	NO_CHILD("lifestate_no_child"),
	MULTIPLE("lifestate_multiple");
	
	String id;

	private LifeState(String id) {
		this.id = id;
	}

	public String getDescription() {
		return Strings.get(id);
	}
	
	public static String getCategoryDescription() {
		return Strings.get("lifestate");
	}

	@Override
	public String toString() {
		return getDescription();
	}

	@Override
	public void updatePerson(Person p) {
		p.setLifeState(this);
	}

	@Override
	public String getCategoryDescriptionText() {
		return getCategoryDescription();
	}
	
	@Override
	public PersonProperty getProperty(Person p) {
		return p.getLifestate();
	}
	
	/**
	 * NO_CHILD and MULTIPLE take no automatic Roman numbering; every other state does, as
	 * Person.acceptAutoNumbering relies on.
	 */
	public boolean allowAutoNumbering() {
		return this!=NO_CHILD&&this!=MULTIPLE;
	}

}
