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
 * Base for image formats. It serializes the pedigree, lets the subclass open a canvas on the
 * stream, paints the plot component scaled to width x height, then closes the canvas.
 */
public abstract class AbstractImageExporter implements PedigreeExporter {

	@Override
	public void export(Pedigree pedigree, Layout layout, final Component plotComponent, final String fileName, int width, int height) throws Exception {
		// The file stream is closed here. The OutputStream overload leaves closing the stream to
		// its caller.
		try(FileOutputStream fos = new FileOutputStream(fileName)){
			export(pedigree, layout, plotComponent, fos, width, height);
			fos.flush();
		}
	}	

	@Override
	public void export(Pedigree pedigree, Layout layout, Component plotComponent, OutputStream os, int width, int height) throws Exception {		
		// The serialized pedigree is passed to getGraphics so a subclass can embed it in the
		// image.
		final StringWriter sw = new StringWriter();
		new Serializer().serialize(pedigree, layout, sw);
		sw.flush();
		final CharSequence serializedPedigree = sw.toString();
						
		final Graphics2D graphicsCanvas = getGraphics(os, width, height, serializedPedigree);		
		exportComponentToCanvas(plotComponent, graphicsCanvas, width, height);	        
		// Runs only if painting succeeded. Subclasses must write any buffered output here.
		closeCanvas();        
	}
	
	/**
	 * Close the Canvas that was used for drawing the Pedigree and possibly flush content to the OutputStream that was used to create the canvas.
	 * @throws IOException
	 */
	abstract protected void closeCanvas() throws IOException;
	
	/**
	 * Create & initialise the desired Graphics2D Canvas for export.
	 * @throws IOException
	 */
	abstract protected Graphics2D getGraphics(OutputStream os, int width, int height, CharSequence serializedPedigree) throws IOException;
		
	/**
	 * The component is always restored in finally, even when painting fails. The caught exception
	 * is then rethrown unchanged.
	 */
	protected static void exportComponentToCanvas(final Component plotComponent, final Graphics2D canvas, final int tgtW, final int tgtH) throws Exception {	
		Exception error = null;
		try {
			prepareComponent(plotComponent);		
			prepareCanvas(canvas, plotComponent, tgtW, tgtH);		
			plotComponent.paint(canvas);					
		} catch (Exception t) {
			error = t;
		} finally {
			restoreComponent(plotComponent);
		}
		if(error != null){
			throw error;
		}
	}
		
	protected static void prepareComponent(final Component plotComponent){
		// With double buffering off, paint draws straight onto the export canvas instead of an
		// offscreen buffer.
		RepaintManager.currentManager(plotComponent).setDoubleBufferingEnabled(false);
		plotComponent.setVisible(false);
	}
		
	protected static void prepareCanvas(final Graphics2D canvas, final Component plotComponent, final int width, final int height){
		final double curW = plotComponent.getSize().getWidth();
		final double curH = plotComponent.getSize().getHeight();
		final double tgtW = width;
		final double tgtH = height;
		// Scale is target size over current size on each axis. For example, a 400x300 component
		// exported at 800x600 gives 2.0 on both axes. Aspect ratio changes when the two ratios
		// differ. The component needs a non-zero size.
		final double scaleW = tgtW/curW;
		final double scaleH = tgtH/curH;  			
		canvas.scale(scaleW, scaleH);		
	}
		
	protected static void restoreComponent(final Component plotComponent){
		RepaintManager.currentManager(plotComponent).setDoubleBufferingEnabled(true);
		plotComponent.setVisible(true);
	}
}
