package de.alvetec.pedigree.model;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.view.Renderable;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.person.PersonRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Person class for Pedigree datastructure
 * (part of the domain model, and specifically of a pedigree)
 *
 */
public class Person implements Renderable, Comparable<Person> {

	/**
	 * Generation label such as "II.3", used for sorting; always starts as "".
	 */
	private String autonumber;
	
	private Integer alvetec_id;
	private String name;
	private String birthdate;
	private String deathdate;
	private String sublabel;
	private String comment;

	private Gender gender;
	private ComplexGenotype genotype;
	private LifeState lifeState;

	private boolean isIndexPatient;
	private ArrayList<Relationship> partnerships = new ArrayList<Relationship>();

	private ArrayList<SoftRelationship> softRelationships = new ArrayList<SoftRelationship>();
	
	/**
	 * Defaults: empty name, localised default birthday, living, unknown gender. The genotype is
	 * sized by the pedigree and left without an array when the pedigree is null.
	 */
	public Person(Pedigree pedigree) {
		this.init(
				"",
				Strings.get("person_default_birthday"), "", "", "",
				LifeState.LIVING, Gender.UNKNOWN, new ComplexGenotype(pedigree), false);
	}

	public Person(String _name, String _birthdate, String _deathdate, String _sublabel, String _comment,
			LifeState _lifestate, Gender _gender, ComplexGenotype _genotype,
			boolean _isIndexPatient) {
		init(_name, _birthdate, _deathdate, _sublabel, _comment,
				_lifestate, _gender, _genotype, _isIndexPatient);
	}

	/**
	 * Copies the personal details but not the autonumber or any relationships. The genotype is
	 * cloned so the two persons do not share state. Setters trim, so no text field of the source
	 * may be null.
	 */
	public void copyDetails(Person p) {
		setName(p.getName());
		setAlvetecID(p.getAlvetecID());
		setBirthday(p.getBirthday());
		setDeathdate(p.getDeathdate());
		setSubLabel(p.getSubLabel());
		setComment(p.getComment());
		setGender(p.getGender());
		setGenotype(p.getGenotype().clone());
		setLifeState(p.getLifestate());
		setIndexPatient(p.isIndexPatient());
	}

	private void init(String _name, String _birthdate, String _deathdate, String _sublabel, String _comment,
			LifeState _lifestate, Gender _gender, ComplexGenotype _genotype,
			boolean _isIndexPatient) {
		autonumber = "";
		this.name = _name;
		this.birthdate = _birthdate;
		this.deathdate = _deathdate;
		this.comment = _comment;
		this.sublabel = _sublabel;
		this.lifeState = _lifestate;
		this.gender = _gender;
		this.genotype = _genotype;
		this.isIndexPatient = _isIndexPatient;
	}

	@Override
	public Renderer getRenderer() {
		return new PersonRenderer(this);
	}

	public String getName() {
		return name;
	}
	
	public Integer getAlvetecID() {
		return this.alvetec_id;
	}
	
	public void setAlvetecID(Integer alvetec_id) {
		this.alvetec_id = alvetec_id;
	}

	public String getBirthday() {
		return birthdate;
	}

	public String getDeathdate() {
		return deathdate;
	}

	public String getComment() {
		return comment;
	}

	public void setGenotype(ComplexGenotype g) {
		this.genotype = g;
	}

	public ComplexGenotype getGenotype() {
		return genotype;
	}

	public void setGender(Gender g) {
		this.gender = g;
	}

	public Gender getGender() {
		return gender;
	}

	public void setLifeState(LifeState g) {
		this.lifeState = g;
	}

	public LifeState getLifestate() {
		return lifeState;
	}

	public boolean isIndexPatient() {
		return isIndexPatient;
	}

	public void setIndexPatient(boolean ix) {
		this.isIndexPatient = ix;
	}

	/**
	 * The text setters trim their input, so passing null throws NullPointerException.
	 */
	public void setName(String text) {
		this.name = text.trim();
	}
	
	@Override
	public void finalize() {
	}

	public void setBirthday(String text) {
		this.birthdate = text.trim();
	}

	public void setDeathdate(String text) {
		this.deathdate = text.trim();
	}

	public void setComment(String text) {
		this.comment = text.trim();
	}

	public int getRelationshipIndex(Relationship relationship) {
		return partnerships.indexOf(relationship);
	}

	/**
	 * If a relationship with this partner already exists, only its consanguinity is updated;
	 * otherwise a new one is created and added to this person's list.
	 */
	public Relationship addPartner(Person partnerCandidate ,
			boolean consanguine) {
		Relationship rs = null;
		for (Relationship rsx : partnerships) {
			if (rsx.getPartner(this)==partnerCandidate) {
				rs = rsx;
				rs.setConsanguine(consanguine); // existing relationship: only update consanguinity
			}
		}
		if (rs==null) {
			rs = new Relationship(this, partnerCandidate, consanguine);
			this.addPartner(rs);
		}
		return rs;
	}

	public void addPartner(Relationship rs) {
		partnerships.add(rs);
	}

	/**
	 * If several relationships match, the last one is removed. Returns null when none matches.
	 */
	public Relationship removePartner(Person partner) {
		Relationship removeCandidate = null;
		for (Relationship rs : partnerships) {
			if (rs.isBetween(this,partner))
				removeCandidate = rs;
		}
		if (removeCandidate!=null) {
			partnerships.remove(removeCandidate);
			return removeCandidate;
		}
		return null;
	}

