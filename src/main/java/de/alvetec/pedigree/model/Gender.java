/*
 * Enumerates a person's gender as female, male or unknown, each with a label looked up by key, and
 * acts as an editable person property.
 */
package de.alvetec.pedigree.model;

import de.alvetec.pedigree.Strings;

public enum Gender implements PersonProperty {
	FEMALE("gender_female"),
	MALE("gender_male"),
	UNKNOWN("gender_unknown");
	
	String id;

	private Gender(String key) {
		this.id = key;
	}

	public String getDescription() {
		return Strings.get(id);
	}

	public static String getCategoryDescription() {
		return Strings.get("gender");
	}
	
	@Override
	public String toString() {
		return getDescription();
	}

	@Override
	public void updatePerson(Person p) {
		p.setGender(this);
	}

	@Override
	public String getCategoryDescriptionText() {
		return getCategoryDescription();
	}

	@Override
	public PersonProperty getProperty(Person p) {
		return p.getGender();
	}

	public Gender getOpposite() {
		return switch (this) {
		case MALE -> FEMALE;
		case FEMALE -> MALE;
		default -> UNKNOWN;
		};
	}

	/**
	 * UNKNOWN counts as opposite to anything, so MALE with UNKNOWN passes while MALE with MALE
	 * does not.
	 */
	public boolean opposite(Gender other) {
		return this==UNKNOWN||other==UNKNOWN||getOpposite()==other;
	}
	
}
