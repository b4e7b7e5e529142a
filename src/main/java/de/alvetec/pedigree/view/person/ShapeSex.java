/*
 * Draws a person symbol from an outline that each subclass supplies through getShape, and shades
 * it by genotype. drawShapeTo fills the outline with the background colour, splits it into pie
 * sectors, one per sub-genotype, and strokes the outline last in the current colour. Sector i
 * starts at 90 - i*angle degrees, so successive sectors step clockwise around the top. Each sector
 * is a pie arc clipped to the outline and the given rectangle. The mono path shades with
 * transparent copies of the current colour. The coloured path gives sectors only to non-healthy
 * sub-genotypes and colours them from a shared palette.
 */
package de.alvetec.pedigree.view.person;

import de.alvetec.pedigree.Main;
import de.alvetec.pedigree.RenderingStyle;
import de.alvetec.pedigree.model.ComplexGenotype;
import de.alvetec.pedigree.model.SubGenotype;
import de.alvetec.pedigree.view.ColorBrewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;

public abstract class ShapeSex extends PersonShape {
	
	/**
	 * The shown subclasses build the outline from 0,0 using only the rectangle's width and height,
	 * so all drawing here is in local coordinates.
	 */
	protected abstract Shape getShape(Rectangle clip);
	
	@Override
	public void drawShapeTo(Graphics2D g2, Rectangle rect, ComplexGenotype cgenotype) {
		Shape s = getShape(rect);
		Color c = g2.getColor();
		// Filling with the background first hides whatever was drawn beneath the symbol; the
		// current colour is saved and restored so shading and outline use it.
		g2.setColor(g2.getBackground());
		g2.fill(s);
		g2.setColor(c);
		// Coloured sectors are used only for more than one sub-genotype, and only in the Alvetec or
		// Strict style. Every other case is monochrome.
		if (Main.RENDERING_STYLE == RenderingStyle.Alvetec && cgenotype.getNumberOfSubGenotypes() > 1) {
			renderGenotypesColored(s, g2, rect, cgenotype);
		} else if (Main.RENDERING_STYLE == RenderingStyle.Strict && cgenotype.getNumberOfSubGenotypes() > 1) {
			renderGenotypesColored(s, g2, rect, cgenotype);
		} else {
			renderGenotypesMono(s, g2, rect, cgenotype);
		}


		// Drawn after the shading so the outline stays on top of the sector fills.
		g2.draw(s);
	}
	
	protected void renderGenotypesMono(Shape s, Graphics2D g2, Rectangle rect, ComplexGenotype cgenotype) {
		Color c = g2.getColor();

		int nsg = cgenotype.getNumberOfSubGenotypes();
		// The sectors share the whole circle; with 7 sub-genotypes each spans 51.43 degrees.
		double anglePerSG = 360d/nsg;

		Rectangle targetRect = s.getBounds();
		for (int i = 0; i != nsg; ++i) {
			SubGenotype genotype = cgenotype.getSubGenotype(i);

			// The arc's box spans from one size left and above to two sizes right and below the
			// bounds, so it is three times as large and centred on them. For 20x20 bounds at 0,0
			// the box is -20,-20 to 40,40 with centre 10,10, and its radius of 30 reaches past
			// every corner of the shape.
			Arc2D arc = new Arc2D.Double(
					targetRect.x-targetRect.width,
					targetRect.y-targetRect.height,
					3*targetRect.width,
					3*targetRect.height,
					90d-i*anglePerSG,
					anglePerSG,
					Arc2D.PIE
			);
			Area area = new Area(arc);
			area.intersect(new Area(s));
			area.intersect(new Area(rect));
			
			// center of this area
			Rectangle ra = area.getBounds();
			// The centre of the clipped sector's bounding box anchors the "?" or the carrier dot.
			int centerX = (int) (ra.getX() + ra.getWidth()/2d);
			int centerY = (int) (ra.getY() + ra.getHeight()/2d);
			
			// test for alternative shadings
			Color affectionColor = null;
			// AFFECTED and WEAKLY get alpha 180 and 100. UNKNOWN draws a "?" with a nearly clear
			// alpha of 10. CARRIER only draws a dot. Any other value leaves affectionColor null,
			// so its sector is neither filled nor outlined.
			switch (genotype) {
			case AFFECTED:
				affectionColor = new Color(c.getRed(), c.getGreen(), c.getBlue(), 180);
				break;
			case WEAKLY:
				affectionColor = new Color(c.getRed(), c.getGreen(), c.getBlue(), 100);
				break;
			case UNKNOWN:
				TextLayout tl = new TextLayout("?", g2.getFont(), g2.getFontRenderContext());
				int fontHeight = (int) (tl.getAscent() + tl.getDescent());
				int fontWidth = (int) tl.getAdvance();
				// drawString takes the baseline, so adding half the text height puts the glyph
				// roughly centred on the sector.
				g2.drawString("?", centerX-fontWidth/2, centerY+fontHeight/2);
				affectionColor = new Color(c.getRed(), c.getGreen(), c.getBlue(), 10);
				break;
			case CARRIER:
				int radius = 5;
				// radius is used as the diameter; 5/2 is 2, so the 5-pixel dot starts 2 pixels
				// left of and above the centre.
				g2.fillOval(centerX-radius/2, centerY-radius/2, radius, radius);
			}
			
			if (affectionColor != null) {
				g2.setColor(affectionColor);
				g2.fill(area);
				g2.setColor(c);
			}

			// Sector borders are only drawn when there are several sectors and this one was
			// filled.
			if (nsg > 1 && affectionColor != null)
				g2.draw(area);
		}
	}
	
