/*
 * Runs the main window's database jobs against the database that InsideAlveTec connects to: saving
 * as a new, updated and copied entry, loading back, exporting PDFs to a hot folder, the store
 * dialog's patient checks, and templates. The class setup requires InsideAlveTec.isInsideAlvetec
 * to be true, makes sure the ERP tables hold test patients 7001 and 7002, and deletes any pedigree
 * stored for 7001. sql and query each open and close their own connection. Dialogs are answered by
 * threads started before the menu click that opens them.
 */
package de.alvetec.pedigree.view.container;

import static de.alvetec.pedigree.view.container.FileJobsTest.*;
import static org.junit.Assert.*;

import de.alvetec.pedigree.Dialogs;
import de.alvetec.pedigree.InsideAlveTec;
import de.alvetec.pedigree.RenderingStyle;
import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.io.PedigreeDBStore;
import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.menu.actions.ActionAddRelationship;

import java.io.File;
import java.net.URI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs inside the company network, against the stand-ins of stubs/inside.sh. */
public class DatabaseInsideTest {

	@BeforeClass
	public static void erpPatients() throws Exception {
		assertTrue("stubs/inside.sh must run first", InsideAlveTec.isInsideAlvetec());
		// ON CONFLICT DO NOTHING lets the inserts run against a database that already holds these
		// rows, and the delete empties sample 7001 so the save test counts only its own entries.
		sql("INSERT INTO baan.address VALUES ('T1','Home','1','12345','','Town','','') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO baan.contact VALUES ('T1','Dr','Eva','Test','','','','de') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO baan.patient VALUES ('M-0007001','F','1980-02-03','T1','T1','Test, Eva') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO baan.patient VALUES ('M-0007002','M','1978-05-06','T1','T1','Test, Max') ON CONFLICT DO NOTHING;"
				+ "DELETE FROM pedigrees.pedigree WHERE sample_id='7001';");
	}

	static void sql(String s) throws Exception {
		try (Connection c = InsideAlveTec.getDatabaseConnection(); Statement st = c.createStatement()) {
			st.execute(s);
		}
	}

	static String query(String s) throws Exception {
		try (Connection c = InsideAlveTec.getDatabaseConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(s)) {
			// Joins the first column of every row, each followed by ";": one row 7001 gives
			// "7001;", no rows give "", and a boolean column reads as "t", as the checks below
			// expect.
			String r = "";
			while (rs.next()) r += rs.getString(1) + ";";
			return r;
		}
	}

	static Person patient(PedigreeFrame f, String name, Gender g, int x, Integer id, boolean index) {
		Person p = place(f, name, g, x, 1);
		// The id may be null, which gives a person without a patient id.
		p.setAlvetecID(id);
		p.setIndexPatient(index);
		return p;
	}

	/** Saves from the menu, choosing the store mode that contains the given text. */
	static void save(PedigreeFrame f, String mode) throws Exception {
		// The answer thread must exist before the menu click, because the store dialog opens from
		// that click and is answered from this thread.
		Thread t = Dialogs.answer(Strings.get("pedigree_store_to_database"), d -> {
			JList<?> modes = Dialogs.find(d, JList.class, null);
			// Every mode whose text contains the given text is selected in turn, so if several
			// match, the last one in the list stays selected.
			for (int i = 0; i < modes.getModel().getSize(); i++)
				if (modes.getModel().getElementAt(i).toString().contains(mode)) modes.setSelectedIndex(i);
			// Ticks every person checkbox, so no person is left unticked when the store is
			// confirmed.
			for (JCheckBox c : Dialogs.all(d, JCheckBox.class)) c.setSelected(true);
			Dialogs.click(d, Strings.get("OK"));
		});
		clickMenu(f, "Pedigree", "Save");
		t.join();
	}

