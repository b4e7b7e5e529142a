package de.alvetec.pedigree.view.menu;

import de.alvetec.pedigree.InsideAlveTec;
import de.alvetec.pedigree.MenuScroller;
import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.LifeState;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.PersonProperty;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.model.SoftRelationship;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.menu.actions.ActionAddParent;
import de.alvetec.pedigree.view.menu.actions.ActionAddRelationship;
import de.alvetec.pedigree.view.menu.actions.ActionAddSoftRelationship;
import de.alvetec.pedigree.view.menu.actions.ActionAddTwin;
import de.alvetec.pedigree.view.menu.actions.ActionAutoAddChildren;
import de.alvetec.pedigree.view.menu.actions.ActionAutoAddParents;
import de.alvetec.pedigree.view.menu.actions.ActionAutoAddPartner;
import de.alvetec.pedigree.view.menu.actions.ActionAutoAddSiblings;
import de.alvetec.pedigree.view.menu.actions.ActionRemoveParent;
import de.alvetec.pedigree.view.menu.actions.ActionRemovePerson;
import de.alvetec.pedigree.view.menu.actions.ActionRemoveRelationship;
import de.alvetec.pedigree.view.menu.actions.ActionRemoveSoftRelationship;
import de.alvetec.pedigree.view.menu.actions.ActionRemoveTwin;
import de.alvetec.pedigree.view.undo.UndoManager;
import de.alvetec.pedigree.view.undo.UndoablePersonEdit;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Context menu to configure <code>Person</code> attributes or 
 * relationship to other <code>Person</code> instances.
 */
public class PersonMenu extends JPopupMenu {
	/** the component that receives focus when the menu is shown */
	private JComponent 				firstFocusHolder;
	
	/** the undoable edit*/
	private UndoablePersonEdit 		undoableEdit;
	
	/** reference to the current parent frame */
	private PedigreeFrame 			parent;
	
	TreeSet<Person>					currentPartners;
	TreeSet<Person>					sortedPersons;
	TreeSet<Relationship>			sortedRelations;
	Relationship					currentParents;
	boolean 						isTwin;
	TreeMap<Person, BirthEvent>		candidateTwins;
	
	
	/**
	 * Builds the whole menu once from a snapshot of the pedigree. The order of the add calls below
	 * sets the menu order: link actions, auto-generate actions, personal configuration, then
	 * removal of the person.
	 */
	public PersonMenu(Person person, PedigreeFrame parent) {
		this.parent 	= 	parent;
		this.undoableEdit 	=	new UndoablePersonEdit(person);
		
		// The TreeSet copies sort persons and relations by their natural order, so every submenu
		// lists them in that order.
		currentPartners = new TreeSet<Person>(person.getPartners());
		sortedPersons 	= new TreeSet<Person>(parent.getPedigree().getPersons());
		sortedRelations = new TreeSet<Relationship>(parent.getPedigree().getRelations());
	
		// this method depends heavily on the relationships:
		// 1) find relationship that has the given one as child
		for (Relationship crs : sortedRelations) {
			// If the person is a child in more than one relationship, the last one in sorted order
			// wins.
			if (crs.hasChild(person)) {
				currentParents = crs;
			}
		}
		
		// 2) check if the person already is a twin
		isTwin = currentParents != null && currentParents.getBirthEventFor(person).isTwinEvent();
		
		// 3) find people where in the respective <code>Relationship</code> 
		// 		no twin is set yet --> candidates for twin definition
		candidateTwins = new TreeMap<Person, BirthEvent>();
		// A candidate must not already be a twin, must not be the person's twin and must not be
		// the person. If the person has parents, only siblings from the same relationship qualify.
		// The map keeps one birth per child, so a later birth of the same child replaces an
		// earlier one.
		for (Relationship rs : parent.getPedigree().getRelations()) {
			for (BirthEvent candidateBirth : rs.getBirthEvents()) {
				// filter above arguments
				if (!candidateBirth.isTwinEvent() && 					// already twin
					candidateBirth.getTwin() != person &&				// is twin
					(currentParents == null || 
					 currentParents == candidateBirth.getRelationship()) &&
					candidateBirth.getChild() != person) 				// is self
				{
					// ok, good candidate
					candidateTwins.put(candidateBirth.getChild(), candidateBirth);
				}
			}
		}
		
		
		addLinkActions(person, parent);
		
		addAutoGenerateActions(person, parent);
		
		add(new JSeparator());
		
		// This is never null, because addPersonalConfiguration falls back to the comment area, and
		// setVisible relies on that.
		firstFocusHolder = addPersonalConfiguration(person, parent);
		
		add(new JSeparator());
		
		// Add the delete person action
		add(new ActionRemovePerson(person, currentParents,
				parent.getPedigreePanel().getPedigreeLayout(), parent));
	}
	
