/*
 * Wraps one Person inside a PedigreeTree and answers family queries by looking up other nodes
 * through the tree's person-to-node map. The only stored link is the birth event, which the tree
 * sets after all nodes exist. Parents come from that event's relationship, while children and
 * partners are read live from the person's relationships. A person missing from the tree's map
 * yields a null node.
 */
package de.alvetec.pedigree.model.tree;

import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;

import java.util.ArrayList;
import java.util.List;

public class PersonNode {
	
	private Person person;
	private BirthEvent birth;
	private PedigreeTree tree;
	
	PersonNode(PedigreeTree tree, Person person) {
		this.person = person;
		this.tree = tree;
	}
	
	/**
	 * Package-private so only the tree sets it; null means no known parents.
	 */
	void setBirth(BirthEvent be) {
		birth = be;
	}
	
	public PersonNode getFather() {
		if (birth == null) {
			return null;
		} else {
			// Returns a node only when exactly one parent is male; two male parents or none give
			// null, while a male and a non-male parent yield the male.
			Relationship rel = birth.getRelationship();
			Person p1 = rel.getParent(0);
			Person p2 = rel.getParent(1);
			// we prefer proper genders here
			if(p1 != null && p1.getGender() == Gender.MALE && (p2 == null || p2.getGender() != Gender.MALE)) {
				return tree.getNode(p1);
			} else if (p2 != null && p2.getGender() == Gender.MALE && (p1 == null || p1.getGender() != Gender.MALE)) {
				return tree.getNode(p2);				
			} else {
				return null;
			}
		}
	}

	
	public PersonNode getMother() {
		if (birth == null) {
			return null;
		} else {
			// Same rule with FEMALE: the single female parent is returned, otherwise null.
			Relationship rel = birth.getRelationship();
			Person p1 = rel.getParent(0);
			Person p2 = rel.getParent(1);
			// we prefer proper genders here
			if(p1 != null && p1.getGender() == Gender.FEMALE && (p2 == null || p2.getGender() != Gender.FEMALE)) {
				return tree.getNode(p1);
			} else if (p2 != null && p2.getGender() == Gender.FEMALE && (p1 == null || p1.getGender() != Gender.FEMALE)) {
				return tree.getNode(p2);				
			} else {
				return null;
			}
		}
	}

	/**
	 * Always two slots in relationship order, both null without a birth event.
	 */
	public PersonNode[] getParents() {
		PersonNode[] ret = new PersonNode[2];
		if (birth == null) {
			// no parents known			
		} else {
			ret[0] = tree.getNode(birth.getRelationship().getParent(0));
			ret[1] = tree.getNode(birth.getRelationship().getParent(1));
		}
		return ret;
	}

	public BirthEvent getBirthEvent() {
		return birth;
	}

	public PersonNode getTwin() {
		// Needs a birth event, else NullPointerException; returns whichever of child and twin is
		// not this person.
		if(birth.getChild()==person) {
			return tree.getNode(birth.getTwin());
		} else {
			return tree.getNode(birth.getChild());
		}
	}

	public Person getPerson() {
		return person;
	}
	
	public List<PersonNode> getChildren() {

		// loop through all the relationships of the current Person
		// that way we retrieve the children of all partners
		ArrayList<PersonNode> children = new ArrayList<PersonNode>();
		// Gathers children from every partner relationship, adding child then twin for each birth
		// event.
		for (Person partner : person.getPartners()) {
			
			Relationship rel = person.getRelationshipWith(partner);
			for(BirthEvent be : rel.getBirthEvents()) {
				Person child = be.getChild();
				Person twin = be.getTwin();
				if(child != null) children.add(tree.getNode(child));
				if(twin != null) children.add(tree.getNode(twin));
			}
		}

		return children;
	}

	public List<PersonNode> getPartners() {
		ArrayList<PersonNode> partners = new ArrayList<PersonNode>();
		for(Person p : person.getPartners()) {
			partners.add(tree.getNode(p));
		}
		// Drops the first entry equal to this node, i.e. a person listed as their own partner;
		// equals is not overridden, so this is identity.
		partners.remove(this);
		return partners;
	}
	
	@Override
	public String toString() {
		return "~" + person.toString(); 
	}
}
