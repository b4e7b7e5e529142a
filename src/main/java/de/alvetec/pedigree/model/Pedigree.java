package de.alvetec.pedigree.model;

import de.alvetec.pedigree.Strings;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Pedigree model class. This class contains all the domain model elements of
 * the data structure, the case identifier etc. It does not take care of any GUI related
 * elements, as it is queried by several different GUI elements.
 * 
 * It also contains things like the filename, number of genotypes and
 * database_pedigree_id, as well as the properties for family, comment etc.
 */
public class Pedigree {

	private String family = "";
	private String caseIdentifier = "";
	private String comment = "";
	private String date = ""; // TODO: Perhaps better use a Date object?

	/**
	 * Hash sets ignore duplicates and keep no iteration order.
	 */
	private HashSet<Person> persons = new HashSet<Person>();

	private HashSet<Relationship> relationships = new HashSet<Relationship>();
	private HashSet<SoftRelationship> softRelationships = new HashSet<SoftRelationship>();

	// TODO: Factor out file name; location should be managed by controller
	private String fileName;

	// Factor out genotype specifics into genotype definition (also includes number of genotypes)
	private Integer database_pedigree_id = null;
	/**
	 * -1 means "not yet set", so the first setNumberOfGenotypes(1) call is not skipped by its
	 * equality check.
	 */
	private int number_of_genotypes = -1;
	private Person[] genotypeRepresentatives;

	private HashSet<ChangeListener> changeListener = new HashSet<ChangeListener>();
	private boolean silent = false;

	/**
	 * Pedigree constructor.
	 */
	public Pedigree() {
		// Builds the four single-genotype representatives first; updateDate then sets today's
		// date.
		setNumberOfGenotypes(1);
		updateDate();
	}

	/**
	 * Returns a list of persons that belong to the pedigree.
	 * 
	 * @return Unmodifiable collection of persons.
	 */
	public Collection<Person> getPersons() {
		return Collections.unmodifiableCollection(persons);
	}

	/**
	 * Adds the specified person to the pedigree.
	 * 
	 * @param person Person to add.
	 */
	public void addPerson(Person person) {
		persons.add(person);
	}

	/**
	 * Removes the person from the pedigree data stored in this model.
	 * 
	 * @param person Person to be removed.
	 */
	public void removePerson(Person person) {
		// Detaches the person first as a partner, then as a child. Listeners are not notified
		// here.
		persons.remove(person);
		// remove the person superficially from the pedigree
		// all related relations will also be removed
		for (Person partner : person.getPartners()) {
			// getPartners returns a fresh list, so removing partnerships while looping is allowed.
			// If no relationship is found, rs is null and removing it does nothing.
			Relationship rs = partner.removePartner(person);
			relationships.remove(rs);
			System.err.println("Removing leftover relationship " + rs);
		}
		// Loops over a copy, because removing from the set while iterating it would throw
		// ConcurrentModificationException.
		for (Relationship rs : new HashSet<Relationship>(relationships)) {
			if (rs.hasChild(person)) {
				System.err.println("Removing leftover parent link to " + rs);
				// The relationship is dropped from the pedigree only when removeChild returns
				// true.
				if (rs.removeChild(person))
					relationships.remove(rs);
			}
		}
	}

	/** Returns unmodifiable collection of relations for this pedigree.
	 * @return unmodifiable collection of relations.
	 */
	public Collection<Relationship> getRelations() {
		return Collections.unmodifiableCollection(relationships);
	}
	
	/** Adds a relation to the pedigree model.
	 * @param rs Relation to be added
	 */
	public void addRelation(Relationship rs) {
		relationships.add(rs);
	}

	/** Removes a relation from the pedigree model.
	 * @param rs Relation to be removed.
	 */
	public void removeRelation(Relationship rs) {
		relationships.remove(rs);
	}
	
	/** Sets file name for this pedigree.
	 * @param fileName name for pedigree
	 */
	public void setFileName(String fileName) {
		if (different(this.fileName, fileName)) {
			this.fileName = fileName;
			notifyListeners();
		}
	}

