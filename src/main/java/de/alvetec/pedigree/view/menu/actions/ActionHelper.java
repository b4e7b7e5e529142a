package de.alvetec.pedigree.view.menu.actions;

import de.alvetec.common.gui.mvid.IMVIDValueChecker;
import de.alvetec.common.gui.mvid.MVID;
import de.alvetec.common.gui.mvid.MVIDItemFactory;
import de.alvetec.common.gui.mvid.MVIDState;
import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.LifeState;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.view.undo.AbstractUndoableAction;
import de.alvetec.pedigree.view.undo.UndoablePartnerAdd;

/**
 * Shared helpers for the menu actions: the dialog that asks how many people to add, and adding a
 * partnership that can be undone.
 */
public class ActionHelper {
	
	/**
	 * Helper-Class for getNewPersonCount()
	 */
	public static class NewPersonCount {
		public int male,female, unknown, unborn, stillborn; // number of people of this kind to add. 0 if unset.
		public String multiperson; // Description of a multiperson; null if none.
		
		// Total number of persons.
		public int getTotal() { return male+female+unknown+unborn+stillborn + (multiperson != null ? 1 : 0); }

		/**
		 * Each null count becomes 0. The multiperson text is trimmed, and blank text becomes null
		 * so getTotal() does not count it.
		 */
		public NewPersonCount(Integer m, Integer f, Integer u, Integer ub, Integer sb, String mu) {
			male = m != null ? m : 0;
			female = f != null ? f : 0;
			unknown = u != null ? u : 0;
			unborn = ub != null ? ub : 0;
			stillborn = sb != null ? sb : 0;
			multiperson = mu != null && mu.trim().length() > 0 ? mu.trim() : null;
		}
		
		// Get the n'th person's gender. Assumes that people are created in the order Male, Female, Unknown, Unborn, Stillborn.
		public Gender getPersonGender(int child) {
			// Every index from male+female on is UNKNOWN, including the unborn, stillborn and
			// multiperson entries. With male=2, female=1, unknown=1, unborn=1, indices 0 and 1 are
			// MALE, 2 is FEMALE, and 3 and 4 are UNKNOWN.
			if (child < male) return Gender.MALE;
			if (child < male + female) return Gender.FEMALE;
			return Gender.UNKNOWN;
		}

		// Get the n'th person's lifestate, in the same order as getPersonGender().
		public LifeState getPersonLifestate(int child) {
			// Male, female and unknown entries are all living. Only the unborn and stillborn
			// ranges that follow get another state.
			if (child < male + female + unknown) return LifeState.LIVING;
			if (child < male + female + unknown + unborn) return LifeState.UNBORN;
			if (child < male + female + unknown + unborn + stillborn) return LifeState.STILLBORN;
			// This covers the multiperson at index getTotal()-1.
			return LifeState.LIVING;
		}
		
		// Whether this person is a multiperson
		public boolean isMultiPerson(int child) {
			// The multiperson, if there is one, is always the last index.
			return child == getTotal()-1 && multiperson != null;
		}
		
		// Get the text on the multiperson.
		public String getMultiPersonString() {
			return multiperson;
		}
	}
	
	/** Returns NewPersonCount instance or null if user cancelled.
	 * @param baseKey Key for dialog title
	 * @param childKey Key for the kind of person, used in the title and the field labels
	 */
	public static NewPersonCount getNewPersonCount(String baseKey, String childKey) {
		MVIDState values = new MVIDState();
		final String male_tag = Strings.get("autoadd_numberof_question", Strings.get("gender_male") + " " + Strings.get(childKey));
		final String female_tag = Strings.get("autoadd_numberof_question", Strings.get("gender_female") + " " + Strings.get(childKey));
		final String unknown_tag = Strings.get("autoadd_numberof_question", Strings.get("gender_unknown") + " " + Strings.get(childKey));
		final String sb_tag = Strings.get("autoadd_numberof_question", Strings.get("lifestate_stillborn") + " " + Strings.get(childKey));
		final String ub_tag = Strings.get("autoadd_numberof_question", Strings.get("lifestate_unborn") + " " + Strings.get(childKey));
		final String mp_tag = Strings.get("autoadd_numberof_question", Strings.get("multiperson") + " " + Strings.get(childKey));
		MVID mvid = new MVID(Strings.get(baseKey, Strings.get(childKey)), 
				MVIDItemFactory.createInstance(male_tag, values), 
				MVIDItemFactory.createInstance(female_tag, values),
				MVIDItemFactory.createInstance(unknown_tag, values), 
				MVIDItemFactory.createInstance(ub_tag, values),
				MVIDItemFactory.createInstance(sb_tag, values),
				MVIDItemFactory.createInstance(mp_tag, values));
		// Returns null when askUser reports false.
		if (!mvid.askUser(new IMVIDValueChecker() {
			public boolean valuesOK(MVIDState s) {				
				// The single & makes every field check run even after an earlier one fails. Each
				// count must lie between 1 and 10. The multiperson text has no check.
				return s.ensureNumberBetween(male_tag, 1, 10, true, true) &
				s.ensureNumberBetween(female_tag, 1, 10, true, true) &
				s.ensureNumberBetween(unknown_tag, 1, 10, true, true) &
				s.ensureNumberBetween(ub_tag, 1, 10, true, true) &
				s.ensureNumberBetween(sb_tag, 1, 10, true, true);		
			}}, values)) return null;
		// The constructor turns any null value into 0.
		return new NewPersonCount(values.get(male_tag).getValueInt(), values.get(female_tag).getValueInt(),
				values.get(unknown_tag).getValueInt(), values.get(ub_tag).getValueInt(), 
				values.get(sb_tag).getValueInt(), values.get(mp_tag).getValueString());
	}


	/**
	 * Applies the partnership to both people and to the pedigree right away. The returned action
	 * only records it for undo.
	 */
	public static AbstractUndoableAction addUndoablePartnership(Person person, Person partnerCandidate, boolean consanguine, Pedigree pedigree) {
        Relationship rs = new Relationship(person, partnerCandidate, consanguine);
        person.addPartner(rs);
        // For a self-partnership, adding the same relationship a second time to that person is
        // skipped.
        if (partnerCandidate != person)
        	partnerCandidate.addPartner(rs);
        pedigree.addRelation(rs);
        return new UndoablePartnerAdd(rs, pedigree);
	}
}