	/**
	 * Returns a new list on every call, so callers may change partnerships while iterating it.
	 */
	public List<Person> getPartners() {
		ArrayList<Person> partners = new ArrayList<Person>();
		for (Relationship rs : partnerships) {
			partners.add(rs.getPartner(this));
		}
		return partners;
	}

	public Relationship getRelationshipWith(Person rsCandidatePartner) {
		for (Relationship rs : partnerships)
			if (rs.getPartner(this)==rsCandidatePartner)
				return rs;
		return null;
	}

	@Override
	public String toString() {
		// A named person shows as "name (II.3)"; an unnamed one shows the autonumber alone.
		if (name.trim().length()>0)
			return name+" ("+autonumber+")";
		else
			return autonumber;
	}

	@Override
	public int compareTo(Person o) {//TODO: also use birth date
		if (getName().trim().length()>0) {
			if (o.getName().trim().length()>0) {
				return getName().compareTo(o.getName());
			}
			else
				return -1;
		}
		else if (o.getName().trim().length()>0)
			return +1;
		int c = compareNames(autonumber,o.autonumber);
		if (c==0)
			c = Integer.valueOf(hashCode()).compareTo(o.hashCode());
		return c;
	}

	/**
	 * When neither label is a generation number, labels compare as strings. Otherwise they compare
	 * numerically, and a non-matching label (-1) sorts first.
	 */
	public static int compareNames(String personName1, String personName2) {
		int i1 = nameAsInt(personName1);
		int i2 = nameAsInt(personName2);
		if (i1==-1&&i2==-1)
			return personName1.compareTo(personName2);
		else 
			return Integer.valueOf(i1).compareTo(i2);
	}

	/**
	 * "II.12" gives 2*10000+12 = 20012; an index of 10000 or more would collide with the next
	 * generation. Returns -1 for non-matching text, null or a failed conversion.
	 */
	public static int nameAsInt(String personName) {
		try {
			if (!Pattern.matches("[IVX]+\\.[0-9]+",personName))
				return -1;
			String[] parts = personName.split("\\.");
			int p1 = RomanNumerals.convert(parts[0]);
			return 10000*p1+Integer.parseInt(parts[1]);
		} catch (Exception e) {
			return -1;
		}
	}

	public void setAutoNumber(String an) {
		this.autonumber = an;
	}
	
	public String getAutoNumber() {
		return autonumber;
	}

	/**
	 * Deathdate, sublabel, ID and autonumber are not compared.
	 */
	public boolean identicalDetails(Person px) {
		return 	name.equals(px.name) &&
				birthdate.equals(px.birthdate) &&
				comment.equals(px.comment) &&
				lifeState == px.lifeState &&
				gender == px.gender &&
				isIndexPatient == px.isIndexPatient &&
				genotype.equals(px.genotype);
	}
	
    @Override  
    public Person clone() {
    	// A null pedigree is enough here because copyDetails replaces the genotype at once. The
    	// autonumber stays "" and no relationships are copied.
    	Person cl = new Person(null);
    	cl.copyDetails(this);
    	return cl;
    }
    
    /**
     * Checks if the constraints allow automatic Roman numbering.
     * These constraints are given by the Lifestate of the person.
     * 
     * @return Condition if automatic Roman numeral based numbering is allowed.
     */
    public boolean acceptAutoNumbering() {
    	return lifeState.allowAutoNumbering();
    }

    /**
     * Checks if, due to the life state, a partner can be added
     * to the person.
     * 
     * @return Condition if a partner can be attached to the person.
     */
    public boolean canAddPartner() {
    	// Only persons who stand for a single living or once-living individual can take a partner.
    	return (lifeState!=LifeState.MULTIPLE)&&lifeState!=LifeState.NO_CHILD&&lifeState!=LifeState.STILLBORN&&lifeState!=LifeState.UNBORN;
    }

    /**
     * Checks if, due to the life state, a child can be added
     * to the person.
     * 
     * @return Condition if a child can be attached to the person.
     */
    public boolean canAddChild() {
    	// Unlike canAddPartner, this also allows MULTIPLE.
    	return lifeState!=LifeState.NO_CHILD&&lifeState!=LifeState.STILLBORN&&lifeState!=LifeState.UNBORN;
    }

    /**
     * Checks if the person can bear personal details.
     * @return Condition if the person can bear personal details.
     */
    public boolean canHavePersonalDetails() {
    	return lifeState != LifeState.MULTIPLE;
    }

    /**
     * Checks if the person can bear a parent.
     * @return Condition if the person can bear a parent
     */
    public boolean canAddParent() {
    	return true;
    }

    /**
     * Adds soft relationship to person
     */
	public void addSoftRelationship(SoftRelationship rs) {
		softRelationships.add(rs);
	}
	
    /**
     * Removes soft relationship from person
     */
	public void removeSoftRelationship(SoftRelationship rs) {
		softRelationships.remove(rs);
	}
	
	/**
	 * Gets soft relationship with given person. Returns null if relation is not a relation of the person.
	 */
	public SoftRelationship getSoftRelationshipWith(Person rsCandidatePartner) {
		for (SoftRelationship rs : softRelationships)
			if (rs.getPartner(this)==rsCandidatePartner)
				return rs;
		return null;
	}

	/**
	 * Returns an unmodifiable collection of soft relationships attached to this person
	 */
	public Collection<SoftRelationship> getSoftRelationships() {
		return Collections.unmodifiableList(softRelationships);
	}

	/**
	 * Gets a sublabel
	 */
	public String getSubLabel() {
		return sublabel;
	}

	/**
	 * Sets a sublabel
	 */
	public void setSubLabel(String sl) {
		this.sublabel = sl.trim();
	}

}
