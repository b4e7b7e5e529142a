/*
 * Main window holding the pedigree being edited. Its panel's header sits above a scroll pane
 * containing the panel, with a menu bar on top and an optional legend at the bottom. The title is
 * refreshed lazily in paint, only when the pedigree's file name differs from the one last seen in
 * lastName. Closing goes through ask_and_close. Changing the rendering style sets the global style
 * and rescales the panel's layout grid.
 */
package de.alvetec.pedigree.view.container;

import de.alvetec.common.gui.IconedFrame;
import de.alvetec.common.gui.ScreenUtilities;
import de.alvetec.pedigree.Branding;
import de.alvetec.pedigree.Main;
import de.alvetec.pedigree.RenderingStyle;
import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Pedigree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PedigreeFrame extends IconedFrame {

    private Pedigree pedigree = new Pedigree();
    private PedigreePanel pedpanel;
    private String lastName = null;
    private LegendPanel legendPanel;

    public PedigreeFrame() {
        // Builds the title from the program strings; builds that are not releases also get a
        // testing marker and the short revision.
        super(Strings.get("main_window_title") + //
                " (" + Strings.get("program_version") + ")" + //
                (Branding.isRelease() ? "" : " <TESTING> " + Branding.getShortRevision()));

        pedpanel = new PedigreePanel(pedigree, this);
        add(pedpanel.getHeader(), BorderLayout.NORTH);

        JScrollPane pedscrollpane = new JScrollPane(pedpanel);
        add(pedscrollpane, BorderLayout.CENTER);
        pedscrollpane.setBorder(BorderFactory.createLineBorder(Color.white, 5));

        this.setJMenuBar(new PedigreeMenuBar(pedigree, this));
        // The default close is disabled, so the window listener below decides what happens on
        // close.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                ask_and_close();
            }
        });
        // The window gets 80% of the screen size in each direction and is then centered.
        ScreenUtilities.setSizeRelative(this, 0.8, 0.8);
        ScreenUtilities.centerWindowOnScreen(this);
    }

    @Override
    public void paint(Graphics g) {

        String fname = pedigree.getFileName();
        // True when the file name changed, including to or from null. Example: a name of
        // "dir/x.ped" gives the title "x.ped - " plus the main title; a later null gives the
        // no-filename text directly followed by the main title.
        if (fname == null && lastName != null || //
                fname != null && !fname.equals(lastName)) {
            lastName = pedigree.getFileName();
            String windowtitle = Strings.get("main_window_title");
            if (lastName != null) {
                fname = new File(lastName).getName();
            }
            if (fname == null) {
                fname = Strings.get("text_no_filename");
            } else {
                fname += " - ";
            }
            this.setTitle(fname + windowtitle);
        }

        super.paint(g);
    }

    public Pedigree getPedigree() {
        return pedigree;
    }

    public PedigreePanel getPedigreePanel() {
        return pedpanel;
    }

    public void ask_and_close() {
        // Disposes the window, then ends the JVM with status 0.
        this.dispose();
        System.exit(0);
    }

    /**
     * Toggles the legend: an existing one is removed, and its removeNotify unregisters it from the
     * pedigree; otherwise a fresh one is added at the bottom.
     */
    public void activateLegend() {
        if (legendPanel != null) {
            remove(legendPanel);
            legendPanel = null;
        } else {
            legendPanel = new LegendPanel(this.pedigree, this.pedpanel);
            add(legendPanel, BorderLayout.SOUTH);
        }
        invalidate();
        revalidate();
        repaint();
    }

    public JPanel getLegendPanel() {
        return legendPanel;
    }

    public void setRenderingStyle(RenderingStyle style) {
        // Stores the style in the static field that PersonInfo and RelationInfo read, then resizes
        // the grid cells while each element keeps its grid coordinates.
        Main.RENDERING_STYLE = style;
        pedpanel.getPedigreeLayout().rescaleGrid(style.getGridX(), style.getGridY());
        repaint();
    }
}