	@Test
	public void saveToDatabaseAsNewUpdateAndCopyThenLoadAndExport() throws Exception {
		PedigreeFrame f = newFrame();
		Pedigree p = f.getPedigree();
		Person eva = patient(f, "Eva", Gender.FEMALE, 1, 7001, true);
		Person max = patient(f, "Max", Gender.MALE, 5, 7002, false);
		// Eva is the index patient with id 7001 and Max carries 7002; the relationship links the
		// two persons that are stored.
		new ActionAddRelationship(eva, max, false, f).actionPerformed(null);

		save(f, Strings.get("pedigree_store_new_entry"));
		Integer id = p.getPedigreeDatabaseID();
		assertNotNull(id);
		// The index patient's id becomes the pedigree's sample, the other patient becomes an
		// associated sample, and the stored PNG must not be empty.
		assertEquals("7001;", query("SELECT sample_id FROM pedigrees.pedigree WHERE pedigree_id=" + id));
		assertEquals("7002;", query("SELECT sample_id FROM pedigrees.pedigree_associated_samples WHERE pedigree_id=" + id));
		assertEquals("t;", query("SELECT length(image_png) > 0 FROM pedigrees.pedigree WHERE pedigree_id=" + id));

		max.setName("Maximilian");
		save(f, Strings.get("pedigree_store_update_entry"));
		// Updating keeps the database id and rewrites the stored content with the new name.
		assertEquals(id, p.getPedigreeDatabaseID());
		assertTrue(query("SELECT content FROM pedigrees.pedigree WHERE pedigree_id=" + id).contains("Maximilian"));

		save(f, Strings.get("pedigree_store_new_entry_as_copy"));
		// The copy gets a new id, and counting from the first id finds 2 rows for sample 7001: the
		// first entry and the copy. So the update before it added no row.
		assertNotEquals(id, p.getPedigreeDatabaseID());
		assertEquals("2;", query("SELECT count(*) FROM pedigrees.pedigree WHERE sample_id='7001' AND pedigree_id>=" + id));

		// J26: load the first one back, through the filtered list; OK without a choice loads nothing
		PedigreeFrame g = newFrame();
		boolean[] failed = { false };
		// Watches for an error dialog during the first load; it records the failure and closes the
		// dialog so the load cannot stay blocked.
		Thread error = Dialogs.answer(Strings.get("error_open_title"), d -> {
			failed[0] = true;
			Dialogs.click(d, "OK");
		});
		// The first load dialog is confirmed without choosing an entry.
		Thread t = Dialogs.answer(Strings.get("menu_item_load_db"), d -> Dialogs.click(d, Strings.get("OK")));
		clickMenu(g, "Pedigree", Strings.get("menu_item_load_db"));
		t.join();
		// The interrupt breaks the watcher's sleep and so ends its thread when no error dialog
		// came.
		error.interrupt();
		assertFalse(failed[0]);
		assertNull(g.getPedigree().getPedigreeDatabaseID());
		t = Dialogs.answer(Strings.get("menu_item_load_db"), d -> {
			JList<?> list = Dialogs.find(d, JList.class, null);
			list.setSelectedIndex(0); // the preview of the first, then the filter clears the selection
			Dialogs.find(d, JTextField.class, null).setText("7001");
			list.setSelectedIndex(0);
			Dialogs.click(d, Strings.get("OK"));
		});
		clickMenu(g, "Pedigree", Strings.get("menu_item_load_db"));
		t.join();
		assertEquals(id, g.getPedigree().getPedigreeDatabaseID());
		assertEquals(2, g.getPedigree().getPersons().size());
		// tf_case must be read only after a database load.
		assertFalse(g.getPedigreePanel().tf_case.isEditable());

		// J28: one PDF per sample in the hot folder, registered under a new barcode
		Thread[] done = new Thread[1];
		t = Dialogs.answer(Strings.get("menu_export_to_easy"), d -> {
			// The export asks first and then reports in a second dialog with the same title. That
			// answerer is started inside the first answer, before Yes is clicked, so it is already
			// waiting when the report opens. done keeps it so the test can join it after t.
			done[0] = Dialogs.answer(Strings.get("menu_export_to_easy"), e -> Dialogs.click(e, "OK"));
			Dialogs.click(d, "Yes");
		});
		clickMenu(g, "Pedigree", Strings.get("menu_export_to_easy"));
		t.join();
		done[0].join();
		// Takes the two newest barcode rows for the two patients. Each row holds barcode, patient
		// number, name and birth date, with the date turned from year-first form into
		// day.month.year: 1980-02-03 becomes 03.02.1980.
		String rows = query("SELECT barcode||' '||pat_hp_nr||' '||pat_hp_name||' '||pat_hp_geburtsdatum FROM easydb.baanbarcode "
				+ "WHERE pat_hp_nr IN ('M-0007001','M-0007002') ORDER BY barcode DESC LIMIT 2");
		assertTrue(rows, rows.contains("M-0007001 Test, Eva 03.02.1980") && rows.contains("M-0007002 Test, Max 06.05.1978"));
		// The hot folder is stored as a file URI; the ";" that query appends is stripped before
		// the URI is parsed.
		File hot = new File(URI.create(query("SELECT hotfolder FROM easydb.view_hotfolder").replace(";", "")));
		// Each row starts with its barcode, which names the PDF that must exist in the hot folder
		// and be non-empty.
		for (String row : rows.split(";"))
			assertTrue(new File(hot, row.split(" ")[0] + ".pdf").length() > 0);
	}

