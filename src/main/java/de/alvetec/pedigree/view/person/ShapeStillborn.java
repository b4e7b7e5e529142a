/*
 * Draws a small stillbirth mark instead of a sex outline: a vertical line from the top of the
 * rectangle to two thirds of its height, ending in a filled dot.
 */
package de.alvetec.pedigree.view.person;

import de.alvetec.pedigree.model.ComplexGenotype;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public class ShapeStillborn extends PersonShape {

	@Override
	public void drawShapeTo(Graphics2D g2, Rectangle rect, ComplexGenotype genotype) {
		// add stillbirth miniature to icon
		int x    = rect.width/2;
		int topY = 0;
		int botY = rect.height*2/3;
		
		// For a 30-pixel-high rectangle the line ends at y=20, and the dot is 10 pixels wide and
		// centred there.
		int radius = rect.height/3;
		
		g2.drawLine(x, topY, x, botY);
		g2.fillOval(x-radius/2, botY-radius/2, radius, radius);
	}
}
