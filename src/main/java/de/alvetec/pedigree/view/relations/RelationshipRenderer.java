/*
 * Draws the line between the two parents of a relationship, the drop to its birth connector, an
 * optional consanguinity line, and the lines of each birth event. renderTo first rebuilds the
 * RelationInfo through updateLayoutInfo and stores it in the layout, where BirthEventRenderer
 * reads the birth connector. The partner line's height may move in 5-pixel steps to avoid rows
 * already used in an OverplottingMap, and the new height is written back into the RelationInfo.
 * Two distinct parents whose genders are not opposite are drawn thick and red.
 */
package de.alvetec.pedigree.view.relations;

import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;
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

public class RelationshipRenderer extends Renderer {
	private Relationship relationship;
	
	public RelationshipRenderer(Relationship _relationship) {
		this.relationship = _relationship;
	}

	@Override
	public boolean openMenu(Point p, PedigreeFrame parent) {
		return false;
	}

	@Override
	public void renderTo(Graphics2D g) {
		// shouldnt happen
	}

	@Override
	public void renderTo(Graphics2D g, Layout layout) {
		setDrawColor(g);

		// updateLayoutInfo does not read rg, so null is accepted here.
		updateLayoutInfo(null, layout);
		
		RelationInfo ri = (RelationInfo) layout.getLayoutInfo(this);
		Point pp1 = ri.p1connector;
		Point pp2 = ri.p2connector;
		int horizY = ri.horizY; // original choice, might collide
		Point birth = ri.birthConnector;

		// card-like rounded connection:
        //
        // -|  |-
        //   ..
		Stroke s = g.getStroke();
		// Only compares two distinct Person objects; a relationship whose two parents are the same
		// object is not flagged.
		boolean somethingWrong = relationship.getParent(0) != relationship.getParent(1) && !(relationship.getParent(0).getGender().opposite(relationship.getParent(1).getGender()));
		if (somethingWrong) {
			g.setColor(Color.red);
			g.setStroke(new BasicStroke(2.0f));
		}
		// order connectors for ease of use
		if (pp1.x > pp2.x) {
			Point tmp = pp2;
			pp2 = pp1;
			pp1 = tmp;
		}
		// HACK but quite useful:
		// within family there will be consistent parent/children distances
		// thus the top-half rounding is constant as well
		// but across families the distance may be wildly different, so we cap at 5
		int canDelta = (ri.ri1 == 0 && ri.ri2 == 0) ? 0 : Math.min(5, (pp2.x-pp1.x)/2);

		OverplottingMap map = m.get();
		if (map != null) {
			int horizMove = 0;
			int horizMoveDirection = 1;
			// check available vertical space for this line
			while (map.regionConflict(horizY+horizMove*horizMoveDirection, layout.getGridRectangle(pp1).x, layout.getGridRectangle(pp2).x, null)) {
				// try positive (down) shift at first
				if (horizMoveDirection < 1) {
					horizMove += 5;
				}
				horizMoveDirection *= -1;
			}
			horizY += horizMove*horizMoveDirection;
			// Stored back so the RelationInfo holds the height actually drawn.
			ri.horizY = horizY;
			map.useRegion(horizY, layout.getGridRectangle(pp1).x, layout.getGridRectangle(pp2).x, -1);
		}

		// Each parent's link slants canDelta pixels inward down to the horizontal line, rounding
		// the corners.
		g.drawLine(pp1.x, pp1.y, pp1.x+canDelta, horizY); // this is only rounded
		g.drawLine(pp2.x, pp2.y, pp2.x-canDelta, horizY);
		g.drawLine(pp1.x+canDelta, horizY, pp2.x-canDelta, horizY);
		// Stroke and colour are reset so the birth connector and consanguinity line are drawn
		// normally even when the partner line was red.
		g.setStroke(s);
		setDrawColor(g);
		
		// birth connector
		if (!relationship.getBirthEvents().isEmpty()) {
			// Drops from the possibly shifted partner line, not from the original height.
			g.drawLine(birth.x, horizY, birth.x, birth.y);
		}
		
		// consanguinity line
		if (relationship.isConsanguine())
			g.drawLine(pp1.x+canDelta, horizY-3, pp2.x-canDelta, horizY-3);
		
		// renders the birth events of this relationship
		for (BirthEvent be : relationship.getBirthEvents()) {
			Renderer birthRenderer = RendererCache.getRenderer(be);
			birthRenderer.renderTo(g, layout, map);
		}

		// restore stroke etc
		g.setStroke(s);
	}

	/**
	 * Both connectors come from partner link position 0. Each parent's index for this relationship
	 * is passed to RelationInfo alongside them, and the result replaces any earlier info for this
	 * renderer.
	 */
	@Override
	public void updateLayoutInfo(Rectangle rg, Layout layout) {
		Person parent1 = relationship.getParent(0);
		PersonRenderer r1 = (PersonRenderer) RendererCache.getRenderer(parent1);
		PersonInfo pi1 = (PersonInfo) layout.getLayoutInfo(r1);

		Person parent2 = relationship.getParent(1);
		PersonRenderer r2 = (PersonRenderer) RendererCache.getRenderer(parent2);
		PersonInfo pi2 = (PersonInfo) layout.getLayoutInfo(r2);

		int rsi1 = parent1.getRelationshipIndex(relationship);
		int rsi2 = parent2.getRelationshipIndex(relationship);

		Point pp1 = pi1.getPartnerLinkPosition(0);
		Point pp2 = pi2.getPartnerLinkPosition(0);

		RelationInfo ri = new RelationInfo(pp1, pp2, rsi1, rsi2, layout);

		layout.setLayoutInfo(this, ri);
	}
	

	@Override
	public Renderable getRenderable() {
		return relationship;
	}
}
