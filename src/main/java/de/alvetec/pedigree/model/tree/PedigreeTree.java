package de.alvetec.pedigree.model.tree;

import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class PedigreeTree {

	HashMap<Person, PersonNode> treeNodes;
	HashSet<PersonNode> treeRoots;

	// cycle detection
	private static final int CYCLE_DETECTION_LIMIT=1000;
	
	/**
	 * Each node's birth is taken from every relationship that names the person as child or twin.
	 * If several do, the last one visited wins, and HashMap order decides which that is.
	 */
	public PedigreeTree(Pedigree pedigree) {

		treeNodes = new HashMap<Person, PersonNode>();
		treeRoots = new HashSet<PersonNode>();

		for (Person p : pedigree.getPersons())
			treeNodes.put(p, new PersonNode(this, p));

		for (PersonNode pn : treeNodes.values()) {
			Person p = pn.getPerson();
			for (Person partner : p.getPartners()) {
				Relationship rel = p.getRelationshipWith(partner);
				for(BirthEvent be : rel.getBirthEvents()) {
					Person child = be.getChild();
					// The child must be one of pedigree.getPersons(), otherwise get returns null
					// and setBirth throws.
					if(child != null) treeNodes.get(child).setBirth(be);
					Person twin = be.getTwin();
					if(twin != null) treeNodes.get(twin).setBirth(be);
				}
			}
		}

		for (PersonNode pn : treeNodes.values()) {
			PersonNode[] p = pn.getParents();
			// Only the first parent slot is checked. getParents fills both slots whenever a birth
			// is set.
			if (p[0] == null) { // if has no parents, add as root
				treeRoots.add(pn); // automatically
				// eliminates double entries
			}
		}
	}

	public Collection<PersonNode> getRoots() {
		return Collections.unmodifiableCollection(treeRoots);
	}

	public PersonNode getNode(Person p1) {
		return treeNodes.get(p1);
	}

	/**
	 * Childless persons get rank 0, and each parent gets at least its child's rank plus one. The
	 * null key holds the highest rank. Example: child 0, parents 1, grandparents 2, and null maps
	 * to 2. Returns null when a cycle is detected.
	 */
	public HashMap<Person, Integer> assignRanks() {

		HashMap<Person, Integer> personRank = new HashMap<Person, Integer>();
		
		// initialize the root as virtual node
		personRank.put(null, 0);
		
		// search for all nodes without children; try to find a rank starting from them
		ArrayList<PersonNode> childLeaves = new ArrayList<PersonNode>();
		for(PersonNode person : treeNodes.values()) {
			if(person.getChildren().isEmpty())
				childLeaves.add(person);
		}
		
		for(PersonNode person : childLeaves) {
			// we can move towards the root as we know where we are
			assignRanksUpwards(person, personRank, 0);
		}
		
		// when this happens, we have a cyclic graph
		if(personRank.size() == 1) {
			// Only the null entry exists, so no person lacks children.
			System.err.println("Pedigree has cycles, no node is a leaf, generation labelling can not be performed");
			return null;
		}
		
		// Now we have the rest of the childless nodes of the tree that are not parents.
		// The goal is to get a consistent setting of the rank for childless non-parents.
		// IE to address multi-level difference of childless non-parents.
		// Solution: Level traversal. for each level of nodes, compute the dominant rank (the rank of the sibling set) and make the children shift up again
		for(int i = 0; i <= personRank.get(null); ++i) {
			for(PersonNode person : treeNodes.values()) {
				// we need the representant node
				// all persons of this level
				Integer pRank = personRank.get(person.getPerson());
				if(pRank != null && pRank == i) {
					// we have all the siblings here
					HashSet<PersonNode> siblings = new HashSet<PersonNode>();
					if(person.getFather() != null) siblings.addAll(person.getFather().getChildren());
					if(person.getMother() != null) siblings.addAll(person.getMother().getChildren());
					// remove myself from sibling set
					siblings.remove(person);
					
					int maxRank = personRank.get(person.getPerson());
					// compute the maximum rank from my siblings
					for(PersonNode sibling : siblings) {
						maxRank = Math.max(maxRank, personRank.get(sibling.getPerson()));
					}
					// raise all nodes again
					for(PersonNode sibling : siblings) {
						if(personRank.get(sibling.getPerson()) < maxRank) {
							// Lifts the sibling to the highest rank among its siblings, and each
							// of its ancestors one rank per generation above that.
							assignRanksUpwards(sibling, personRank, maxRank);
						}
					}
				}
			}
			// Stops once the level loop exceeds the limit, because only a cycle keeps raising the
			// top rank.
			if(i > CYCLE_DETECTION_LIMIT) {
				System.err.println("Pedigree has cycles, generation labelling can not be performed");
				return null;				
			}
		}
				
		// now we make sure that childless nodes have the max rank of their partners. this way we can render them on the same level.
		for(PersonNode person : childLeaves) {
			// Only childless people without a birth event, i.e. partners who married in, take
			// their partner's rank.
			if(person.getBirthEvent() != null) {
				continue;
			}
			// this one is supposed to be partner of a person with a certain rank
			// we can simply pick any of the partners
			for(PersonNode p : person.getPartners()) {
				Integer pRank = personRank.get(p.getPerson());
				updateRank(personRank, person.getPerson(), pRank);
			}
		}

		// check if every node got a rank
		for(PersonNode p : treeNodes.values()) {
			if(personRank.get(p.getPerson()) == null) {
				// seems that we went into a cycle and did not manage to label this node
				System.err.println("Pedigree has cycles, not all nodes could be labeled, generation labelling can not be performed");
				return null;
			}
		}

		return personRank;
	}
	
	private void updateRank(HashMap<Person, Integer> personRank, Person person, int newRank) {
		// Ranks only ever rise. Reaching a node again by a longer path keeps the larger value.
		personRank.merge(person, newRank, Math::max);
	}

	private void assignRanksUpwards(PersonNode p, HashMap<Person, Integer> personRank, int currentRank) {
		updateRank(personRank, p.getPerson(), currentRank);
		updateRank(personRank, null, currentRank);
		
		// cycle detection
		if(currentRank > CYCLE_DETECTION_LIMIT) {
			return;
		}

		for(PersonNode parent : p.getParents()) {
			if (parent != null) {
				assignRanksUpwards(parent, personRank, currentRank+1);
			}
		}
	}
}
