/*
 * Produces an SVG document through Batik. getGraphics builds an empty DOM document and a generator
 * context, returns an SVGGraphics2D to draw on and prepares a UTF-8 writer on the stream;
 * closeCanvas then streams the collected SVG to that writer, so the calls must come in this order.
 */
package de.alvetec.pedigree.io.formats;

import de.alvetec.pedigree.io.AbstractImageExporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;

/**
 * Gibt den Stammbaum als Bild im SVG-Format aus.
 */
public class SVG extends AbstractImageExporter {

	private SVGGraphics2D svgCanvas;
	private OutputStreamWriter osw;

	@Override
	protected void closeCanvas() throws IOException {
		svgCanvas.stream(osw);
		// Closing the writer also closes the stream passed to getGraphics.
		osw.close();
	}

	@Override
	protected Graphics2D getGraphics(OutputStream os, int width, int height, CharSequence serializedPedigree) throws IOException {
		// Create an empty DOM document
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IOException("Cannot create DOM document", e);
		}
		// Create an instance of the SVG Generator
		SVGGeneratorContext context = SVGGeneratorContext.createDefault(document);
		// The serialized pedigree goes into the SVG output as an XML comment, carrying the
		// pedigree data inside the image.
		context.setComment(serializedPedigree.toString());
		context.setEmbeddedFontsOn(true);
		// false keeps text as SVG text elements instead of converting it to shapes.
		svgCanvas = new SVGGraphics2D(context, false);
		svgCanvas.setBackground(Color.white);
		svgCanvas.setSVGCanvasSize(new Dimension(width, height));
		osw = new OutputStreamWriter(os, "UTF-8");
		return svgCanvas;
	}

	@Override
	public String getExtension() {
		return ".svg";
	}
	@Override
	public String getDescription() {
		return "Scalable Vector Graphics [*" + getExtension() + "]";
	}

}