	@Override
	public void setVisible(boolean v) {
		// Closing the menu counts as the end of editing, so every change made since construction
		// is recorded as one UndoablePersonEdit.
		super.setVisible(v);
		
		if (v) {
			firstFocusHolder.requestFocusInWindow();
		}
		if (!v) {
			// we now know that the menu was closed --> change done
			UndoManager.getInstance(parent.getPedigreePanel()).done(undoableEdit);
		}
	}
	
	/**
	 * Populate the context menu with actions that allow a broad adaptation of 
	 * affected elements (e.g., adding all parents or children).
	 */
	private void addAutoGenerateActions(Person person, PedigreeFrame parent) {
		// 1) parents
		boolean hasParents = parent.getPedigree().getBirthEvent(person) != null;
		// Parents are taken from the pedigree's birth event rather than from currentParents.
		if (!hasParents) {
			add(new ActionAutoAddParents(person, parent));
		}
		
		// 2) partner
		if (person.canAddPartner()) {
			add(new ActionAutoAddPartner(person, parent));
		}
		
		// 3) siblings
		if (hasParents) {
			add(new ActionAutoAddSiblings(person, parent));
		}
		
		// 4) children
		if (person.canAddChild()) {
			JMenu m_autochildren = new JMenu(Strings.get("action_autoadd", Strings.get("autoadd_children")));
			for (Person partnerCandidate : sortedPersons)
			{
				Relationship before = person.getRelationshipWith(partnerCandidate);
			
				if (person != partnerCandidate && 		// not the person himself
					before != null &&					// known relation
					person.canAddChild()				// person can have children
					) {
					m_autochildren.add(new ActionAutoAddChildren(person, partnerCandidate, parent));
				}
			}
			// The person paired with themself stands for a single-parent child.
			m_autochildren.add(new ActionAutoAddChildren(person, person, parent));
			add(m_autochildren);
		}
	}
	
