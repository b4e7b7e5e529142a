package de.alvetec.pedigree.view;

import de.alvetec.pedigree.Main;
import de.alvetec.pedigree.RenderingStyle;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.layout.Layout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Draws one model element. Renderers are the keys of a Layout, which places them on the grid.
 */
public abstract class Renderer {
	protected static final Font textFont = new Font(Font.SANS_SERIF, Font.PLAIN, 10);

	/** The overplotting map of the paint in progress, or null when none is given. */
	protected static final ThreadLocal<OverplottingMap> m = new ThreadLocal<OverplottingMap>();

	private boolean selected;
	private boolean hovered;

	/** Draws the element at the origin of g. */
	public abstract void renderTo(Graphics2D g);

	/** Draws the element at the place the layout gives it; an unplaced element gets a free cell. */
	public void renderTo(Graphics2D g, Layout layout) {
		renderTo(layout.transformGraphicsFor(this, g));
	}

	/** Draws the element, letting lines move aside from those already in the map. */
	public void renderTo(Graphics2D g, Layout layout, OverplottingMap map) {
		OverplottingMap before = m.get();
		m.set(map);
		try {
			renderTo(g, layout);
		} finally {
			m.set(before);
		}
	}

	/** Opens the element's menu at p; returns false when the element has none. */
	public abstract boolean openMenu(Point p, PedigreeFrame parent);

	/** Stores the layout info for the element placed in the screen rectangle rg. */
	public abstract void updateLayoutInfo(Rectangle rg, Layout layout);

	public abstract Renderable getRenderable();

	/** The bounds of the drawing relative to the element's origin, or null if unknown. */
	public Rectangle getRenderingSize(Graphics2D g) {
		return null;
	}

	/** Selected elements are drawn blue, hovered ones light blue; monochrome styles use greys. */
	protected void setDrawColor(Graphics2D g) {
		boolean mono = Main.RENDERING_STYLE == RenderingStyle.Alvetec_Monochrome
				|| Main.RENDERING_STYLE == RenderingStyle.Strict_monochrome;
		if (selected) {
			g.setColor(mono ? Color.DARK_GRAY : Color.BLUE);
		} else if (hovered) {
			g.setColor(mono ? Color.GRAY : new Color(70, 130, 220));
		} else {
			g.setColor(Color.BLACK);
		}
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setHovered(boolean hovered) {
		this.hovered = hovered;
	}
}
