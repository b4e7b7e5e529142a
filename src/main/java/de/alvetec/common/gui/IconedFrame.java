package de.alvetec.common.gui;

import de.alvetec.pedigree.DefaultIcon;

import javax.swing.JFrame;

/**
 * Like a JFrame, but with automatic adding of CeGaTs Default Icon
 */
public class IconedFrame extends JFrame {
  
  private static final long serialVersionUID = 1L;

  public IconedFrame(String title) { super(title); }
  public IconedFrame() { super(); }

  /**
   * This method will set the default icon to all JFrames that are opened.
   */
  public void setVisible(boolean visible) {
    // The icon is read at show time. When DEFAULTICON is null, the frame keeps the platform icon.
    if (visible && DefaultIcon.DEFAULTICON != null) {
      setIconImage(DefaultIcon.DEFAULTICON.getImage());
    }
    super.setVisible(visible);
  }
}
