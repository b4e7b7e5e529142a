package de.alvetec.pedigree.io;

import de.alvetec.pedigree.io.formats.Serializer;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.view.layout.Layout;

import java.awt.Component;
import java.awt.Graphics2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;

import javax.swing.RepaintManager;

/**
 * Template for image formats: export serializes the pedigree, then calls getGraphics, paints the
 * component, and finally calls closeCanvas, in that order.
 */
public abstract class AbstractImageExporter implements PedigreeExporter {
	/**
	 * exports a pedigree to a file
	 * 
	 * @param pedigree        the model to write
	 * @param layout          a layout for the model
	 * @param plotComponent   the graphical representation of the model
	 * @param fileName        name/path of the file to write to
	 * @param imageWidthInPX  width of the image in px
	 * @param imageHeightInPX height of the image in px
	 * @throws Exception
	 */
	@Override
	public void export(Pedigree pedigree, Layout layout, Component plotComponent, String fileName, int imageWidthInPX,
			int imageHeightInPX) throws Exception {
		// try-with-resources closes the file even when the export throws.
		try (FileOutputStream fos = new FileOutputStream(fileName)) {
			export(pedigree, layout, plotComponent, fos, imageWidthInPX, imageHeightInPX);
			fos.flush();
		}
	}

	/**
	 * exports this pedigree to a output stream. The pedigree serialized as text
	 * is passed to the canvas
	 * 
	 * @param pedigree        the model to write
	 * @param layout          a layout for the model
	 * @param plotComponent   the graphical representation of the model
	 * @param os              the stream to write the output to
	 * @param imageWidthInPX  image width in px
	 * @param imageHeightInPX image height in px
	 * @throws Exception
	 */
	@Override
	public void export(Pedigree pedigree, Layout layout, Component plotComponent, OutputStream os, int imageWidthInPX,
			int imageHeightInPX) throws Exception {
		// Serialization has to finish first because getGraphics receives the text to embed in the
		// file.
		StringWriter sw = new StringWriter();
		new Serializer().serialize(pedigree, layout, sw);
		sw.flush();
		CharSequence serializedPedigree = sw.toString();
		Graphics2D graphicsCanvas = getGraphics(os, imageWidthInPX, imageHeightInPX, serializedPedigree);
		exportComponentToCanvas(plotComponent, graphicsCanvas, imageWidthInPX, imageHeightInPX);
		// Skipped if painting throws, so subclasses must not rely on closeCanvas running after a
		// failure.
		closeCanvas();
	}

	/**
	 * performs some actions that are unique to the file format before actually
	 * closing the drawing canvas
	 * 
	 * @throws IOException
	 */
	protected abstract void closeCanvas() throws IOException;

	/**
	 * creates a canvas for the file format
	 * 
	 * @param os               an outputstream to write the canvas to
	 * @param width            initial canvas width
	 * @param height           initial canvas height
	 * @param serializedPedigree the pedigree serialized as text, which will be
	 *                         embedded in the generated file
	 * @return a canvas that supports graphics operations, basically most file
	 *         formats will just return Graphics2D after doing some initialisation
	 * @throws IOException
	 */
	protected abstract Graphics2D getGraphics(OutputStream os, int width, int height, CharSequence serializedPedigree)
			throws IOException;

	/**
	 * paints the component onto the canvas, scaled to the target size, with
	 * double buffering disabled during painting
	 *
	 * @param plotComponent the component to paint
	 * @param canvas        the graphics representation of the file to write
	 * @param tgtW          width of the target image
	 * @param tgtH          height of the target image
	 * @throws Exception
	 */
	protected static void exportComponentToCanvas(Component plotComponent, Graphics2D canvas, int tgtW, int tgtH)
			throws Exception {
		// The exception is held so that restoreComponent runs before it is rethrown unchanged;
		// Errors are not caught and propagate after the finally block.
		Exception error = null;
		try {
			prepareComponent(plotComponent);
			prepareCanvas(canvas, plotComponent, tgtW, tgtH);
			plotComponent.paint(canvas);
		} catch (Exception e) {
			error = e;
		} finally {
			restoreComponent(plotComponent);
		}
		if (error != null) {
			throw error;
		}
	}

	protected static void prepareComponent(Component plotComponent) {
		// With double buffering off, paint draws straight onto the export canvas. The flag belongs
		// to the shared RepaintManager, so it also affects other components it manages.
		RepaintManager.currentManager(plotComponent).setDoubleBufferingEnabled(false);
		plotComponent.setVisible(false);
	}

	protected static void prepareCanvas(Graphics2D canvas, Component plotComponent, int width, int height) {
		// scale the output to fill the target size
		double curW = plotComponent.getSize().getWidth();
		double curH = plotComponent.getSize().getHeight();
		double tgtW = width;
		double tgtH = height;
		// Scaling is independent per axis. For example, an 800x600 component exported at 1600x1200
		// gives 2.0 and 2.0, while other target ratios stretch the drawing. A zero-sized component
		// gives an infinite scale.
		double scaleW = tgtW / curW;
		double scaleH = tgtH / curH;
		canvas.scale(scaleW, scaleH);
	}

	protected static void restoreComponent(Component plotComponent) {
		// Always sets double buffering on and visibility true, whatever the state was before the
		// export.
		RepaintManager.currentManager(plotComponent).setDoubleBufferingEnabled(true);
		plotComponent.setVisible(true);
	}
}
