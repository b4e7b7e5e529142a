/*
 * Builds the menu bar of a pedigree frame and routes its items to loading, saving, exporting,
 * printing and editing of one shared Pedigree and its frame. Loads from a file, from serialized
 * text or from the database first clear the pedigree, its layout and the undo history while the
 * pedigree is silent, then fill them. Saves, exports and printing all render an off-screen image
 * panel built from a clipped clone of the pedigree panel, topped by its info panel and footed by
 * an optional legend and logo. The pedigree's file name decides whether Save writes straight to a
 * file or opens Save As. The undo manager's saved mark records whether the pedigree may be
 * discarded without asking, and the static LAST_DIR is shared by every file chooser.
 */
package de.alvetec.pedigree.view.container;

import de.alvetec.pedigree.AboutDialog;
import de.alvetec.pedigree.HelpDialog;
import de.alvetec.pedigree.InsideAlveTec;
import de.alvetec.pedigree.Main;
import de.alvetec.pedigree.RenderingStyle;
import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.io.PedigreeDBStore;
import de.alvetec.pedigree.io.PedigreeEasyStore;
import de.alvetec.pedigree.io.PedigreeExporter;
import de.alvetec.pedigree.io.PedigreeImporter;
import de.alvetec.pedigree.io.formats.PNG;
import de.alvetec.pedigree.io.formats.Serializer;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.view.BrandedLogo;
import de.alvetec.pedigree.view.undo.UndoManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menu bar for a PedigreeFrame, holding the pedigree, edit, view and help menus. Database and easy
 * entries are added only inside AlveTec.
 */
public class PedigreeMenuBar extends JMenuBar
{
	/**
	 * Shared by all menu bars and starts at the user's home directory. After a first Save through
	 * Save As it holds that file's parent directory, but after a file load it holds the loaded
	 * file's own canonical path.
	 */
	private static String LAST_DIR = System.getProperty("user.home");

	/** The file name of a pedigree stored in the database; Save As offers no file of it. */
	private static final String SAVED_TO_DATABASE = "* saved to database *";

	/**
	 * Package-visible so the legend can be switched on from outside. Every path here that turns
	 * the legend on itself also ticks this box, so the check mark follows the legend.
	 */
	JCheckBoxMenuItem showLegend;