	/**
	 * Populate the context menu with actions that change links between persons 
	 * (partners, parents, twins and soft relations).
	 */
	private void addLinkActions(Person person, PedigreeFrame parent) {
		/* 1)	add partner */
		if (person.canAddPartner()) {
			// Two passes over the same candidates: the first passes false, the second true. A
			// candidate with no relationship yet appears in both, once with each flag. Only
			// candidates of a different gender who can take another partner are offered.
			JMenu m_addRelation = new JMenu(Strings.get("action_partner_add"));
			boolean canAddPartner = false;
			// restraints: 	heterosexual
			
			// first, candidates without a relationship or with a consanguine one
			for (Person partnerCandidate : sortedPersons)
			{
				Relationship before = person.getRelationshipWith(partnerCandidate);
			
				if (partnerCandidate != person && 							// not themselves
					partnerCandidate.getGender() != person.getGender() && 	// heterosexual relationships
					(before == null || before.isConsanguine()) && 
					partnerCandidate.canAddPartner())
				{
					m_addRelation.add(new ActionAddRelationship(person, partnerCandidate, false, parent));
					canAddPartner = true;
				}
			}
			
			// then, candidates without a relationship or with a non-consanguine one
			for (Person partnerCandidate : sortedPersons)
			{
				Relationship before = person.getRelationshipWith(partnerCandidate);
			
				if (partnerCandidate != person && 							// not themselves
					partnerCandidate.getGender() != person.getGender() && 	// heterosexual relationships
					(before == null || !before.isConsanguine()) && 
					partnerCandidate.canAddPartner())
				{
					m_addRelation.add(new ActionAddRelationship(person, partnerCandidate, true, parent));
					canAddPartner = true;
				}
			}
			
			// The submenu is added only when it has at least one entry.
			if (canAddPartner) {
				MenuScroller.setScrollerFor(m_addRelation);
				add(m_addRelation);
			}
		}
		
		
		/* 2)	remove partnership */
		JMenu m_removeRelation = new JMenu(Strings.get("action_partner_remove"));
		boolean canRemovePartner = false;
		// restraints: is a partner and not themselves
		for (Person removalCandidate : currentPartners)
		{
			// Skips the person themself, who may appear in their own partner set.
			if (removalCandidate != person) {
				m_removeRelation.add(new ActionRemoveRelationship(person, removalCandidate, parent));
				canRemovePartner = true;
			}
		}
		
		if (canRemovePartner) {
			MenuScroller.setScrollerFor(m_removeRelation);
			add(m_removeRelation);
		}
		
		/* 3)	define parents */
		if (person.canAddParent()) {
			JMenu m_addBirth = new JMenu(Strings.get("action_set_parent"));
			boolean canAddBirth = false;
			
			// list all relationships as possible parents, even consanguineous
			ArrayList<ActionAddParent> sortableActions = new ArrayList<ActionAddParent>(); 
			for (Relationship candidateRelationship : sortedRelations)
			{
				// The relationship the person is already a child of offers removal instead of
				// assignment.
				if (candidateRelationship == currentParents) {
					// remove
					m_addBirth.add(new ActionRemoveParent(person, candidateRelationship, parent));
				}
				else if (candidateRelationship.getParent(0) != person &&	// not as parent
						candidateRelationship.getParent(1) != person)
				{
					// Two distinct parents are added directly in relationship order. Equal parents
					// mark a single-parent relationship, which is sorted together with the person
					// candidates below.
					if (candidateRelationship.getParent(0) != candidateRelationship.getParent(1)) {
						// added in relationship order
						m_addBirth.add(new ActionAddParent(person, 
								candidateRelationship.getParent(0), 
								candidateRelationship.getParent(1),
								currentParents,
								parent));
					}
					else {
						// single parent, collected for sorting
						sortableActions.add(new ActionAddParent(person,
								candidateRelationship.getParent(0), 
								candidateRelationship.getParent(1),
								currentParents,
								parent));
					}
				}
				// This is set for every relationship, including ones where the person is a parent,
				// so the submenu appears whenever any relationship exists.
				canAddBirth = true;
			}
			
			// add all persons that do not have a single-parent relationship yet 
			// as candidates for parent.
			// these are sorted together with the single parents above
			for (Person parentCandidate : sortedPersons) {
				// A person without a relationship with themself has no single-parent relationship
				// yet, so they are offered here and not twice.
				if (parentCandidate != person &&				// not as parent
					parentCandidate.getRelationshipWith(parentCandidate) == null &&
					parentCandidate.canAddChild()) 
				{
					sortableActions.add(new ActionAddParent(person, 
							parentCandidate, 
							parentCandidate,
							currentParents,
							parent));
					canAddBirth = true;
				}
			}
			
			// Needs ActionAddParent to be Comparable. The sorted single-parent entries follow all
			// two-parent entries.
			Collections.sort(sortableActions);
			for (ActionAddParent aap : sortableActions) {
				m_addBirth.add(aap);
			}
			
			if (canAddBirth) {
				MenuScroller.setScrollerFor(m_addBirth);
				add(m_addBirth);
			}
		}
		
		/* 4)	set twins */
		
		JMenu m_addTwin = new JMenu(Strings.get("action_set_twin"));
		boolean canBeTwin = false;
		
		if (isTwin) {
			m_addTwin.add(new ActionRemoveTwin(person, currentParents, parent));
			canBeTwin = true;
		}
		for (Map.Entry<Person, BirthEvent> candidateTwinEntry : candidateTwins.entrySet()) {
			Person 		candidateTwin 		= candidateTwinEntry.getKey();
			BirthEvent 	candidateTwinBirth 	= candidateTwinEntry.getValue();
			
			// Each candidate gets a submenu with three entries that differ only in the Boolean
			// argument: false, true and null.
			JMenu m_type = new JMenu(candidateTwin.toString());
			m_type.add(new ActionAddTwin(person, candidateTwinBirth, currentParents, false, parent));
			m_type.add(new ActionAddTwin(person, candidateTwinBirth, currentParents, true, parent));
			m_type.add(new ActionAddTwin(person, candidateTwinBirth, currentParents, null, parent));
			m_addTwin.add(m_type);
			
			canBeTwin = true;
		}
		
		// The twin menu is always shown, but it is disabled when there is neither a twin to remove
		// nor a candidate.
		m_addTwin.setEnabled(canBeTwin);
		MenuScroller.setScrollerFor(m_addTwin);
		add(m_addTwin);
		
		/* 5)	add soft relation */
		JMenu m_addSoftRelation = new JMenu(Strings.get("action_softrelation_add"));
		boolean canAddSoftRel = false;
		for (Person partnerCandidate : sortedPersons) {
			SoftRelationship before = person.getSoftRelationshipWith(partnerCandidate);
		
			if (before == null && partnerCandidate != person) 
			{
				m_addSoftRelation.add(new ActionAddSoftRelationship(person, partnerCandidate, parent));
				canAddSoftRel = true;
			}
		}
		if (canAddSoftRel) {
			MenuScroller.setScrollerFor(m_addSoftRelation);
			add(m_addSoftRelation);
		}
		
		/* 6)	remove soft relation */
		JMenu m_removeSoftRelation = new JMenu(Strings.get("action_softrelation_remove"));
		boolean canRemoveSoftRel = false;
		// One removal entry per soft relationship, named by the other partner.
		for (SoftRelationship removalCandidate : person.getSoftRelationships()) {
			m_removeSoftRelation.add(
					new ActionRemoveSoftRelationship(person, removalCandidate.getPartner(person), parent));
			canRemoveSoftRel = true;
		}
		if (canRemoveSoftRel) {
			MenuScroller.setScrollerFor(m_removeSoftRelation);
			add(m_removeSoftRelation);
		}
	}
	
