package de.alvetec.pedigree.view;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands out one renderer per model element, so that selection, hover and layout entries stay
 * with the element.
 */
public class RendererCache {
	private static final Map<Renderable, Renderer> cache = new WeakHashMap<Renderable, Renderer>();

	public static synchronized Renderer getRenderer(Renderable r) {
		return cache.computeIfAbsent(r, Renderable::getRenderer);
	}
}
