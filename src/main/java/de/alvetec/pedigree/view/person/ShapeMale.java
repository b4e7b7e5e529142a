/*
 * Male outline: a rectangle at 0,0, one pixel short of the clip, ignoring the clip's x and y.
 */
package de.alvetec.pedigree.view.person;

import java.awt.Rectangle;
import java.awt.Shape;

public class ShapeMale extends ShapeSex {
	@Override
	protected Shape getShape(Rectangle clip) {
		return new Rectangle(0, 0, clip.width - 1, clip.height - 1);
	}
}
