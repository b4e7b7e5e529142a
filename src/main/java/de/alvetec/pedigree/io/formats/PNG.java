package de.alvetec.pedigree.io.formats;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.io.AbstractImageExporter;
import de.alvetec.pedigree.io.PedigreeExporter;
import de.alvetec.pedigree.io.PedigreeImporter;
import de.alvetec.pedigree.io.formats.png.PNGPedigreeTranscoder;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.view.layout.Layout;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderOutput;

/**
 * PNG image exporter.
 */
public class PNG extends AbstractImageExporter implements PedigreeExporter, PedigreeImporter {
	
	private static final String EXTENSION = ".png";
	
	/**
	 * These are set in getGraphics and used by closeCanvas, so getGraphics must run first.
	 */
	private PNGPedigreeTranscoder transcoder;
	private TranscoderOutput transcoderOutput;
	private BufferedImage buffer;
	
	@Override
	protected void closeCanvas() throws IOException {
		try {
			transcoder.writeImage(buffer, transcoderOutput);
		} catch (TranscoderException e) {
			e.printStackTrace();
			throw new IOException("Cannot transcode PNG file", e);
		}
	}

	@Override
	protected Graphics2D getGraphics(OutputStream os, int width, int height, CharSequence serializedPedigree) throws IOException {
		transcoder = new PNGPedigreeTranscoder(serializedPedigree);
		transcoderOutput = new TranscoderOutput(os);
		buffer = transcoder.createImage(width, height);
		// I obtain the graphics object to use the antialiasing
		Graphics2D graphicsCanvas = buffer.createGraphics();
		graphicsCanvas.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphicsCanvas.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return graphicsCanvas;
	}

	@Override
	public String getDescription() {
		return Strings.get("pedigree_file_type") + " [*" + EXTENSION + "]";
	}

	@Override
	public String getExtension() {
		return EXTENSION;
	}
	/**
	 * Only files starting with byte 137 followed by 'PNG' are read. Any other file returns without
	 * touching the pedigree or layout.
	 */
	@Override
	public void importInto(String pngFile, Pedigree pedigree, Layout layout) throws IOException {
		try (FileInputStream fr = new FileInputStream(pngFile)) {
			// Check if the file might be a PNG file (PNG starts with an identification byte 137)
			if (fr.read() == 137) {
				byte[] signature = new byte[3];
				// Following are the three characters 'PNG' as Ascii code
				if (fr.read(signature) == 3 && signature[0] == 80 && signature[1] == 78 && signature[2] == 71) {
					// Search for the tEXt label
					char[] field = new char[4];
					char[] expected = new char[] { 't', 'E', 'X', 't' };
					// The scan stops at the first tEXt marker anywhere in the stream. Because field
					// starts as four NUL chars, a match needs at least four bytes read.
					while (!Arrays.equals(field, expected)) {
						shift(field);
						int i = fr.read();
						if (i < 0) {
							// a tEXt field is not found
							throw new RuntimeException(Strings.get("error_open_no_pcd_content"));
						} else {
							field[3] = (char) i;
						}
					}
					// Skip the chunk's keyword up to its NUL separator; older files have an empty
					// keyword, so only the NUL
					while (fr.read() > 0);
					final Serializer serializer = new Serializer();
					// Everything after the keyword, up to the end of the file, is decoded as UTF-8.
					serializer.deserialize(new InputStreamReader(fr, "UTF-8"), pedigree, layout);
				}
			}
		}
	}

	/**
	 * Moves each element one slot left; the last slot keeps its old value until the caller
	 * overwrites it.
	 */
	private static void shift(char[] arr) {
		for (int i=1; i<arr.length; i++) {
			arr[i-1] = arr[i];
		}
	}
	
}
