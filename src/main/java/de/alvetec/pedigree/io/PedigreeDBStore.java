/*
 * Stores pedigrees in the "pedigrees" database and reads them back, using Swing dialogs for the
 * user's choices. Saving runs through loadDetails, which builds the store-mode options, then
 * loadERPIndex and loadERPAssociated, which look up names in the ERP patient table. Next comes
 * askUser, where every listed person must be confirmed. The pedigree is then serialized and
 * written with its PNG image by the private store, which returns the row ID. Loading lists
 * non-template rows with a live image preview and returns the chosen content, while loadTemplates
 * and getAssociatedSamples read templates and sample IDs directly.
 */
package de.alvetec.pedigree.io;

import de.alvetec.common.gui.FilteredJListPanel;
import de.alvetec.common.gui.IconedOKCancelDialog;
import de.alvetec.common.gui.mvid.DBSelectables;
import de.alvetec.common.gui.mvid.DBValue;
import de.alvetec.common.gui.mvid.IMVIDItem;
import de.alvetec.common.gui.mvid.IMVIDValueChecker;
import de.alvetec.common.gui.mvid.MVID;
import de.alvetec.common.gui.mvid.MVIDItemFactory;
import de.alvetec.common.gui.mvid.MVIDState;
import de.alvetec.pedigree.InsideAlveTec;
import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.io.formats.Serializer;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.layout.Layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class implementing storing pedigrees in the database
 */
public class PedigreeDBStore {

