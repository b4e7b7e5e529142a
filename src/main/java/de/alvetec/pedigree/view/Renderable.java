package de.alvetec.pedigree.view;

/**
 * A model element that can be drawn. getRenderer creates a new renderer; use RendererCache to get
 * the one renderer that stands for the element.
 */
public interface Renderable {
	public Renderer getRenderer();
}
