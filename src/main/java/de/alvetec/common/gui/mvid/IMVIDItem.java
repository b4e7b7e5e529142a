/*
 * Contract for one input item: its Swing component, layout row spec, label, and a DBValue it reads
 * and writes.
 */
package de.alvetec.common.gui.mvid;

import javax.swing.JComponent;

public interface IMVIDItem<K,V> {

	public JComponent getUIComponent();
	public String getLayoutRowSpec();
	
	public DBValue<K,V> getValue();
	public void setValue(DBValue<K,V>  val);
	public boolean needsExternalLabel();
	public String getLabel();

	public void reset(); // Reset everything to initial state
	public void highlightError(boolean highlight); // Highlight value incorrectness

}
