/*
 * Starts the program through Main.main, the way a user or a launcher does, and checks the main
 * window that opens, the options that load a file or switch the branding, the help windows, and
 * that every text key the sources read exists. Each start test counts the frames before the call.
 * newestFrame then takes the last entry of Frame.getFrames as the window just opened.
 */
package de.alvetec.pedigree;

import static org.junit.Assert.*;

import de.alvetec.pedigree.io.formats.Serializer;
import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.RendererCache;
import de.alvetec.pedigree.view.ShapePanel;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.layout.Layout;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The start of the program, as a user starts it. */
public class MainTest {

	static PedigreeFrame newestFrame(int before) throws Exception {
		// The empty task runs only after everything already queued on the event thread, so any
		// window creation that main queued there has finished before frames are counted.
		SwingUtilities.invokeAndWait(() -> {});
		Frame[] frames = Frame.getFrames();
		assertTrue(frames.length > before);
		return (PedigreeFrame) frames[frames.length - 1];
	}

	@Test
	public void startOpensMainWindowWithEmptyPedigree() throws Exception {
		int before = Frame.getFrames().length;
		Main.main(new String[0]);
		PedigreeFrame f = newestFrame(before);
		assertTrue(f.isVisible());
		assertTrue(f.getTitle().contains(Strings.get("main_window_title")));
		String menus = "";
		// Each caption is followed by a space, so the four menus give "Pedigree Edit View Help "
		// with a trailing space.
		for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) menus += f.getJMenuBar().getMenu(i).getText() + " ";
		assertEquals("Pedigree Edit View Help ", menus);
		assertEquals(16, Dialogs.all(f.getContentPane(), ShapePanel.class).size());
		boolean help = false;
		// Polls up to 50 times at 100 ms, about 5 seconds, flushing the event queue each round,
		// until some showing label carries the empty-panel help text.
		for (int tries = 0; tries < 50 && !help; tries++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {});
			for (JLabel l : Dialogs.all(f.getContentPane(), JLabel.class))
				help |= l.getText().equals(Strings.get("help_text_empty_panel")) && l.isShowing();
		}
		assertTrue("empty-pedigree help shows", help);
		assertTrue(f.getPedigree().isEmpty());
	}

	static void onePerson(Pedigree p, Layout l, String name) {
		Person a = new Person(p);
		a.setName(name);
		a.setGender(Gender.FEMALE);
		p.addPerson(a);
		// Places the single person at grid column 2, row 1, so the written text carries a layout
		// position as well as the person.
		l.placeAtGrid(RendererCache.getRenderer(a), 2, 1);
	}

	@Test
	public void openTextOptionLoadsTheFile() throws Exception {
		Pedigree p = new Pedigree();
		Layout l = new Layout(40, 100);
		onePerson(p, l, "Alice");
		File txt = File.createTempFile("pedigree", ".txt");
		new Serializer().serialize(p, l, new FileWriter(txt));

		int before = Frame.getFrames().length;
		// The file option is followed by ";;" and an unrelated option, so the file must still load
		// with an extra entry after the separator.
		Main.main(new String[] { "webstart", "open.text=" + txt.getPath() + ";;other=1" });
		PedigreeFrame f = newestFrame(before);
		assertEquals(1, f.getPedigree().getPersons().size());
		assertEquals("Alice", f.getPedigree().getPersons().iterator().next().getName());
	}

	@Test
	public void openPngOptionLoadsTheFileAndItsName() throws Exception {
		Pedigree p = new Pedigree();
		Layout l = new Layout(40, 100);
		onePerson(p, l, "Bob");
		File png = File.createTempFile("pedigree", ".png");
		new de.alvetec.pedigree.io.formats.PNG().export(p, l, new javax.swing.JLabel("x"), png.getPath(), 20, 20);

		int before = Frame.getFrames().length;
		Main.main(new String[] { "open.png=" + png.getPath() });
		PedigreeFrame f = newestFrame(before);
		assertEquals("Bob", f.getPedigree().getPersons().iterator().next().getName());
		// The pedigree remembers the loaded file by its canonical path, not by the temporary path
		// string that was passed in.
		assertEquals(png.getCanonicalPath(), f.getPedigree().getFileName());
	}

	@Test
	public void brandingOptionSwitchesTheResourceFolder() throws Exception {
		int before = Frame.getFrames().length;
		try {
			Main.main(new String[] { "webstart", "branding.path=test;;x=y" });
			newestFrame(before);
			assertEquals("de/alvetec/pedigree/brand-test", Branding.getBrandedPath());
			assertEquals(30, de.alvetec.pedigree.view.BrandedLogo.getLogo(10).getWidth(null));
		} finally {
			// The branding is static state read through Branding, so it is set back here;
			// otherwise it would change the resource folder for later tests in the same JVM.
			Branding.setBranding("alvetec");
		}
	}

	@Test
	public void helpAboutAndLicenceOpen() throws Exception {
		PedigreeFrame f = de.alvetec.pedigree.view.container.FileJobsTest.newFrame();
		de.alvetec.pedigree.view.container.FileJobsTest.clickMenu(f, "Help", Strings.get("menu_item_documentation"));
		// Help, about and licence are found among Frame.getFrames by window, not through
		// Dialogs.answer, because window searches frames only.
		javax.swing.JTextPane help = Dialogs.find(window(Strings.get("help_window_title")), javax.swing.JTextPane.class, null);
		assertTrue(help.getText().contains("Ctrl+Z"));
		de.alvetec.pedigree.view.container.FileJobsTest.clickMenu(f, "Help", Strings.get("menu_item_about"));
		java.awt.Container about = window(Strings.get("about_window_title"));
		assertTrue(Dialogs.find((java.awt.Container) about, JLabel.class, null).getIcon().getIconHeight() == 100);
		// The licence button is clicked on the event thread, as a real click would be.
		SwingUtilities.invokeAndWait(() -> Dialogs.click((java.awt.Container) about, Strings.get("show_licence_button")));
		javax.swing.JTextPane licence = Dialogs.find(window(Strings.get("license_window_title")), javax.swing.JTextPane.class, null);
		assertTrue(licence.getText().contains("Licence"));
	}

	static java.awt.Container window(String title) {
		for (Frame w : Frame.getFrames())
			if (w.isShowing() && title.equals(w.getTitle())) return (java.awt.Container) w;
		throw new AssertionError("no window " + title);
	}

	@Test
	public void everyTextTheCodeReadsIsInTheBundle() throws Exception {
		// Captures the literal first argument of each Strings.get call in the main sources; keys
		// built at runtime or passed through variables are not checked.
		java.util.regex.Pattern key = java.util.regex.Pattern.compile("Strings\\.get\\(\"([^\"]+)\"");
		java.util.List<java.nio.file.Path> sources = new java.util.ArrayList<>();
		// The path is relative, so the test must run with the project root as its working
		// directory.
		java.nio.file.Files.walk(java.nio.file.Paths.get("src/main/java")).filter(x -> x.toString().endsWith(".java")).forEach(sources::add);
		// A key counts as missing when Strings.get returns text starting with "**"; the TreeSet
		// lists the missing keys sorted in the failure message.
		java.util.Set<String> missing = new java.util.TreeSet<>();
		for (java.nio.file.Path src : sources) {
			java.util.regex.Matcher m = key.matcher(new String(java.nio.file.Files.readAllBytes(src), "UTF-8"));
			while (m.find()) if (Strings.get(m.group(1)).startsWith("**")) missing.add(m.group(1));
		}
		// The values of these three enums are checked through toString in the same way, since
		// their text is expected to come from the bundle.
		for (Object[] ids : new Object[][] { de.alvetec.pedigree.model.Gender.values(), de.alvetec.pedigree.model.LifeState.values(),
				de.alvetec.pedigree.model.SubGenotype.values() })
			for (Object id : ids) if (id.toString().startsWith("**")) missing.add(id.toString());
		assertEquals(java.util.Collections.emptySet(), missing);
	}
}
