/*
 * Wraps another PersonShape, draws it, and then adds a death diagonal, an index-patient arrow, or
 * both. A positive padding shrinks the inner shape so the marks fit inside the box; zero or
 * negative padding draws it at full size and pushes the marks outward.
 */
package de.alvetec.pedigree.view.person;

import de.alvetec.pedigree.model.ComplexGenotype;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public class ShapeDecorated extends PersonShape {

	private PersonShape innerShape;

	private int pad;

	private boolean dec;

	private boolean idx;

	public ShapeDecorated(PersonShape inner, boolean isDeceased, boolean isIndex, int padding) {
		innerShape = inner;
		pad = padding;
		dec = isDeceased;
		idx = isIndex;
	}

	@Override
	public void drawShapeTo(Graphics2D g2, Rectangle rect, ComplexGenotype genotype) {
		if (pad > 0) {
			Rectangle rectInner = new Rectangle(0, 0, rect.width - 2 * pad, rect.height - 2 * pad);

			Graphics2D gInner = (Graphics2D) g2.create();
			gInner.translate(pad, 0);

			innerShape.drawShapeTo(gInner, rectInner, genotype);
			gInner.dispose();

			if (dec) {
				// diagonal-line
				g2.drawLine(0, rect.height - (2 * pad) - 1, rect.width - 1, 0);
			}

			if (idx) {
				// arrow-head
				g2.drawLine(0, rect.height - 1, pad, rect.height - pad - 1);
				g2.drawLine(0, rect.height - pad - 1, pad, rect.height - pad - 1);
				g2.drawLine(pad, rect.height - pad - 1, pad, rect.height - 1);
			}
		} else {
			innerShape.drawShapeTo(g2, rect, genotype);

			// With pad -2 and a 30 px box, the diagonal runs from (-2, 31) to (31, -2), two pixels
			// past each corner.
			if (dec) {
				// diagonal-line
				g2.drawLine(pad, rect.height - pad - 1, rect.width - 1 - pad, pad);
			}

			if (idx) {
				// arrow tail
				int arrowStretch = 5;
				// arrow head
				int arrowheadx = pad + (dec ? pad : 0);
				// For pad -2 and height 30, the head is at (-2, 31), or at (-4, 33) when deceased,
				// and the tail is at (-10, 39); the two head strokes go 4 px down and 4 px left.
				int arrowheady = rect.height - 1 - pad - (dec ? pad : 0);

				// arrow tail
				int arrowtailx = arrowStretch * pad;
				int arrowtaily = rect.height - 1 - arrowStretch * pad;

				g2.drawLine(arrowheadx, arrowheady, arrowtailx, arrowtaily);

				// arrow head
				g2.drawLine(arrowheadx, arrowheady, arrowheadx, arrowheady - (2 * pad));
				g2.drawLine(arrowheadx, arrowheady, arrowheadx + (2 * pad), arrowheady);
			}
		}
	}

}