	/** Returns file name for this pedigree.
	 * @return file name
	 */
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Empties the pedigree data, preparing it for a new use.
	 */
	public void clear() {
		caseIdentifier = "";
		family = "";
		comment = "";
		// The date is left empty here rather than reset to today.
		date = "";
		persons.clear();
		relationships.clear();
		softRelationships.clear();
		fileName = null;
		database_pedigree_id = null;
		// Resetting to -1 forces setNumberOfGenotypes(1) to rebuild the representatives even when
		// the count was already 1. Listeners therefore get two events: one from that call and one
		// below.
		number_of_genotypes = -1;
		setNumberOfGenotypes(1);
		notifyListeners();
	}

	/** Returns family label of this pedigree.
	 * @return family label.
	 */
	public String getFamily() {
		return family;
	}

	/** Sets family label of this pedigree.
	 * @param family family label.
	 */
	public void setFamily(String family) {
		if (different(this.family, family)) {
			this.family = family;
			notifyListeners();
		}
	}

	/** Returns comment label of this pedigree.
	 * @return comment.
	 */
	public String getComment() {
		return comment;
	}

	/** Sets comment label of this pedigree.
	 * @param comment comment label.
	 */
	public void setComment(String comment) {
		if (different(this.comment, comment)) {
			this.comment = comment;
			notifyListeners();
		}
	}

	/** Returns case identifier label of this pedigree.
	 * @return case identifier.
	 */
	public String getIdentifier() {
		return caseIdentifier;
	}

	/** Sets case identifier for this pedigree.
	 * @param identifier case identifier.
	 */
	public void setIdentifier(String identifier) {
		if (different(caseIdentifier, identifier)) {
			caseIdentifier = identifier;
			notifyListeners();
		}
	}

	/** Returns date of creation of this pedigree.
	 * @return date string.
	 */
	public String getDate() {
		return date;
	}

	/** Sets creation date of this pedigree.
	 * @param date creation date.
	 */
	public void setDate(String date) {
		if (different(this.date, date)) {
			this.date = date;
			notifyListeners();
		}
	}

	/**
	 * Updates the date field with a text representation of the current date
	 */
	public void updateDate() {
		// Builds year-month-day with zero padding; Calendar.MONTH is zero-based, hence +1.
		// Example: month 3, day 7 ends in "-03-07".
		String dateString = Calendar.getInstance().get(Calendar.YEAR) + "-";
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		if (month < 10)
			dateString += "0";
		dateString += month + "-";
		int day = Calendar.getInstance().get(Calendar.DATE);
		if (day < 10)
			dateString += "0";
		dateString += day;
		setDate(dateString);
	}

	/**
	 * Checks if the pedigree is empty, i.e., contains no persons, and therefore likely holds no data.
	 * @return Pedigree containing no persons
	 */
	public boolean isEmpty() {
		return persons.isEmpty();
	}

	/**
	 * Sets the number of genotypes supported by this pedigree,
	 * generating AFFECTED representations of all genotypes.
	 * 
	 * Genotype representations for single-allel genotypes have HEALTHY, 
	 * CARRIER, AFFECTED and UNKNOWN subgenotypes set.
	 * 
	 * @param nog Number of genotypes
	 */
	public void setNumberOfGenotypes(int nog) {
		// An unchanged count is a no-op and fires no event.
		if (nog==number_of_genotypes)
			return;
		// Must be assigned before any ComplexGenotype(this) is built, because that constructor
		// sizes its array from getNumberOfGenotypes.
		number_of_genotypes = nog;
		if (number_of_genotypes == 1) {
			// A single genotype gets one representative per displayable value, labelled by that
			// value.
			genotypeRepresentatives = new Person[4];
			int pi = 0;
			for (SubGenotype sg : new SubGenotype[] {SubGenotype.HEALTHY,SubGenotype.CARRIER,SubGenotype.AFFECTED,SubGenotype.UNKNOWN}) {
				ComplexGenotype cg = new ComplexGenotype(this);
				cg.setSubGenotype(0,sg);
				Person person = new Person(this);
				person.setGenotype(cg);
				person.setComment(sg.toString());
				person.setAutoNumber("");
				person.setGender(Gender.MALE);
				genotypeRepresentatives[pi] = person;
				pi++;
			}
		} else {
			Person[] oldGT = genotypeRepresentatives;
			genotypeRepresentatives = new Person[number_of_genotypes];
			int pi = 0;
			for (int i=0;i!=number_of_genotypes;i++) {
				ComplexGenotype cg = new ComplexGenotype(this);
				// Each representative is AFFECTED in its own slot and HEALTHY in all others.
				cg.setSubGenotype(i,SubGenotype.AFFECTED);
				Person person = new Person(this);
				person.setGenotype(cg);
				// Labels from an earlier multi-genotype setup are kept for indices that still
				// exist; coming from single mode (whose representatives carry one sub-genotype),
				// the labels are regenerated. oldGT is never null here, since the constructor and
				// clear always go through the count 1 first.
				if (i<oldGT.length&&oldGT[0].getGenotype().getNumberOfSubGenotypes()>1)
					person.setComment(oldGT[i].getComment());
				else
					person.setComment(Strings.get("genotype")+" "+(pi+1));
				person.setAutoNumber("");
				person.setGender(Gender.MALE);
				genotypeRepresentatives[pi] = person;
				pi++;
			}
		}
		// Resizes every existing person's genotype so the arrays match the new count.
		for (Person p : getPersons())
			p.getGenotype().setNumberOfSubGenotypes(number_of_genotypes);
		notifyListeners();
	}