	private void renderGenotypesColored(Shape s, Graphics2D g2, Rectangle rect, ComplexGenotype cgenotype) {
		Color c = g2.getColor();

		// Counts only non-healthy sub-genotypes, since healthy ones get no sector here.
		int nsg = 0;
		for (int i = 0; i != cgenotype.getNumberOfSubGenotypes(); ++i)
			if (cgenotype.getSubGenotype(i) != SubGenotype.HEALTHY)
				++nsg;
		
		// If every sub-genotype is healthy, only the background and outline remain. This return
		// also keeps 360d/nsg below from dividing by zero.
		if (nsg == 0)
			return;

		double anglePerSG = 360d/nsg;

		Rectangle targetRect = s.getBounds();
		// visibleGenotypes places the sector, while i still picks the palette colour. With
		// HEALTHY, AFFECTED the single sector fills the whole circle at position 0 but takes
		// diverging_accent[1].
		int visibleGenotypes = 0;
		for (int i = 0; i != cgenotype.getNumberOfSubGenotypes(); ++i) {
			SubGenotype genotype = cgenotype.getSubGenotype(i);
			
			if (genotype == SubGenotype.HEALTHY)
				continue;

			Arc2D arc = new Arc2D.Double(
					targetRect.x-targetRect.width,
					targetRect.y-targetRect.height,
					3*targetRect.width,
					3*targetRect.height,
					90d-visibleGenotypes*anglePerSG,
					anglePerSG,
					Arc2D.PIE
			);
			Area area = new Area(arc);
			area.intersect(new Area(s));
			area.intersect(new Area(rect));
			
			// center of this area
			Rectangle ra = area.getBounds();
			int centerX = (int) (ra.getX() + ra.getWidth()/2d);
			int centerY = (int) (ra.getY() + ra.getHeight()/2d);
			
			// test for alternative shadings
			Color affectionColor = null;
			Paint paint = null;
			switch (genotype) {
			case AFFECTED:
				affectionColor = ColorBrewer.diverging_accent[i];
				break;
			case WEAKLY:
				affectionColor = ColorBrewer.diverging_accent[i];
				// The gradient runs from 0,0 to 2,2 and repeats. Each cycle is about a tenth
				// colour and the rest white, giving thin diagonal stripes.
				paint = new LinearGradientPaint(0, 0, 2, 2, new float[] {0, 0.1f, 0.1001f}, new Color[] {affectionColor, affectionColor, Color.white}, MultipleGradientPaint.CycleMethod.REPEAT);
				break;
			case UNKNOWN:
				affectionColor = ColorBrewer.diverging_accent[i];
				affectionColor = new Color(affectionColor.getRed(), affectionColor.getGreen(), affectionColor.getBlue(), 128);
				break;
			case CARRIER:
				int radius = 5;
				g2.fillOval(centerX-radius/2, centerY-radius/2, radius, radius);
			}
			
			if (affectionColor != null) {
				if (paint != null) {
					g2.setPaint(paint);
				} else
					g2.setPaint(affectionColor);
				g2.fill(area);
				// setColor also replaces the paint, so this clears a gradient set above before
				// later drawing.
				g2.setColor(c);
			}
			// The "?" goes over the half-opaque fill, which would hide it.
			if (genotype == SubGenotype.UNKNOWN) {
				TextLayout tl = new TextLayout("?", g2.getFont(), g2.getFontRenderContext());
				int fontHeight = (int) (tl.getAscent() + tl.getDescent());
				int fontWidth = (int) tl.getAdvance();
				g2.drawString("?", centerX-fontWidth/2, centerY+fontHeight/2);
			}

			// nsg counts non-healthy sub-genotypes here, so a lone affected sector among healthy
			// ones gets no border.
			if (nsg > 1 && affectionColor != null)
				g2.draw(area);
			
			++visibleGenotypes;
		}
	}
}
