/*
 * Decides whether the values held in an MVIDState are acceptable.
 */
package de.alvetec.common.gui.mvid;

public interface IMVIDValueChecker {
	public boolean valuesOK(MVIDState state);
}
