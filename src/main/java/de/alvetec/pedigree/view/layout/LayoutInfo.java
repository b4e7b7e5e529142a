package de.alvetec.pedigree.view.layout;

/**
 * Special position information for constraint based layouting
 */
public interface LayoutInfo {
}
