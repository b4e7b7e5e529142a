/*
 * Builds a modal dialog with a content panel in the centre and a right-aligned Cancel/OK button
 * row below it, and records whether it was closed through OK. OK runs saveButtonHandler and
 * disposes only when that returns true. Cancel, Escape and the window close button dispose without
 * setting the flag. Callers fill getContentPanel and call setVisible(true), which blocks because
 * the dialog is modal, then read closedWithOK.
 */
package de.alvetec.common.gui;

import de.alvetec.pedigree.Strings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Similar to a OKCancelDialog. But it will get automatic
 * the icon from Pedigree.
 * 
 */


public class IconedOKCancelDialog extends IconedDialog {
	protected JButton saveBtn, cancelBtn;

	protected JPanel contentPanel;
	/**
	 * Reset to false each time the dialog goes from hidden to shown, so a reused dialog does not
	 * report an earlier OK.
	 */
	private boolean closed_with_ok;
	private Window parent;

	public IconedOKCancelDialog(Window parent, String title) {
		
		super(parent, title);
		
		this.parent = parent;

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
		
		contentPanel = new JPanel();
		add(contentPanel, BorderLayout.CENTER);

		saveBtn = new JButton(new AbstractAction(Strings.get("OK")) {
			public void actionPerformed(ActionEvent e) {
				if (saveButtonHandler()) {
					closed_with_ok = true;
					IconedOKCancelDialog.this.dispose();					
				}
			}
		});
		
		cancelBtn = new JButton(new AbstractAction(Strings.get("Cancel")) {
			public void actionPerformed(ActionEvent e) {
				IconedOKCancelDialog.this.dispose();	
			}
		});
		
		// Runs inside this constructor, so a subclass override of addActionButtons executes before
		// the subclass's own field initializers have run.
		addButtons();
		// Pressing Enter anywhere in the dialog triggers OK through the root pane's default
		// button.
		getRootPane().setDefaultButton(saveBtn);

		// Acceleration: Escape Key
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CANCEL");
		getRootPane().getActionMap().put("CANCEL", cancelBtn.getAction());
	}

	protected void addButtons() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// allow subclasses to add more buttons
		if(addActionButtons(buttonPanel)) {
			buttonPanel.add(Box.createHorizontalStrut(10));
		}
		buttonPanel.add(cancelBtn);
		buttonPanel.add(saveBtn);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Allows subclasses to add further buttons to the button panel,
	 * left of the cancel and OK buttons.
	 *
	 * @return true if buttons were added, so that a spacer is inserted
	 */
	protected boolean addActionButtons(JPanel panel) {
		return false;
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Only the hidden-to-visible transition packs and centres, so calling this on an already
		// visible dialog keeps its size and position.
		if (!this.isVisible() && visible) {
			closed_with_ok = false;
			pack();
			if (parent == null) {
				ScreenUtilities.centerWindowOnScreen(this);
			} else {
				ScreenUtilities.centerWindowRelativeTo(this, parent);
			}
			super.setVisible(visible);
			return;
		}
		super.setVisible(visible);
	}

	/**
	 * Return false to keep the dialog open, for example when the entered data is not acceptable;
	 * the OK flag then stays unset.
	 */
	protected boolean saveButtonHandler() {
		return true;
	}

	public JPanel getContentPanel() {
		return contentPanel;
	}

	public boolean closedWithOK() {
		return closed_with_ok;
	}

	public JButton getSaveBtn() {
		return saveBtn;
	}

}
