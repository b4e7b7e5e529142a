/*
 * Draws the lines from a relationship's birth connector to one child or a pair of twins. The
 * connector comes from the RelationInfo that RelationshipRenderer stored in the layout, so that
 * info must exist before renderTo runs. When an OverplottingMap is present, the horizontal bar is
 * moved up or down in 5-pixel steps until its region is free, and the region is then claimed.
 * Lines to a child above the connector, and the bar between identical twins of different gender,
 * are drawn thick and red.
 */
package de.alvetec.pedigree.view.relations;

import de.alvetec.pedigree.Main;
import de.alvetec.pedigree.RenderingStyle;
import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.view.OverplottingMap;
import de.alvetec.pedigree.view.Renderable;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.RendererCache;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.layout.Layout;
import de.alvetec.pedigree.view.layout.PersonInfo;
import de.alvetec.pedigree.view.layout.RelationInfo;
import de.alvetec.pedigree.view.person.PersonRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.TextLayout;

public class BirthEventRenderer extends Renderer {
	private BirthEvent birthEvent;
	
	public BirthEventRenderer(BirthEvent _birthEvent) {
		this.birthEvent = _birthEvent;
	}

	@Override
	public boolean openMenu(Point p, PedigreeFrame parent) {
		return false;
	}

	@Override
	public void renderTo(Graphics2D g) {
		// shouldnt be called
	}

