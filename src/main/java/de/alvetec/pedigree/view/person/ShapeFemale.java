/*
 * Female outline: an ellipse in the clip, one pixel smaller in width and height.
 */
package de.alvetec.pedigree.view.person;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

public class ShapeFemale extends ShapeSex {
	@Override
	protected Shape getShape(Rectangle clip) {
		return new Ellipse2D.Double(clip.x, clip.y, clip.width - 1, clip.height - 1);
	}
}
