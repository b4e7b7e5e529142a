/*
 * Stores one SubGenotype per genotype of the pedigree for one person, starting every slot at
 * HEALTHY, and exposes each slot as an editable PersonProperty through the inner adapter. The slot
 * count follows the pedigree: setNumberOfSubGenotypes keeps existing values, fills new slots with
 * HEALTHY, and swaps CARRIER and WEAKLY so a single-genotype setup uses CARRIER and a
 * multi-genotype one uses WEAKLY. getPropertiesForSubGenotype builds the choice list under the
 * same rule.
 */
package de.alvetec.pedigree.model;

import de.alvetec.pedigree.Strings;

/**
 * Represents a single- or multi-alleles genetic setup for
 * a single person.
 *
 */
public class ComplexGenotype implements PersonProperty {
	
	protected SubGenotype[] subgenotypes;
	protected Pedigree pedigree;
	
	public ComplexGenotype(Pedigree p) {
		pedigree = p;
		// With a null pedigree no array is created here.
		if (p!=null) {
			subgenotypes = new SubGenotype[p.getNumberOfGenotypes()];
			for (int i=0;i!=subgenotypes.length;i++)
				subgenotypes[i] = SubGenotype.HEALTHY;
		}
	}
	
	public int getNumberOfSubGenotypes() {
		return subgenotypes.length;
	}
	
	public SubGenotype getSubGenotype(int i) {
		return subgenotypes[i];
	}

	public void setNumberOfSubGenotypes(int number_of_genotypes) {
		SubGenotype[] newsg = new SubGenotype[number_of_genotypes];
		// Example: growing from 1 to 3 copies index 0 and fills indices 1 and 2 with HEALTHY;
		// shrinking from 3 to 1 keeps only index 0.
		System.arraycopy(subgenotypes, 0, newsg, 0, Math.min(number_of_genotypes, subgenotypes.length));
		for (int i=Math.min(number_of_genotypes, subgenotypes.length);i<newsg.length;i++)
			newsg[i] = SubGenotype.HEALTHY;
		// Example: going from 1 to 2 genotypes turns a CARRIER into WEAKLY, and going back to 1
		// turns WEAKLY into CARRIER.
		for (int i=0;i!=newsg.length;i++) {
			if (newsg.length==1 && newsg[i]==SubGenotype.WEAKLY)
				newsg[i] = SubGenotype.CARRIER;
			if (newsg.length>1 && newsg[i]==SubGenotype.CARRIER)
				newsg[i] = SubGenotype.WEAKLY;
				
		}
		subgenotypes = newsg;
	}
	
	public static String getCategoryDescription() {
		return Strings.get("genotype");
	}

	@Override
	public void updatePerson(Person p) {
		p.setGenotype(this);
	}

	@Override
	public String getCategoryDescriptionText() {
		return getCategoryDescription();
	}	
	
	@Override
	public PersonProperty getProperty(Person p) {
		return p.getGenotype();
	}
	
	public String getDescription() {
		String d = "";
		for (SubGenotype sg : subgenotypes)
			d+=sg.getDescription()+", ";
		// Drops the trailing separator; with no sub-genotypes the result stays empty.
		if (d.length()>2)
			d = d.substring(0, d.length()-2);
		return d;
	}
	
	public boolean isUnknown() {
		for (SubGenotype sg : subgenotypes)
			if (sg!=SubGenotype.UNKNOWN)
				return false;
		return true;
	}

	public PersonProperty[] getPropertiesForSubGenotype(int index) {
		// With one or more sub-genotypes, exactly one of CARRIER and WEAKLY is skipped, so the
		// array is one shorter than the enum.
		PersonProperty[] res = new PersonProperty[SubGenotype.values().length-1];
		int i=0;
		for (SubGenotype sg : SubGenotype.values())
			if ((subgenotypes.length!=1||sg!=SubGenotype.WEAKLY)&&(subgenotypes.length<=1||sg!=SubGenotype.CARRIER)) // single-allel genotypes offer CARRIER, multi-allel genotypes WEAKLY
				res[i++] = new PersonPropertyAdapter(index,sg);
		return res;
	}
	
	public class PersonPropertyAdapter implements PersonProperty {
		
		private int index;
		private SubGenotype sg;

		public PersonPropertyAdapter(int index, SubGenotype sg) {
			this.index = index;
			this.sg = sg;
		}

		@Override
		public void updatePerson(Person p) {
			// Writes into the person's own genotype at this index, not into the outer instance.
			p.getGenotype().setSubGenotype(index,sg);
		}

		@Override
		public String getCategoryDescriptionText() {
			String res =  Strings.get("genotype");
			// Adds a 1-based number only when the outer genotype has several slots.
			if (subgenotypes.length>1)
				res+=" "+(index+1);
			return res;
		}

		@Override
		public PersonProperty getProperty(Person p) {
			// Wraps the person's current value at the same index, so equals can match it against
			// one of the offered choices.
			return new PersonPropertyAdapter(index,p.getGenotype().getSubGenotype(index));
		}

		@Override
		public String toString() {
			return sg.toString();
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof PersonPropertyAdapter))
				return false;
			PersonPropertyAdapter ppa = (PersonPropertyAdapter)o;
			return ppa.index==index&&ppa.sg==sg;
		}
		
	}

	public void setSubGenotype(int index, SubGenotype sg) {
		this.subgenotypes[index] = sg;
	}

	@Override
	public ComplexGenotype clone() {
		// Builds a fresh array sized by the pedigree, then copies the values slot by slot so the
		// two genotypes share no array.
		ComplexGenotype cg2 = new ComplexGenotype(pedigree);
		for (int i=0;i!=getNumberOfSubGenotypes();i++)
			cg2.setSubGenotype(i, getSubGenotype(i));
		return cg2;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ComplexGenotype))
			return false;
		ComplexGenotype cg = (ComplexGenotype)o;
		if (cg.subgenotypes.length!=subgenotypes.length)
			return false;
		for (int i=0;i!=subgenotypes.length;i++)
			if (cg.subgenotypes[i]!=subgenotypes[i])
				return false;
		return true;
	}
	
}
