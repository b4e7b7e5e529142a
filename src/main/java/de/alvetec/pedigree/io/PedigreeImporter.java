package de.alvetec.pedigree.io;

import de.alvetec.pedigree.io.formats.PED;
import de.alvetec.pedigree.io.formats.PNG;
import de.alvetec.pedigree.io.formats.Serializer;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.view.layout.Layout;

import java.io.IOException;

/**
 * Import generic file formats like PED to a Pedigree and Layout to be associated with it.
 */
public interface PedigreeImporter{

	/**
	 * Formats offered for import. The PNG importer is kept apart as DEFAULT rather than listed.
	 */
	public static final PedigreeImporter[] LIST = {new PED(), new Serializer()};
	public static final PedigreeImporter DEFAULT = new PNG();
	
	/**
	 * Import a file with format corresponding to the importer into the given Pedigree.
	 * 	 
	 * @param file the file to load.
	 * @param pedigree the pedigree to write the pedigree data into.
	 * @param futureLayout Layout to import.
	 * @throws IOException when file access or file parsing went wrong.
	 */
	public void importInto(String file, Pedigree pedigree, Layout futureLayout)throws IOException;	
	
	/**
	 * Description and extension identify this importer's file format.
	 */
	public String getDescription();
	public String getExtension();	
}
