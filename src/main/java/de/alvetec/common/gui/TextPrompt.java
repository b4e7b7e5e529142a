package de.alvetec.common.gui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A hint shown inside a text component while it is empty.
 */
public class TextPrompt extends JLabel implements DocumentListener {
	private final JTextComponent component;

	public TextPrompt(String text, JTextComponent component) {
		super(text);
		this.component = component;
		setFont(component.getFont());
		setForeground(component.getForeground());
		setBorder(BorderFactory.createEmptyBorder(0, component.getInsets().left, 0, 0));
		component.setLayout(new BorderLayout());
		component.add(this);
		component.getDocument().addDocumentListener(this);
		update();
	}

	/** Sets the transparency of the hint, from 0 (invisible) to 1. */
	public void changeAlpha(float alpha) {
		Color c = getForeground();
		setForeground(new Color(c.getRed(), c.getGreen(), c.getBlue(), (int) (alpha * 255)));
	}

	/** Sets the font style of the hint, such as Font.ITALIC. */
	public void changeStyle(int style) {
		setFont(getFont().deriveFont(style));
	}

	private void update() {
		setVisible(component.getDocument().getLength() == 0);
	}

	public void insertUpdate(DocumentEvent e) {
		update();
	}

	public void removeUpdate(DocumentEvent e) {
		update();
	}

	public void changedUpdate(DocumentEvent e) {
		update();
	}
}
