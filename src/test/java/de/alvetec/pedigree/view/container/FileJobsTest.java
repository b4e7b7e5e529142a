/*
 * Drives the pedigree window through its menus and file dialogs as a user would, checking saving,
 * loading, exporting, importing and the questions asked before work is thrown away. Each test
 * builds a fresh frame with newFrame, fills it through place or family, then presses menu items on
 * the event thread with clickMenu or clickSubmenu. For each click, a thread from chooseFile or
 * Dialogs.answer is started first to fill in the dialog that the click opens, and is joined
 * afterwards. Whether a file keeps the pedigree is judged by comparing describe strings taken
 * before saving and after loading.
 */
package de.alvetec.pedigree.view.container;

import static org.junit.Assert.*;

import de.alvetec.pedigree.Main;
import de.alvetec.pedigree.RenderingStyle;
import de.alvetec.pedigree.io.PedigreeExporter;
import de.alvetec.pedigree.io.PedigreeImporter;
import de.alvetec.pedigree.io.formats.PNG;
import de.alvetec.pedigree.io.formats.Serializer;
import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.RendererCache;
import de.alvetec.pedigree.view.layout.Layout;
import de.alvetec.pedigree.view.menu.actions.ActionAddParent;
import de.alvetec.pedigree.view.menu.actions.ActionAddRelationship;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import de.alvetec.pedigree.Dialogs;
import de.alvetec.pedigree.Strings;

import javax.swing.JFileChooser;

import org.junit.Test;

public class FileJobsTest {

