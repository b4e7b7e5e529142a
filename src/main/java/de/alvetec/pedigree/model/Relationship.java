/*
 * Holds two parent Person references, the BirthEvents of their children and a consanguinity flag.
 * Children are reached only through those birth events. Both parent slots may hold the same
 * person: toString then shows an unknown partner, and removeChild detaches the relationship once
 * its last child is gone. Ordering sorts each pair by person order first, so slot order does not
 * matter.
 */
package de.alvetec.pedigree.model;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.view.Renderable;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.relations.RelationshipRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Relationship represents the relation between two parents. Attributes specific to
 * a relationship are consanguineous.
 * 
 */
public class Relationship implements Renderable, Comparable<Relationship> {
	
	// Data
	private Person[] parents = new Person[2];
	/**
	 * Birth events in insertion order; getChildren and getBirthEventFor walk them in this order.
	 */
	private ArrayList<BirthEvent> children = new ArrayList<BirthEvent>();
	private boolean consanguine = false;
	
	// Visualization data    	
	@Override
	public Renderer getRenderer() {
		return new RelationshipRenderer(this);
	}
	
	/**
	 * Index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public Person getParent(int i) {
		return parents[i];
	}

	public List<BirthEvent> getBirthEvents() {
		return Collections.unmodifiableList(children);
	}

	public Relationship(Person p1, Person p2, boolean consanguine) {
		parents[0] = p1;
		parents[1] = p2;
		this.consanguine = consanguine;
	}

	/**
	 * Order-independent check by reference identity, not equals.
	 */
	public boolean isBetween(Person person, Person partner) {
		return (parents[0] == person && parents[1] == partner) || (parents[0] == partner && parents[1] == person);
	}
	
	/**
	 * Does not verify membership: any person not in slot 0 gets parents[0] back.
	 */
	public Person getPartner(Person person) {
		return (parents[0] == person)?parents[1]:parents[0];
	}	

	public void addBirthEvent(BirthEvent birth) {
		children.add(birth);
	}
	
	public void removeBirthEvent(BirthEvent birth) {
		children.remove(birth);
	}

	public boolean removeChild(Person person) {
		BirthEvent be = getBirthEventFor(person);
		if(be != null) {
			be.removeChild(person);
			// A birth event left with no child is dropped from the list.
			if(be.isEmpty()) {
				children.remove(be);
			}
		}
		// we are responsible for deleting partner if we have lost all children
		if(children.isEmpty() && parents[0] == parents[1]) {
			// Only when no birth event remains and both slots hold the same person; returns true
			// after calling removePartner, false in every other case.
			parents[0].removePartner(parents[1]);
			return true;
		}
		return false;
	}

	public boolean hasChild(Person person) {
		return getBirthEventFor(person) != null;
	}

	@Override
	public String toString() {
		if (parents[0] == parents[1])
			return parents[0] + " & " + Strings.get("person_unknown");
		else {
			// The smaller person by compareTo is printed first, so slot order does not change the
			// text.
			if (parents[0].compareTo(parents[1]) < 0)
				return parents[0] + " & " + parents[1];
			else
				return parents[1] + " & " + parents[0];
		}
	}

	public boolean isConsanguine() {
		return consanguine;
	}

	public void setConsanguine(boolean consanguine) {
		this.consanguine = consanguine;
	}

	public Collection<Person> getChildren() {
		ArrayList<Person> ret = new ArrayList<Person>();
		// Collects into one fresh list; allChildren appends each birth event's children.
		for(BirthEvent be : children) {
			be.allChildren(ret);
		}
		return ret;
	}

	public BirthEvent getBirthEventFor(Person person) {
		// Returns the first birth event containing the person, or null.
		for(BirthEvent be : children) {
			if(be.containsChild(person)) {
				return be;
			}
		}
		return null;
	}

	private Person getFirstSortedParent() {
		if (parents[0].compareTo(parents[1]) < 0)
			return parents[0];
		else
			return parents[1];
	}

	private Person getSecondSortedParent() {
		if (parents[0].compareTo(parents[1]) < 0)
			return parents[1];
		else
			return parents[0];
	}

	@Override
	public int compareTo(Relationship o) {
		// compare everything until they differ; we use sorted parents as primary
		Person pA1 = getFirstSortedParent();
		Person pB1 = o.getFirstSortedParent();
		Person pA2 = getSecondSortedParent();
		Person pB2 = o.getSecondSortedParent();
		int i = comparePersonPairs(pA1, pA2, pB1, pB2);
		if(i != 0) {
			return i;
		}
		// Ties on both persons are broken by Object's identity hash code, so two distinct
		// relationships between the same pair are still kept apart.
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
