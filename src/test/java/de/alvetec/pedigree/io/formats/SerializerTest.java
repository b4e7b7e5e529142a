/*
 * Round trips pedigrees through Serializer's text format and checks reading. A pedigree holding
 * every kind of record is written to a string and read into a fresh pedigree and layout. Older
 * versions must be read and a newer one refused, and a file written through export must keep
 * non-ASCII names. The helpers place persons on a layout grid and look them up by name, failing
 * with that name when none matches.
 */
package de.alvetec.pedigree.io.formats;

import static org.junit.Assert.*;

import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.LifeState;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.model.SoftRelationship;
import de.alvetec.pedigree.model.SubGenotype;
import de.alvetec.pedigree.view.RendererCache;
import de.alvetec.pedigree.view.layout.Layout;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/** The pedigree text format, which PNG, SVG, the database and the text export all carry. */
public class SerializerTest {

	static Person person(Pedigree p, Layout l, String name, Gender g, int x, int y) {
		Person x1 = new Person(p);
		x1.setName(name);
		x1.setGender(g);
		p.addPerson(x1);
		l.placeAtGrid(RendererCache.getRenderer(x1), x, y);
		return x1;
	}

	static Pedigree read(String text, Layout l) throws Exception {
		Pedigree p = new Pedigree();
		new Serializer().deserialize(new StringReader(text), p, l);
		return p;
	}

	static Person named(Pedigree p, String name) {
		for (Person x : p.getPersons()) if (x.getName().equals(name)) return x;
		throw new AssertionError(name);
	}

	@Test
	public void everyRecordTypeSurvivesTheRoundTrip() throws Exception {
		Pedigree p = new Pedigree();
		Layout l = new Layout(40, 100);
		p.setNumberOfGenotypes(2);
		// Tabs are put into the genotype comment, the family and a name because the format puts
		// tabs between fields, as the version 6 text below shows; equal values after reading prove
		// such values survive.
		p.getGenotypeRepresentatives()[1].setComment("deaf\tblind");
		p.setFamily("Fam\tily");
		p.setIdentifier("42");
		Person dad = person(p, l, "Dad", Gender.MALE, 1, 1);
		Person mum = person(p, l, "Mum", Gender.FEMALE, 5, 1);
		Person a = person(p, l, "A\tB", Gender.MALE, 2, 2);
		Person b = person(p, l, "B", Gender.UNKNOWN, 4, 2);
		a.setAlvetecID(7);
		a.setDeathdate("2001");
		a.setIndexPatient(true);
		a.getGenotype().setSubGenotype(1, SubGenotype.WEAKLY);
		b.setLifeState(LifeState.MULTIPLE);
		b.setSubLabel("3");
		Relationship rs = new Relationship(dad, mum, true);
		dad.addPartner(rs);
		mum.addPartner(rs);
		p.addRelation(rs);
		BirthEvent be = new BirthEvent(rs, a);
		be.setTwin(b);
		// A null identical partner is written and must come back as null, not as some person.
		be.setIdentical(null);
		rs.addBirthEvent(be);
		SoftRelationship srs = new SoftRelationship(mum, b);
		mum.addSoftRelationship(srs);
		b.addSoftRelationship(srs);
		p.addSoftRelation(srs);

		StringWriter sw = new StringWriter();
		new Serializer().serialize(p, l, sw);
		// A second, empty layout proves that positions are read from the text and not left over
		// from the layout that wrote it; B must land again on column 4, row 2.
		Layout l2 = new Layout(40, 100);
		Pedigree q = read(sw.toString(), l2);

		assertEquals(2, q.getNumberOfGenotypes());
		assertEquals("deaf\tblind", q.getGenotypeRepresentatives()[1].getComment());
		assertEquals("Fam\tily", q.getFamily());
		assertEquals("42", q.getIdentifier());
		Person qa = named(q, "A\tB"), qb = named(q, "B");
		assertEquals(Integer.valueOf(7), qa.getAlvetecID());
		assertEquals("2001", qa.getDeathdate());
		assertTrue(qa.isIndexPatient());
		assertEquals(SubGenotype.WEAKLY, qa.getGenotype().getSubGenotype(1));
		assertEquals("3", qb.getSubLabel());
		assertEquals(new java.awt.Point(4, 2), l2.getGridCoordinate(RendererCache.getRenderer(qb)));
		Relationship qrs = named(q, "Dad").getRelationshipWith(named(q, "Mum"));
		assertTrue(qrs.isConsanguine());
		BirthEvent qbe = qrs.getBirthEventFor(qa);
		assertSame(qb, qbe.getTwin());
		assertNull(qbe.identical());
		assertNotNull(named(q, "Mum").getSoftRelationshipWith(qb));
		assertEquals("II.1", qa.getAutoNumber());
	}

	@Test
	public void olderVersionsReadAndNewerAreRefused() throws Exception {
		// version 6: no death date and sub label fields; a multiple symbol keeps its label in the comment
		String v6 = "V\t6\t\nG\t1\t\nP\t1\tMany\tnull\t1990\t5\t2\t0\t6\tF\t3\t1\t\nX\t";
		// The number in the version 6 text ends up as the sub label and the comment is left empty,
		// so for this version the reader takes the label out of the comment.
		Person many = read(v6, new Layout(40, 100)).getPersons().iterator().next();
		assertEquals("5", many.getSubLabel());
		assertEquals("", many.getComment());
		assertEquals(LifeState.MULTIPLE, many.getLifestate());
		// The message must equal "Wrong file version." exactly, so any other RuntimeException
		// fails the test too.
		try {
			read("V\t8\t\nX\t", new Layout(40, 100));
			fail();
		} catch (RuntimeException e) {
			assertEquals("Wrong file version.", e.getMessage());
		}
	}

	/**
	 * The timeout fails the test if reading the truncated record below never returns.
	 */
	@Test(timeout = 20000)
	public void textFileKeepsItsUtf8NamesAndATruncatedOneFails() throws Exception {
		// the tests' JVM reads with ISO-8859-1 by default (pom.xml), as a platform that is not UTF-8
		Pedigree p = new Pedigree();
		Layout l = new Layout(40, 100);
		person(p, l, "J\u00fcrgen", Gender.MALE, 1, 1);
		java.io.File f = java.io.File.createTempFile("pedigree", ".txt");
		// export writes the text file to the temporary path and importInto reads it back; named
		// fails with the name if the umlaut came back altered.
		new Serializer().export(p, l, null, f.getPath(), 0, 0);
		Pedigree q = new Pedigree();
		new Serializer().importInto(f.getPath(), q, new Layout(40, 100));
		named(q, "J\u00fcrgen");

		try {
			// The record after the version line is cut off in mid-field, and reading must end in
			// EOFException rather than return a partial pedigree.
			read("V\t7\t\nI\tSmi", new Layout(40, 100));
			fail();
		} catch (java.io.EOFException e) {
		}
	}
}
