/*
 * Writes and reads a tab-separated six-column pedigree text format. Export walks a PedigreeTree
 * breadth-first from its roots and writes a person only once both parents have rows; import parses
 * lines into PEDNode objects, creates persons, links each child to its parents through a
 * relationship, then places everyone on the layout grid row by row below the roots. The fields
 * identifier, children, X, Y, maxY and lastX are per-instance state shared by these methods;
 * export clears the first two and import resets the rest, so one instance must not run two
 * transfers at once.
 */
package de.alvetec.pedigree.io.formats;

import de.alvetec.pedigree.io.PedigreeExporter;
import de.alvetec.pedigree.io.PedigreeImporter;
import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.model.SubGenotype;
import de.alvetec.pedigree.model.tree.PedigreeTree;
import de.alvetec.pedigree.model.tree.PersonNode;
import de.alvetec.pedigree.view.RendererCache;
import de.alvetec.pedigree.view.layout.Layout;

import java.awt.Component;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Exporter for a pedigree file format (.ped)
 */
public class PED implements PedigreeExporter, PedigreeImporter {
	
	/**
	 * Maps each written node to the ID in its IID column; it also marks nodes as already written.
	 */
	HashMap<PersonNode, String> identifier = new HashMap<PersonNode, String>();
	/**
	 * FIFO queue of nodes still to be written on export or placed on import.
	 */
	ArrayList<PersonNode> children = new ArrayList<PersonNode>();
	
	private void exportTo(Pedigree pedigree, BufferedWriter bw) throws IOException {
		identifier.clear();
		children.clear();
		PedigreeTree pt = new PedigreeTree(pedigree);
		for (PersonNode pn : pt.getRoots())
			writePerson(pn, bw);
		// A child popped before its other parent is written is skipped, but gets queued again when
		// that parent's row is written and adds its children.
		while (!children.isEmpty())
			writePerson(children.remove(0), bw);
	}
	
	private void writePerson(PersonNode personNode, BufferedWriter bw) throws IOException {
		// Early return makes repeated queuing of the same node harmless.
		if (identifier.containsKey(personNode)) {
			return;
		}
		
		String father = "0";
		PersonNode pfather = personNode.getFather();
		if (pfather != null) {
			father = identifier.get(pfather);
		}
		
		String mother = "0";
		PersonNode pmother = personNode.getMother();
		if (pmother != null) {
			mother = identifier.get(pmother);
		}
		
		// Returning without recording the node leaves it to be written later, once it is reached
		// through the parent that was missing.
		if (father == null && pfather != null || mother == null && pmother != null) {
			return;
		}
		
		if (father == null) father = "0";
		if (mother == null) mother = "0";
		
		// The person's auto number is the IID, and parents' IDs come from identifier, so PAT and
		// MAT match earlier IID values.
		String pc = personNode.getPerson().getAutoNumber();
		
		identifier.put(personNode, pc);
		
		//		Family ID ('FID')        0
		//		Individual ID ('IID')    0
		//		Paternal ID ('PAT')      0 (= no parents)
		//		Maternal ID ('MAT')      0 (= no parents)
		//		Sex ('SEX')              1 = male; 2 = female; other = unknown
		//		Phenotype                -9 missing, 0 missing, 1 unaffected, 2 affected
		
		bw.write("0\t");
		bw.write(pc + "\t");
		bw.write(father + "\t");
		bw.write(mother + "\t");
		
		switch (personNode.getPerson().getGender()) {
		case MALE:
			bw.write("1\t");
			break;
		case FEMALE:
			bw.write("2\t");
			break;
		default:
			bw.write("0\t");
			break;
		}
		
		{
			// Result is 2 if any sub-genotype is AFFECTED, WEAKLY or CARRIER, else 1 if one is
			// HEALTHY, else 0; e.g. HEALTHY then CARRIER gives 1 then 2, while CARRIER then
			// HEALTHY stays max(2,1)=2.
			int affected = 0;
			for (int i=0; i!=personNode.getPerson().getGenotype().getNumberOfSubGenotypes(); i++) {
				SubGenotype gt = personNode.getPerson().getGenotype().getSubGenotype(i);
				switch (gt) {
				case AFFECTED:
					affected = 2;
					break;
				case WEAKLY:
					affected = 2;
					break;
				case CARRIER:
					affected = 2;
					break;
				case HEALTHY:
					affected = Math.max(affected, 1);
					break;
				default:
					break;
				}
			}
			// Each row ends in a tab before the newline; import still sees six fields because
			// String.split drops trailing empty strings.
			bw.write(affected + "\t");
		}
		bw.write("\n");
		for (PersonNode pn : personNode.getChildren()) {
			children.add(pn);
		}
	}
	
