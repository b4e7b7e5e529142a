/*
 * Draws the pedigree into a one-page PDF through the com.lowagie library. getGraphics must run
 * first: it creates a page of exactly width by height, opens the document on the stream and
 * returns a Graphics2D over the page's direct content, keeping both in fields for closeCanvas,
 * which disposes the Graphics2D and then closes the document.
 */
package de.alvetec.pedigree.io.formats;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.alvetec.pedigree.io.AbstractImageExporter;

import java.awt.Graphics2D;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Gibt den Stammbaum als Bild im PDF-Format aus.
 */
public class PDF extends AbstractImageExporter {

	private static final boolean RENDER_FONTS_AS_GLYPHS = false;

	private Graphics2D g;
	private Document doc;

	@Override
	protected void closeCanvas() throws IOException {
		// Disposing first puts the drawing onto the page; closing the document then completes the
		// PDF on the stream.
		g.dispose();
		doc.close();
	}

	@Override
	protected Graphics2D getGraphics(OutputStream os, int width, int height, CharSequence serializedPedigree) throws IOException {
		doc = new Document(new Rectangle(width, height));
		PdfWriter writer;
		try {
			writer = PdfWriter.getInstance(doc, os);
		} catch (DocumentException e) {
			// The library's checked DocumentException is wrapped to fit the IOException signature.
			throw new IOException("Cannot create PDF instance", e);
		}
		doc.open();
		PdfContentByte cb = writer.getDirectContent();
		g = cb.createGraphics(width, height, new DefaultFontMapper());
		return g;
	}

	@Override
	public String getExtension() {
		return ".pdf";
	}
	@Override
	public String getDescription() {
		return "Portable Document Format [*" + getExtension() + "]";
	}

}
