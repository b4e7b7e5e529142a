package de.alvetec.pedigree.model;

import de.alvetec.pedigree.Strings;

public enum SubGenotype {
	HEALTHY("genotype_healthy"),
	AFFECTED("genotype_affected"),
	WEAKLY("genotype_weaklyaffected"),
	CARRIER("genotype_carrier"),
	UNKNOWN("genotype_unknown");

	// the id is used as key for string resolving
	String id;

	SubGenotype(String stringId) {
		id = stringId;
	}
	
	public String getDescription() {
		return Strings.get(id);
	}
	
	@Override
	public String toString() {
		return getDescription();
	}

	// serialization code for each constant, in ordinal order
	private static final int[] serializationCodeOrder = {
	  	0, 	// HEALTHY
		1,	// AFFECTED
		4,	// WEAKLY
		2,	// CARRIER
		3	// UNKNOWN
	};

	/**
	 * The code is looked up by ordinal, so reordering or adding constants requires updating
	 * serializationCodeOrder. For example, WEAKLY gives 4 and CARRIER gives 2.
	 */
	public int serialize() {
		return serializationCodeOrder[this.ordinal()];
	}
	
	/**
	 * An unknown code returns null, not a default constant.
	 */
	public static SubGenotype deserialize(int code) {
		// find the constant whose serialization code matches
		for(int i = 0; i != serializationCodeOrder.length; ++i) {
			if(serializationCodeOrder[i] == code) {
				return SubGenotype.values()[i];
			}
		}
		return null;
	}
}
