/*
 * Checks the Layout grid of 40-by-100-pixel cells: snapping, lookup, reserved cells, rescaling,
 * generation numbering, and moving partner lines apart when they overlap in one row. JUnit builds
 * a new instance for each test, so the fields p and l start empty every time. The helpers person
 * and couple build the model directly, without a window.
 */
package de.alvetec.pedigree.view.layout;

import static org.junit.Assert.*;

import de.alvetec.pedigree.Main;
import de.alvetec.pedigree.RenderingStyle;
import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.view.OverplottingMap;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.RendererCache;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** The grid the drawing rests on: placing, selecting, numbering generations, moving lines aside. */
public class LayoutTest {
	Pedigree p = new Pedigree();
	Layout l = new Layout(40, 100);

	Person person(String name, int x, int y) {
		Person x1 = new Person(p);
		x1.setName(name);
		p.addPerson(x1);
		l.placeAtGrid(RendererCache.getRenderer(x1), x, y);
		return x1;
	}

	Relationship couple(Person a, Person b, Person... children) {
		Relationship rs = new Relationship(a, b, false);
		a.addPartner(rs);
		b.addPartner(rs);
		p.addRelation(rs);
		for (Person c : children) rs.addBirthEvent(new BirthEvent(rs, c));
		return rs;
	}

	@Test
	public void placingSnapsToTheGridAndSelectionSkipsReservedCells() {
		Renderer r = RendererCache.getRenderer(person("A", 0, 0));
		// Pixel (119,150) falls in cell (2,1), since 119/40 = 2 and 150/100 = 1, which gives the
		// rectangle at (80,100) of size 40×100.
		assertEquals(new Rectangle(80, 100, 40, 100), l.placeAt(r, 119, 150));
		assertNull(l.getElementAtGrid(0, 0));
		// (85,199) lies inside that cell; 199 is its last pixel row.
		assertSame(r, l.getElementAt(85, 199));
		l.placeAtGrid(Layout.RESERVED_SPACE, 3, 1);
		// The rectangle covers both the person at (80,100) and the reserved cell at (120,100), yet
		// only one element is returned, so reserved space is skipped.
		assertEquals(1, l.getElementsIn(new Rectangle(0, 0, 200, 150)).size());
		// Rescaling keeps grid coordinates and recomputes pixels: cell (2,1) becomes 2×45 = 90 by
		// 1×120 = 120.
		l.rescaleGrid(45, 120);
		assertEquals(new Point(2, 1), l.getGridCoordinate(r));
		assertEquals(new Rectangle(90, 120, 45, 120), l.get(r));
	}

	@Test
	public void generationsAreNumberedTopDownAndLeftToRight() {
		Person dad = person("Dad", 1, 1), mum = person("Mum", 5, 1);
		Person k2 = person("K2", 6, 2), k1 = person("K1", 2, 2);
		couple(dad, mum, k1, k2);
		l.setAutomaticLabels(p);
		assertEquals("I.1", dad.getAutoNumber());
		assertEquals("I.2", mum.getAutoNumber());
		assertEquals("II.1", k1.getAutoNumber());
		assertEquals("II.2", k2.getAutoNumber());
	}

	@Test
	public void overlappingPartnerLinesInOneRowMoveApart() {
		// The rendering style is static, so it is set here and does not depend on an earlier test.
		Main.RENDERING_STYLE = RenderingStyle.Alvetec;
		// A–B spans columns 1 to 5 and C–D spans 3 to 7, so both horizontal partner lines would
		// share row 1 over columns 3 to 5.
		Person a = person("A", 1, 1), b = person("B", 5, 1), c = person("C", 3, 1), d = person("D", 7, 1);
		a.setGender(Gender.MALE);
		c.setGender(Gender.MALE);
		b.setGender(Gender.FEMALE);
		d.setGender(Gender.FEMALE);
		Relationship ab = couple(a, b), cd = couple(c, d);
		// The shared map records the lines already drawn, so the second relationship's line is
		// moved to another height.
		OverplottingMap map = new OverplottingMap();
		java.awt.Graphics2D g = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics();
		RendererCache.getRenderer(ab).renderTo(g, l, map);
		RendererCache.getRenderer(cd).renderTo(g, l, map);
		int y1 = ((RelationInfo) l.getLayoutInfo(RendererCache.getRenderer(ab))).horizY;
		int y2 = ((RelationInfo) l.getLayoutInfo(RendererCache.getRenderer(cd))).horizY;
		assertNotEquals(y1, y2);

		// without a map the lines stay where the layout puts them
		RendererCache.getRenderer(cd).renderTo(g, l);
		assertEquals(y1, ((RelationInfo) l.getLayoutInfo(RendererCache.getRenderer(cd))).horizY);
	}
}
