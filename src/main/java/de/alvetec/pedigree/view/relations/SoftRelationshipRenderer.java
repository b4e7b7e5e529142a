package de.alvetec.pedigree.view.relations;

import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.SoftRelationship;
import de.alvetec.pedigree.view.Renderable;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.RendererCache;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.layout.Layout;
import de.alvetec.pedigree.view.layout.PersonInfo;
import de.alvetec.pedigree.view.layout.SoftRelationInfo;
import de.alvetec.pedigree.view.person.PersonRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Draws a soft relationship as a dotted curve between the link positions of its two persons. This
 * renderer has no context menu.
 */
public class SoftRelationshipRenderer extends Renderer {
	private SoftRelationship relationship;

	public SoftRelationshipRenderer(SoftRelationship relationship) {
		this.relationship = relationship;
	}

	@Override
	public boolean openMenu(Point p, PedigreeFrame parent) {
		return false;
	}

	@Override
	public void renderTo(Graphics2D g, Layout layout) {
		setDrawColor(g);

		// The layout info is rebuilt on every paint, so the curve follows the persons' current
		// positions. Both persons must already have PersonInfo in the layout.
		updateLayoutInfo(null, layout);
		SoftRelationInfo ri = (SoftRelationInfo) layout.getLayoutInfo(this);

		Point pp1 = ri.p1connector;
		Point pp2 = ri.p2connector;
		// Swap so that pp1 is always the left endpoint. The control points below pull inward from
		// each side, which only arches correctly from left to right.
		if (pp1.x>pp2.x) { Point tmp=pp2; pp2=pp1; pp1=tmp; }

		// Bezier-curve connecting the two points
		Point pp1up = new Point(pp1.x+10, pp1.y-20);
		// Both control points sit 20 px above their endpoints and 10 px toward the middle. For
		// example, endpoints (100,200) and (300,200) give controls (110,180) and (290,180).
		Point pp2up = new Point(pp2.x-10, pp2.y-20);

		Stroke oldStroke = g.getStroke();
		// The dash pattern {1,5} draws 1 px and skips 5 px, which gives a dotted line.
		g.setStroke(new BasicStroke(1f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_ROUND,1.0f, new float[]{1f,5f}, 0.0f));
		g.setColor(Color.DARK_GRAY);
		ArrayList<Point> points = new ArrayList<Point>();
		points.add(pp1);
		points.add(pp1up);
		points.add(pp2up);
		points.add(pp2);
		// Four points make exactly one cubic segment. A null affine means the identity.
		drawBezierCurve(null,points,g);

		// The stroke is restored so that renderers drawn afterwards are not dotted.
		g.setStroke(oldStroke);
		setDrawColor(g);
	}

	public void renderTo(Graphics2D g) {
	}

	/**
	 * Person 0 and person 1 of the relationship are the two ends of the curve.
	 */
	public void updateLayoutInfo(Rectangle rg, Layout layout) {
		Person parent1 = relationship.getPerson(0); 
		PersonRenderer r1 = (PersonRenderer) RendererCache.getRenderer(parent1);
		PersonInfo pi1 = (PersonInfo) layout.getLayoutInfo(r1);

		Person parent2 = relationship.getPerson(1); 
		PersonRenderer r2 = (PersonRenderer) RendererCache.getRenderer(parent2);
		PersonInfo pi2 = (PersonInfo) layout.getLayoutInfo(r2);

		Point pp1 = pi1.getSoftRelationshipLinkPosition();
		Point pp2 = pi2.getSoftRelationshipLinkPosition();

		SoftRelationInfo ri = new SoftRelationInfo(pp1, pp2, layout);
		
		layout.setLayoutInfo(this, ri);
	}
	
	@Override
	public Renderable getRenderable() {
		return relationship;
		
	}
	
	/**
	 * Draws a Bezier curve.
	 * @param affine the affine transform of the points to transform the points by before drawing the curve.
	 *        Note the curve is not affine transformed, instead the points where the curve will be drawn are.
	 * @param gPathPoints the control points that define the Bezier curve
	 * @param g the <code>Graphics</code> to draw with
	 * @return the GeneralPath that the Bezier curve was draw with
	 */
	public static GeneralPath drawBezierCurve(AffineTransform affine,
			Collection<Point> gPathPoints, Graphics g) {
		// A null affine is treated as the identity transform.
		if (affine == null) {
			affine = new AffineTransform();
			affine.setToIdentity();
		}

		// An empty point collection draws nothing and returns null.
		if (gPathPoints.size() == 0)
			return null;

		// With a null Graphics only the path is built and returned.
		boolean drawPath = (g != null);
		int pixelSize = 1;

		// copy the points to a traversable array
		Point[] points = gPathPoints.toArray(new Point[0]);

		Graphics2D g2 = null;
		AffineTransform origAffine = null;
		if (drawPath) {
			g2 = (Graphics2D)g;
			origAffine = g2.getTransform();
		}

		// create the curve
		GeneralPath gPath = new GeneralPath();
		gPath.moveTo(points[0].x, points[0].y);
		// A single point is drawn as a dot, and null is returned instead of a path.
		if (points.length == 1) {
			if (drawPath) drawPoint(affine, g2, points[0], pixelSize, Color.BLACK);
			return null;
		}
		
		// After the start point, points are consumed in groups of three. For example, 4 points
		// give one cubic. 5 points give a cubic plus a line, and 6 give a cubic plus a quad.
		for (int i = 1; i < points.length; i += 3) {
			// no more Bezier control points to read
			if (i + 1 == points.length) {
				gPath.lineTo(points[i].x, points[i].y);
			} else if (i + 2 == points.length) {
				// no third Bezier point, so use quadTo
				gPath.quadTo(points[i].x, points[i].y, points[i + 1].x,
						points[i + 1].y);
			} else {
				gPath.curveTo(points[i].x, points[i].y, points[i + 1].x,
						points[i + 1].y, points[i + 2].x, points[i + 2].y);
			}
		}
		// The transform is applied to the finished path, not to the Graphics.
		gPath = (GeneralPath) gPath.createTransformedShape(affine);

		if (drawPath) {
			g2.draw(gPath);
			g2.setTransform(origAffine);
		}

		return gPath;
	}

	/**
	 * Same as the overload below, using the identity transform.
	 */
	public static void drawPoint(
			Graphics2D g2, Point pt, int ptSize, Color color) {
		AffineTransform affine = new AffineTransform();
		affine.setToIdentity();
		drawPoint(affine, g2, pt, ptSize, color);
	}

	/**
	 * Draw a point.
	 * @param affine the affine of the point
	 * @param g2 the <code>Graphics2D</code> to draw with
	 * @param point the point to draw
	 * @param ptSize the pixel size of the point
	 * @param color the color to fill the point with
	 */
	public static void drawPoint(
			AffineTransform affine, Graphics2D g2, Point point, int ptSize, Color color) {
		// With a null destination, transforming a Point yields a Point2D.Float, which is what the
		// cast relies on.
		Point2D.Float pt = (Point2D.Float)affine.transform(point, null);
		Color origColor = g2.getColor();
		g2.setColor(color);
		// The circle is centred on the point with diameter 8*ptSize. With ptSize 1 it spans pt-4
		// to pt+4.
		g2.fill(new Ellipse2D.Double(pt.x - 4 * ptSize, pt.y - 4 * ptSize,
				8 * ptSize, 8 * ptSize));
		g2.setColor(origColor);
	}


}
