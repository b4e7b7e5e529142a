/*
 * Links two different persons without any children and is compared and printed independently of
 * which slot each person occupies. Membership test, partner lookup and ordering all work on the
 * two-element persons array, in the same way as in Relationship.
 */
package de.alvetec.pedigree.model;

import de.alvetec.pedigree.view.Renderable;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.relations.SoftRelationshipRenderer;

/**
 * SoftRelationship a special "relationship" between two arbitrary persons. 
 * Unlike Relationship, SoftRelationship does not have children attached.
 * 
 */
public class SoftRelationship implements Renderable, Comparable<SoftRelationship> {
	
	// Data
	private Person[] persons = new Person[2];
		
		
	@Override
	public Renderer getRenderer() {
		return new SoftRelationshipRenderer(this);
	}
	
	public Person getPerson(int i) {
		return persons[i];
	}

	public SoftRelationship(Person p1, Person p2) {
		persons[0] = p1;
		persons[1] = p2;
		// Checked after assignment by reference identity; passing the same person twice throws, so
		// getPartner never maps a member to itself.
		if(p1 == p2) {
			throw new RuntimeException("Soft relationship has to be between two different persons");
		}
	}

	public boolean isBetween(Person person, Person partner) {
		return (persons[0] == person && persons[1] == partner) || (persons[0] == partner && persons[1] == person);
	}
	
	/**
	 * A person not in slot 0, including one not in the pair, gets persons[0].
	 */
	public Person getPartner(Person person) {
		return (persons[0] == person)?persons[1]:persons[0];
	}	

	@Override
	public String toString() {
		// The smaller person by compareTo comes first, e.g. persons (B, A) print as A ~~ B when A
		// sorts before B.
		if (persons[0].compareTo(persons[1]) < 0)
			return persons[0] + " ~~ " + persons[1];
		else
			return persons[1] + " ~~ " + persons[0];
	}

	private Person getFirstSortedPerson() {
		if (persons[0].compareTo(persons[1]) < 0)
			return persons[0];
		else
			return persons[1];
	}

	private Person getSecondSortedPerson() {
		if (persons[0].compareTo(persons[1]) < 0)
			return persons[1];
		else
			return persons[0];
	}

	@Override
	public int compareTo(SoftRelationship o) {
		// compare everything until they differ; we use sorted persons as primary
		Person pA1 = getFirstSortedPerson();
		Person pB1 = o.getFirstSortedPerson();
		Person pA2 = getSecondSortedPerson();
		Person pB2 = o.getSecondSortedPerson();
		int i = comparePersonPairs(pA1, pA2, pB1, pB2);
		if(i != 0) {
			return i;
		}
		// Equal pairs fall back to Object's identity hash codes to separate distinct instances.
		return (Integer.valueOf(this.hashCode()).compareTo(o.hashCode()));
	}
	
	public static int comparePersonPairs(Person pA1, Person pA2, Person pB1, Person pB2) {
		int i = pA1.compareTo(pB1);
		if(i != 0) {
			return i;
		} else {
			i = pA2.compareTo(pB2);
		}
		return i;
	}
}
