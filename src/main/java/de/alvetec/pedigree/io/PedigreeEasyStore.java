/*
 * Publishes one pedigree as a PDF into a hot folder whose location is read from the "easydb"
 * database, once per requested sample. The PDF is rendered once to a temporary file, and then each
 * sample gets a fresh barcode, a padded patient key, patient data from ERPPatient, a registration
 * row and a copy of that file named after the barcode. Failures are collected per sample instead
 * of stopping the loop, so the caller gets one error map covering every sample.
 */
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

public class PedigreeEasyStore{

	private static final String DOCTYPE = "PEDIG";
	private static final String COMPANY = "100";
	
	/**
	 * Returns a map from sample id to error text; failures affecting the whole run are stored
	 * under the key "All", and an empty map means every sample was registered and copied.
	 */
	public static TreeMap<String,String> deployPedigree(Pedigree pedigree, PedigreePanel exportablePanel, JPanel imagePanel, ArrayList<String> sample_ids){	
		
		TreeMap<String,String> sample_error = new TreeMap<String,String>();
		try {
			/*
			 * get the folder of easyDB hot folder from database
			 */
			try (Connection con = InsideAlveTec.getDatabaseConnection("easydb")) {			   
				try (
					PreparedStatement pstGetHotfolder = con.prepareStatement("SELECT hotfolder FROM view_hotfolder");
					ResultSet rsHotfolder = pstGetHotfolder.executeQuery();
					PreparedStatement pstGetBarcode = con.prepareStatement("SELECT nextval('barcode_serial')");
					PreparedStatement pstRegister = con.prepareStatement("INSERT INTO baanbarcode(barcode,belegart,belegdatum,compnr,pat_hp_nr,pat_hp_geburtsdatum,pat_hp_name)" +
																	"VALUES (?,?,?,?,?,?,?)");
					){
					// This RuntimeException is caught by the outer catch(Exception) and reported
					// under "All" as an unexpected error.
					if(!rsHotfolder.next()){
						throw new RuntimeException("Could not load EasyDB hotfolder path from database");		
					}
					// The stored value must be a file URI, since it is parsed with URI.create and
					// passed to the File(URI) constructor.
					final File EASYDB_HOTFOLDER = new File(URI.create(rsHotfolder.getString("hotfolder")));
					
					
					/*
					 * export temporary PDF file
					 */
					final File tmpFile = File.createTempFile("pedigree_", "pdf");
					try {
						// The PDF is rendered at twice the image panel's preferred width and
						// height; a rethrown IOException ends up as "Could not save pedigree to
						// PDF" under "All".
						new PDF().export(pedigree, exportablePanel.getNormalizedLayout(), imagePanel, tmpFile.toString(), imagePanel.getPreferredSize().width * 2, imagePanel.getPreferredSize().height * 2);
					} catch (Exception e) {
						// A failed export leaves no temporary file behind.
						tmpFile.delete();
						throw e;
					}

					/*
					 * for each sample set the respective pedigree
					 */
					for(String sample_id : sample_ids){
						String barcode = null;
						try {
							/*
							 * get new barcode for export id  
							 */
							final ResultSet rs = pstGetBarcode.executeQuery();
							if(!rs.next()){
								sample_error.put(sample_id, "Could not get a new barcode from the database");								
								continue; // try to set other barcodes
							}
							// Pads the sequence value to ten digits, so a value of 42 gives the
							// barcode "D0000000042" and the target file "D0000000042.pdf".
							barcode = "D" + String.format("%010d", rs.getLong(1));
							final File targetFile = new File(EASYDB_HOTFOLDER, barcode.concat(".pdf")); 
							
							/*
							 * build ERP patient key from sample
							 */
							String pat_hp_nr = sample_id;
							// Left-pads the sample id to seven digits, so "4711" becomes "0004711"
							// and then "M-0004711"; ids of seven or more characters are left
							// unchanged.
							while(pat_hp_nr.length() < 7){
								pat_hp_nr = "0"+pat_hp_nr;
							}
							pat_hp_nr = "M-"+pat_hp_nr;
							
							/*
							 * get patient data from ERP database
							 */
							ERPPatient erpPatient = null;
							try{
								erpPatient = new ERPPatient(pat_hp_nr);
							}
							catch(RuntimeException e){
								sample_error.put(sample_id, "Patient " +pat_hp_nr+ " was not found in ERP");
								continue; // try to set other barcodes								
							}
							
							/*
							 * register PDF in easyDB database
							 */
							final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
							pstRegister.setString(1, barcode);
							pstRegister.setString(2, DOCTYPE);
							// The document date is today's date, formatted as dd.MM.yyyy like the
							// birthday in parameter 6.
							pstRegister.setString(3, sdf.format(new Date()));
							pstRegister.setString(4, COMPANY);
							pstRegister.setString(5, pat_hp_nr);
							pstRegister.setString(6, sdf.format(erpPatient.getBirthday()));
							pstRegister.setString(7, erpPatient.getName());
							// The PDF is copied only after exactly one row was inserted;
							// Files.copy without options throws an IOException if the target file
							// already exists.
							if(pstRegister.executeUpdate() == 1){
								/*
								 * copy temporary PDF file to new file
								 */
								Files.copy(tmpFile.toPath(), targetFile.toPath());
							}
							else{
								sample_error.put(sample_id, "Could not register pedigree with barcode " + barcode + " for patient " + pat_hp_nr);
								continue;
							}
						}
						catch(IOException e){
							// Catches IOExceptions raised while a sample is being processed, such
							// as a failed copy; the loop then continues with the next sample.
							sample_error.put(sample_id, "Could not save pedigree with barcode " + barcode + " to easydb hotfolder");
							e.printStackTrace();
						}
						catch(Exception e){
							sample_error.put(sample_id, "Unexpected error: "  + e.getMessage());
							e.printStackTrace();
						}
					}
					
					/*
					 * remove temporary PDF file
					 */
					tmpFile.delete();					
				}
				
			}
        }
        catch(IOException e){
        	// Puts for the same key replace each other, so "All" holds a single error message.
        	sample_error.put("All", "Could not save pedigree to PDF");
        }
         catch(SQLException e){
        	sample_error.put("All", "Could not connect to database");
        }
         catch(Exception e){
         	sample_error.put("All", "Unexpected error: " + e.getMessage());
         }
		
		return sample_error;
	}
}
