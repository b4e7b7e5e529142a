/*
 * Holds the one or two children a relationship produced in one birth, with a twin slot and an
 * identical flag, and hands itself to a renderer. The first child slot decides emptiness, so
 * removal moves a twin up into it.
 */
package de.alvetec.pedigree.model;

import de.alvetec.pedigree.view.Renderable;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.relations.BirthEventRenderer;

import java.util.ArrayList;

/**
 * A relationship model class for one or two children
 * produced in a birth event.
 */
public class BirthEvent implements Renderable {

	private Relationship relationship;
	private Person child; // may be null
	private Person twin;
	private Boolean identical = false;
	
	public BirthEvent(Relationship _relationship, Person _child) {
		this.relationship = _relationship;
		this.child = _child;
	}

	public Relationship getRelationship() {
		return relationship;
	}

	@Override
	public Renderer getRenderer() {
		return new BirthEventRenderer(this);
	}

	public Person getChild() {
		return child;
	}

	public boolean containsChild(Person p) {
		return child==p||twin==p;
	}

	public Person getTwin() {
		return twin;
	}

	public void setTwin(Person twinCandidate) {
		this.twin = twinCandidate;
	}

	public boolean isTwinEvent() {
		return twin!=null;
	}

	public Boolean identical() {
		return identical;
	}
	
	/**
	 * Removing the first child promotes the twin, so a twin event becomes a single birth instead
	 * of leaving the first slot null beside a set twin.
	 */
	public void removeChild(Person person) {
		if (this.child==person) {
			this.child = twin;
			twin = null;
		}
		else if (person==twin)
			twin = null;
	}

	public boolean isEmpty() {
		return child==null;
	}

	/**
	 * Appends into the caller's list; the child is added even when it is null.
	 */
	public void allChildren(ArrayList<Person> ret) {
		ret.add(child);
		if (twin!=null)
			ret.add(twin);
	}

	public void setIdentical(Boolean b) {
		identical = b;
	}

	public void setChild(Person newChild) {
		this.child = newChild;
	}

	@Override
	public String toString() {
		if (isTwinEvent())
			return "["+child+"&"+twin+"]";
		else
			return child.toString();
	}

}