	@Override
	public void export(Pedigree pedigree, Layout layout, Component plotComponent, String fileName, int width, int height) throws Exception {
		try (FileOutputStream fos = new FileOutputStream(fileName); ) {
			export(pedigree, layout, plotComponent, fos, width, height);
			fos.flush();
		}
	}

	@Override
	public void export(Pedigree pedigree, Layout layout, Component plotComponent, OutputStream os, int width, int height) throws Exception {
		// The writer uses the platform default charset, and closing it also closes the caller's
		// stream.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
		exportTo(pedigree, bw);
		bw.flush();
		bw.close();
	}
	
	@Override
	public String getExtension() {
		return ".ped";
	}

	@Override
	public String getDescription() {
		return "PED file (PLINK) [*" + getExtension() + "] (experimental!)";
	}
	
	/**
	 * Raw string columns of one parsed line.
	 */
	static class PEDNode {
		public String familyID;
		public String sampleID;
		public String parentalID;
		public String maternalID;
		public String sex;
		public String affection;
		
		public void init(String familyID, String sampleID, String parentalID, String maternalID, String sex, String affection) {
			this.familyID = familyID;
			this.sampleID = sampleID;
			this.parentalID = parentalID;
			this.maternalID = maternalID;
			this.sex = sex;
			this.affection = affection;
		}
		
		public PEDNode(String line) {
			String[] p = line.split("\t");
			// Lines with fewer than six tab-separated fields throw ArrayIndexOutOfBoundsException;
			// extra fields are ignored.
			init(p[0], p[1], p[2], p[3], p[4], p[5]);
		}
		
	}
	
	@Override
	public void importInto(String filename, Pedigree pedigree, Layout layout) throws IOException {
		// The children queue is reused here for placing persons.
		children.clear();
		// Each import starts placing at the first row and column again.
		X = 1; Y = 1; maxY = 1;
		lastX.clear();
		
		// Keyed by sample ID only, so a later line with the same sample ID replaces the earlier
		// one, even with a different family ID.
		HashMap<String, PEDNode> pedNodes = new HashMap<String, PEDNode>();
		HashMap<String, Person> persons = new HashMap<String, Person>();
		
		// The pedigree is cleared before the file is read, so a read failure leaves it empty.
		pedigree.clear();
		try (BufferedReader br = new BufferedReader(new FileReader(filename))) {
			String line;
			while ((line = br.readLine()) != null) {
				PEDNode pn = new PEDNode(line);
				pedNodes.put(pn.sampleID, pn);
			}
		}
		
		// Affection is stored in sub-genotype 0; "0", "-9" or any other value becomes UNKNOWN.
		pedigree.setNumberOfGenotypes(1);
		
		for (PEDNode pn : pedNodes.values()) {
			Person person = new Person(pedigree);
			person.setName(pn.sampleID + " " + pn.familyID);
			if (pn.sex.equals("1")) {
				person.setGender(Gender.MALE);
			} else if (pn.sex.equals("2")) {
				person.setGender(Gender.FEMALE);
			}
			if (pn.affection.equals("1")) {
				person.getGenotype().setSubGenotype(0, SubGenotype.HEALTHY);
			} else if (pn.affection.equals("2")) {
				person.getGenotype().setSubGenotype(0, SubGenotype.AFFECTED);
			} else {
				person.getGenotype().setSubGenotype(0, SubGenotype.UNKNOWN);
			}
			persons.put(pn.sampleID, person);
			pedigree.addPerson(person);
		}
		
		for (PEDNode pn : pedNodes.values()) {
			Person pfather = null;
			Person pmother = null;
			Person pchild = persons.get(pn.sampleID);
			// An ID absent from the file yields null here and is treated like "0".
			if (!pn.parentalID.equals("0")) {
				pfather = persons.get(pn.parentalID);
			}
			if (!pn.maternalID.equals("0")) {
				pmother = persons.get(pn.maternalID);
			}
			// With only one parent known, that person stands on both sides of the relationship;
			// the check at addPartner below avoids registering it twice with the same person.
			if (pmother != null && pfather == null) {
				pfather = pmother;
			}
			if (pfather != null && pmother == null) {
				pmother = pfather;
			}
			if (pfather != null) {
				Relationship rs = pfather.addPartner(pmother, false);
				if (pmother != pfather)
					pmother.addPartner(rs);
				rs.addBirthEvent(new BirthEvent(rs, pchild));
				pedigree.addRelation(rs);
			}
		}
		
		persons.clear();
		
		// Roots go left to right in row 1 (X = 1, 2, 3, ...); their children are queued for
		// placeChildren.
		PedigreeTree tree = new PedigreeTree(pedigree);
		for (PersonNode pn : tree.getRoots()) {
			layout.placeAtGrid(RendererCache.getRenderer(pn.getPerson()), X++, Y);
			children.addAll(pn.getChildren());
		}
		
		// placeChildren skips a child whose parent is not yet placed; placing that parent queues
		// the child again.
		while (!children.isEmpty())
			placeChildren(children.remove(0), layout);
				
		// Anyone still unplaced goes one row below the lowest placed row, continuing the root
		// column counter.
		for (Person p : pedigree.getPersons())
			if (layout.get(RendererCache.getRenderer(p)) == null)
				layout.placeAtGrid(RendererCache.getRenderer(p), X++, maxY + 1);
		
		// Finally each parent is lifted to the row just above its highest child.
		for (PersonNode pn : tree.getRoots())
			adjustParent(pn, layout);
		
	}
	