	@Override
	public void renderTo(Graphics2D g, Layout layout) {
		// Restored at the end, because the red and dashed branches below replace the stroke.
		Stroke originalStroke = g.getStroke();
		setDrawColor(g);

		// line from subsequent birth
		RelationshipRenderer rr = (RelationshipRenderer) RendererCache.getRenderer(birthEvent.getRelationship());
		RelationInfo ri = (RelationInfo) layout.getLayoutInfo(rr);
		Point birthConnector = ri.birthConnector;

		PersonRenderer pr1 = (PersonRenderer) RendererCache.getRenderer(birthEvent.getChild());
		PersonInfo pi1 = (PersonInfo) layout.getLayoutInfo(pr1);
		Point childConnector1 = pi1.getParentLinkPosition();
		// In DIAN a child may sit up to 15 pixels above the connector before it counts as wrong.
		// With a connector at y=100 and a child at y=90, only the other styles flag it.
		int leeway = 0;
		if (Main.RENDERING_STYLE == RenderingStyle.DIAN)
			leeway = 15;
		boolean wrongDirection = childConnector1.y < birthConnector.y-leeway;
		
		if (birthEvent.isTwinEvent()) {
			PersonRenderer pr2 = (PersonRenderer) RendererCache.getRenderer(birthEvent.getTwin());
			PersonInfo pi2 = (PersonInfo) layout.getLayoutInfo(pr2);
			Point childConnector2 = pi2.getParentLinkPosition();
			wrongDirection |= childConnector2.y < birthConnector.y-leeway;
			
			// The fork point between the twins; children at x=40 and x=80 give 60.
			int meanChildX = (childConnector1.x + childConnector2.x)/2;
			
			if (wrongDirection) {
				g.setColor(Color.red);
				g.setStroke(new BasicStroke(2.0f));
			}

			// check available vertical space for this line
			int birthConnectorY = birthConnector.y;
			OverplottingMap map = m.get();
			if (map != null) {
				int horizMove = 0;
				int horizMoveDirection = 1;
				// Offsets are tried in the order 0, 0, +5, -5, +10, -10 and so on. The direction
				// flips on every conflict, and the distance grows by 5 after each negative try.
				while (map.regionConflict(birthConnectorY+horizMove*horizMoveDirection, meanChildX, birthConnector.x, ri.hashCode())) {
					// try positive (down) shift at first
					if (horizMoveDirection < 1) {
						horizMove += 5;
					}
					horizMoveDirection *= -1;
				}
				birthConnectorY += horizMove*horizMoveDirection;
				// Claiming the chosen row makes later lines that check the map avoid it.
				map.useRegion(birthConnectorY, meanChildX, birthConnector.x, ri.hashCode());
			}
			// child link
			if (birthConnector.y != birthConnectorY)
				g.drawLine(birthConnector.x, birthConnectorY, birthConnector.x, birthConnector.y);
			// horizontal distribution bar
			g.drawLine(birthConnector.x, birthConnectorY, meanChildX, birthConnectorY);
			// Each twin gets a diagonal from the fork point, so twins share one stem.
			g.drawLine(meanChildX, birthConnectorY, childConnector1.x, childConnector1.y);
			g.drawLine(meanChildX, birthConnectorY, childConnector2.x, childConnector2.y);

			// if no identical in DIAN then no relation
			if (birthEvent.identical() == null || birthEvent.identical() == true) {
				Point twinConnector1, twinConnector2;
				switch (Main.RENDERING_STYLE) {
				case DIAN:
				case Strict:
				case Strict_monochrome:
					// estimated position of twin connectors
					twinConnector1 = new Point(meanChildX-(meanChildX-childConnector1.x)/2,birthConnectorY-(birthConnectorY-childConnector1.y)/2);
					twinConnector2 = new Point(meanChildX-(meanChildX-childConnector2.x)/2,birthConnectorY-(birthConnectorY-childConnector2.y)/2);
					break;
				default:
					twinConnector1 = pi1.getTwinLinkPosition();
					twinConnector2 = pi2.getTwinLinkPosition();
					break;
				}
					// Different genders are only flagged for twins marked identical, because the
					// null case below resets this flag.
					boolean somethingWrong = birthEvent.getChild().getGender() != birthEvent.getTwin().getGender();
					if (birthEvent.identical() == null) {
						somethingWrong = false; // this is OK for DIAN nonidentical twin, same gender also OK
						switch (Main.RENDERING_STYLE) {
						case DIAN:
						case Strict:
						case Strict_monochrome:
							TextLayout tl = new TextLayout("?", g.getFont(), g.getFontRenderContext());
							// The "?" is centred on the fork's x and vertically near the twin bar.
							g.drawString("?", meanChildX-tl.getAdvance()/2f, twinConnector1.y+tl.getAscent()/2f);
							// no drawable draw, use simple dashed
							g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0.5f, new float[]{0.0f, 3.0f}, 0.5f));
							break;
						default:
							// no drawable draw, use simple dashed
							g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0.5f, new float[]{3.0f, 3.0f}, 0.5f));
							break;
						}
					}
					// Red and thick replace any dashed stroke set just above.
					if (somethingWrong) {
						g.setColor(Color.red);
						g.setStroke(new BasicStroke(2.0f));
					}
					g.drawLine(twinConnector1.x, twinConnector1.y, twinConnector2.x, twinConnector2.y);
			}
		} else {
			if (wrongDirection) {
				g.setColor(Color.red);
				g.setStroke(new BasicStroke(2.0f));
			}
			
			// Snaps the child to the connector's x when they are within 1 pixel, so the drop is
			// drawn exactly vertical.
			if (Math.abs(birthConnector.x - childConnector1.x) < 2) childConnector1.x = birthConnector.x;

			// check available vertical space for this line
			int birthConnectorY = birthConnector.y;
			OverplottingMap map = m.get();
			if (map != null) {
				int horizMove = 0;
				int horizMoveDirection = 1;
				while (map.regionConflict(birthConnectorY+horizMove*horizMoveDirection, childConnector1.x, birthConnector.x, ri.hashCode())) {
					// try positive (down) shift at first
					if (horizMoveDirection < 1) {
						horizMove += 5;
					}
					horizMoveDirection *= -1;
				}
				birthConnectorY += horizMove*horizMoveDirection;
				map.useRegion(birthConnectorY, childConnector1.x, birthConnector.x, ri.hashCode());
			}
			// child link
			if (birthConnector.y != birthConnectorY)
				g.drawLine(birthConnector.x, birthConnectorY, birthConnector.x, birthConnector.y);
			// horizontal distribution bar
			g.drawLine(birthConnector.x, birthConnectorY, childConnector1.x, birthConnectorY);
			g.drawLine(childConnector1.x, birthConnectorY, childConnector1.x, childConnector1.y);
		}

		g.setStroke(originalStroke);
	}

	@Override
	public void updateLayoutInfo(Rectangle rg, Layout layout) {
		// info fully contained in relationship
	}

	@Override
	public Renderable getRenderable() {
		return birthEvent;
	}

}
