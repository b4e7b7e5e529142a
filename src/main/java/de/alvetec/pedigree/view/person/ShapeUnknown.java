/*
 * Draws one question mark stretched to fill the rectangle. The transform is scaled so the glyph's
 * advance matches the width and its ascent matches the height, then restored.
 */
package de.alvetec.pedigree.view.person;

import de.alvetec.pedigree.model.ComplexGenotype;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;

public class ShapeUnknown extends PersonShape {

	@Override
	public void drawShapeTo(Graphics2D g2, Rectangle rect, ComplexGenotype genotype) {
		TextLayout tl = new TextLayout("?", g2.getFont(), g2.getFontRenderContext());
		int fontHeight = (int) tl.getAscent();
		int fontWidth = (int) tl.getAdvance();
		double scalefacY = rect.height / (double) fontHeight;
		double scalefacX = rect.width / (double) fontWidth;

		AffineTransform at = g2.getTransform();
		g2.scale(scalefacX, scalefacY);
		// The baseline at fontHeight in unscaled units lands at rect.height after scaling; an
		// ascent of 12 in a 24-pixel rectangle gives a factor of 2.
		g2.drawString("?", 0, fontHeight);
		// Restoring the saved transform keeps later drawing on this Graphics2D from being scaled.
		g2.setTransform(at);
	}

}