	@Test
	public void storeDialogMarksTheUntickedPerson() throws Exception {
		PedigreeFrame f = newFrame();
		Person eva = patient(f, "Eva", Gender.FEMALE, 1, 7001, true);
		new ActionAddRelationship(eva, patient(f, "Max", Gender.MALE, 5, 7002, false), false, f).actionPerformed(null);
		String title = Strings.get("pedigree_store_to_database");
		Thread[] again = new Thread[1];
		String[] marked = { "" };
		// The first round selects the first mode, ticks only the first person box and confirms.
		// The dialog then opens again under the same title, so the answerer for that second round
		// is started inside the first answer, before OK is clicked.
		Thread t = Dialogs.answer(title, d -> {
			Dialogs.find(d, JList.class, null).setSelectedIndex(0);
			Dialogs.all(d, JCheckBox.class).get(0).setSelected(true);
			again[0] = Dialogs.answer(title, e -> {
				// A box counts as marked when it paints a red LineBorder; the texts of the marked
				// boxes are joined, so only Max's box may carry one.
				for (JCheckBox c : Dialogs.all(e, JCheckBox.class))
					if (c.isBorderPainted() && ((javax.swing.border.LineBorder) c.getBorder()).getLineColor().equals(java.awt.Color.RED))
						marked[0] += c.getText();
				Dialogs.click(e, Strings.get("Cancel"));
			});
			Dialogs.click(d, Strings.get("OK"));
		});
		clickMenu(f, "Pedigree", "Save");
		t.join();
		again[0].join();
		assertEquals("+ 7002: Test, Max", marked[0]);
		// Cancelling the second round leaves the pedigree without a database id, so nothing was
		// stored.
		assertNull(f.getPedigree().getPedigreeDatabaseID());
	}

	@Test
	public void storeRefusesWrongPatientIds() throws Exception {
		// Each case lists patient tokens separated by spaces. A number is the patient id, a
		// trailing i marks the index patient, and 0 means no id. The second entry is the message
		// key the store must fail with.
		String[][] cases = { { "", "pedigree_zero_index" }, { "7001i 7002i", "pedigree_multi_index" },
				{ "7999i", "pedigree_index_notin_erp" }, { "7001i 7998", "pedigree_patient_notin_erp" },
				{ "7001i 7002 7002", "pedigree_patient_multi_placed" }, { "0 7001", "pedigree_zero_index" } };
		for (String[] c : cases) {
			PedigreeFrame f = newFrame();
			int x = 1;
			Integer id = null;
			for (String s : c[0].split(" ")) {
				if (s.isEmpty()) continue;
				id = Integer.valueOf(s.replace("i", ""));
				// x += 2 yields the new value as the argument while the name has already taken the
				// old x, so the first token gives P1 at column 3 and the second gives P3 at column
				// 5.
				patient(f, "P" + x, Gender.FEMALE, x += 2, id == 0 ? null : id, s.endsWith("i"));
			}
			try {
				PedigreeDBStore.store(f.getPedigree(), f.getPedigreePanel().getPedigreeLayout(), new byte[0]);
				fail(c[0]);
			} catch (RuntimeException e) {
				// id holds the last token's number, which fills the expected message: for "7001i
				// 7998" the store must fail with the not-in-ERP text for 7998, and in the empty
				// case id stays null.
				assertEquals(c[0], Strings.get(c[1], id), e.getMessage());
			}
		}
	}

