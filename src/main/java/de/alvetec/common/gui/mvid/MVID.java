package de.alvetec.common.gui.mvid;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.alvetec.common.gui.IconedOKCancelDialog;
import de.alvetec.common.gui.ScreenUtilities;
import de.alvetec.pedigree.Strings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Multi Value Input Dialog
 * 
 * Display a dialog to query values from the user
 * 
 * This is different from a JOption(Pane)-Dialog as we typically ask for more than one value.
 * 
 */
public class MVID extends IconedOKCancelDialog {
	
	/** Dialog the user pressed OK */ 
	private boolean ok = false;
	private IMVIDItem[] editComponents;
	private HashMap<String, IMVIDItem> editFieldMap = new HashMap<String, IMVIDItem>();
	private final FocusListener AUTOSELECT_FOCUSLISTENER = new MarkOnSelectionFocusListener();
	private JButton clearButton;
	private MVIDState innerState = new MVIDState();
	
	/**
	 * Query a set of different values from the user
	 * @param title
	 * @param items
	 */
	public MVID (String title, IMVIDItem ... items) {
		this(title, null, items);
	}
	
	public MVID (String title, Window parent, IMVIDItem ... items) {
	
		super(parent, title);
		
		editComponents = items;
		
		FormLayout layout = new FormLayout(
		"2dlu, default, 5dlu, default:grow, 2dlu",
		"2dlu");
		CellConstraints cc = new CellConstraints();
	
		JPanel content = getContentPanel();
		
		content.setLayout(layout);
		
		for (int i = 0; i != items.length; i++) {
			editFieldMap.put(items[i].getLabel(), items[i]);
			JComponent itemComponent = items[i].getUIComponent();
			addFocusListenerTo(itemComponent);
			// Each item appends its own row plus a 2dlu gap after the initial 2dlu row, so item i
			// sits in row (i+1)*2: item 0 in row 2, item 2 in row 6. The cc.xy calls below depend
			// on this pairing.
			layout.appendRow(RowSpec.decode(items[i].getLayoutRowSpec()));
			layout.appendRow(RowSpec.decode("2dlu"));
			
			if (items[i].needsExternalLabel())
				content.add(new JLabel(items[i].getLabel()), 
					cc.xy(2, (i + 1) * 2, CellConstraints.LEFT, CellConstraints.TOP));
			
			content.add(itemComponent, 
					cc.xy(4, (i + 1) * 2, CellConstraints.FILL, 
							CellConstraints.FILL));
		}
		
		updateGUI();
		
		ok = false;
		
		pack();
		
		// limit the dialog size to a part of the screen
		Dimension d = ScreenUtilities.getRelativeDimension(0.7, 0.7);
		
		Dimension c = this.getSize();
		
		// Only shrinks: a packed size smaller than the limit is kept.
		c.setSize(Math.min(d.width, c.width), Math.min(d.height, c.height));
		
		this.setSize(c);
	}
	
	
	@Override
	/**
	 * Add specific buttons to the OKCancel dialog: Empty
	 */
	protected boolean addActionButtons(JPanel panel) {
		 panel.add(clearButton = new JButton(new AbstractAction(Strings.get("Clear")) {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Every item is reset first, then updateGUI lets derived dialogs recompute
					// dependent fields.
					for (int i = 0; i != editComponents.length; i++) 
						editComponents[i].reset();
					updateGUI();
				}
		 }));
		 return true;
	}
	
	
	
	private void applyHint () {
				for (IMVIDItem i: editComponents) 
					i.highlightError(innerState.hasError(i.getLabel()));
	}
	
	/**
	 * to be overwritten in the derived class to update the GUI
	 * state based on user input
	 */
	protected void updateGUI() {
		// the default implementation does nothing
	}
	
	public JButton getClearButton() {
		return clearButton;
	}
	
	/**
	 * Ask the user to enter values, run through the given value checker
	 * @param valueChecker
	 * @return
	 */
	public boolean askUser(IMVIDValueChecker valueChecker, MVIDState values) {
		
		
		setModal(true);

		// The dialog reopens while the user pressed OK and the checker rejects the values. Cancel
		// or close leaves ok false and ends the loop without checking.
		do {
			
			// Only saveButtonHandler sets ok to true, so it is reset each round. Otherwise a
			// cancel after a rejected OK would still count as OK.
			ok = false;
			
			updateGUI();
			
			// Shows the error marks the checker set through check() in the previous round. In the
			// first round innerState has none.
			applyHint();
			
			setVisible(true);
		
			// Make sure nobody can modify the readonly state, and all state is collected
			
			getReadonlyState();
			
			
		} while (ok && valueChecker != null && !valueChecker.valuesOK(innerState));

		// values is filled even when the user cancelled. reset() comes first because it lifts
		// values' read-only flag, which would make cloneFrom throw.
		if (values != null) {
			values.reset();
			values.cloneFrom(innerState);
		}
	
		return ok;
	}
	
	/**
	 * Get the state collected from the user input
	 * @return
	 */
	private MVIDState getReadonlyState() {
		// Resetting also clears the previous round's error marks and the read-only flag. Values
		// are keyed by label, so with duplicate labels only the last item's value is kept.
		innerState.reset();
		
		// Fill with ALL current element values
		
		for (IMVIDItem i: editComponents) 
			innerState.put(i.getLabel(), i.getValue());
		
		// The checker gets this read-only state: put() throws, but check() still records errors.
		// It stays locked until the next reset, so callers take a writable copy via getResult or
		// askUser's values.
		innerState.makeReadonly();
		
		return innerState;
	}
	
	/**
	 * listen to all modifications of any of the input fields,
	 * to select-on-focus and deselect on lose-focus
	 * @param editField
	 */
	private void addFocusListenerTo(JComponent editField) {
		// An editable combo box receives focus in its editor component, not in the combo itself,
		// so the listener goes there.
		if (editField instanceof JComboBox && ((JComboBox)editField).isEditable()) // ugly usecase - using the implicit editor component
			((JComboBox)editField).getEditor().getEditorComponent().addFocusListener(new MarkOnSelectionFocusListener());
		else if (editField instanceof JTextComponent) 
			editField.addFocusListener(AUTOSELECT_FOCUSLISTENER);
		
	}
	
	/**
	 * make sure the new result after the OK-Event is marked ok
	 * 
	 * (to be overwritten by other dialogs, so as to check for
	 * consistency between states in derived forms)
	 */
	
	@Override
	protected boolean saveButtonHandler() {
		// askUser reads this flag after the modal dialog returns.
		ok = true;	
		return true;
	}

	/**
	 * This listener selects ALL the text in the underlying textfield
	 * when it gains the focus and clears the selection when it loses it
	 */
	private class MarkOnSelectionFocusListener implements FocusListener {
		Component last_autoselected;
		
		@Override
		public void focusGained(FocusEvent e) {
			// Auto-selection is skipped entirely while the clear button is disabled.
			if (!clearButton.isEnabled()) return;
			final Component c = e.getComponent();
			if (c instanceof JTextComponent) {
				((JTextComponent) c).setSelectionStart(0);
				((JTextComponent) c).setSelectionEnd(((JTextComponent)c).getText().length());
				last_autoselected = c;
			} 
		}

		@Override
		public void focusLost(FocusEvent e) {
			if (!clearButton.isEnabled()) return;
			// Only clears a selection this listener made itself, which keeps the JTextComponent
			// cast valid.
			if (e.getComponent() == last_autoselected) {
				((JTextComponent) last_autoselected).setSelectionEnd(0);
				last_autoselected = null;
			}
		}
	}
	
	/**
	 * Get a copy of the state collected from the user input
	 */
	
	public MVIDState getResult(){
		return new MVIDState(innerState);
	}
	
}