	/**
	 * X is the next free column for roots and leftovers, Y the root row, maxY the lowest row used;
	 * lastX holds the rightmost column used per row by placeChildren.
	 */
	int X = 1; int Y = 1;
	int maxY = 1;
	private HashMap<Integer, Integer> lastX = new HashMap<Integer, Integer>();
	/**
	 * Post-order: children are adjusted first, then this node keeps its column and moves to one
	 * row above its highest child, e.g. children in rows 3 and 4 put it in row 2.
	 */
	private void adjustParent(PersonNode pn, Layout layout) {
		List<PersonNode> myChildren = pn.getChildren();
		if (myChildren.size() == 0) return;
		for (PersonNode cn : myChildren)
			adjustParent(cn, layout);
		int myY = Integer.MAX_VALUE;
		for (PersonNode cn : myChildren)
			myY = Math.min(myY, layout.getGridCoordinate(RendererCache.getRenderer(cn.getPerson())).y);
		myY--;
		int myX = layout.getGridCoordinate(RendererCache.getRenderer(pn.getPerson())).x;
		layout.placeAtGrid(RendererCache.getRenderer(pn.getPerson()), myX, myY);
	}
	
	private void placeChildren(PersonNode cn, Layout layout) {
		if (layout.get(RendererCache.getRenderer(cn.getPerson())) != null) return;
		PersonNode pnfather = cn.getParents()[0];
		PersonNode pnmother = cn.getParents()[1];
		// 0 marks "not set", since grid positions here start at 1.
		int x = 0; int y = 0;
		if (pnfather != null) {
			if (layout.get(RendererCache.getRenderer(pnfather.getPerson())) == null)
				return; // Father is not placed, so we can't place the children
			Point ppfather = layout.getGridCoordinate(RendererCache.getRenderer(pnfather.getPerson()));
			y = ppfather.y;
			x = ppfather.x;
		}
		if (pnmother != null) {
			if (layout.get(RendererCache.getRenderer(pnmother.getPerson())) == null)
				return; // Mother is not placed, so we can't place the children
			Point ppmother = layout.getGridCoordinate(RendererCache.getRenderer(pnmother.getPerson()));
			// Column is the parents' midpoint and row the lower parent row; father (1,1) and
			// mother (4,2) give x = 5/2 = 2 and y = 2, then row 3 below.
			if (x == 0) x = ppmother.x; else x = (x + ppmother.x)/2;
			if (y == 0) y = ppmother.y; else y = Math.max(y, ppmother.y);
		}
		y++;
		// Stay right of what this row already holds: if row 3's last column is 2, x becomes max(3,
		// x).
		if (lastX.containsKey(y)) {
			x = Math.max(lastX.get(y)+1, x);
		}
		lastX.put(y, x);
		maxY = Math.max(maxY, y);
		layout.placeAtGrid(RendererCache.getRenderer(cn.getPerson()), x, y);
		// Grandchildren are queued so placement proceeds generation by generation.
		children.addAll(cn.getChildren());
	}
	
}
