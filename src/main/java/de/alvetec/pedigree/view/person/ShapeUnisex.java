/*
 * Supplies a diamond outline touching the midpoint of each edge of the rectangle; the parent class
 * fills, shades and strokes it.
 */
package de.alvetec.pedigree.view.person;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Path2D;

public class ShapeUnisex extends ShapeSex {

	@Override
	protected Shape getShape(Rectangle rect) {
		int xHalf = rect.width/2;
		int yHalf = rect.height/2;

		Path2D.Double path = new Path2D.Double();
		path.moveTo(xHalf, 0);
		// The -1 offsets keep the right and bottom corners inside the rectangle's pixels.
		path.lineTo(rect.width-1, yHalf);
		path.lineTo(xHalf, rect.height-1);
		path.lineTo(0, yHalf);
		path.closePath();

		return path;
	}

}
