package de.alvetec.common.gui;

import de.alvetec.pedigree.DefaultIcon;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * Like a JDialog, but with automatic adding of CeGaTs Default Icon
 * 
 */

@SuppressWarnings("serial")
public class IconedDialog extends JDialog {

	public IconedDialog() {
		// Creates a dialog with no owner and an empty title.
		this((Window)null);
	}

	public IconedDialog(Window owner) {
		this(owner, "");
	}

	
	public IconedDialog(Window owner, String title) {
		super(owner, title);
	}

	/**
	 * This method will set the default icon to all JDialog that are opened.
	 */
	@Override
	public void setVisible(boolean visible) {
		// The icon is applied on every show rather than in the constructor. A null DEFAULTICON
		// leaves the platform icon in place.
		if (visible && DefaultIcon.DEFAULTICON != null) {
			setIconImage(DefaultIcon.DEFAULTICON.getImage());
		}
		super.setVisible(visible);
	}

}
