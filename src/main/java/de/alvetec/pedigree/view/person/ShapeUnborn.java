/*
 * Supplies the outline for an unborn person: a triangle with its apex at the top centre and its
 * base across the rectangle's vertical middle. The parent class fills and shades it.
 */
package de.alvetec.pedigree.view.person;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Path2D;

public class ShapeUnborn extends ShapeSex {

	@Override
	protected Shape getShape(Rectangle clip) {
		int p2x = clip.width/2;
		int p2y = 0;
		int p1x = 0;
		int p1y = clip.height/2;
		// width-1 keeps the right corner on the rectangle's last pixel column, so the outline is
		// not cut off.
		int p3x = clip.width-1;
		int p3y = clip.height/2;

		Path2D.Double path = new Path2D.Double();
		path.moveTo(p2x, p2y);
		path.lineTo(p1x, p1y);
		path.lineTo(p3x, p3y);
		path.closePath();

		return path;
	}
}