	/**
	 * Add various components that allow to change the personal configuration of 
	 * the given person (like name and texts).
	 * @return The component that should be initially focused.
	 */
	private JComponent addPersonalConfiguration(final Person person, final PedigreeFrame parent) {
		// The last field assigned here gets the initial focus. That is the ID field when it is
		// shown, otherwise the name field, and the comment area if the person has no personal
		// details.
		JComponent ret = null;
		/*
		 * Add precise configuration options for persons 
		 */
		if (person.canHavePersonalDetails()) {
			// person name
			add(new NamedElementPanel(Strings.get("person_name"), ret = new AutoUpdateTextfield() {
				@Override
				protected void setValue(String val) {
					person.setName(val);
					parent.repaint();
				}
				@Override
				protected String getValue() {
					return person.getName();
				}
			}));
			
			// internal ID
			if (InsideAlveTec.isInsideAlvetec()) {
				add(new NamedElementPanel(Strings.get("person_cegatid"), ret = 
					new AutoUpdateTextfield() {
						@Override
						protected void setValue(String val) {
							// Blank input clears the ID. Text that is not an integer makes
							// parseInt throw NumberFormatException.
							if (val.trim().length() > 0) {
								person.setAlvetecID(Integer.parseInt(val.trim()));
							}
							else {
								person.setAlvetecID(null);
							}
							parent.repaint();
						}
						@Override
						protected String getValue() {
							if (person.getAlvetecID() != null) {
								return String.valueOf(person.getAlvetecID());
							}
							else {
								return "";
							}
						}
				}));
			}
			
			// person birth day
			add(new NamedElementPanel(Strings.get("person_birthday"), 
					new AutoUpdateTextfield() {
				@Override
				protected void setValue(String val) {
					person.setBirthday(val);
					parent.repaint();
				}
				@Override
				protected String getValue() {
					return person.getBirthday();
				}
			}));
			
			// person death date
			add(new NamedElementPanel(Strings.get("person_deathdate"), 
					new AutoUpdateTextfield() {
				@Override
				protected void setValue(String val) {
					person.setDeathdate(val);
					parent.repaint();
				}
				@Override
				protected String getValue() {
					return person.getDeathdate();
				}
			}));
		}
		
		
		// The comment area is created here so it can serve as the fallback focus holder and be
		// used by the quick-text button. It is added to the menu further below.
		final AutoUpdateTextarea comment_area = new AutoUpdateTextarea() {
			@Override
			protected void setValue(String val) {
				person.setComment(val);
				parent.repaint();
			}
			@Override
			protected String getValue() {
				return person.getComment();
				}
		};
		if (ret == null) {
			ret = comment_area;
		}
		
		/*  Multiple persons comment*/
		if (person.getLifestate() == LifeState.MULTIPLE) {
			add(new NamedElementPanel(Strings.get("multiperson_comment"), new AutoUpdateTextfield() {
				@Override
				protected void setValue(String val) {
					person.setSubLabel(val);
					parent.repaint();
				}
				@Override
				protected String getValue() {
					return person.getSubLabel();
				}
			}));
		}
		
		
		

		// comment can be added to all persons
		JScrollPane area_sp = new JScrollPane(comment_area);
		area_sp.setPreferredSize(new Dimension(600,300));
		add(new NamedElementPanel(Strings.get("person_comment"), area_sp));
		
		// predefined comment
		add(new NamedElementPanel(Strings.get("quick_text"), new JButton(new AbstractAction(Strings.get("action_sethealthy_comment")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				String t = comment_area.getText().trim();
				// Puts "healthy" on the first line and keeps the old text below it. For example,
				// "x" becomes "healthy\nx", and an empty comment becomes just "healthy".
				comment_area.setText("healthy" + (t.isEmpty()? "" : "\n" + t));
			}
		})));
		
