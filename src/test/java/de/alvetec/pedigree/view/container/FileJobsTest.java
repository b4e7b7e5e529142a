package de.alvetec.pedigree.view.container;

import static org.junit.Assert.*;

import de.alvetec.pedigree.Main;
import de.alvetec.pedigree.RenderingStyle;
import de.alvetec.pedigree.io.formats.PNG;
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

import org.junit.Test;

public class FileJobsTest {

	static PedigreeFrame newFrame() throws Exception {
		Main.RENDERING_STYLE = RenderingStyle.getDefaultStyle();
		PedigreeFrame[] f = new PedigreeFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			f[0] = new PedigreeFrame();
			f[0].setVisible(true);
		});
		return f[0];
	}

	static Person place(PedigreeFrame f, String name, Gender g, int x, int y) {
		Person p = new Person(f.getPedigree());
		p.setName(name);
		p.setGender(g);
		f.getPedigree().addPerson(p);
		f.getPedigreePanel().getPedigreeLayout().placeAtGrid(RendererCache.getRenderer(p), x, y);
		return p;
	}

	static void clickMenu(PedigreeFrame f, String menu, String item) throws Exception {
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
			fail("no menu item " + menu + "/" + item);
		});
	}

	static String describe(Pedigree p, Layout l) {
		TreeSet<String> s = new TreeSet<String>();
		for (Person x : p.getPersons())
			s.add(x.getName() + "@" + l.getGridCoordinate(RendererCache.getRenderer(x)) + " parents:" + p.getBirthEvent(x));
		return s + " relations:" + p.getRelations().size() + " family:" + p.getFamily() + " nog:" + p.getNumberOfGenotypes();
	}

	@Test
	public void saveWritesPngThatLoadsBack() throws Exception {
		PedigreeFrame f = newFrame();
		Pedigree p = f.getPedigree();
		Person dad = place(f, "Dad", Gender.MALE, 1, 1);
		Person mum = place(f, "Mum", Gender.FEMALE, 5, 1);
		Person kid = place(f, "Kid", Gender.FEMALE, 3, 3);
		new ActionAddRelationship(dad, mum, false, f).actionPerformed(null);
		new ActionAddParent(kid, dad, mum, null, f).actionPerformed(null);
		p.setFamily("Smith");
		p.setNumberOfGenotypes(2);
		String before = describe(p, f.getPedigreePanel().getPedigreeLayout());

		File png = File.createTempFile("pedigree", ".png");
		p.setFileName(png.getPath());
		clickMenu(f, "Pedigree", "Save");
		assertFalse(UndoManagerAccess.unsaved(f));
		byte[] head = Files.readAllBytes(png.toPath());
		assertEquals((byte) 137, head[0]);

		Pedigree loaded = new Pedigree();
		Layout layout = new Layout(40, 100);
		new PNG().importInto(png.getPath(), loaded, layout);
		assertEquals(before, describe(loaded, layout));
	}
}