	/**
	 * Returns the number of genotypes incorporated by this pedigree
	 * @return Number of genotypes
	 */
	public int getNumberOfGenotypes() {
		return number_of_genotypes;
	}

	/**
	 * Sets the silent mode. If set to true, no events will be fired to the listeners,
	 * until it is set to false again.
	 * 
	 * @param beSilent Flag if silent mode should be enabled.
	 */
	public void setSilent(boolean beSilent) {
		if (silent != beSilent) {
			silent = beSilent;
			// Leaving silent mode fires one catch-up event; the changes made while silent are not
			// replayed one by one.
			if (!silent)
				notifyListeners();
		}
	}

	/** Notifies all listeners about a state change in the pedigree.
	 */
	public void notifyListeners() {
		notifyListeners(new ChangeEvent(this));
	}

	public void notifyListeners(ChangeEvent event) {
		if (silent)
			return;
		// Listeners live in a hash set: no order and no duplicates. Adding or removing a listener
		// from inside stateChanged would throw ConcurrentModificationException.
		for (ChangeListener cl : changeListener)
			cl.stateChanged(event);
	}

	/** Registers a listener for a state change.
	 * @param cl Listener to register.
	 */
	public void addListener(ChangeListener cl) {
		changeListener.add(cl);
	}

	/** Removes the registration of a listener.
	 * @param cl Listener to deregister.
	 */
	public void removeListener(ChangeListener cl) {
		changeListener.remove(cl);
	}

	/** Returns representative genotypes for all genotypes used in this pedigree.
	 * @return Array of genotype representations.
	 */
	public Person[] getGenotypeRepresentatives() {
		return genotypeRepresentatives;
	}

	/**
	 * Null-safe comparison: two nulls are equal, but null and "" differ.
	 */
	private boolean different(String current, String candidate) {
		if (current == null)
			return current != candidate;
		else
			return !current.equals(candidate);
	}

	/** Returns the database ID of the pedigree as long as it is associated with a database.
	 * @return Pedigree's database ID.
	 */
	public Integer getPedigreeDatabaseID() {
		return database_pedigree_id;
	}

	/** Sets associated database ID for this pedigree.
	 * @param i database ID.
	 */
	public void setPedigreeDatabaseID(Integer i) {
		database_pedigree_id = i;
	}

	/**
	 * Returns the birth event containing the specified person, or null if no
	 * birth event can be found that contains this person.
	 */
	public BirthEvent getBirthEvent(Person person) {
		// Returns the first match in hash-set order, so a person is expected to be the child of at
		// most one relationship.
		for (Relationship rs : relationships) {
			BirthEvent be = rs.getBirthEventFor(person);
			if (be != null)
				return be;
		}
		return null;
	}

	public void removeSoftRelation(SoftRelationship rs) {
		softRelationships.remove(rs);
	}

	public void addSoftRelation(SoftRelationship rs) {
		softRelationships.add(rs);
	}

	public Collection<SoftRelationship> getSoftRelationships() {
		return Collections.unmodifiableCollection(softRelationships);
	}
	


}
