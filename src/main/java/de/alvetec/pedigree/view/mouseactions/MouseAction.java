package de.alvetec.pedigree.view.mouseactions;

import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.container.PedigreeFrame;

public interface MouseAction {
	/**
	 * Receives the first clicked renderer; the shown implementations return true only when they
	 * expect further clicks through process.
	 */
	public boolean initialize(Renderer re, PedigreeFrame parent);

	/**
	 * process
	 * @return true if the operation is final, false if more object selection is necessary
	 */
	public boolean process(Renderer re, PedigreeFrame parent);

	public String getToolTip();
}
