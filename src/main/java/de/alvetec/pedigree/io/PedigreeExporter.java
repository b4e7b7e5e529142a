/*
 * Defines the contract for writing a pedigree and its layout, either to a named file or to an
 * OutputStream, with a size given as width and height.
 */
package de.alvetec.pedigree.io;

import de.alvetec.pedigree.io.formats.PDF;
import de.alvetec.pedigree.io.formats.PED;
import de.alvetec.pedigree.io.formats.PNG;
import de.alvetec.pedigree.io.formats.SVG;
import de.alvetec.pedigree.io.formats.Serializer;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.view.layout.Layout;

import java.awt.Component;
import java.io.OutputStream;

public interface PedigreeExporter {
	
	/**
	 * The PNG exporter is not in this list; it is only available as DEFAULT.
	 */
	public static final PedigreeExporter[] LIST = {
		new PDF(),
		new PED(),
		new SVG(),
		new Serializer()
	};	
	
	public static final PedigreeExporter DEFAULT = new PNG(); 
	
	public void export(Pedigree pedigree, Layout layout, Component plotComponent, String fileName, int width, int height) throws Exception;
	
	public void export(Pedigree pedigree, Layout layout, Component plotComponent, OutputStream os, int width, int height) throws Exception;
	
	public String getExtension();
	

	public String getDescription();
}