	@Test
	public void exportToDocumentSystemReportsEachFailedSample() throws Exception {
		PedigreeFrame f = newFrame();
		patient(f, "Eva", Gender.FEMALE, 1, 7001, true);
		String[] seq = query("SELECT last_value||' '||is_called FROM easydb.barcode_serial").replace(";", "").split(" ");
		// A sequence hands out last_value next when is_called is false, otherwise last_value plus
		// one: last_value 41 with is_called true gives 42.
		long next = Long.parseLong(seq[0]) + (seq[1].equals("true") ? 1 : 0);
		File hot = new File(URI.create(query("SELECT hotfolder FROM easydb.view_hotfolder").replace(";", "")));
		File taken = new File(hot, "D" + String.format("%010d", next) + ".pdf");
		// A PDF named after the next barcode is created beforehand, so the first sample's file is
		// already taken and its error must name that barcode, for instance D0000000042.
		taken.createNewFile();
		PedigreePanel clone = f.getPedigreePanel().createClippedClone();
		java.util.TreeMap<String, String> errors = de.alvetec.pedigree.io.PedigreeEasyStore.deployPedigree(f.getPedigree(), clone,
				PedigreeMenuBar.createImagePanel(f, clone, true), new java.util.ArrayList<>(java.util.Arrays.asList("7001", "7999", "7002")));
		// The TreeMap lists its keys sorted. 7002 has no entry because its export succeeded, and
		// its PDF is expected under next + 2.
		assertEquals("[7001, 7999]", errors.keySet().toString());
		assertTrue(errors.get("7001").contains("D" + String.format("%010d", next)));
		assertEquals("Patient M-0007999 was not found in ERP", errors.get("7999"));
		assertTrue(new File(hot, "D" + String.format("%010d", next + 2) + ".pdf").length() > 0);
	}

	@Test
	public void templatesCaseFieldPatientIdAndDianStyle() throws Exception {
		// Removes any template-test pedigree already stored before a new one is inserted.
		sql("DELETE FROM pedigrees.pedigree WHERE sample_id='template-test'");
		PedigreeFrame src = newFrame();
		place(src, "Templated", Gender.MALE, 1, 1);
		src.getPedigree().setFamily("Family X");
		java.io.StringWriter sw = new java.io.StringWriter();
		new de.alvetec.pedigree.io.formats.Serializer().serialize(src.getPedigree(), src.getPedigreePanel().getPedigreeLayout(), sw);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		// One statement inserts the pedigree and registers it as the template "Test template"
		// under the id that RETURNING hands back; the image is a blank 30 by 20 PNG.
		try (Connection c = InsideAlveTec.getDatabaseConnection("pedigrees");
				java.sql.PreparedStatement ps = c.prepareStatement("WITH p AS (INSERT INTO pedigree(sample_id, content, image_png) "
						+ "VALUES ('template-test', ?, ?) RETURNING pedigree_id) INSERT INTO pedigree_templates SELECT pedigree_id, 'Test template' FROM p")) {
			ps.setString(1, sw.toString());
			ps.setBytes(2, png.toByteArray());
			ps.executeUpdate();
		}

		PedigreeFrame f = newFrame();
		assertFalse(f.getPedigreePanel().tf_case.isEditable());
		javax.swing.JButton template = null;
		// The template button may appear only after the window is built, so the panel is searched
		// up to 50 times at 100 ms intervals.
		for (int i = 0; i < 50 && template == null; i++) {
			Thread.sleep(100);
			template = Dialogs.find(f.getPedigreePanel(), javax.swing.JButton.class, "Test template");
		}
		javax.swing.SwingUtilities.invokeAndWait(template::doClick);
		assertEquals("Templated", f.getPedigree().getPersons().iterator().next().getName());
		// Loading the template takes its persons, but not the family "Family X" written above.
		assertEquals("", f.getPedigree().getFamily());

		javax.swing.SwingUtilities.invokeAndWait(() -> {
			de.alvetec.pedigree.view.menu.PersonMenu menu = new de.alvetec.pedigree.view.menu.PersonMenu(f.getPedigree().getPersons().iterator().next(), f);
			boolean idField = false;
			for (javax.swing.JLabel l : Dialogs.all(menu, javax.swing.JLabel.class)) idField |= l.getText().equals(Strings.get("person_cegatid"));
			assertTrue(idField);
		});
		clickMenu(f, Strings.get("menu_caption_view"), RenderingStyle.DIAN.getMenuName());
		// DIAN sets the grid width to 45. The style is shared state in Main.RENDERING_STYLE, so
		// the next line switches back before the template is deleted.
		assertEquals(45, f.getPedigreePanel().getPedigreeLayout().getGridX());
		clickMenu(f, Strings.get("menu_caption_view"), RenderingStyle.Alvetec.getMenuName());
		sql("DELETE FROM pedigrees.pedigree WHERE sample_id='template-test'");
	}
}