	/**
	 * Returns true at once when nothing is unsaved; otherwise it asks, and only a Yes answer gives
	 * true, so No or closing the dialog makes the caller stop.
	 */
	private boolean checkUnsaved(final PedigreeFrame parent)
	{
		if (UndoManager.getInstance(parent.getPedigreePanel()).hasUnsavedChanges())
		{
			return (JOptionPane.showConfirmDialog(parent,
				Strings.get("confirm_close_text"),
				Strings.get("confirm_close_title"),
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
		}

		return true;
	}

	public PedigreeMenuBar(final Pedigree pedigree, final PedigreeFrame parent) {
		JMenu m_ped = new JMenu(Strings.get("menu_caption_pedigree"));

		m_ped.add(new AbstractAction(Strings.get("menu_item_new")) {
			public void actionPerformed(ActionEvent e)
			{
				// Deferred to a later event; newPedigree does its own unsaved-changes check, so
				// none is made here.
				SwingUtilities.invokeLater
				(
					() -> newPedigree(pedigree, parent)
				);
			}
		});

		/*
		Hide this option in case of an outside usage of AlveTec tool
		*/
		if (InsideAlveTec.isInsideAlvetec())
		{
			m_ped.add(new AbstractAction(Strings.get("menu_item_load_db")) {
				public void actionPerformed(ActionEvent e)
				{
					if (!checkUnsaved(parent))
						return;

					loadPedigreeFromDatabase(pedigree, parent);

					parent.getPedigreePanel().tf_case.setEditable(false);
				}
			});
		}

		m_ped.add(new AbstractAction(Strings.get("menu_item_load_file")) {
			public void actionPerformed(ActionEvent e)
			{
				if (!checkUnsaved(parent))
					return;

				// A null file makes loadPedigreeFromFile open a file chooser for the default
				// importer.
				loadPedigreeFromFile(pedigree, parent, PedigreeImporter.DEFAULT, null);
			}
		});

		m_ped.add(new AbstractAction(Strings.get("menu_item_save")) {
			public void actionPerformed(ActionEvent e)
			{
				// Save always passes the PNG exporter; inside AlveTec savePedigree sends it to the
				// database instead.
				savePedigree(pedigree, parent, new PNG());
			}
		});

		m_ped.add(new AbstractAction(Strings.get("menu_item_save_as")) {
			public void actionPerformed(ActionEvent e)
			{
				savePedigreeAs(pedigree, parent, new PNG());
			}
		});

		m_ped.add(new JSeparator());

		JMenu m_import = new JMenu(Strings.get("menu_item_import"));
		m_ped.add(m_import);
		// One item per registered importer, each guarded by the same unsaved-changes check as the
		// default load.
		for (PedigreeImporter pi : PedigreeImporter.LIST)
			m_import.add(new AbstractAction(pi.getDescription()) {
				public void actionPerformed(ActionEvent e)
				{
					if (!checkUnsaved(parent))
						return;

					loadPedigreeFromFile(pedigree, parent, pi, null);
				}
			});

		JMenu m_export = new JMenu(Strings.get("menu_item_export"));
		m_ped.add(m_export);
		for (PedigreeExporter pe : PedigreeExporter.LIST)
			m_export.add(new AbstractAction(pe.getDescription()) {
				public void actionPerformed(ActionEvent e)
				{
					// Exports go through Save As even when a file name is known; with a non-PNG
					// exporter the pedigree keeps its old file name and its saved mark is not set.
					savePedigreeAs(pedigree, parent, pe);
				}
			});

		/*
		Export data to easy only if tool usage is from inside AlveTec
		*/
		if (InsideAlveTec.isInsideAlvetec())
		{
			m_ped.add(new AbstractAction(Strings.get("menu_export_to_easy")) {
				public void actionPerformed(ActionEvent e)
				{
					exportToEasy(pedigree, parent);
				}
			});
		}

		m_ped.add(new JSeparator());

		m_ped.add(new AbstractAction(Strings.get("menu_caption_change_phenotypes")) {
			public void actionPerformed(ActionEvent e) {
				// Deferred like New, so the dialogs open after the menu event has finished.
				SwingUtilities.invokeLater
				(
					() -> changeGenotypeCount(pedigree, parent)
				);
			}
		});

		m_ped.add(new AbstractAction(Strings.get("menu_item_print")) {
			public void actionPerformed(ActionEvent e)
			{
				print(pedigree, parent);
			}
		});

		m_ped.add(new JSeparator());

		m_ped.add(new AbstractAction(Strings.get("menu_item_close")) {
			public void actionPerformed(ActionEvent e)
			{
				close(parent);
			}
		});

		add(m_ped);

		// Each time the pedigree menu opens, every item is enabled or disabled to match its
		// action.
		m_ped.addMenuListener(new MenuListener()
		{
			public void menuCanceled(MenuEvent e) {}
			public void menuDeselected(MenuEvent e) {}

			public void menuSelected(MenuEvent e)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						for (int i = 0; i < m_ped.getItemCount(); i++)
						{
							// JMenu.getItem gives null for the separators, and the import and
							// export submenus carry no action, so both are skipped.
							if ((m_ped.getItem(i) != null) && (m_ped.getItem(i).getAction() != null))
								m_ped.getItem(i).setEnabled(m_ped.getItem(i).getAction().isEnabled());
						}
					}
				});
			}
		});

		JMenu m_edit = new JMenu(Strings.get("menu_caption_edit"));
		// Undo and redo take their actions from the undo manager of this frame's pedigree panel,
		// so those actions decide their own enabled state.
		JMenuItem undo = new JMenuItem(UndoManager.getInstance(parent.getPedigreePanel()).getUndoMenuAction());
		m_edit.add(undo);

		JMenuItem redo = new JMenuItem(UndoManager.getInstance(parent.getPedigreePanel()).getRedoMenuAction());
		m_edit.add(redo);

		add(m_edit);

		JMenu m_view = new JMenu(Strings.get("menu_caption_view"));

		// Swing toggles the check mark itself on click; the action only asks the frame to activate
		// the legend.
		showLegend = new JCheckBoxMenuItem(new AbstractAction(Strings.get("menu_item_showlegend")) {
			public void actionPerformed(ActionEvent e)
			{
				parent.activateLegend();
			}
		});
		m_view.add(showLegend);

		// rendering style stuff
		ButtonGroup bg = new ButtonGroup();
		// Only accessible styles get an item; the button group keeps one of them selected at a
		// time. The style in Main.RENDERING_STYLE starts selected, and if it is not accessible no
		// item starts selected.
		for (final RenderingStyle rs : RenderingStyle.values())
		{
			if (rs.accessible())
			{
				JRadioButtonMenuItem renderStyle = new JRadioButtonMenuItem(new AbstractAction(rs.getMenuName()) {
					public void actionPerformed(ActionEvent e)
					{
						parent.setRenderingStyle(rs);
					}
				});

				bg.add(renderStyle);
				m_view.add(renderStyle);

				if (rs == Main.RENDERING_STYLE)
					renderStyle.setSelected(true);
			}
		}

		add(m_view);

		JMenu m_help = new JMenu(Strings.get("menu_caption_help"));

		m_help.add(new AbstractAction(Strings.get("menu_item_documentation")) {
			public void actionPerformed(ActionEvent e)
			{
				new HelpDialog();
			}
		});

		m_help.add(new AbstractAction(Strings.get("menu_item_about")) {
			public void actionPerformed(ActionEvent e)
			{
				new AboutDialog(parent);
			}
		});

		add(m_help);
	}

	protected void close(PedigreeFrame parent)
	{
		// Closing is offered to the frame only after the unsaved-changes check has passed.
		if (checkUnsaved(parent))
			parent.ask_and_close();
	}

	/**
	 * True only for a string that parses as an int above zero: "12" gives true, while "0", "-3",
	 * "abc" and a value beyond int range give false, as does null.
	 */
	public static boolean checkPatientId(final String identifier)
	{
		if (identifier != null)
		{
			try
			{
				return Integer.parseInt(identifier) > 0;
			}
			catch (Exception e)
			{
				return false;
			}
		}

		return false;
	}

	private void savePedigree(final Pedigree p, final PedigreeFrame parent, final PedigreeExporter exporter)
	{
		// Inside AlveTec, Save always goes to the database and the exporter argument is not used.
		if (InsideAlveTec.isInsideAlvetec())
		{
			savePedigreeToDatabase(p, parent);
		}
		else
		{
			savePedigreeToFile(p, parent, exporter);
		}
	}

	/**
	 * With no file name the save is handed to Save As, which sets the name and calls back here,
	 * then takes the else branch below.
	 */
	private void savePedigreeToFile(final Pedigree p, final PedigreeFrame parent, final PedigreeExporter exporter)
	{
		// this one does a "save"
		if (p.getFileName() == null)
		{
			// Save As also returns true on cancel, so the name check keeps LAST_DIR unchanged when
			// no file was chosen.
			if (savePedigreeAs(p, parent, exporter) && p.getFileName() != null)
				LAST_DIR = new File(p.getFileName()).getParent();
		}
		else
		{
			try
			{
				File outFile = new File(p.getFileName());
				// An existing file is not written over directly: the export goes to the name plus
				// "_tmp", for example "case.png_tmp", and only after it succeeds is the original
				// deleted and the temporary file renamed, so a failed export leaves the old file
				// in place.
				boolean safeSave = outFile.exists();

				// do a safe save because we are going to overwrite some stuff
				if (safeSave)
				{
					outFile = new File(p.getFileName() + "_tmp");
				}

				// The date is stamped before rendering so the exported info panel shows it.
				p.updateDate();

				// The export works on a clipped clone, so the panel on screen keeps its size and
				// layout.
				PedigreePanel exportablePanel = parent.getPedigreePanel().createClippedClone();
				JPanel imagePanel = createImagePanel(parent, exportablePanel, true);

				// export
				exporter.export(p, exportablePanel.getNormalizedLayout(),
					imagePanel, outFile.getPath(),
					imagePanel.getPreferredSize().width * 2, imagePanel.getPreferredSize().height * 2);

				if (safeSave)
				{
					new File(p.getFileName()).delete();
					outFile.renameTo(new File(p.getFileName()));
				}

				disposeImagePanel(imagePanel);
				// Only the pedigree PNG holds the whole pedigree; an export saves nothing.
				if (exporter instanceof PNG)
					UndoManager.getInstance(parent.getPedigreePanel()).markSaved();
			}
			catch (Exception iox)
			{
				// Any failure, from rendering or writing, shows the same error dialog and leaves
				// the saved mark unset.
				System.err.println(iox);
				iox.printStackTrace();
				JOptionPane.showMessageDialog(parent,
					Strings.get("error_save_text"), Strings.get("error_save_title"),
					JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Renders the pedigree to PNG bytes in memory, without the logo, and stores them with the
	 * serialized pedigree and its layout. Only after the store returns is the file name set to the
	 * database marker and the saved mark set.
	 */
	private void savePedigreeToDatabase(Pedigree pedigree, PedigreeFrame parent)
	{
		try
		{
			pedigree.updateDate();

			PedigreePanel exportablePanel = parent.getPedigreePanel().createClippedClone();
			JPanel imagePanel = createImagePanel(parent, exportablePanel, false);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			new PNG().export(pedigree, exportablePanel.getNormalizedLayout(),
				imagePanel, baos,
				imagePanel.getPreferredSize().width * 2, imagePanel.getPreferredSize().height * 2);
			baos.close();

			byte[] png_data = baos.toByteArray();

			// save
			PedigreeDBStore.store(pedigree, parent.getPedigreePanel().getPedigreeLayout(), png_data);

			pedigree.setFileName(SAVED_TO_DATABASE);
			UndoManager.getInstance(parent.getPedigreePanel()).markSaved();
		}
		catch (Exception e)
		{
			e.printStackTrace();

			// The dialog shows the exception's own message rather than the generic save text.
			JOptionPane.showMessageDialog(parent, e.getMessage(), Strings.get("error_save_title"),
				JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Builds the image panel first, then needs a database ID and the samples linked to it before
	 * asking for confirmation. The deploy result maps each failed sample to its error, so an empty
	 * map means every sample was exported.
	 */
	private void exportToEasy(Pedigree pedigree, PedigreeFrame parent)
	{
		PedigreePanel exportablePanel = parent.getPedigreePanel().createClippedClone();
		JPanel imagePanel = createImagePanel(parent, exportablePanel, true);

		if (pedigree.getPedigreeDatabaseID() == null)
		{
			JOptionPane.showMessageDialog(parent, Strings.get("message_save_to_database_before_easy"), Strings.get("menu_export_to_easy"),
				JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		ArrayList<String> sids = PedigreeDBStore.getAssociatedSamples(pedigree.getPedigreeDatabaseID());

		if (sids == null)
		{
			JOptionPane.showMessageDialog(parent, Strings.get("error_loading_associated_samples"), Strings.get("menu_export_to_easy"),
				JOptionPane.ERROR_MESSAGE);

			return;
		}

		if (JOptionPane.showConfirmDialog(parent,
				Strings.get("export_to_easy_are_you_sure", sids.toString()),
				Strings.get("menu_export_to_easy"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
		{
			return;
		}

		// commit data to easy
		TreeMap<String, String> sample_result = PedigreeEasyStore.deployPedigree(pedigree, exportablePanel, imagePanel, sids);

		if (sample_result.isEmpty()) JOptionPane.showMessageDialog(parent, Strings.get("export_to_easy_complete"), Strings.get("menu_export_to_easy"),
				JOptionPane.INFORMATION_MESSAGE);
		else
		{
			StringBuilder msg = new StringBuilder();

			for (Map.Entry<String, String> e : sample_result.entrySet())
			{
				// Each failed sample becomes one line such as "- 42: message".
				msg.append("- " + e.getKey() + ": " + e.getValue() + "\n");
			}

			JOptionPane.showMessageDialog(parent, Strings.get("export_to_easy_failed", msg.toString()), Strings.get("menu_export_to_easy"),
				JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Stacks the info panel on top, the pedigree centred in the middle and a right-aligned footer
	 * below holding a copy of the legend, only while the frame shows one, and the logo when
	 * requested. The panel is sized and laid out here because it is never shown in a window.
	 */
	protected static JPanel createImagePanel(final PedigreeFrame parent, final PedigreePanel exportablePanel, final boolean overlayLogo)
	{
		JPanel imagePanel = new JPanel(new BorderLayout(0, 10));
		imagePanel.setBackground(Color.white);
		imagePanel.add(exportablePanel.getInfoPanel(), BorderLayout.NORTH);

		JPanel centerPanel = new JPanel(new CenteredMiddleLayout());
		centerPanel.setBackground(Color.white);
		centerPanel.add(exportablePanel, "Middle");
		imagePanel.add(centerPanel, BorderLayout.CENTER);

		JPanel logoPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel legendPanel = parent.getLegendPanel();

		// overlay a legend panel
		if (legendPanel != null)
		{
			// A new legend panel is built for the footer and given the on-screen legend's sizes,
			// so the legend shown in the frame is not moved out of it.
			JPanel legendPanelClone = new LegendPanel(parent.getPedigree(), parent.getPedigreePanel());
			legendPanelClone.setSize(legendPanel.getSize());
			legendPanelClone.setPreferredSize(legendPanel.getPreferredSize());
			logoPanel.add(legendPanelClone);
		}

		// overlay the client logo
		if (overlayLogo) logoPanel.add(new BrandedLogo());

		logoPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		logoPanel.setBackground(Color.white);
		imagePanel.add(logoPanel, BorderLayout.SOUTH);

		imagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

		Dimension dd = imagePanel.getPreferredSize();
		// Widths below 715 are raised to 715, so a preferred width of 600 becomes 715 while 900
		// stays 900; the height is kept.
		dd.width = Math.max(715, dd.width); // minimum width
		imagePanel.setPreferredSize(dd);
		// Fixing the clone's preferred size at its current size keeps the layout from resizing the
		// pedigree.
		exportablePanel.setPreferredSize(exportablePanel.getSize());
		imagePanel.setSize(imagePanel.getPreferredSize());
		// Without an explicit layout pass the nested components of an unshown panel would have no
		// bounds and would paint nothing.
		recursivelyLayoutContainer(imagePanel); // lay out all nested components
		return imagePanel;
	}

	/**
	 * Lays out a container before its children, since each child's size is set by its parent's
	 * doLayout. Windows are skipped so the pass stays inside one window.
	 */
	public static void recursivelyLayoutContainer(Container container)
	{
		container.doLayout();

		Component[] c = container.getComponents();

		for (int i = 0; i < c.length; i++)
		{
			Component comp = c[i];
			if ((comp instanceof Container) && !(comp instanceof Window))
				recursivelyLayoutContainer((Container)comp);
		}
	}

	/**
	 * Walks up the parent chain to the first Window and disposes it only when it is a JFrame; a
	 * panel that sits in no window is left alone.
	 */
	protected static void disposeImagePanel(Component c)
	{
		while (c != null && !(c instanceof Window)) c = c.getParent();
		if (c != null && c instanceof JFrame) ((JFrame)c).dispose();
	}

	/**
	 * Returns false only when overwriting is refused or the chosen path cannot be resolved; a
	 * cancelled dialog and a finished save both return true.
	 */
	private boolean savePedigreeAs(final Pedigree p, final PedigreeFrame parent, final PedigreeExporter exporter)
	{
		JFileChooser fc = new JFileChooser(LAST_DIR);
		fc.setDialogTitle(Strings.get("menu_item_save_as"));
		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		fc.setFileFilter(new javax.swing.filechooser.FileFilter() {
			public boolean accept(File pathname)
			{
				// The filter compares the lower-cased path with the extension, so it lists files
				// whatever their case.
				return pathname.isDirectory() ||
					pathname.getAbsolutePath().toLowerCase().endsWith(exporter.getExtension());
			}

			public String getDescription()
			{
				return exporter.getDescription();
			}
		});

		if (p.getFileName() != null && !p.getFileName().equals(SAVED_TO_DATABASE))
		{
			// Everything from the file name's first dot onward is replaced by the exporter's
			// extension, so "case.ped" is offered as "case" plus that extension.
			fc.setSelectedFile(new File(p.getFileName().replaceAll("[.][^/\\\\]*$", exporter.getExtension())));
		}
		else
		{
			// The identifier prefix is used only inside AlveTec and only when it is non-empty. MONTH
			// is zero-based in Calendar, hence the +1. No field is zero-padded, so 9:05 gives
			// "_9_5".
			fc.setSelectedFile(new File((InsideAlveTec.isInsideAlvetec() && p.getIdentifier() != null && !p.getIdentifier().isEmpty() ? p.getIdentifier() + "_" : "")
				+ Calendar.getInstance().get(Calendar.YEAR)
				+ "_"
				+ (Calendar.getInstance().get(Calendar.MONTH) + 1)
				+ "_"
				+ Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
				+ "_"
				+ Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
				+ "_"
				+ Calendar.getInstance().get(Calendar.MINUTE)
				+ exporter.getExtension()));
		}

		// Picks the proposed name unless the user changes it; a cancelled dialog falls through to
		// return true.
		int ret = fc.showSaveDialog(parent);
		File f = fc.getSelectedFile();

		if (f != null && ret == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				// The path is made canonical, then the extension is forced. With an extension
				// ".ext", "tree" becomes "tree.ext" and "tree.EXT" loses its wrong-case suffix
				// before ".ext" is added.
				String fp = f.getCanonicalPath();
				if (!fp.endsWith(exporter.getExtension()))
				{
					if (fp.toLowerCase().endsWith(exporter.getExtension()))
						fp = fp.substring(0, fp.length() - exporter.getExtension().length()); // remove ambiguous filename extension
					fp += exporter.getExtension();
				}
				f = new File(fp);
				// The overwrite question is asked only when the target already exists.
				if (!f.exists() || JOptionPane.showConfirmDialog(parent,
					Strings.get("confirm_overwrite_text"),
					Strings.get("confirm_overwrite_title"),
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				{
					// The name is set before the call so savePedigreeToFile writes straight to it;
					// for a non-PNG exporter the old name is restored so later Saves still target
					// the pedigree PNG.
					String prevFileName = p.getFileName();
					p.setFileName(fp);
					savePedigreeToFile(p, parent, exporter);

					// keep the new filename only when exporting to png
					if (!(exporter instanceof PNG))
						p.setFileName(prevFileName);

					// repaint the whole frame
					parent.paint(parent.getGraphics());

					return true;
				}
				else
					return false;
			}
			catch (IOException iox)
			{
				System.err.println(iox);
				iox.printStackTrace();
				JOptionPane.showMessageDialog(parent,
					Strings.get("error_save_text"), Strings.get("error_save_title"),
					JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// Reached when the dialog is cancelled or gives no file.
		return true;
	}

	/**
	 * The database store runs its own selection with the frame as parent; a null result means
	 * nothing was chosen and the pedigree is left untouched.
	 */
	private void loadPedigreeFromDatabase(Pedigree p, PedigreeFrame parent)
	{
		try
		{
			PedigreeDBStore.DatabasePedigree dbPedigree = PedigreeDBStore.load(parent);

			// nothing loaded
			if (dbPedigree == null) return;

			loadPedigreeFromSerializedForm(dbPedigree.getSerialized(), p, parent);
			// The database ID is set after deserialization, once the pedigree has been cleared and
			// refilled.
			p.setPedigreeDatabaseID(dbPedigree.getID());
		}
		catch (Exception e)
		{
			System.err.println(e);
			e.printStackTrace();

			JOptionPane.showMessageDialog(parent,
				Strings.get("error_open_text", e.getMessage()),
				Strings.get("error_open_title"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Clears the pedigree, its layout and the undo history, then reads the serialized text into
	 * the pedigree and the panel's layout, all while the pedigree is silent. A read error is
	 * passed to the caller after silence is lifted.
	 */
	public void loadPedigreeFromSerializedForm(CharSequence serializedPedigree, Pedigree p, PedigreeFrame parent) throws IOException{

		p.setSilent(true);
		// A failed load leaves silent mode too, so the cleared pedigree is shown and worked on.
		try {
			p.clear();
			parent.getPedigreePanel().getPedigreeLayout().clear();
			UndoManager.getInstance(parent.getPedigreePanel()).clear();

			StringReader sr = new StringReader(serializedPedigree.toString());

			new Serializer().deserialize(sr, p, parent.getPedigreePanel().getPedigreeLayout());
		} finally {
			p.setSilent(false);
		}

		// A pedigree with more than one genotype turns the legend on, unless the frame already
		// shows one.
		if (p.getNumberOfGenotypes() > 1 && parent.getLegendPanel() == null)
		{
			showLegend.setSelected(true);
			parent.activateLegend();
		}

		// Pedigrees read from serialized form keep their case field read-only, while file loads
		// make it editable.
		parent.getPedigreePanel().tf_case.setEditable(false);
		parent.repaint();
	}

	private void loadPedigreeFromFile(Pedigree p, PedigreeFrame parent, PedigreeImporter importer, File from)
	{
		try
		{
			// display a file select dialog to the user
			if (from == null)
			{
				// An empty result means the chooser was cancelled, and the method returns with the
				// pedigree untouched.
				Optional<File> fromFile = fileFromDialog(parent, importer);
				if (fromFile.isPresent())
				{
					from = fromFile.get();
				}
				else
				{
					return;
				}
			}

			// The check matters for callers passing a file directly; nothing has been cleared yet
			// when it fails.
			if (!from.exists())
			{
				JOptionPane.showMessageDialog(parent, Strings.get("error_open_text"), Strings.get("error_open_title"),
					JOptionPane.ERROR_MESSAGE);
				return;
			}

			LAST_DIR = from.getCanonicalPath();
			// Silence starts before clearing, and is lifted again on success and in the catch
			// block, so a failed import leaves the pedigree cleared but active.
			p.setSilent(true);
			p.clear();
			parent.getPedigreePanel().getPedigreeLayout().clear();
			UndoManager.getInstance(parent.getPedigreePanel()).clear();

			importer.importInto(from.getCanonicalPath(), p, parent.getPedigreePanel().getPedigreeLayout());
			// Only a pedigree PNG keeps its name, so Save never writes a PNG over an imported file.
			if (importer instanceof PNG)
				p.setFileName(from.getCanonicalPath());
			p.setSilent(false);
			if (p.getNumberOfGenotypes() > 1 && parent.getLegendPanel() == null)
			{
				showLegend.setSelected(true);
				parent.activateLegend();
			}

			// Unlike loads from the database, a file-loaded pedigree lets the case field be
			// edited.
			parent.getPedigreePanel().tf_case.setEditable(true);
			parent.repaint();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The cleared pedigree is shown and worked on.
			p.setSilent(false);
			JOptionPane.showMessageDialog(parent, Strings.get("error_open_text"), Strings.get("error_open_title"),
				JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Display a file select dialog and returns the file
	 *
	 * @param parent
	 * @return the file if one was selected otherwise empty
	 */
	private static Optional<File> fileFromDialog(final PedigreeFrame parent, final PedigreeImporter importer)
	{
		// Mirrors the Save As chooser: single selection, starting at LAST_DIR, filtered by the
		// importer's extension without regard to case.
		JFileChooser fc = new JFileChooser(LAST_DIR);
		fc.setDialogTitle(Strings.get("menu_item_open"));
		fc.setDialogType(JFileChooser.OPEN_DIALOG);
		fc.setMultiSelectionEnabled(false);
		fc.setFileFilter(new javax.swing.filechooser.FileFilter() {
			public boolean accept(File pathname)
			{
				return pathname.isDirectory() ||
					pathname.getAbsolutePath().toLowerCase().endsWith(importer.getExtension());
			}

			public String getDescription()
			{
				return importer.getDescription();
			}
		});

		if (fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
		{
			return Optional.of(fc.getSelectedFile());
		}
		else
		{
			return Optional.empty();
		}
	}

	/**
	 * Asks until the text parses as an Integer or the user cancels, which returns null. Any
	 * integer is accepted, so "-4" gives -4, although checkPatientId rejects it; only text such as
	 * "4a" shows an error and asks again.
	 */
	private static Integer askForCaseIdentifier(final String dialogTitle, final PedigreeFrame parent, final Pedigree pedigree)
	{
		String patientId = JOptionPane
			.showInputDialog(parent, Strings.get("action_enter_patient_id"),
				dialogTitle,
				JOptionPane.QUESTION_MESSAGE);

		while (patientId != null)
		{
			try
			{
				return Integer.valueOf(patientId);
			}
			catch (NumberFormatException nfe)
			{
				JOptionPane.showMessageDialog(parent, Strings.get("patient_id_invalid", patientId),
					Strings.get("action_enter_patient_id"), JOptionPane.ERROR_MESSAGE);

				patientId = JOptionPane
					.showInputDialog(parent, Strings.get("action_enter_patient_id"));
			}
		}

		return null;
	}

	/**
	 * Same unsaved-changes question as checkUnsaved, then the pedigree, its layout and the undo
	 * history are cleared and the pedigree is made non-silent before repainting.
	 */
	public void newPedigree(final Pedigree pedigree, final PedigreeFrame parent)
	{
		if (UndoManager.getInstance(parent.getPedigreePanel()).hasUnsavedChanges())
		{
			if (JOptionPane.showConfirmDialog(parent,
				Strings.get("confirm_close_text"),
				Strings.get("confirm_close_title"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			{
				return;
			}
		}

		pedigree.clear();
		parent.getPedigreePanel().getPedigreeLayout().clear();
		UndoManager.getInstance(parent.getPedigreePanel()).clear();
		pedigree.setSilent(false);

		parent.repaint();
	}

	/**
	 * Asks for a genotype count from 1 to 8, preset to the current count, until valid input or
	 * cancel. "3" is taken; "9" shows the range error and asks again; "x" fails to parse, leaves
	 * the count null and asks again.
	 */
	public void changeGenotypeCount(final Pedigree pedigree, final PedigreeFrame parent)
	{
		Integer nog = null;

		while (nog == null)
		{
			try
			{

				String result = (String)JOptionPane.showInputDialog(parent,
					Strings.get("number_of_genotypes_explanation"), // msg
					Strings.get("number_of_genotypes"), // title
					JOptionPane.QUESTION_MESSAGE, null,
					null, pedigree.getNumberOfGenotypes()); // select default
				if (result == null)
				{
					return;
				}
				nog = Integer.parseInt(result);
				if (nog > 8 || nog < 1)
				{
					JOptionPane.showMessageDialog(parent, Strings.get("number_of_genotypes_range"),
						Strings.get("number_of_genotypes_problem"), JOptionPane.ERROR_MESSAGE,
						null);
					nog = null;
				}

			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(parent, Strings.get("number_of_genotypes_invalid"),
					Strings.get("number_of_genotypes_problem"), JOptionPane.ERROR_MESSAGE, null);
			}
		}

		// Only a lower count needs confirmation; a higher or equal one is applied at once.
		if (pedigree.getNumberOfGenotypes() > nog &&
			JOptionPane.showConfirmDialog(parent,
				Strings.get("number_of_genotypes_decreasing_warning"),
				Strings.get("menu_caption_change_phenotypes"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) !=
				JOptionPane.YES_OPTION) return;

		// The legend is turned on before the count is set, and only when the new count is above
		// one and no legend is shown.
		if (nog>1 && parent.getLegendPanel()==null)
		{
			showLegend.setSelected(true);
			parent.activateLegend();
		}

		pedigree.setNumberOfGenotypes(nog);

		parent.repaint();
	}

	/**
	 * Runs the print job on a later event. The printable has one page: it translates to the
	 * imageable area and scales the image panel by the smaller of the two width and height ratios,
	 * keeping its proportions.
	 */
	private void print(final Pedigree pedigree, final PedigreeFrame parent)
	{
		SwingUtilities.invokeLater
		(
			new Runnable()
			{
				@SuppressWarnings("java:S2696")
				public void run()
				{
					PrinterJob pj = PrinterJob.getPrinterJob();

					pj.setJobName("Pedigree " + pedigree.getFileName());
					pj.setPrintable(
						new Printable()
						{
							public int print(Graphics pg, PageFormat pf, int pageNum)
							{
								// Only page 0 exists, so the job prints a single page.
								if (pageNum > 0) return Printable.NO_SUCH_PAGE;

								Graphics2D g2 = (Graphics2D)pg;
								g2.translate(pf.getImageableX(), pf.getImageableY());

								PedigreePanel exportablePanel = parent.getPedigreePanel().createClippedClone();
								JPanel imagePanel = createImagePanel(parent, exportablePanel, true);

								double scaleX = pf.getImageableWidth() / imagePanel.getPreferredSize().getWidth();
								double scaleY = pf.getImageableHeight() / imagePanel.getPreferredSize().getHeight();
								// For an imageable area of 468 by 648 and a 715 by 500 panel,
								// scaleX is about 0.65 and scaleY about 1.30, so 0.65 is used and
								// the width fits.
								double scale = Math.min(scaleX, scaleY);

								g2.scale(scale, scale);

								imagePanel.print(g2);
								disposeImagePanel(imagePanel);

								return Printable.PAGE_EXISTS;
							}
						}
					);

					// A cancelled print dialog ends the job without printing.
					if (!pj.printDialog()) return;

					try
					{
						pj.print();
					}
					catch (PrinterException e)
					{
						JOptionPane.showMessageDialog(parent, e.getMessage(), Strings.get("menu_item_print"),
							JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
	}
}
