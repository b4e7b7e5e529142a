/*
 * Shows one symbol panel per genotype representative of the pedigree, in a centered row, and
 * rebuilds that row whenever the pedigree reports a change. The panel registers itself as a
 * pedigree listener when constructed and unregisters in removeNotify, so a legend taken out of its
 * window stops receiving updates.
 */
package de.alvetec.pedigree.view.container;

import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.PersonRendererPanel;
import de.alvetec.pedigree.view.person.PersonRenderer;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LegendPanel extends JPanel implements ChangeListener {

    Pedigree pedigree;
    PedigreePanel pedPanel;
    Person[] phenotypeRepresentatives;

    public LegendPanel(Pedigree pedigree, PedigreePanel pedPanel) {
        setLayout(new FlowLayout(FlowLayout.CENTER, 15, 0));
        // A line border in the panel's own background colour acts as a blank 3-pixel margin.
        setBorder(BorderFactory.createLineBorder(this.getBackground(), 3));
        this.pedigree = pedigree;
        this.pedPanel = pedPanel;
        // The first build happens before registering, so the legend has content even if no change
        // event ever arrives.
        init();
        pedigree.addListener(this);
    }

    private void init() {
        // Clears the previous panels first, so repeated rebuilds replace the row instead of
        // appending duplicates.
        removeAll();

        for (Person p : pedigree.getGenotypeRepresentatives()) {
            // This anonymous subclass returns false from useStrictRendering, so legend symbols are
            // always drawn without strict rendering, whatever the renderer does elsewhere.
            PersonRenderer pr = new PersonRenderer(p) {
                @Override
                protected boolean useStrictRendering() {
                    return false;
                }
            };
            PersonRendererPanel perepa = new PersonRendererPanel(pr, pedPanel);
            add(perepa);
        }
    }

    public void stateChanged(ChangeEvent e) {
        init();
        // The child list has changed, so the layout is marked invalid and redone before
        // repainting.
        invalidate();
        revalidate();
        repaint();
    }

    public void removeNotify() {
        super.removeNotify();
        pedigree.removeListener(this);
    }

    /* When the panel is painted without being shown on screen, the contained
     * renderer panels are sized with the given graphics and the panel is laid
     * out before its children are painted.
     */
    protected void paintChildren(Graphics g) {
        if (!isShowing()) {
            for (Component p : getComponents()) {
                if (p instanceof PersonRendererPanel) {
                    ((PersonRendererPanel) p).computeSizeWith(g);
                }
            }
            doLayout();
        }
        super.paintChildren(g);
    }
}