	/**
	 * Loads whether a pedigree already exists and sets up the user dialog elements
	 * @param pedigree      pedigree to store
	 * @param store_options store option, sample mode etc.
	 * @param values        dialog state to set up
	 * @return success
	 */
	private static boolean loadDetails(Pedigree pedigree,
									   DBSelectables store_options,
									   MVIDState values) {
		// Addition is switched on before the option entries are inserted and switched off again
		// once they are in place.
		store_options.setAllowAddition(true);
		try (Connection con = InsideAlveTec.getDatabaseConnection("pedigrees")) {
			// A pedigree with a database ID gets two options keyed by that ID and by -1, so
			// pedigree 17 offers {17: update, -1: new copy}. A new pedigree only gets -1, and the
			// public store later treats -1 as an INSERT.
			if (pedigree.getPedigreeDatabaseID() != null) {
				PreparedStatement pst = con.prepareStatement(
						"SELECT p.sample_id, string_agg(a.sample_id,',' ORDER BY a.sample_id) AS associated_samples " +
								"FROM pedigree p " +
								"LEFT JOIN pedigree_associated_samples a USING (pedigree_id) " +
								"WHERE pedigree_id=? GROUP BY p.sample_id");
				pst.setInt(1,pedigree.getPedigreeDatabaseID());
				ResultSet rs = pst.executeQuery();
				// The stored index sample ID is copied into the dialog state under the
				// index-sample label; a missing row for a known ID counts as failure.
				if (rs.next()) {
					values.put(Strings.get("pedigree_index_sampleid"), DBValue.from(rs.getString("sample_id")));
				}
				else return false;
				store_options.ensureContains(new DBValue<>(pedigree.getPedigreeDatabaseID(), Strings.get("pedigree_store_update_entry")));
				store_options.ensureContains(new DBValue<>(-1, Strings.get("pedigree_store_new_entry_as_copy")));
			}
			else {
				store_options.ensureContains(new DBValue<>(-1, Strings.get("pedigree_store_new_entry")));
			}
			store_options.setAllowAddition(false);
		}
		catch (SQLException sqlException) {
			sqlException.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Performs the user dialog asking for the details to store on this pedigree
	 * @param store_options options to select from
	 * @param values state of the dialog
	 * @param erpIndex erp index sample
	 * @param erpAssoc erp associated samples
	 * @return true if the user does not cancel
	 */
	private static boolean askUser(MVIDState values, final DBSelectables store_options,
								   HashMap<Integer,String> erpIndex, HashMap<Integer,String> erpAssoc) {
		final List<String> personLabels = new ArrayList<>();
		List<IMVIDItem> dialogItems = new ArrayList<>();

		// The store-mode item preselects the first selectable option; its state key is the same
		// label the public store later reads the chosen key from.
		dialogItems.add(MVIDItemFactory.createInstance(
				Strings.get("pedigree_store_mode"),
				store_options.getSelectableValues().get(0),
				store_options
		));

		// loadERPIndex guarantees exactly one entry, so the first key and value are the index
		// patient's ID and name.
		final String indexLabel = "Index "+erpIndex.keySet().iterator().next()+
				": "+erpIndex.values().iterator().next();
		// Each person row starts as false; its label doubles as the key used to read it back from
		// the dialog state.
		dialogItems.add(MVIDItemFactory.createInstance(
				indexLabel,
				DBValue.BOOLEAN_FALSE,
				DBSelectables.BOOLEANS
		));
		personLabels.add(indexLabel);

		for (Map.Entry<Integer, String> entry : erpAssoc.entrySet()) {
			String assocLabel = "+ "+entry.getKey()+": "+entry.getValue();
			dialogItems.add(MVIDItemFactory.createInstance(
					assocLabel,
					DBValue.BOOLEAN_FALSE,
					DBSelectables.BOOLEANS
			));
			personLabels.add(assocLabel);
		}

		MVID mvid = new MVID(
				Strings.get("pedigree_store_to_database"),
				dialogItems.toArray(new IMVIDItem[dialogItems.size()])
		);
		// The checker rejects the dialog until a store mode is chosen and every person row has
		// been set to true, so the user must confirm each listed person. The first unconfirmed row
		// is marked via check(label, false) and stops the scan.
		return mvid.askUser(new IMVIDValueChecker() {
			@Override
			public boolean valuesOK(MVIDState state) {
				if (!state.ensureNotEmpty(Strings.get("pedigree_store_mode"))) {
					return false;
				}
				for (String label : personLabels) {
					DBValue value = state.get(label);
					if (value.getValue() != Boolean.TRUE) {
						state.check(label, false);
						return false;
					}
				}
				return true;
			}
		}, values);
	}

	/**
	 * Attempts to store the pedigree in the database
	 *
	 * @return id of the new pedigree if successful
	 */
	private static int store(String index_id, List<String> associated_ids, CharSequence serializedPedigree,
							 byte[] png_data, String store_statement, MVIDState values) {

		try (Connection con = InsideAlveTec.getDatabaseConnection("pedigrees")) {
			try (PreparedStatement pstStorePedigree = con.prepareStatement(store_statement)) {
				try (PreparedStatement pstClearAssociated = con.prepareStatement("DELETE FROM pedigree_associated_samples WHERE pedigree_id=?")) {
					try (PreparedStatement pstStoreAssociated = con.prepareStatement("INSERT INTO pedigree_associated_samples(pedigree_id, sample_id) VALUES (?,?)")) {
						// Auto-commit is off so the pedigree row, the deletion of its old
						// associations and the new associations are committed together by the
						// commit below; an exception on any step means nothing is committed.
						con.setAutoCommit(false);
						// Parameters 1 to 4 match the column order of both the INSERT and the
						// UPDATE statement built by the public store, and the user name comes from
						// the JVM's user.name property.
						pstStorePedigree.setString(1, System.getProperty("user.name"));
						pstStorePedigree.setString(2, index_id);
						pstStorePedigree.setString(3, serializedPedigree.toString());
						pstStorePedigree.setBytes(4, png_data);
						ResultSet rs = pstStorePedigree.executeQuery();
						// Both statements end with RETURNING pedigree_id; no row, for example an
						// UPDATE whose ID no longer exists, aborts before anything is committed.
						if (!rs.next()) {
							throw new RuntimeException(Strings.get("pedigree_store_failed"));
						}
						int database_id = rs.getInt("pedigree_id");
						rs.close();
						// Old associations are deleted before the new ones are inserted, so after
						// an update the table holds exactly the current associated IDs.
						pstClearAssociated.setInt(1,database_id);
						pstClearAssociated.executeUpdate();
						pstStoreAssociated.setInt(1,database_id);
						for (String associatedId : associated_ids) {
							pstStoreAssociated.setString(2,associatedId);
							pstStoreAssociated.addBatch();
						}
						pstStoreAssociated.executeBatch();
						con.commit();
						return database_id;
					}
				}
			}
		}
		catch (SQLException sqlException) {
			// When the driver chains a next exception, its message is reported instead of the
			// outer one, since it usually names the specific failing statement.
			SQLException detail = sqlException;
			SQLException nextException = detail.getNextException();
			if (nextException != null) {
				detail = nextException;
			}
			throw new RuntimeException(Strings.get("pedigree_store_failed_details",detail.getMessage()));
		}
	}

	/**
	 * Loads the ERP data for the index patient
	 */
	private static HashMap<Integer,String> loadERPIndex(Pedigree pedigree) {
		HashMap<Integer,String> ret = new HashMap<>();

		// Uses the default connection rather than the "pedigrees" one, because the names come from
		// the ERP patient table.
		try (Connection con = InsideAlveTec.getDatabaseConnection()) {
			// The ID is left-padded to seven digits and prefixed, so ID 42 is looked up as
			// 'M-0000042'.
			try (PreparedStatement pstGetName = con.prepareStatement("SELECT nama FROM baan.patient WHERE pati = 'M-'||LPAD(?,7,'0')")) {
				for (Person p : pedigree.getPersons()) {
					if (p.isIndexPatient()) {
						// An index patient without an ID, a second index patient, or one missing
						// from the ERP each abort with its own message. These RuntimeExceptions
						// are not caught by the SQLException handler below.
						if (p.getAlvetecID() == null) {
							throw new RuntimeException(Strings.get("pedigree_index_no_id"));
						}
						if (!ret.isEmpty()) {
							throw new RuntimeException(Strings.get("pedigree_multi_index"));
						}
						pstGetName.setString(1,String.valueOf(p.getAlvetecID()));
						ResultSet rs = pstGetName.executeQuery();
						if (!rs.next()) {
							throw new RuntimeException(Strings.get("pedigree_index_notin_erp",p.getAlvetecID()));
						}
						ret.put(p.getAlvetecID(),rs.getString("nama"));
					}
				}
			}
		}
		catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new RuntimeException(Strings.get("pedigree_load_failed",pedigree.getPedigreeDatabaseID()));
		}
		// No index patient at all is also an error, so a returned map always holds exactly one
		// entry.
		if (ret.isEmpty()) {
			throw new RuntimeException(Strings.get("pedigree_zero_index"));
		}
		return ret;
	}

	/**
	 * Loads the ERP data for the non-index patients that have an ID
	 */
	private static HashMap<Integer,String> loadERPAssociated(Pedigree pedigree) {
		HashMap<Integer,String> ret = new HashMap<>();

		try (Connection con = InsideAlveTec.getDatabaseConnection()) {
			try (PreparedStatement pstGetName = con.prepareStatement("SELECT nama FROM baan.patient WHERE pati = 'M-'||LPAD(?,7,'0')")) {
				for (Person p : pedigree.getPersons()) {
					// The index patient and persons without an ID are skipped, so the map holds
					// only identified relatives.
					if (p.isIndexPatient() || p.getAlvetecID() == null) {
						continue;
					}
					pstGetName.setString(1,String.valueOf(p.getAlvetecID()));
					ResultSet rs = pstGetName.executeQuery();
					if (!rs.next()) {
						throw new RuntimeException(Strings.get("pedigree_patient_notin_erp",p.getAlvetecID()));
					}
					// The same ID placed twice in the pedigree is rejected; the check runs after
					// the ERP lookup, so an ID missing from the ERP reports that first.
					if (ret.containsKey(p.getAlvetecID())) {
						throw new RuntimeException(Strings.get("pedigree_patient_multi_placed", p.getAlvetecID()));
					}
					ret.put(p.getAlvetecID(),rs.getString("nama"));
				}
			}
		}
		catch (SQLException sqlException) {
			throw new RuntimeException(Strings.get("pedigree_load_failed",pedigree.getPedigreeDatabaseID()));
		}
		return ret;
	}


	/**
	 * Stores the passed pedigree. It will implicitly be assigned the identifier of the index patient.
	 * @return true if user has not cancelled the dialog
	 */
	public static boolean store(Pedigree pedigree, Layout layout, byte[] png_data) {
		//Put together user dialog
		MVIDState values = new MVIDState();
		DBSelectables store_options = new DBSelectables();
		// Store options and the existing index sample are loaded first; a failure here aborts
		// before any ERP lookup or dialog.
		if (!loadDetails(pedigree,store_options,values)) {
			throw new RuntimeException(Strings.get("pedigree_load_failed",pedigree.getPedigreeDatabaseID()));
		}

		// Both ERP lookups may throw, so a pedigree with no, several or unknown index patients
		// never reaches the dialog.
		HashMap<Integer, String> erpIndex = loadERPIndex(pedigree);
		HashMap<Integer, String> erpAssoc = loadERPAssociated(pedigree);

		// Ask user
		if (!askUser(values, store_options, erpIndex, erpAssoc)) return false;

		// The key of the chosen mode entry is either the existing pedigree ID (update) or -1 (new
		// row).
		int database_id = (Integer)values.get(Strings.get("pedigree_store_mode")).getKey();

		//Set the identifier to the ID of the index patient
		String index_id = erpIndex.keySet().iterator().next().toString();
		// The identifier is set on the pedigree before serialization, and it stays set even if
		// serialization or storing fails later.
		pedigree.setIdentifier(index_id);

		// Any serializer failure is turned into a RuntimeException that carries the original
		// message.
		CharSequence serializedPedigree;
		try {
			StringWriter sw = new StringWriter();
			Serializer s = new Serializer();
			s.serialize(pedigree,layout,sw);
			sw.flush();
			serializedPedigree = sw.toString();
		}
		catch (Exception exception) {
			throw new RuntimeException("Pedigree could not be serialized for storage "+exception.getMessage());
		}

		// Store
		String store_statement =
				database_id == -1 ?
				"INSERT INTO pedigree(updated_by, sample_id, content, image_png) VALUES (?,?,?,?) RETURNING pedigree_id" :
				"UPDATE pedigree SET (updated_by, sample_id, content, image_png, updated_at)=(?,?,?,?, NOW()) WHERE pedigree_id="+database_id+" RETURNING pedigree_id";

		// Associated IDs are converted to strings for the sample_id column; with keys 7 and 12 the
		// list holds "7" and "12", in the map's iteration order.
		List<String> associated_ids = erpAssoc.keySet().stream().map(
				(Integer id) -> {
					return String.valueOf(id);
				}
		).collect(Collectors.toList());

		// The returned ID is written back to the pedigree, so a copy stored as a new row makes
		// later saves offer an update of that new row.
		int new_database_id = store(index_id, associated_ids, serializedPedigree, png_data, store_statement, values);
		pedigree.setPedigreeDatabaseID(new_database_id);

		return true;
	}

	/**
	 * Immutable holder for one template row: serialized content, decoded preview image and
	 * template name.
	 */
	public static class TemplatePedigree {
		String serializedPedigree;
		BufferedImage preview;
		String description;
		public TemplatePedigree(String serializedPedigree, BufferedImage preview, String description) {
			this.serializedPedigree = serializedPedigree;
			this.preview = preview;
			this.description = description;
		}
		public String getSerializedPedigree() {
			return serializedPedigree;
		}

		public BufferedImage getPreview() {
			return preview;
		}

		public String getDescription() {
			return description;
		}
	}

	/**
	 * Loads pedigree templates
	 */
	public static Collection<TemplatePedigree> loadTemplates() {
		// Progress and errors go to stderr; on an SQL or PNG error the loop stops and the
		// templates read so far are still returned.
		System.err.println("Loading pedigree templates...");

		ArrayList<TemplatePedigree> ret = new ArrayList<>();

		try (Connection con = InsideAlveTec.getDatabaseConnection("pedigrees")) {
			try (PreparedStatement pst = con.prepareStatement("SELECT image_png, content, template_name FROM pedigree JOIN pedigree_templates USING (pedigree_id)")) {
				try (ResultSet rs = pst.executeQuery()) {
					while (rs.next()) {
						byte[] stored_png_data = rs.getBytes("image_png");
						String serializedPedigree = rs.getString("content");
						ByteArrayInputStream bais = new ByteArrayInputStream(stored_png_data);
						// ImageIO.read returns null when no reader recognizes the data, so a
						// template's preview may be null.
						BufferedImage bi = ImageIO.read(bais);
						String template_name = rs.getString("template_name");
						ret.add(new TemplatePedigree(serializedPedigree,bi,template_name));
						System.err.println("- "+template_name);
					}
				}
			}
		}
		catch (SQLException sqlException) {
			System.err.println("Could not load templates due to an sql exception");
			sqlException.printStackTrace();
		} catch (IOException ioException) {
			System.err.println("Could not load templates due to a PNG decoding error");
			ioException.printStackTrace();
		}

		return ret;
	}

	/**
	 * Pairs stored content with the row ID it came from, so the caller can set the pedigree's
	 * database ID after loading.
	 */
	public static class DatabasePedigree {
		CharSequence serialized;
		int id;
		public DatabasePedigree(int id, CharSequence serialized) {
			this.serialized = serialized;
			this.id = id;
		}

		public CharSequence getSerialized() {
			return serialized;
		}

		public int getID() {
			return id;
		}
	}

	/**
	 * Displays a dialog with a list of pedigrees in the database to choose from
	 * @return serialized pedigree
	 */
	public static DatabasePedigree load(Frame parent) {
		try (Connection con = InsideAlveTec.getDatabaseConnection("pedigrees")) {
			// The left join with pedigree_templates plus template_name IS NULL excludes template
			// rows. COALESCE turns a pedigree without associations into an empty string rather
			// than null.
			try (PreparedStatement pst = con.prepareStatement(
					"SELECT pedigree_id, p.sample_id, " +
							"  COALESCE(string_agg(a.sample_id,',' ORDER BY a.sample_id),'') AS associated, " +
							"  to_char(updated_at,'YYYY-MM-DD HH24:MI')||' '||updated_by AS upd " +
							"FROM pedigree p LEFT JOIN pedigree_associated_samples a USING (pedigree_id) " +
							"LEFT JOIN pedigree_templates USING (pedigree_id) "+
							"WHERE template_name IS NULL GROUP BY pedigree_id, p.sample_id ORDER BY p.sample_id")) {
				try (ResultSet rs = pst.executeQuery()) {
					DefaultListModel<DBValue> database_pedigrees = new DefaultListModel<>();
					while (rs.next()) {
						// Each list entry is keyed by pedigree_id; the HTML label shows the sample
						// ID in bold, the associated IDs, and the update time and user in italics.
						DBValue dbv = new DBValue<>(rs.getInt("pedigree_id"),
								"<html><b>"+rs.getString("sample_id")+"</b> "+rs.getString("associated")+" <i>"+rs.getString("upd")+"</i>");
						database_pedigrees.addElement(dbv);
					}
					rs.close();

					IconedOKCancelDialog dialog = new IconedOKCancelDialog(parent,Strings.get("menu_item_load_db"));
					JPanel dialogPanel = new JPanel(new BorderLayout());
					final FilteredJListPanel<DBValue> pedigreeList = new FilteredJListPanel<>(database_pedigrees);
					pedigreeList.setPreferredSize(new Dimension(600,600));
					dialogPanel.add(pedigreeList,BorderLayout.CENTER);
					final JLabel imagePreview = new JLabel();
					imagePreview.setMinimumSize(new Dimension(300,200));
					imagePreview.setPreferredSize(new Dimension(300,200));
					dialogPanel.add(imagePreview,BorderLayout.EAST);
					// The dialog is modal, so setVisible below blocks until it is closed and the
					// selection can then be read.
					dialog.setModal(true);
					dialog.add(dialogPanel);
					dialog.pack();
					pedigreeList.getFilteredList().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent event) {
							// Intermediate events while the selection is still changing are
							// ignored, so each preview is loaded once. Typing in the search field
							// clears the selection, which leaves nothing to preview.
							DBValue selected = pedigreeList.getFilteredList().getSelectedValue();
							if (event.getValueIsAdjusting() || selected == null) return;
							// Each selection queries the database again for the image, using a
							// fresh connection.
							int pedigree_id = (int) selected.getKey();
							BufferedImage bi = loadPreview(pedigree_id);
							if (bi != null) {
								float width = bi.getWidth();
								// The image is scaled to the 300-pixel preview width while keeping
								// its aspect ratio, so a 1200×800 image gets factor 0.25 and
								// becomes 300×200.
								float scalefactor = 300f / width;
								ImageIcon ii = new ImageIcon(bi.getScaledInstance(
										(int)(width*scalefactor),
										(int)(bi.getHeight()*scalefactor),
										BufferedImage.SCALE_SMOOTH));
								imagePreview.setIcon(ii);
								imagePreview.repaint();
							}
						}
					});
					dialog.setVisible(true);
					// Cancel, or OK with no pedigree chosen, returns null; an SQL error shows a
					// message and also returns null.
					if (!dialog.closedWithOK()) {
						return null;
					}
					DBValue sel = pedigreeList.getSelectedItem();
					if (sel == null) {
						return null;
					}
					int pedigree_id = (int)sel.getKey();

					// The content is loaded with a separate query and connection; that call
					// returns null if the row has gone or the query fails.
					return load(pedigree_id);
				}
			}
		}
		catch (SQLException sqlException) {
			sqlException.printStackTrace();
			JOptionPane.showMessageDialog(parent,
					Strings.get("error_preparing_db_list",sqlException.getMessage()),
					Strings.get("menu_item_load_db"),JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}

	/**
	 * Loads the image of a pedigree
	 * @param database_id id of the pedigree
	 * @return image
	 */
	private static BufferedImage loadPreview(int database_id) {
		// Returns null, after logging to stderr, when the row is missing, the query fails or the
		// PNG cannot be read.
		try (Connection con = InsideAlveTec.getDatabaseConnection("pedigrees")) {
			try (PreparedStatement pst = con.prepareStatement("SELECT image_png FROM pedigree WHERE pedigree_id = ? ")) {
				pst.setInt(1, database_id);
				ResultSet rs = pst.executeQuery();
				if (rs.next()) {
					byte[] stored_png_data = rs.getBytes("image_png");
					ByteArrayInputStream bais = new ByteArrayInputStream(stored_png_data);
					BufferedImage bi = ImageIO.read(bais);
					rs.close();
					return bi;
				}
				else {
					System.err.println("Preview could not be loaded for pedigree "+database_id+", no such entry");
				}
			}
		}
		catch (SQLException sqlException) {
			System.err.println("Preview could not be loaded for pedigree "+database_id+" due to an sql error");
			sqlException.printStackTrace();
		} catch (IOException ioException) {
			System.err.println("Preview could not be loaded for pedigree "+database_id+" due to a PNG loading error");
			ioException.printStackTrace();
		}

		return null;
	}

	/**
	 * Loads the whole pedigree
	 * @param database_id id of the pedigree
	 * @return the stored pedigree, or null if it could not be loaded
	 */
	private static DatabasePedigree load(int database_id) {
		// Returns null, after logging to stderr, when no row has this ID or the query fails.
		try (Connection con = InsideAlveTec.getDatabaseConnection("pedigrees")) {
			try (PreparedStatement pst = con.prepareStatement("SELECT content FROM pedigree WHERE pedigree_id = ? ")) {
				pst.setInt(1, database_id);
				ResultSet rs = pst.executeQuery();
				if (rs.next()) {
					return new DatabasePedigree(database_id,rs.getString("content"));
				}
				else {
					System.err.println("Pedigree could not be loaded for pedigree "+database_id+", no such entry");
				}
			}
		}
		catch (SQLException sqlException) {
			System.err.println("Pedigree could not be loaded for pedigree "+database_id+" due to an sql error");
			sqlException.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the associated samples for a pedigree
	 * @param database_id pedigree id
	 * @return associated samples
	 */
	public static ArrayList<String> getAssociatedSamples(int database_id) {
		ArrayList<String> ret = new ArrayList<>();
		try (Connection con = InsideAlveTec.getDatabaseConnection("pedigrees")) {
			// The UNION combines the index sample with the associated samples and drops
			// duplicates; without ORDER BY the order is unspecified.
			try (PreparedStatement pst = con.prepareStatement(
					"SELECT sample_id FROM pedigree WHERE pedigree_id=? UNION SELECT sample_id FROM pedigree_associated_samples WHERE pedigree_id=? ")) {
				pst.setInt(1,database_id);
				pst.setInt(2,database_id);
				ResultSet rs = pst.executeQuery();
				while (rs.next()) {
					ret.add(rs.getString("sample_id"));
				}
			}
		}
		catch (SQLException sqlException) {
			sqlException.printStackTrace();
			// An SQL error yields null, whereas an unknown ID yields an empty list, so callers
			// must tell the two apart.
			return null;
		}
		return ret;
	}
}
