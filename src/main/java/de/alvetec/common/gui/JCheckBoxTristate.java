package de.alvetec.common.gui;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * A check box with a third, undecided state (null). Clicks go from unchecked to checked to
 * undecided and back to unchecked.
 */
public class JCheckBoxTristate extends JCheckBox {
	private Boolean state = false;

	public JCheckBoxTristate() {
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSelectionState(state == null ? Boolean.FALSE : state ? null : Boolean.TRUE);
			}
		});
	}

	/** TRUE, FALSE or null for undecided. */
	public Boolean getSelectionState() {
		return state;
	}

	public void setSelectionState(Boolean state) {
		this.state = state;
		setSelected(Boolean.TRUE.equals(state));
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (state == null) {
			// a bar across the empty box marks the undecided state
			Icon icon = UIManager.getIcon("CheckBox.icon");
			Insets in = getInsets();
			int w = icon == null ? 13 : icon.getIconWidth();
			int h = icon == null ? 13 : icon.getIconHeight();
			int y = (getHeight() - h) / 2;
			g.setColor(isEnabled() ? getForeground() : UIManager.getColor("CheckBox.disabledText"));
			g.fillRect(in.left + 3, y + h / 2 - 1, w - 6, 3);
		}
	}
}
