/*
 * Drives the main window's drawing panel the way a user does, sending synthetic mouse and key
 * events on the event thread and calling menu actions directly. It then checks the pedigree model,
 * the grid layout, the undo history and painted pixels. Grid helpers read a person's cell from the
 * panel's layout through RendererCache. key sends a press to the panel first and then to the
 * frame's key listeners, and pixels paints the panel into an image and counts matching pixels.
 * Frames and persons come from FileJobsTest's newFrame, place, family and named helpers.
 */
package de.alvetec.pedigree.view.container;

import static de.alvetec.pedigree.view.container.FileJobsTest.*;
import static org.junit.Assert.*;

import de.alvetec.pedigree.Dialogs;
import de.alvetec.pedigree.Main;
import de.alvetec.pedigree.RenderingStyle;
import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.model.SubGenotype;
import de.alvetec.pedigree.view.PersonRendererPanel;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.RendererCache;
import de.alvetec.pedigree.view.ShapePanel;
import de.alvetec.pedigree.view.layout.Layout;
import de.alvetec.pedigree.view.menu.AutoUpdateTextfield;
import de.alvetec.pedigree.view.menu.PersonMenu;
import de.alvetec.pedigree.view.menu.actions.ActionAddParent;
import de.alvetec.pedigree.view.menu.actions.ActionAddRelationship;
import de.alvetec.pedigree.view.menu.actions.ActionAddTwin;
import de.alvetec.pedigree.view.menu.actions.ActionAutoAddParents;
import de.alvetec.pedigree.view.undo.UndoManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The drawing and editing jobs, through the main window's own panel, menus and actions. */
public class DrawingJobsTest {

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void mouse(Component c, int id, Point p, int modifiers) throws Exception {
		// Only a click carries a click count of 1; drags, moves and releases carry 0, all for the
		// left button.
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, p.x, p.y,
				id == MouseEvent.MOUSE_CLICKED ? 1 : 0, false, MouseEvent.BUTTON1)));
	}

	static void key(PedigreeFrame f, int code, int modifiers) throws Exception {
		onEdt(() -> {
			KeyEvent e = new KeyEvent(f, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED);
			// The panel's dispatchKeyEvent gets the press first; the frame's key listeners see it
			// only when that returns false.
			if (!f.getPedigreePanel().dispatchKeyEvent(e))
				for (java.awt.event.KeyListener kl : f.getKeyListeners()) kl.keyPressed(e);
		});
	}

	static Point center(PedigreeFrame f, Person p) {
		Rectangle r = f.getPedigreePanel().getPedigreeLayout().get(RendererCache.getRenderer(p));
		// A point 15 pixels right of and below the top left of the person's rectangle, used as the
		// spot to press, click or hover on that person.
		return new Point(r.x + 15, r.y + 15);
	}

	static Point grid(PedigreeFrame f, Person p) {
		return f.getPedigreePanel().getPedigreeLayout().getGridCoordinate(RendererCache.getRenderer(p));
	}

	static void closeMenus() throws Exception {
		// Clears any open menu path, so a menu opened by a drop or click does not stay up for the
		// next step.
		onEdt(() -> javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath());
	}

	/** Drags the palette's symbol with the given index to a point of the drawing. */
	static void dropFromPalette(PedigreeFrame f, int symbol, Point inPanel) throws Exception {
		ShapePanel shape = Dialogs.all(f.getContentPane(), ShapePanel.class).get(symbol);
		Point[] at = new Point[1];
		// The target is given in panel coordinates but the events go to the palette symbol, so it
		// is converted into the symbol's coordinates; a drag there followed by a release is what
		// adds the person.
		onEdt(() -> at[0] = SwingUtilities.convertPoint(f.getPedigreePanel(), inPanel, shape));
		mouse(shape, MouseEvent.MOUSE_DRAGGED, at[0], InputEvent.BUTTON1_DOWN_MASK);
		mouse(shape, MouseEvent.MOUSE_RELEASED, at[0], 0);
		closeMenus();
	}

	@Test
	public void dragFromPaletteAddsPersonAndDragMovesIt() throws Exception {
		PedigreeFrame f = newFrame();
		PedigreePanel pp = f.getPedigreePanel();
		dropFromPalette(f, 5, new Point(205, 250)); // male, affected
		Pedigree p = f.getPedigree();
		assertEquals(1, p.getPersons().size());
		Person added = p.getPersons().iterator().next();
		assertEquals(Gender.MALE, added.getGender());
		assertEquals(SubGenotype.AFFECTED, added.getGenotype().getSubGenotype(0));
		assertEquals(new Point(5, 2), grid(f, added));

		// drag it two cells to the right, then onto a taken cell, where it goes back
		Person other = place(f, "Other", Gender.FEMALE, 9, 2);
		Point from = center(f, added);
		mouse(pp, MouseEvent.MOUSE_DRAGGED, from, InputEvent.BUTTON1_DOWN_MASK);
		mouse(pp, MouseEvent.MOUSE_DRAGGED, new Point(from.x + 80, from.y), InputEvent.BUTTON1_DOWN_MASK);
		// A move of 80 pixels takes the person from column 5 to column 7, so columns here are 40
		// pixels wide.
		mouse(pp, MouseEvent.MOUSE_RELEASED, new Point(from.x + 80, from.y), 0);
		assertEquals(new Point(7, 2), grid(f, added));
		from = center(f, added);
		mouse(pp, MouseEvent.MOUSE_DRAGGED, from, InputEvent.BUTTON1_DOWN_MASK);
		mouse(pp, MouseEvent.MOUSE_DRAGGED, center(f, other), InputEvent.BUTTON1_DOWN_MASK);
		mouse(pp, MouseEvent.MOUSE_RELEASED, center(f, other), 0);
		assertEquals(new Point(7, 2), grid(f, added));

		// undo the move and the add with Ctrl+Z, redo with Ctrl+Y
		key(f, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		// One Ctrl+Z already returns to (5, 2), so the refused drop onto the taken cell left no
		// undo step of its own.
		assertEquals(new Point(5, 2), grid(f, added));
		key(f, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		assertFalse(p.getPersons().contains(added));
		key(f, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
		assertTrue(p.getPersons().contains(added));

		// a rubber band from an empty cell selects both, and Delete removes them
		mouse(pp, MouseEvent.MOUSE_DRAGGED, new Point(5, 5), InputEvent.BUTTON1_DOWN_MASK);
		mouse(pp, MouseEvent.MOUSE_DRAGGED, new Point(420, 290), InputEvent.BUTTON1_DOWN_MASK);
		mouse(pp, MouseEvent.MOUSE_RELEASED, new Point(420, 290), 0);
		key(f, KeyEvent.VK_DELETE, 0);
		assertTrue(p.isEmpty());
	}

	@Test
	public void personMenuEditsDetailsAndUndoRestoresThem() throws Exception {
		PedigreeFrame f = newFrame();
		Person p = place(f, "", Gender.FEMALE, 2, 1);
		PersonMenu[] menu = new PersonMenu[1];
		onEdt(() -> {
			menu[0] = new PersonMenu(p, f);
			// The first AutoUpdateTextfield in the menu is the name field; setting its text stores
			// the name at once through its document listener.
			Dialogs.find(menu[0], AutoUpdateTextfield.class, null).setText("Anna");
			Dialogs.click(menu[0], Strings.get("action_sethealthy_comment"));
			// The list whose first entry is a Gender is the gender list; the raw cast lets a
			// Gender be selected on the wildcard-typed list.
			for (javax.swing.JList<?> list : Dialogs.all(menu[0], javax.swing.JList.class))
				if (list.getModel().getElementAt(0) instanceof Gender) ((javax.swing.JList<Object>) list).setSelectedValue(Gender.MALE, false);
			menu[0].setVisible(false);
		});
		assertEquals("Anna", p.getName());
		assertEquals("healthy", p.getComment());
		assertEquals(Gender.MALE, p.getGender());
		// One undo restores name, comment and gender together, so the edits made while the menu
		// was open count as a single step.
		onEdt(() -> UndoManager.getInstance(f.getPedigreePanel()).getUndoMenuAction().actionPerformed(null));
		assertEquals("", p.getName());
		assertEquals("", p.getComment());
		assertEquals(Gender.FEMALE, p.getGender());
	}

	@Test
	public void linksAutoAddAndDeleteWithUndo() throws Exception {
		PedigreeFrame f = newFrame();
		Pedigree p = f.getPedigree();
		Person kid = place(f, "Kid", Gender.MALE, 5, 3);

		// auto-add parents, then a sibling twin
		new ActionAutoAddParents(kid, f).actionPerformed(null);
		assertEquals(3, p.getPersons().size());
		Relationship parents = p.getRelations().iterator().next();
		assertTrue(parents.hasChild(kid));
		Person sis = place(f, "Sis", Gender.FEMALE, 7, 3);
		new ActionAddParent(sis, parents.getParent(0), parents.getParent(1), null, f).actionPerformed(null);
		// The true argument makes the twins identical, which the red-line check in the style test
		// depends on.
		new ActionAddTwin(sis, parents.getBirthEventFor(kid), parents, true, f).actionPerformed(null);
		assertTrue(parents.getBirthEventFor(kid).isTwinEvent());

		// soft relationship and twin, added and removed
		new de.alvetec.pedigree.view.menu.actions.ActionAddSoftRelationship(kid, sis, f).actionPerformed(null);
		assertNotNull(kid.getSoftRelationshipWith(sis));
		new de.alvetec.pedigree.view.menu.actions.ActionRemoveSoftRelationship(kid, sis, f).actionPerformed(null);
		assertNull(kid.getSoftRelationshipWith(sis));
		// Removing the twin mark keeps sis as a child of the couple; the single undo brings the
		// twin event back.
		new de.alvetec.pedigree.view.menu.actions.ActionRemoveTwin(sis, parents, f).actionPerformed(null);
		assertFalse(parents.getBirthEventFor(kid).isTwinEvent());
		assertTrue(parents.hasChild(sis));
		onEdt(() -> UndoManager.getInstance(f.getPedigreePanel()).undo());
		assertTrue(parents.getBirthEventFor(kid).isTwinEvent());

		// consanguinity is switched on the existing relationship
		new ActionAddRelationship(parents.getParent(0), parents.getParent(1), true, f).actionPerformed(null);
		assertTrue(parents.isConsanguine());
		onEdt(() -> UndoManager.getInstance(f.getPedigreePanel()).undo());
		assertFalse(parents.isConsanguine());

		// Delete removes the selection as one undo step
		PedigreePanel pp = f.getPedigreePanel();
		// A click on the kid selects it. After Delete and Ctrl+Z it is again the couple's child,
		// so its link came back with the person.
		mouse(pp, MouseEvent.MOUSE_CLICKED, center(f, kid), 0);
		closeMenus();
		key(f, KeyEvent.VK_DELETE, 0);
		assertFalse(p.getPersons().contains(kid));
		key(f, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		assertTrue(p.getPersons().contains(kid));
		assertTrue(parents.hasChild(kid));

		// removing the middle of three children numbers the generation again, and so does its undo
		Person[] c = new Person[3];
		for (int i = 0; i < 3; i++) {
			c[i] = place(f, "C" + i, Gender.MALE, 3 + 2 * i, 5);
			// Giving kid as both parents puts all three children under kid's relationship with
			// itself, which ActionRemovePerson is then handed.
			new ActionAddParent(c[i], kid, kid, null, f).actionPerformed(null);
		}
		new de.alvetec.pedigree.view.menu.actions.ActionRemovePerson(c[1], kid.getRelationshipWith(kid),
				pp.getPedigreeLayout(), f).actionPerformed(null);
		// With C1 gone, C2 moves up to III.2; the undo restores C1 and the numbers III.1 to III.3
		// from left to right.
		assertEquals("III.1 III.2", c[0].getAutoNumber() + " " + c[2].getAutoNumber());
		key(f, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		assertEquals("III.1 III.2 III.3", c[0].getAutoNumber() + " " + c[1].getAutoNumber() + " " + c[2].getAutoNumber());
	}

	@Test
	public void autoAddChildrenAsksHowManyOfEachKind() throws Exception {
		PedigreeFrame f = newFrame();
		Person mum = place(f, "Mum", Gender.FEMALE, 3, 1);
		// The dialog title is built from two bundle texts. Only fields 0 and 4 are filled, and
		// every other field keeps its initial value.
		Thread t = Dialogs.answer(Strings.get("action_autoadd", Strings.get("autoadd_children")), d -> {
			java.util.List<JTextField> fields = Dialogs.all(d, JTextField.class);
			fields.get(0).setText("2"); // male
			fields.get(4).setText("1"); // stillborn
			Dialogs.click(d, Strings.get("OK"));
		});
		// The action runs on the event thread and waits there while its modal dialog is open; the
		// answering thread can still act, because a modal dialog keeps dispatching events.
		onEdt(() -> new de.alvetec.pedigree.view.menu.actions.ActionAutoAddChildren(mum, mum, f).actionPerformed(null));
		t.join();
		// Two boys and one stillborn child are three births under mum's relationship with herself,
		// so with mum there are four persons.
		assertEquals(4, f.getPedigree().getPersons().size());
		Relationship rs = mum.getRelationshipWith(mum);
		assertEquals(3, rs.getBirthEvents().size());
		int stillborn = 0;
		for (Person p : f.getPedigree().getPersons())
			if (p.getLifestate() == de.alvetec.pedigree.model.LifeState.STILLBORN) stillborn++;
		assertEquals(1, stillborn);
	}

	@Test
	public void ctrlKeysActOnThePersonUnderThePointer() throws Exception {
		PedigreeFrame f = newFrame();
		PedigreePanel pp = f.getPedigreePanel();
		Person a = place(f, "A", Gender.FEMALE, 2, 1);
		Person b = place(f, "B", Gender.FEMALE, 6, 1);
		// A pointer move over a person, not a click, chooses whom the Ctrl shortcuts act on; here
		// Ctrl+G turns female A male.
		mouse(pp, MouseEvent.MOUSE_MOVED, center(f, a), 0);
		key(f, KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK);
		assertEquals(Gender.MALE, a.getGender());

		// Ctrl+R, then a click on the partner
		key(f, KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
		// Ctrl+R leaves a pending mouse action that waits for a partner click; that click
		// completes it and clears activeMouseAction.
		assertNotNull(pp.activeMouseAction);
		assertEquals(Strings.get("tooltip-select-spouse"), pp.activeMouseAction.getToolTip());
		mouse(pp, MouseEvent.MOUSE_CLICKED, center(f, b), 0);
		assertNotNull(a.getRelationshipWith(b));
		assertNull(pp.activeMouseAction);

		// Ctrl+P on a third person, then clicks on both parents
		Person c = place(f, "C", Gender.MALE, 4, 2);
		mouse(pp, MouseEvent.MOUSE_MOVED, center(f, c), 0);
		key(f, KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK);
		assertEquals(Strings.get("tooltip-select-first-parent"), pp.activeMouseAction.getToolTip());
		mouse(pp, MouseEvent.MOUSE_CLICKED, center(f, a), 0);
		mouse(pp, MouseEvent.MOUSE_CLICKED, center(f, b), 0);
		assertTrue(a.getRelationshipWith(b).hasChild(c));

		// Ctrl+D changes the life state, Ctrl+S links softly
		key(f, KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
		// The last pointer move was over C, and the clicks on A and B did not change that, so
		// Ctrl+D and Ctrl+S act on C.
		assertEquals(de.alvetec.pedigree.model.LifeState.DECEASED, c.getLifestate());
		key(f, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
		mouse(pp, MouseEvent.MOUSE_CLICKED, center(f, a), 0);
		assertNotNull(c.getSoftRelationshipWith(a));
	}

	@Test
	public void genotypeCountRefusesBadInputAndShowsLegend() throws Exception {
		PedigreeFrame f = newFrame();
		String title = Strings.get("number_of_genotypes");
		String problem = Strings.get("number_of_genotypes_problem");
		ArrayList<Thread> answers = new ArrayList<>();
		// "abc", "9" and "0" must each be refused with the problem message before "3" is accepted.
		String[] inputs = { "abc", "9", "0", "3" };
		chain(answers, title, problem, inputs, 0);
		onEdt(() -> ((PedigreeMenuBar) f.getJMenuBar()).changeGenotypeCount(f.getPedigree(), f));
		for (Thread t : answers) t.join();
		assertEquals(3, f.getPedigree().getNumberOfGenotypes());
		assertNotNull(f.getLegendPanel());
		assertEquals(3, Dialogs.all(f.getLegendPanel(), PersonRendererPanel.class).size());
		// The first genotype's description is the bundle's genotype text followed by 1.
		assertEquals(Strings.get("genotype") + " 1", f.getPedigree().getGenotypeRepresentatives()[0].getComment());

		// J13: a double click on a legend entry edits the genotype's description, which the text format carries
		PersonRendererPanel second = Dialogs.all(f.getLegendPanel(), PersonRendererPanel.class).get(1);
		Thread edit = Dialogs.answer(javax.swing.UIManager.getString("OptionPane.inputDialogTitle"), d -> {
			Dialogs.find(d, JTextField.class, null).setText("deafness");
			Dialogs.click(d, "OK");
		});
		// A synthetic click with count 2 at (5, 5) on the second legend entry stands for the
		// double click that opens the input dialog.
		onEdt(() -> second.dispatchEvent(new MouseEvent(second, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
		edit.join();
		java.io.StringWriter sw = new java.io.StringWriter();
		new de.alvetec.pedigree.io.formats.Serializer().serialize(f.getPedigree(), f.getPedigreePanel().getPedigreeLayout(), sw);
		// The written text carries the new description in the record for genotype index 1, the
		// second legend entry.
		assertTrue(sw.toString().contains("C\t1\tdeafness\t"));

		// lowering asks first; "No" keeps the count
		answers.clear();
		chain(answers, title, problem, new String[] { "1" }, 0);
		// Lowering the count to 1 first asks for confirmation under the menu caption's title;
		// answering No leaves 3 genotypes.
		answers.add(Dialogs.answer(Strings.get("menu_caption_change_phenotypes"), d -> Dialogs.click(d, "No")));
		onEdt(() -> ((PedigreeMenuBar) f.getJMenuBar()).changeGenotypeCount(f.getPedigree(), f));
		// Iterates over a copy of answers, because answer threads may still add to the list.
		for (Thread t : new ArrayList<>(answers)) t.join();
		assertEquals(3, f.getPedigree().getNumberOfGenotypes());
	}

	/** Types inputs[i] into the count dialog; a refused input is followed by its error message. */
	static void chain(ArrayList<Thread> answers, String title, String problem, String[] inputs, int i) {
		answers.add(Dialogs.answer(title, d -> {
			// When another input follows, the answerer for the problem message starts before OK,
			// because a refused input opens that message after OK. Inside it, chain registers the
			// answerer for the next count dialog before closing the message, so the next dialog is
			// already awaited when it opens.
			if (i + 1 < inputs.length)
				answers.add(Dialogs.answer(problem, e -> {
					chain(answers, title, problem, inputs, i + 1);
					Dialogs.click(e, "OK");
				}));
			Component field = Dialogs.find(d, JTextField.class, null);
			if (field == null) field = Dialogs.find(d, JComboBox.class, null);
			((JTextField) field).setText(inputs[i]);
			Dialogs.click(d, "OK");
		}));
	}

	@Test
	public void stylesRescaleGridAndWrongLinesAreRed() throws Exception {
		PedigreeFrame f = family();
		Person dad = named(f, "Dad"), mum = named(f, "Mum"), k1 = named(f, "Kid");
		Person k2 = place(f, "K2", Gender.MALE, 5, 3);
		new ActionAddParent(k2, dad, mum, null, f).actionPerformed(null);
		Relationship rs = dad.getRelationshipWith(mum);
		new ActionAddTwin(k2, rs.getBirthEventFor(k1), rs, true, f).actionPerformed(null);
		// No red is painted while the twins agree; red appears once identical twins differ in
		// gender or the kid sits in row 0 above its parents.
		assertFalse(hasRed(f));
		k2.setGender(Gender.FEMALE); // identical twins of different gender
		assertTrue(hasRed(f));
		k2.setGender(Gender.MALE);
		f.getPedigreePanel().getPedigreeLayout().placeAtGrid(RendererCache.getRenderer(k1), 2, 0); // child above its parents
		assertTrue(hasRed(f));

		for (RenderingStyle style : RenderingStyle.values()) {
			if (!style.accessible()) continue;
			clickMenu(f, Strings.get("menu_caption_view"), style.getMenuName());
			assertEquals(style, Main.RENDERING_STYLE);
			// Each style rescales the layout. Mum sits in column 5, row 1, so her rectangle is (5
			// × gridX, gridY, gridX, gridY); with a 40 by 100 grid that is (200, 100, 40, 100).
			assertEquals(new Rectangle(5 * style.getGridX(), style.getGridY(), style.getGridX(), style.getGridY()),
					f.getPedigreePanel().getPedigreeLayout().get(RendererCache.getRenderer(mum)));
		}
		// The style lives in the static Main.RENDERING_STYLE, so it is set back for the tests that
		// follow.
		clickMenu(f, Strings.get("menu_caption_view"), RenderingStyle.Alvetec.getMenuName());
	}

	@Test
	public void unknownIndexPersonHasItsArrowAtTheSymbol() throws Exception {
		PedigreeFrame f = newFrame();
		Person u = place(f, "", Gender.UNKNOWN, 2, 1);
		u.setLifeState(de.alvetec.pedigree.model.LifeState.UNKNOWN);
		u.getGenotype().setSubGenotype(0, SubGenotype.UNKNOWN);
		u.setIndexPatient(true);
		Rectangle r = f.getPedigreePanel().getPedigreeLayout().get(RendererCache.getRenderer(u));
		// A pixel is dark when its blue channel is below 128, and the count over the whole 600 by
		// 400 area must be positive.
		java.util.function.IntPredicate dark = rgb -> (rgb & 0xff) < 128;
		int all = pixels(f.getPedigreePanel(), 600, 400, dark);
		assertTrue(all > 0);
		// Counting only down to 60 pixels below the symbol's top must give the same number as the
		// whole area, so no dark pixel lies further down.
		assertEquals("nothing drawn below the symbol's arrow", all, pixels(f.getPedigreePanel(), 600, r.y + 60, dark));
	}

	static boolean hasRed(PedigreeFrame f) throws Exception {
		// Counts only pixels exactly equal to Color.red, so blended shades of red are not counted.
		return pixels(f.getPedigreePanel(), 600, 400, rgb -> new Color(rgb).equals(Color.red)) > 0;
	}

	/** Paints the panel on white, as big as given, and counts the pixels that match. */
	static int pixels(javax.swing.JPanel panel, int width, int height, java.util.function.IntPredicate match) throws Exception {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		onEdt(() -> {
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(Color.white);
			// The white fill gives unpainted areas a colour that neither the dark nor the red test
			// matches, and the clip limits painting to the image.
			g.fillRect(0, 0, width, height);
			g.setClip(0, 0, width, height);
			panel.paint(g);
		});
		int n = 0;
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				if (match.test(img.getRGB(x, y))) n++;
		return n;
	}
}
