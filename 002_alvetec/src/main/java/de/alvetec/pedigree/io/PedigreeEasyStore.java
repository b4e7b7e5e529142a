package de.alvetec.pedigree.io;

import de.alvetec.pedigree.InsideAlveTec;
import de.alvetec.pedigree.io.erp.ERPPatient;
import de.alvetec.pedigree.io.formats.PDF;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.view.container.PedigreePanel;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import javax.swing.JPanel;

/** handles the details of storing a pedigree in the easyDB  */
public class PedigreeEasyStore {
	/** document type used in the easydb for pedigree documents */
	private static final String DOCTYPE = "PEDIG";
	/** id of the company in the easyDB */	
	private static final String COMPANY = "100";

	/**
	 * add the pedigree to the easydb, saved as a pdf file
	 * 
	 * @param pedigree - content to write
	 * @param exportablePanel - panel providing the layout information to write
	 * @param imagePanel - the panel to render
	 * @param sample_ids - the sample IDs to store the pedigree for
	 * @return a map containing error messages for each processed sample ID
	 */
	public static TreeMap<String,String> deployPedigree(
			final Pedigree pedigree, final PedigreePanel exportablePanel, final JPanel imagePanel, final ArrayList<String> sample_ids)
	{
		// maps sample_ids to errors that occurred when adding a pedigree for that sample
		TreeMap<String,String> sample_error = new TreeMap<>(); 

		// The connection, statements and hotfolder result set are closed on every exit path,
		// including exceptions.
		try (Connection con = InsideAlveTec.getDatabaseConnection("easydb");
			// read the path to the hotfolder that is currently configured for the easydb
			PreparedStatement pstGetHotfolder = con.prepareStatement("SELECT hotfolder FROM view_hotfolder");
			ResultSet rsHotfolder = pstGetHotfolder.executeQuery();		
			// fetches the next value of the barcode sequence
			PreparedStatement pstGetBarcode = con.prepareStatement("SELECT nextval('barcode_serial')");
			// used to register the pdf in the easydb
			PreparedStatement pstRegister = con.prepareStatement("INSERT INTO baanbarcode(barcode,belegart,belegdatum,compnr,pat_hp_nr,pat_hp_geburtsdatum,pat_hp_name)VALUES (?,?,?,?,?,?,?)")) {
			
			// Only the first row of view_hotfolder is used; the value must be a URI string such as
			// a file: URI.
			if (!rsHotfolder.next()) throw new RuntimeException("Could not load EasyDB hotfolder path from database");
			File EASYDB_HOTFOLDER = new File(URI.create(rsHotfolder.getString("hotfolder")));
			// Renders once and copies the same PDF for every sample. The suffix has no dot, so the
			// temp name does not end in ".pdf".
			File tmpFile = File.createTempFile("pedigree_", "pdf");
			new PDF().export(pedigree, exportablePanel.getNormalizedLayout(), imagePanel, tmpFile.toString(), imagePanel.getPreferredSize().width*2, imagePanel.getPreferredSize().height*2);

			// generate barcodes and save the export to the easydb for each sample id
			for(String sample_id : sample_ids) {
				String barcode = null; // initialized here so that it can be used for the error message
				try {
					// Every loop pass draws a new sequence value, even if a later step for that
					// sample fails.
					ResultSet rs = pstGetBarcode.executeQuery();
					if (!rs.next()) {
						sample_error.put(sample_id, "Could not get a new barcode from the database");
						continue;
					}
					
					// Example: sequence value 42 gives "D0000000042"; values with more than ten
					// digits are not truncated.
					barcode = "D" + String.format("%010d", rs.getLong(1));
					File targetFile = new File(EASYDB_HOTFOLDER, barcode + ".pdf");
					
					// patient numbers are left-padded with zeros to seven digits and prefixed with M-
					String pat_hp_nr = sample_id;
					while (pat_hp_nr.length() < 7) pat_hp_nr = "0" + pat_hp_nr;
					pat_hp_nr = "M-" + pat_hp_nr;
					
					ERPPatient erpPatient = null;

					// retrieve more information from the ERP; a patient missing there is reported as an error
					try {
						// Any RuntimeException from ERPPatient is reported as the patient not
						// being found.
						erpPatient = new ERPPatient(pat_hp_nr);						
					} catch (RuntimeException e) {
						sample_error.put(sample_id, "Patient " + pat_hp_nr + " was not found in ERP");
						continue;
					}

					SimpleDateFormat sdf = new SimpleDateFormat ("dd.MM.yyyy");

					pstRegister.setString(1, barcode);
					pstRegister.setString(2, DOCTYPE);
					pstRegister.setString(3,sdf.format(new Date()));
					pstRegister.setString(4,COMPANY);
					pstRegister.setString(5,pat_hp_nr);
					pstRegister.setString(6,sdf.format(erpPatient.getBirthday()));
					pstRegister.setString(7,erpPatient.getName());
					
					// The file is copied only after exactly one row was inserted. Files.copy
					// throws if the target exists, and that is reported as a hotfolder save error.
					if (pstRegister.executeUpdate() == 1) {
						Files.copy(tmpFile.toPath(), targetFile.toPath());
					} else {
						sample_error.put(sample_id, "Could not register pedigree with barcode " + barcode + " for patient " + pat_hp_nr);
					}
				} catch (IOException e) {
					sample_error.put(sample_id, "Could not save pedigree with barcode " + barcode + " to easydb hotfolder");
					e.printStackTrace();					
				}
				catch (Exception e) {
					sample_error.put(sample_id, "Unexpected error: " + e.getMessage());
					e.printStackTrace();
				}
			}
			
			// Reached only when no exception escapes the loop.
			tmpFile.delete();
		} catch (IOException e) {
			// The key "All" marks failures that affect every sample rather than a single id.
			sample_error.put("All", "Could not save pedigree to PDF");
		} catch (SQLException e) {
			sample_error.put("All", "Could not connect to database");
		} catch (Exception e) {
			sample_error.put("All", "Unexpected error: " + e.getMessage());
		}
		// An empty map means every sample was registered and copied.
		return sample_error;
	}
}