	/**
	 * Builds and shows the frame on the event thread and waits for it; the one-element array
	 * carries the frame out of the lambda. The static rendering style is reset first, so each
	 * frame starts from the default whatever an earlier test set.
	 */
	public static PedigreeFrame newFrame() throws Exception {
		Main.RENDERING_STYLE = RenderingStyle.getDefaultStyle();
		PedigreeFrame[] f = new PedigreeFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			f[0] = new PedigreeFrame();
			f[0].setVisible(true);
		});
		return f[0];
	}

	/**
	 * Adds a named person to the frame's pedigree and pins its renderer to grid cell (x, y); it
	 * runs on the calling thread, not the event thread.
	 */
	static Person place(PedigreeFrame f, String name, Gender g, int x, int y) {
		Person p = new Person(f.getPedigree());
		p.setName(name);
		p.setGender(g);
		f.getPedigree().addPerson(p);
		f.getPedigreePanel().getPedigreeLayout().placeAtGrid(RendererCache.getRenderer(p), x, y);
		return p;
	}

	/**
	 * Matches the top-level menu and then the item by their visible text and clicks the first
	 * match; null entries such as separators are skipped. A modal dialog opened by the click keeps
	 * invokeAndWait from returning until something closes it, which is why answering threads must
	 * already be running.
	 */
	public static void clickMenu(PedigreeFrame f, String menu, String item) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) {
				JMenu m = f.getJMenuBar().getMenu(i);
				if (!m.getText().equals(menu)) continue;
				for (int j = 0; j < m.getItemCount(); j++) {
					JMenuItem mi = m.getItem(j);
					if (mi != null && mi.getText().equals(item)) {
						mi.doClick();
						return;
					}
				}
			}
			// Reached only when nothing matched, since a match returns out of the lambda; the
			// failure raised on the event thread reaches the caller wrapped in an
			// InvocationTargetException.
			fail("no menu item " + menu + "/" + item);
		});
	}

	/** The Smith family: Dad and Mum with their son Kid. */
	static PedigreeFrame family() throws Exception {
		// Dad at cell (1,1) and Mum at (5,1) are joined as a couple, and Kid at (3,3) is made
		// their child.
		PedigreeFrame f = newFrame();
		Person dad = place(f, "Dad", Gender.MALE, 1, 1);
		Person mum = place(f, "Mum", Gender.FEMALE, 5, 1);
		Person kid = place(f, "Kid", Gender.MALE, 3, 3);
		new ActionAddRelationship(dad, mum, false, f).actionPerformed(null);
		new ActionAddParent(kid, dad, mum, null, f).actionPerformed(null);
		f.getPedigree().setFamily("Smith");
		return f;
	}

	static Person named(PedigreeFrame f, String name) {
		// Returns the first person with that name in iteration order; an unknown name fails the
		// test with the name as message.
		for (Person p : f.getPedigree().getPersons()) if (p.getName().equals(name)) return p;
		throw new AssertionError(name);
	}

	static String describe(Pedigree p, Layout l) {
		TreeSet<String> s = new TreeSet<String>();
		for (Person x : p.getPersons())
			s.add(x.getName() + "@" + l.getGridCoordinate(RendererCache.getRenderer(x)) + " parents:" + p.getBirthEvent(x));
		return s + " relations:" + p.getRelations().size() + " family:" + p.getFamily() + " nog:" + p.getNumberOfGenotypes();
	}

	@Test
	public void saveWritesPngThatLoadsBack() throws Exception {
		PedigreeFrame f = family();
		Pedigree p = f.getPedigree();
		// Two genotypes make the loaded frame show a legend, checked near the end.
		p.setNumberOfGenotypes(2);
		// Pixel count taken before the soft relationship exists, as the baseline for the check
		// after saving.
		int plain = darkPixels(f);
		new de.alvetec.pedigree.view.menu.actions.ActionAddSoftRelationship(named(f, "Dad"), named(f, "Mum"), f).actionPerformed(null);
		String before = describe(p, f.getPedigreePanel().getPedigreeLayout());

		File png = File.createTempFile("pedigree", ".png");
		// With a file name already set, Save writes straight to it, so no file dialog thread is
		// started for this click.
		p.setFileName(png.getPath());
		// Counted before saving so the save can be shown to add no key listener to the frame.
		int keyListeners = f.getKeyListeners().length;
		clickMenu(f, "Pedigree", "Save");
		assertFalse(UndoManagerAccess.unsaved(f));
		byte[] head = Files.readAllBytes(png.toPath());
		// 137 (0x89) is the first byte of the PNG signature.
		assertEquals((byte) 137, head[0]);
		assertTrue("the soft relationship's arc lies in the picture", darkPixels(f) > plain + 10);
		assertEquals("the picture's panel listens to no keys", keyListeners, f.getKeyListeners().length);
		// Reads the PNG's metadata in the standard javax_imageio_png_1.0 tree and takes the first
		// tEXt entry, which must carry a keyword and text naming the Smith family.
		javax.imageio.ImageReader reader = javax.imageio.ImageIO.getImageReadersByFormatName("png").next();
		reader.setInput(javax.imageio.ImageIO.createImageInputStream(png));
		org.w3c.dom.Element text = (org.w3c.dom.Element) ((javax.imageio.metadata.IIOMetadataNode) reader.getImageMetadata(0)
				.getAsTree("javax_imageio_png_1.0")).getElementsByTagName("tEXtEntry").item(0);
		assertFalse("a tEXt chunk needs a keyword", text.getAttribute("keyword").isEmpty());
		assertTrue(text.getAttribute("value").contains("Smith"));

		// A second frame loads the file through the open dialog; the chooser thread starts before
		// the click because the click blocks until that dialog closes.
		PedigreeFrame g = newFrame();
		Thread t = chooseFile(Strings.get("menu_item_open"), png);
		clickMenu(g, "Pedigree", Strings.get("menu_item_load_file"));
		t.join();
		assertEquals(before, describe(g.getPedigree(), g.getPedigreePanel().getPedigreeLayout()));
		// The loaded pedigree stores the canonical path, which can differ from the temporary
		// file's path.
		assertEquals(png.getCanonicalPath(), g.getPedigree().getFileName());
		assertNotNull("legend of the two genotypes", g.getLegendPanel());
		// a picture's panel, even one never shown, lets the pedigree change
		SwingUtilities.invokeAndWait(() -> {
			g.getPedigreePanel().createClippedClone();
			g.getPedigree().setFamily("Jones");
		});
	}

	/** Counts the dark pixels of the picture that a save or an export draws. */
	static int darkPixels(PedigreeFrame f) throws Exception {
		// Clones the panel clipped to its drawing and lays it out as the image panel a save or an
		// export uses, then counts pixels whose blue byte is below 128. Black 0x000000 counts and
		// white 0xffffff does not.
		PedigreePanel[] clone = new PedigreePanel[1];
		SwingUtilities.invokeAndWait(() -> {
			clone[0] = f.getPedigreePanel().createClippedClone();
			PedigreeMenuBar.createImagePanel(f, clone[0], false);
		});
		return DrawingJobsTest.pixels(clone[0], clone[0].getWidth(), clone[0].getHeight(), rgb -> (rgb & 0xff) < 128);
	}

	/** Picks a file in the next file dialog with the given title, as a user would. */
	static Thread chooseFile(String title, File file) {
		// Fills in the chooser inside the dialog and approves it as if its approve button were
		// pressed.
		return Dialogs.answer(title, d -> {
			JFileChooser fc = Dialogs.find(d, JFileChooser.class, null);
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
	}

	static void clickSubmenu(PedigreeFrame f, String submenu, String item) throws Exception {
		// Only the first menu of the bar is searched for the submenu, and when several items share
		// its text the last one is used.
		SwingUtilities.invokeAndWait(() -> {
			JMenu m = null;
			for (int i = 0; i < f.getJMenuBar().getMenu(0).getItemCount(); i++)
				if (f.getJMenuBar().getMenu(0).getItem(i) instanceof JMenu && f.getJMenuBar().getMenu(0).getItem(i).getText().equals(submenu))
					m = (JMenu) f.getJMenuBar().getMenu(0).getItem(i);
			for (int j = 0; j < m.getItemCount(); j++)
				if (m.getItem(j).getText().equals(item)) {
					m.getItem(j).doClick();
					return;
				}
			fail("no item " + item);
		});
	}

	@Test
	public void exportsWriteEveryFormatAndTextAndPedImportBack() throws Exception {
		PedigreeFrame f = family();
		Pedigree p = f.getPedigree();
		// The legend is turned on so the SVG export must contain the carrier genotype label.
		SwingUtilities.invokeAndWait(f::activateLegend);
		String before = describe(p, f.getPedigreePanel().getPedigreeLayout());
		File dir = Files.createTempDirectory("export").toFile();

		// Each row gives the filter text shown in the export submenu, the output file name and the
		// bytes the file must start with.
		for (String[] format : new String[][] { { "Portable Document Format [*.pdf]", "x.pdf", "%PDF" },
				{ "Scalable Vector Graphics [*.svg]", "x.svg", "<?xml" } }) {
			File out = new File(dir, format[1]);
			Thread t = chooseFile(Strings.get("menu_item_save_as"), out);
			clickSubmenu(f, Strings.get("menu_item_export"), format[0]);
			t.join();
			// ISO-8859-1 maps each byte to one character, so the binary PDF header can be compared
			// as text.
			assertTrue(format[1], new String(Files.readAllBytes(out.toPath()), "ISO-8859-1").startsWith(format[2]));
		}
		assertTrue("an export saves nothing", UndoManagerAccess.unsaved(f));
		String svg = new String(Files.readAllBytes(new File(dir, "x.svg").toPath()), "UTF-8");
		// The SVG carries the automatic generation number next to the name.
		assertTrue(svg.contains("II.1 Kid"));
		assertTrue("legend", svg.contains(">" + Strings.get("genotype_carrier")));

		// Only formats that can both export and import are written and read back.
		for (PedigreeExporter pe : PedigreeExporter.LIST) {
			if (!(pe instanceof PedigreeImporter)) continue;
			File out = new File(dir, "round" + pe.getExtension());
			Thread t = chooseFile(Strings.get("menu_item_save_as"), out);
			clickSubmenu(f, Strings.get("menu_item_export"), pe.getDescription());
			t.join();
			// The family was never saved, so its file name is still null after an export.
			assertNull("file name stays with the PNG", p.getFileName());

			PedigreeFrame g = newFrame();
			t = chooseFile(Strings.get("menu_item_open"), out);
			clickSubmenu(g, Strings.get("menu_item_import"), ((PedigreeImporter) pe).getDescription());
			t.join();
			assertNull("Save does not write over the imported file", g.getPedigree().getFileName());
			// The serializer format keeps everything describe covers; other formats are checked
			// only for the three persons and the one relation.
			if (pe instanceof Serializer) assertEquals(before, describe(g.getPedigree(), g.getPedigreePanel().getPedigreeLayout()));
			else assertEquals(3, g.getPedigree().getPersons().size());
			assertEquals(1, g.getPedigree().getRelations().size());
		}
	}

	@Test
	public void loadingPngWithoutPedigreeOrMissingFileShowsError() throws Exception {
		PedigreeFrame f = newFrame();
		f.getPedigree().setNumberOfGenotypes(3);
		File plain = File.createTempFile("plain", ".png");
		// An all-black 4×4 PNG that holds no pedigree, used beside a path that does not exist.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", plain);
		for (File file : new File[] { plain, new File(plain.getPath() + "-missing.png") }) {
			boolean[] error = { false };
			Thread t = chooseFile(Strings.get("menu_item_open"), file);
			// Each failed load must open the error dialog; answering OK lets the load click
			// return.
			Thread e = Dialogs.answer(Strings.get("error_open_title"), d -> {
				error[0] = true;
				Dialogs.click(d, "OK");
			});
			clickMenu(f, "Pedigree", Strings.get("menu_item_load_file"));
			t.join();
			e.join();
			assertTrue(file.getName(), error[0]);
			// After either failure the frame holds an empty pedigree, not the earlier one with
			// three genotypes.
			assertTrue(f.getPedigree().isEmpty());
		}
		// the program works on with the empty pedigree it now holds
		assertEquals(16, Dialogs.all(f.getContentPane(), de.alvetec.pedigree.view.ShapePanel.class).size());
		DrawingJobsTest.dropFromPalette(f, 5, new java.awt.Point(205, 250));
		assertEquals(1, f.getPedigree().getPersons().size());
	}

	@Test
	public void newAndCloseAskOnlyWhenThereAreUnsavedChanges() throws Exception {
		PedigreeFrame f = newFrame();
		Person a = place(f, "A", Gender.MALE, 1, 1);
		Person b = place(f, "B", Gender.FEMALE, 5, 1);
		new ActionAddRelationship(a, b, false, f).actionPerformed(null);
		String title = Strings.get("confirm_close_title");
		boolean[] opened = { false };
		// Watches for the open dialog, which must not appear once the close question is answered
		// No; it is interrupted afterwards because nothing is expected to wake it.
		Thread open = Dialogs.answer(Strings.get("menu_item_open"), d -> {
			opened[0] = true;
			d.dispose();
		});
		Thread no = Dialogs.answer(title, d -> Dialogs.click(d, "No"));
		clickSubmenu(f, Strings.get("menu_item_import"), new Serializer().getDescription());
		no.join();
		open.interrupt();
		assertFalse("an import asks first", opened[0]);
		// No to the question on Close keeps the pedigree, Yes on New discards it, and in both
		// cases the frame stays showing.
		for (String answer : new String[] { "No", "Yes" }) {
			Thread t = Dialogs.answer(title, d -> Dialogs.click(d, answer));
			clickMenu(f, "Pedigree", Strings.get(answer.equals("No") ? "menu_item_close" : "menu_item_new"));
			t.join();
			// Running an empty task on the event thread lets any events queued by the click finish
			// before the check.
			SwingUtilities.invokeAndWait(() -> {});
			assertEquals(answer.equals("No"), !f.getPedigree().isEmpty());
			assertTrue(f.isShowing());
		}
		// After New the pedigree has no unsaved changes, so a second New must ask nothing; any
		// question dialog found is closed so it cannot block later tests.
		boolean[] asked = { false };
		clickMenu(f, "Pedigree", Strings.get("menu_item_new"));
		SwingUtilities.invokeAndWait(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && w instanceof java.awt.Dialog && title.equals(((java.awt.Dialog) w).getTitle())) {
					asked[0] = true;
					w.dispose();
				}
		});
		assertFalse(asked[0]);
	}
}