		add(new JSeparator());
		
		/*
		 * Add generic configuration options (can be applied to all persons)
		 */
		JPanel p_properties = new JPanel(new GridLayout(1, 3));
		// add separate panels for the different properties
		p_properties.add(createPropertyPanel(Gender.values(), person, parent));
		for (int i=0; i!=person.getGenotype().getNumberOfSubGenotypes(); i++) {
			p_properties.add(createPropertyPanel(person.getGenotype().getPropertiesForSubGenotype(i), person, parent));
		}
		p_properties.add(createPropertyPanel(LifeState.values(), person, parent));
		
		add(p_properties);
		
		// index patient
		if (person.canHavePersonalDetails()) {
			final JCheckBox m_ix = new JCheckBox(Strings.get("indexpatient"));
			m_ix.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					person.setIndexPatient(m_ix.isSelected());
					parent.repaint();
				}
			});
			// The listener is attached first, so for an index patient this call fires it once and
			// writes true back.
			m_ix.setSelected(person.isIndexPatient());
			add(new NamedElementPanel("", m_ix));
		}

		
		return ret;
	}
	
	/**
	 * Create a panel for the respective properties: a heading with the 
	 * category description and a list of the given values.
	 */
	private Component createPropertyPanel(PersonProperty[] values, Person person, PedigreeFrame parent) {
		
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
		p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JList<PersonProperty> jl = new PersonPropertyConfigurationList<PersonProperty>(values, person, parent);
		jl.setBackground(getBackground());
		// Needs at least one value, because the heading comes from the first entry's category.
		p.add(new JLabel("<html><b>" + values[0].getCategoryDescriptionText()));
		p.add(jl);
		
		return p;
	}
}
