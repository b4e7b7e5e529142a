/*
 * Draws a pedigree from its grid Layout and turns mouse and key input into edits: dropping new
 * persons from a shape palette, moving selected persons, rubber-band selection, and Ctrl shortcuts
 * that start multi-click mouse actions. MotionListener handles hover and starts either a drag or a
 * selection rectangle. MouseListener handles clicks and the release that ends them. Both share the
 * drag fields and the selection set with paint, which draws dragged persons at the cursor instead
 * of their stored place. Every drop becomes one composite action in the UndoManager. A pedigree
 * change refreshes the header's palette and metadata fields through stateChanged.
 */
package de.alvetec.pedigree.view.container;

import de.alvetec.pedigree.InsideAlveTec;
import de.alvetec.pedigree.Main;
import de.alvetec.pedigree.RenderingStyle;
import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.io.PedigreeDBStore;
import de.alvetec.pedigree.model.ComplexGenotype;
import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.LifeState;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.model.SoftRelationship;
import de.alvetec.pedigree.model.SubGenotype;
import de.alvetec.pedigree.view.OverplottingMap;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.RendererCache;
import de.alvetec.pedigree.view.ShapePanel;
import de.alvetec.pedigree.view.layout.Layout;
import de.alvetec.pedigree.view.layout.LayoutInfo;
import de.alvetec.pedigree.view.layout.RelationInfo;
import de.alvetec.pedigree.view.layout.SoftRelationInfo;
import de.alvetec.pedigree.view.menu.actions.ActionRemovePerson;
import de.alvetec.pedigree.view.mouseactions.MouseAction;
import de.alvetec.pedigree.view.mouseactions.MouseAddRelationship;
import de.alvetec.pedigree.view.mouseactions.MouseAddSoftRelationship;
import de.alvetec.pedigree.view.mouseactions.MouseChangeGender;
import de.alvetec.pedigree.view.mouseactions.MouseChangeState;
import de.alvetec.pedigree.view.mouseactions.MouseSelectParents;
import de.alvetec.pedigree.view.person.PersonRenderer;
import de.alvetec.pedigree.view.undo.CompositeUndoableAction;
import de.alvetec.pedigree.view.undo.UndoManager;
import de.alvetec.pedigree.view.undo.UndoablePersonAdd;
import de.alvetec.pedigree.view.undo.UndoablePersonMove;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registered as a KeyEventDispatcher, it sees key presses before the focused component does, so
 * its Ctrl shortcuts work wherever focus is.
 */
public class PedigreePanel extends JPanel implements ChangeListener, KeyEventDispatcher {
	private Pedigree pedigree;
	/**
	 * The grid cell size comes from the global rendering style, so every panel in one run uses the
	 * same grid.
	 */
	private Layout layout = new Layout(Main.RENDERING_STYLE.getGridX(), Main.RENDERING_STYLE.getGridY());
	private PedigreeFrame parent;
	/**
	 * Holds the renderers currently selected. paint pushes membership into each renderer's
	 * selected flag, and the Delete key removes every member.
	 */
	private HashSet<Renderer> selectedElements = new HashSet<Renderer>();

	// Drag support
	private HashSet<Renderer> draggedElements;
	/**
	 * Both drag points are in panel coordinates. The drag offset is current minus start.
	 */
	private Point dragCurrentPosition;
	private Point dragStartPosition;
	
	// Selected support
	protected Renderer lastHoverElement;
	/**
	 * Kept so that fillUserPanel can hand the same listeners to rebuilt palette shapes, letting a
	 * drag begin on a shape and continue here.
	 */
	private MouseListener ml;
	private MouseMotionListener mml;
	
	// Drawing support
	protected Rectangle selectionRectangle;
	
	// Top panel support
	private JPanel nonscrollingHeaderPanel;
	private JPanel userPanel;
	private JPanel infoPanel;
	
	// File attribute support
	JTextField tf_name, tf_case, tf_comment, tf_date;
	
	// Mouseactions support
	protected MouseAction activeMouseAction;
	
	public PedigreePanel(Pedigree ped, PedigreeFrame frame) {
		// A null layout manager lets children sit at absolute positions. paint switches to
		// BorderLayout only while the pedigree is empty, to show the help panel.
		super(null);
		pedigree = ped;
		parent = frame;
		// Subclasses, such as the clipped clone, are pictures of the moment: they listen to neither
		// the pedigree nor the keys, and so are let go once drawn.
		final boolean live = getClass() == PedigreePanel.class;
		if (live) ped.addListener(this);
		
		// The listeners must exist before fillUserPanel, because every palette shape is given
		// them.
		mml = new MotionListener();
		ml  = new MouseListener();
		addMouseListener(ml);
		addMouseMotionListener(mml);
		
		if (live) KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
		
		// Create header panel
		nonscrollingHeaderPanel = new JPanel() {
			@Override
			public void paint(Graphics g) {
				Graphics2D g2 = (Graphics2D) g;
				
				// Anti-aliased shapes
			     g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			                         RenderingHints.VALUE_ANTIALIAS_ON);

			      // Set anti-aliasing for text
			     g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
			                         RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

			      // Normalize strokes
			     g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
			                             RenderingHints.VALUE_STROKE_NORMALIZE);
			     
			     super.paint(g2);
			}
		};
		// Stacks the palette above the info panel.
		nonscrollingHeaderPanel.setLayout(new BoxLayout(nonscrollingHeaderPanel, BoxLayout.Y_AXIS));
		 if (live) fillUserPanel(ml, mml);
		addInfoPanel();
		
		setBackground(Color.white);
		
		add(Box.createVerticalStrut(Integer.MAX_VALUE));

		setFocusable(true);
		parent.setFocusable(true);
		// Delete removes each selected person, together with the relationship it is a child of, as
		// one composite action, so a single undo restores them all. Ctrl+Z and Ctrl+Y undo and
		// redo.
		if (live) parent.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_DELETE) {
					CompositeUndoableAction cua = new CompositeUndoableAction();
					HashSet<Renderer> selected = new HashSet<Renderer>(selectedElements);
					for (Renderer r : selected) {
						// Assumes every selected renderer renders a Person.
						Person person = (Person) r.getRenderable();
						Relationship rs = null;
						// If the person is a child in several relationships, the last one in
						// iteration order is used. If it is a child in none, null is passed.
						for (Relationship rr : pedigree.getRelations())
						{
							if (rr.hasChild(person)) rs = rr;
						}
						cua.done(new ActionRemovePerson(person, rs, layout, parent).do_it());
					}
					UndoManager.getInstance(PedigreePanel.this.parent.getPedigreePanel()).done(cua);
					selectedElements.clear();
					parent.repaint();
				}
				
				if (e.getKeyCode()==KeyEvent.VK_Z && e.isControlDown())
				{
					UndoManager.getInstance(PedigreePanel.this).undo();
				}
				
				if (e.getKeyCode()==KeyEvent.VK_Y && e.isControlDown())
				{
					UndoManager.getInstance(PedigreePanel.this).redo();
				}
				
			}
			public void keyReleased(KeyEvent e) {}
		});

		// Built now but shown only by paint, when the pedigree has no persons.
		createEmptyPedigreePanel();
	}

	private JPanel emptyPedigreePanel;
	/**
	 * Builds a help label and, inside AlveTec, a row of template buttons. Each button replaces the
	 * current pedigree's contents with a stored template.
	 */
	private void createEmptyPedigreePanel() {
		emptyPedigreePanel = new JPanel(new BorderLayout());
		emptyPedigreePanel.setBackground(Color.WHITE);
		JLabel lbl = new JLabel(Strings.get("help_text_empty_panel"));
		emptyPedigreePanel.add(lbl, BorderLayout.NORTH);
		if (InsideAlveTec.isInsideAlvetec()) {
			JPanel templates = new JPanel(new FlowLayout());
			templates.setBackground(Color.WHITE);

			for (final PedigreeDBStore.TemplatePedigree tp : PedigreeDBStore.loadTemplates()) {
				BufferedImage bi = tp.getPreview();
				float height = bi.getHeight();
				// Scales each preview to 120 px high while keeping its aspect. For example, a
				// 240×480 preview gives scale 0.25 and a 60×120 icon.
				float scale = 120/height;
				ImageIcon ii = new ImageIcon(bi.getScaledInstance((int)(bi.getWidth()*scale), (int)(bi
						.getHeight()*scale), BufferedImage.SCALE_SMOOTH));

				JButton tbutton = new JButton(tp.getDescription(), ii);
				tbutton.setBackground(Color.white);
				tbutton.setVerticalTextPosition(AbstractButton.BOTTOM);
				tbutton.setHorizontalTextPosition(AbstractButton.CENTER);
				tbutton.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						System.err.println("Loading " + tp.getDescription());
						PedigreeMenuBar pmb = (PedigreeMenuBar)parent.getJMenuBar();
						try {
							// Loads into the existing Pedigree object, so this panel and its
							// listeners stay attached to it.
							pmb.loadPedigreeFromSerializedForm(tp.getSerializedPedigree(), pedigree, parent);

							// Clears the case metadata so the template's own values do not carry
							// into the new pedigree.
							pedigree.setFamily("");
							pedigree.setIdentifier("");
							pedigree.setDate("");
							pedigree.setComment("");
						} catch (IOException e1) {
							e1.printStackTrace();
							JOptionPane.showMessageDialog(parent, Strings.get("error_open_text"), Strings.get("error_open_title"),
								JOptionPane.ERROR_MESSAGE);
						}
					}
				});
				templates.add(tbutton);
			}

			emptyPedigreePanel.add(templates, BorderLayout.CENTER);
		}
	}

	/**
	 * With exactly one genotype, the palette offers each gender crossed with each sub-genotype
	 * except WEAKLY, all living. Otherwise it offers one living shape per gender. Both variants
	 * end with four unknown-gender shapes for the unborn, stillborn, no-child and multiple states.
	 */
	protected void fillUserPanel(MouseListener ml, MouseMotionListener mml) {
		// The old palette is removed before rebuilding; on the first build there is none yet.
		// Index 0 keeps the palette above the info panel.
		if (userPanel != null) nonscrollingHeaderPanel.remove(userPanel);
		userPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		userPanel.add(new JLabel(Strings.get("action_drag_text")));
		if (pedigree.getNumberOfGenotypes() == 1) {
			for (Gender gender : Gender.values())
				for (SubGenotype genotype : SubGenotype.values()) {
					// Inside this branch the genotype count is already 1, so only the WEAKLY test
					// decides.
					if (!(pedigree.getNumberOfGenotypes() == 1 && genotype == SubGenotype.WEAKLY)) {
						ComplexGenotype cg = new ComplexGenotype(pedigree);
						cg.setSubGenotype(0, genotype);
						userPanel.add(new ShapePanel(gender, cg, LifeState.LIVING, false, ml, mml));
					}
				}
			userPanel.add(new ShapePanel(Gender.UNKNOWN, new ComplexGenotype(pedigree), LifeState.UNBORN, false, ml, mml));
			userPanel.add(new ShapePanel(Gender.UNKNOWN, new ComplexGenotype(pedigree), LifeState.STILLBORN, false, ml, mml));
			userPanel.add(new ShapePanel(Gender.UNKNOWN, new ComplexGenotype(pedigree), LifeState.NO_CHILD, false, ml, mml));
			userPanel.add(new ShapePanel(Gender.UNKNOWN, new ComplexGenotype(pedigree), LifeState.MULTIPLE, false, ml, mml));
		} else {
			for (Gender gender : Gender.values())
				userPanel.add(new ShapePanel(gender, new ComplexGenotype(pedigree), LifeState.LIVING, false, ml, mml));
			userPanel.add(new ShapePanel(Gender.UNKNOWN, new ComplexGenotype(pedigree), LifeState.UNBORN, false, ml, mml));
			userPanel.add(new ShapePanel(Gender.UNKNOWN, new ComplexGenotype(pedigree), LifeState.STILLBORN, false, ml, mml));
			userPanel.add(new ShapePanel(Gender.UNKNOWN, new ComplexGenotype(pedigree), LifeState.NO_CHILD, false, ml, mml));
			userPanel.add(new ShapePanel(Gender.UNKNOWN, new ComplexGenotype(pedigree), LifeState.MULTIPLE, false, ml, mml));
		}
		// An unbounded maximum width lets the vertical BoxLayout stretch the palette across the
		// header while keeping its preferred height.
		Dimension pp = userPanel.getPreferredSize();
		pp.width = Integer.MAX_VALUE;
		userPanel.setMaximumSize(pp);
		nonscrollingHeaderPanel.add(userPanel,0);
		// The palette changes at runtime, so the header must lay out and paint again.
		nonscrollingHeaderPanel.invalidate();
		nonscrollingHeaderPanel.revalidate();
		nonscrollingHeaderPanel.repaint();
	}
	
	protected void addInfoPanel() {
		// Column 0 holds the labels. Column 1 holds the fields, whose weightx of 1 takes all extra
		// width.
		infoPanel = new JPanel(new GridBagLayout());
		infoPanel.setBackground(Color.white);
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, .0, .0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 2, 2);
		infoPanel.add(new JLabel(Strings.get("info_panel_family_name")), gbc);
		gbc.gridy++;
		infoPanel.add(new JLabel(Strings.get("info_panel_case_number")), gbc);
		gbc.gridy++;
		infoPanel.add(new JLabel(Strings.get("info_panel_pedigree_comment")), gbc);
		gbc.gridy++;
		infoPanel.add(new JLabel(Strings.get("info_panel_pedigree_date")), gbc);
		gbc.gridx++;
		gbc.gridy=0;
		gbc.weightx=1;
		tf_name = new BorderedTextField(pedigree.getFamily());
		infoPanel.add(tf_name, gbc);
		gbc.gridy++;
		tf_case = new BorderedTextField(pedigree.getIdentifier());
		// The case number can be edited only outside AlveTec.
		tf_case.setEditable(!InsideAlveTec.isInsideAlvetec());
		infoPanel.add(tf_case, gbc);
		gbc.gridy++;
		tf_comment= new BorderedTextField(pedigree.getComment());
		infoPanel.add(tf_comment, gbc);
		gbc.gridy++;
		tf_date = new BorderedTextField(pedigree.getDate());
		// Disabled so the user cannot type a date, but shown in the normal text colour instead of
		// greyed out.
		tf_date.setEnabled(false);
		tf_date.setDisabledTextColor(tf_date.getForeground());
		infoPanel.add(tf_date, gbc);
		// Edits reach the pedigree only when a field loses focus. Text still being typed is not
		// yet stored.
		tf_name.addFocusListener(new FocusAdapter(){
			public void focusLost(java.awt.event.FocusEvent evt){
				pedigree.setFamily(tf_name.getText());
			}
		});
		tf_case.addFocusListener(new FocusAdapter(){
			public void focusLost(java.awt.event.FocusEvent evt){
				pedigree.setIdentifier(tf_case.getText());
			}
		});
		tf_comment.addFocusListener(new FocusAdapter(){
			public void focusLost(java.awt.event.FocusEvent evt){
				pedigree.setComment(tf_comment.getText());
			}
		});
		tf_date.addFocusListener(new FocusAdapter(){
			public void focusLost(java.awt.event.FocusEvent evt){
				pedigree.setDate(tf_date.getText());
			}
		});
		nonscrollingHeaderPanel.add(infoPanel);
	}
	// Bounds + paint

	@Override
	public void stateChanged(ChangeEvent e) {
		// Runs on every pedigree change. It refreshes the fields and rebuilds the palette, because
		// the genotype count decides its shapes. It then revalidates so the scroll pane picks up a
		// new preferred size.
		tf_name.setText(pedigree.getFamily());
		tf_case.setText(pedigree.getIdentifier());
		tf_comment.setText(pedigree.getComment());
		tf_date.setText(pedigree.getDate());
		fillUserPanel(ml, mml);
		adjustScrollPane();
	}
	/**
	 * Static, so it is shared by all panels. It is handed back when this panel cannot make a
	 * context, for example before it is displayable.
	 */
	static private Graphics2D lastGraphics;

	public Graphics2D getGraphics() {
		// Covariant override, so callers get a Graphics2D without casting.
		Graphics2D g2 = (Graphics2D) super.getGraphics();
		if (g2 == null) {
			g2 = lastGraphics;
		} else {
			// The context it replaces is released; every caller uses its context only at once.
			if (lastGraphics != null) lastGraphics.dispose();
			lastGraphics = g2;
		}
		return g2;
	}

	/* (non-Javadoc)
	 * @see java.awt.Container#addNotify()
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		// Seeds lastGraphics as soon as the panel is displayable, so measuring in fitFrame has a
		// context.
		getGraphics();
	}

	/**
	 * Returns a box whose x and y are the smallest left and top coordinates, while width and
	 * height hold the largest right and bottom coordinates, not extents. With no placed person it
	 * stays at x=MAX_VALUE and width=MIN_VALUE. For example, a person at (100,200) with rendering
	 * size (-10,-5,60,80) gives x=90, y=195, width=160, height=280.
	 */
	public Rectangle fitFrame() {

		Rectangle cr = new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE,
				Integer.MIN_VALUE, Integer.MIN_VALUE);

		Graphics2D g2 = getGraphics();
		for (Person p : pedigree.getPersons()) {
			Renderer r = RendererCache.getRenderer(p);

			Rectangle tgt = layout.get(r);
			// Persons without a layout position yet, such as one being dropped, do not count.
			if (tgt == null)
				continue;
			cr.x = Math.min(cr.x, tgt.x);
			cr.y = Math.min(cr.y, tgt.y);

			// find maximum inner bounds
			Rectangle dd = r.getRenderingSize(g2);
			// Uses the rendered size when the renderer can give one, otherwise the grid rectangle.
			if (dd != null) {
				cr.width = Math.max(dd.width + tgt.x, cr.width);
				cr.height = Math.max(dd.height + tgt.y, cr.height);

				cr.x = Math.min(cr.x, dd.x + tgt.x);
				cr.y = Math.min(cr.y, dd.y + tgt.y);
			} else {
				cr.width = Math.max(tgt.width + tgt.x, cr.width);
				cr.height = Math.max(tgt.height + tgt.y, cr.height);
			}
		}
		// The partner lines run below the persons, at the height their last paint gave them.
		for (Relationship rel : pedigree.getRelations()) {
			LayoutInfo li = layout.getLayoutInfo(RendererCache.getRenderer(rel));
			if (li instanceof RelationInfo)
				cr.height = Math.max(cr.height, ((RelationInfo) li).horizY + 2);
		}
		// The soft relationships' arcs rise above the persons, never past their control points 20 px
		// above the ends.
		for (SoftRelationship rel : pedigree.getSoftRelationships()) {
			LayoutInfo li = layout.getLayoutInfo(RendererCache.getRenderer(rel));
			if (li instanceof SoftRelationInfo)
				cr.y = Math.min(cr.y, Math.min(((SoftRelationInfo) li).p1connector.y, ((SoftRelationInfo) li).p2connector.y) - 20);
		}
		// DIAN style reserves one extra grid column on the left for the generation captions that
		// paint draws at x=0.
		if (Main.RENDERING_STYLE == RenderingStyle.DIAN) {
			cr.x -= layout.getGridX();
		}
		return cr;
	}

	
	@Override
	public java.awt.Dimension getPreferredSize() {
		if (getClass() == PedigreePanel.class) {
			Rectangle r = fitFrame();
			int w = r.width + layout.getGridX()*2;
			int h = r.height + layout.getGridY();

			if (isPreferredSizeSet()) {
				Dimension d = super.getPreferredSize();
				
				w = Math.max(d.width, w);
				h = Math.max(d.height, h);
			}

			if (w < 0)
				w = 0;
			if (h < 0)
				h = 0;
			
			return new Dimension(w, h);
		} else {
			// The clipped clone reports the fixed size pinned in createClippedClone.
			return super.getPreferredSize();
		}
	}

	/**
	 * Moves every person by minus p. It expects each person to already have a layout position.
	 */
	public void shiftOriginTo(Point p) {
		for (Person person : pedigree.getPersons()) {
			Renderer r = RendererCache.getRenderer(person);

			Rectangle tgt = layout.get(r);
			layout.placeAt(r, tgt.x - p.x, tgt.y - p.y);

		}

	}

	public PedigreePanel createClippedClone() {
		Rectangle fitFrame = fitFrame();
		// The anonymous subclass makes getClass() differ from PedigreePanel. The clone therefore
		// skips building the shape palette, and getPreferredSize returns the fixed size set below
		// instead of refitting.
		// Shifting the persons snaps them to the grid, which swallows restY of the shift when the
		// frame's top is a soft relationship's arc. The clone draws that much lower instead.
		final int restY = Math.floorMod(-fitFrame.y, layout.getGridY());
		// The translation is undone after painting, so the Graphics passed in is left as it was.
		// For example, fitFrame.y=170 and gridY=50 give restY=30.
		PedigreePanel ppclone = new PedigreePanel(pedigree, parent) {
			@Override
			public void paint(Graphics g) {
				g.translate(0, restY);
				super.paint(g);
				g.translate(0, -restY);
			}
		};
		// The clone shifts its own copy of the layout, so persons in this panel stay where they
		// are.
		ppclone.layout = layout.clone();
		ppclone.shiftOriginTo(fitFrame.getLocation());

		// fitFrame's width and height are right and bottom coordinates, so subtracting x and y
		// gives the real extent.
		ppclone.setSize(fitFrame.width-fitFrame.x, fitFrame.height-fitFrame.y);
		// Pinning minimum, maximum and preferred size to the same value keeps any container from
		// resizing the snapshot.
		ppclone.setMinimumSize(ppclone.getSize());		
		ppclone.setMaximumSize(ppclone.getSize());
		ppclone.setPreferredSize(ppclone.getSize());
		
		return ppclone;
	}

	@Override
	public void paint(Graphics g) {
		if (pedigree.isEmpty()) {
			// The layout check makes the help panel be added once, not on every paint. The
			// non-empty branch below removes it and goes back to absolute layout.
			if (getLayout() == null) {
				System.out.println("Empty pedigree, adding info panel");
				setLayout(new BorderLayout());
				add(this.emptyPedigreePanel);
				this.invalidate();
			}

			super.paint(g);
			return;
		}

		if (getLayout() != null) {
			System.out.println("Nonempty pedigree, layouter " + this.getLayout().getClass().getSimpleName());
			setLayout(null);
			this.remove(this.emptyPedigreePanel);
		}
		
		Graphics2D g2 = (Graphics2D) g;
		
	     // Anti-aliased shapes
	     g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	                         RenderingHints.VALUE_ANTIALIAS_ON);

	      // Set anti-aliasing for text
	     g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
	                         RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

	      // Unrounded glyph advances: labels as wide as PersonRenderer measures them at any scale
	     g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
	                         RenderingHints.VALUE_FRACTIONALMETRICS_ON);

	      // Normalize strokes
	     g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
	                             RenderingHints.VALUE_STROKE_NORMALIZE);
		
		g2.setBackground(Color.white);
		g2.clearRect(0, 0, getWidth(), getHeight());
		// Cleared on every paint so that both relationships and soft relationships record into a
		// fresh, shared map.
		OverplottingMap overplottingMap = OverplottingMap.getOverplottingMap(this);
		overplottingMap.clear();
		g2.setBackground(Color.white);
		g2.setColor(Color.black);

		for (Relationship r : pedigree.getRelations()) {
			Renderer el = RendererCache.getRenderer(r);
			el.renderTo(g2, layout, overplottingMap);
		}

		HashSet<Integer> generations = new HashSet<Integer>();
		for (Person p : pedigree.getPersons()) {
			Renderer el = RendererCache.getRenderer(p);

			// Dragged persons are left out here. renderDragged draws them at the cursor instead.
			if (draggedElements != null) {
				if (draggedElements.contains(el))
					continue;
			}

			// Gathers the grid rows that hold persons, so each row gets one set of DIAN captions.
			Point generationP = layout.getGridCoordinate(el);
			generations.add((int)generationP.getY());
			
			// Selection and hover are stored on the renderer, so they must be set before each
			// render.
			el.setSelected(selectedElements.contains(el));
			el.setHovered(el == lastHoverElement);
			el.renderTo(g2, layout);
		}

		// DIAN annotation marks at front of generation
		if (Main.RENDERING_STYLE == RenderingStyle.DIAN) {
			// A placeholder person whose fields are the caption texts. It is rendered at column 0
			// of each occupied row.
			Person nobody = new Person("DIAN ID#", "YOB", "YOE", "", "AAO", LifeState.LIVING, Gender.UNKNOWN, new ComplexGenotype(pedigree), false); 
			PersonRenderer pr = new PersonRenderer(nobody);
			
			for (Integer generationY : generations) {
				Point ps = new Point(0, generationY * layout.getGridY());
				pr.renderTo(layout.transformGraphics(g2, ps), true);
				
			}
		}
		
		for (SoftRelationship r : pedigree.getSoftRelationships()) {
			Renderer el = RendererCache.getRenderer(r);
			el.renderTo(g2, layout, overplottingMap);
		}

		if (draggedElements != null)
			renderDragged(g2, true);
	}

	/**
	 * Each element keeps its offset from the drag start: draw location = current − (start −
	 * original). For example, original (100,200) and start (110,215) give an offset of (10,15), so
	 * current (300,415) draws at (290,400). With snapping, the grid cell gets a translucent green
	 * overlay if free and red if occupied.
	 */
	protected void renderDragged(Graphics2D g2, boolean snapGrid) {
		for (Renderer draggedElement : draggedElements) {
			Point originalPosition = getPreDragPosition(draggedElement);

			Point dragStartDistance = new Point(dragStartPosition.x
					- originalPosition.x, dragStartPosition.y
					- originalPosition.y);
			Point dragDrawLocation = new Point(dragCurrentPosition.x
					- dragStartDistance.x, dragCurrentPosition.y
					- dragStartDistance.y);

			boolean wasSelected = draggedElement.isSelected();
			// Drawn unselected during the drag. The flag is restored afterwards so the selection
			// survives.
			draggedElement.setSelected(false);
			if (snapGrid) {
				draggedElement.renderTo(layout.transformGraphics(g2, layout
						.getGridRectangle(dragDrawLocation).getLocation()));

				Rectangle tgt = layout.getGridRectangle(dragDrawLocation);
				Renderer alreadyThere = layout.getElementAt(dragDrawLocation.x,
						dragDrawLocation.y);

				Color tgtCol;
				if (alreadyThere == null) {
					tgtCol = new Color(0, 255, 0, 120);
				} else {
					tgtCol = new Color(255, 0, 0, 120);
				}
				g2.setColor(tgtCol);
				g2.fill(tgt);
			} else {
				draggedElement
						.renderTo(layout.transformGraphics(g2, dragDrawLocation));
			}
			draggedElement.setSelected(wasSelected);
		}
	}

	/**
	 * XOR mode makes a second draw of the same rectangle erase it. That is why callers draw the
	 * old rectangle again before replacing it, and once more on release.
	 */
	protected void drawSelectionRectangle(Graphics2D g) {
		if (selectionRectangle == null)
			return;
		
		g.setXORMode(getBackground());
		g.setColor(Color.BLUE);
		Stroke oldStroke = g.getStroke();
		g.setStroke(new BasicStroke(2, BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_ROUND, 1, new float[] { 5, 5 }, 0));

		g.draw(selectionRectangle);

		g.setStroke(oldStroke);
		g.setPaintMode();
	}

	private class MotionListener extends MouseAdapter {
		protected Point selRectStartPoint;
		
		@Override
		public void mouseMoved(MouseEvent e) {
			// Repaints only when the hovered element changes, not on every movement.
			Renderer el = layout.getElementAt(e.getX(), e.getY());
			
			if (lastHoverElement != el) {
				if (lastHoverElement!=null) lastHoverElement.setHovered(false);
				if (el!=null) el.setHovered(true);
				lastHoverElement = el;
				repaint();
			}
			
			// While a mouse action is active, its tooltip follows the cursor 15 px below it.
			if (activeMouseAction != null) {
				String popupText = activeMouseAction.getToolTip();
				forceShowToolTip(popupText, e.getX(), e.getY()+15);
			}
		}

		/**
		 * Draws straight onto the screen outside paint. On later events the old rectangle is
		 * XOR-erased, then the new one is drawn.
		 */
		private void selectionRectangleDragging(MouseEvent e, boolean startDrag) {
			Graphics2D g = getGraphics();
			Point targPoint = e.getPoint();
			if (startDrag) {
				selectionRectangle = new Rectangle(targPoint.x, targPoint.y, 1, 1);
				selRectStartPoint = targPoint;
			} else {
				drawSelectionRectangle(g);
				// Rebuilt from the fixed start point, so dragging back toward the start shrinks
				// the rectangle again.
				selectionRectangle = new Rectangle(selRectStartPoint, new Dimension(1, 1));
				selectionRectangle.add(targPoint);
			}
			drawSelectionRectangle(g);
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			// Only left-button drags move persons or draw rubber bands.
			if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
				return;

			if (selectionRectangle != null) {
				selectionRectangleDragging(e, false);
			} else {
				Point clickPoint = e.getPoint();
				// Events from a palette shape are in the shape's coordinates. They are moved into
				// panel coordinates using the viewport's scroll position, the vertical screen
				// offset between viewport and shape, and the shape's position in its container.
				// This assumes the panel sits directly in a JViewport.
				if (e.getSource() != PedigreePanel.this) {
					Point los = ((ShapePanel) e.getSource())
							.getLocationOnScreen();
					Point mylos = ((JViewport) PedigreePanel.this.getParent())
							.getLocationOnScreen();
					int deltay = mylos.y - los.y;

					clickPoint.x += ((JViewport) PedigreePanel.this.getParent())
							.getViewPosition().x;
					clickPoint.y += ((JViewport) PedigreePanel.this.getParent())
							.getViewPosition().y
							- deltay;

					clickPoint.x += ((ShapePanel) e.getSource()).getX();
					clickPoint.y += ((ShapePanel) e.getSource()).getY();
				}

				// The drag is already running, so only the cursor position changes.
				if (draggedElements != null) {
					dragCurrentPosition = clickPoint;
	
					repaint();
				} else {
					Renderer el;
					// The first drag event on a palette shape creates the person and selects it
					// alone. It has no layout position yet, so wasJustAdded treats it as new and
					// getPreDragPosition uses the drag start.
					if (e.getSource() instanceof ShapePanel) {
						Person newPerson = ((ShapePanel) e.getSource())
								.createPerson(pedigree);
						pedigree.addPerson(newPerson);
						parent.repaint();

						el = RendererCache.getRenderer(newPerson);

						selectedElements.clear();
						selectedElements.add(el);
					} else {
						el = layout.getElementAt(clickPoint.x, clickPoint.y);

					}

					// Reserved space is not draggable. Starting on it, or on empty space, clears
					// the selection and begins a rubber band instead.
					if (el != null && el != Layout.RESERVED_SPACE) {
						
						// Dragging an unselected element replaces the selection. Dragging a
						// selected one moves the whole selection.
						if (!selectedElements.contains(el)) {
							selectedElements.clear();
							selectedElements.add(el);
						}
						setDraggedElements(selectedElements);
						dragCurrentPosition = clickPoint;
						dragStartPosition = clickPoint;
						repaint();
					} else {
						// forget about dragging, draw selection rectangle now...
						selectedElements.clear();
						selectionRectangleDragging(e, true);
					}
				}
			}
		}

}
	
	private class MouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(final MouseEvent e) {
			// Gives the frame focus so its key listener receives Delete, Ctrl+Z and Ctrl+Y.
			parent.requestFocusInWindow();
			
			boolean showpopup = false;
			Renderer el = layout.getElementAt(e.getX(), e.getY());

			if (activeMouseAction != null) {
				// The active action gets the clicked element, possibly null. Once it reports that
				// it is finished, the action is cleared.
				boolean finished = activeMouseAction.process(el, parent);
				
				
				forceShowToolTip(activeMouseAction.getToolTip(), e.getX(), e.getY()+15);
				if (finished)
					activateMouseAction(null);
			} else if (el != null && el != Layout.RESERVED_SPACE) {
				// The platform's menu shortcut modifier toggles membership instead of replacing
				// the selection.
				int CONTROLMASK = getToolkit().getMenuShortcutKeyMask();
				boolean control = (e.getModifiers() & CONTROLMASK) == CONTROLMASK;
				if (control) {
					if (selectedElements.contains(el)) {
						selectedElements.remove(el);
					} else {
						selectedElements.add(el);
					} 
				} else {
					showpopup = true;
					selectedElements.clear();
					selectedElements.add(el);
				}
				repaint();
				// A Ctrl-click opens the menu only on a right click or double click. A plain click
				// always opens it.
				showpopup |= (e.getButton() == MouseEvent.BUTTON3 || e.getClickCount() == 2);

			} else {
				selectedElements.clear();
				repaint();
			}

			if (showpopup) {
				// Only the element branch can set showpopup, so el is non-null here. The menu
				// opens 32 px below the element's top-left.
				Rectangle orect = layout.get(el);
				Point p = orect.getLocation();
				p.translate(0, 32);
				el.openMenu(p, parent);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseReleased(MouseEvent e) {
			if (draggedElements != null) {
				// Tries the full drag offset first and falls back to zero offset, the original
				// places. New persons have the drag start as their original place. If both fail,
				// every dragged person is removed from the pedigree.
				int deltaX = (dragCurrentPosition.x - dragStartPosition.x);
				int deltaY = (dragCurrentPosition.y - dragStartPosition.y);

				boolean canDropHere = dropDraggedElements(deltaX, deltaY);
				// Fall back to the original positions
				if (!canDropHere) {
					canDropHere = dropDraggedElements(0, 0);
				}
				if (!canDropHere) {
					layout.clearFloating();
					for (Renderer r : draggedElements) pedigree.removePerson((Person) ((PersonRenderer) r).getRenderable());
					clearDraggedElements();
				}

				// The drag state is reset whatever the outcome, so paint draws all persons in
				// place again.
				dragStartPosition = null;
				dragCurrentPosition = null;
				clearDraggedElements();

				repaint();
			}
			if (selectionRectangle != null) {
				Graphics2D g = getGraphics();
				// This last XOR draw erases the rubber band before the elements inside it become
				// the selection.
				drawSelectionRectangle(g);
				selectedElements.clear();
				selectedElements.addAll(layout.getElementsIn(selectionRectangle));
				repaint();
				selectionRectangle = null;
			}

		}
	}

	public Layout getPedigreeLayout() {
		return layout;
	}

	/**
	 * Marks each dragged renderer as floating. dropDraggedElements clears all floating flags once
	 * a drop succeeds.
	 */
	protected void pickupDraggedElements() {
		for (Renderer r : draggedElements) {
			layout.setFloating(r, true);
		}
	}

	/**
	 * The first pass checks every target before anything moves, so a drop is all or nothing. A
	 * negative coordinate or an occupied cell rejects it, for example an element at (100,200)
	 * dragged by (50,−250). The second pass records undo steps, places the elements and registers
	 * them as one composite action. If a new person was among them, its menu opens 30 px below it.
	 */
	protected boolean dropDraggedElements(int deltaX, int deltaY) {
		Renderer toConfigure = null;
		
		// Make sure all elements fit where we want to put them.
		for (Renderer r : draggedElements) {
			if (wasJustAdded(r))
				toConfigure = r;
			Point position = getPreDragPosition(r);
			position.x += deltaX;
			position.y += deltaY;
			if (position.x < 0 || position.y < 0
					|| layout.getElementAt(position.x, position.y) != null) {
				return false;
			}
		}

		CompositeUndoableAction cua = new CompositeUndoableAction();
		for (Renderer r : draggedElements) {
			// getPreDragPosition returns a fresh Point, so it records the old place for the undo
			// step and can then be shifted without touching the layout.
			Point position = getPreDragPosition(r);
			if (wasJustAdded(r)) {
				cua.done(new UndoablePersonAdd(r, layout, pedigree));
			} else {
				cua.done(new UndoablePersonMove(r, position, layout, pedigree));
			}
			position.x += deltaX;
			position.y += deltaY;
			layout.placeAt(r, position.x, position.y);
		}
		UndoManager.getInstance(this).done(cua);
		layout.clearFloating();
		layout.setAutomaticLabels(pedigree);
		// The scroll pane re-reads the preferred size, which may have grown.
		adjustScrollPane();
		
		if (toConfigure != null) {
			Point p = layout.get(toConfigure).getLocation();
			p.translate(0, 30);
			toConfigure.openMenu(p, parent);
		}
		return true;
	}

	protected void adjustScrollPane() {
		revalidate();
	}

	protected boolean wasJustAdded(Renderer r) {
		// A renderer with no layout position is one added by the current drag.
		return layout.get(r) == null;
	}

	protected Point getPreDragPosition(Renderer r) {
		Rectangle rect = layout.get(r);
		Point position;
		if (rect == null) {
			// A copy, so callers that shift the returned point leave the drag start unchanged.
			position = (Point) dragStartPosition.clone();
		} else {
			position = rect.getLocation();
		}
		return position;
	}

	/**
	 * Replaces any previous drag set and marks its members floating.
	 */
	protected void setDraggedElements(Renderer... elements) {
		draggedElements = new HashSet<Renderer>();
		for (Renderer r : elements) {
			draggedElements.add(r);
		}
		pickupDraggedElements();
	}

	protected void setDraggedElements(Collection<Renderer> cr) {
		draggedElements = new HashSet<Renderer>();
		for (Renderer r : cr) {
			draggedElements.add(r);
		}
		pickupDraggedElements();
	}

	protected void clearDraggedElements() {
		// Null ends the drag state that paint and renderDragged depend on.
		draggedElements = null;
	}

	/**
	 * Returns a copy in which the content's top-left lands one grid cell from the origin. For
	 * example, with a 50 px grid and a frame at (240,130), p becomes (190,80), and a person at
	 * (240,130) moves to (50,50).
	 */
	public Layout getNormalizedLayout() {

		Layout normalized = layout.clone();
		Rectangle ff = fitFrame();
		Point p = ff.getLocation();
		p.translate(-layout.getGridX(), -layout.getGridY());
		
		for (Person person : pedigree.getPersons()) {
			Renderer r = RendererCache.getRenderer(person);

			Rectangle tgt = layout.get(r);
			normalized.placeAt(r, tgt.x - p.x, tgt.y - p.y);

		}
		return normalized;
	}

	public Component getHeader() {
		return nonscrollingHeaderPanel;
	}
	public Component getInfoPanel() {
		return infoPanel;
	}
	
	public void activateMouseAction(MouseAction ma) {
		activeMouseAction = ma;
		// Clearing the action also clears its tooltip.
		if (ma == null) {
			forceShowToolTip(null, 1, 1);
		}
	}

	/**
	 * Forces the shared ToolTipManager to show the text now at (x,y). It sets the manager's
	 * showImmediately field by reflection and feeds it a synthetic mouse move. When that works,
	 * the component text is removed right away so ordinary hovering shows no tip. If reflection
	 * fails, the text stays and appears after the usual delay.
	 */
	protected void forceShowToolTip(String text, int x, int y) {
		setToolTipText(text);
		boolean canShowImmediately = false;
		try {
			Field f = ToolTipManager.class.getDeclaredField("showImmediately");
			f.setAccessible(true);
			f.set(ToolTipManager.sharedInstance(), true);
			canShowImmediately = true;
		} catch (Exception e) {}
		ToolTipManager.sharedInstance().mouseMoved(new MouseEvent(PedigreePanel.this, 0, 0, 0, x, y, 0, false));
		if (canShowImmediately)
			setToolTipText(null);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Returning false lets every unhandled key continue through normal dispatch, including to
		// the frame's key listener.
		if (e.getID() != KeyEvent.KEY_PRESSED) return false;
		
		if (e.isControlDown()) {
			// With an element hovered, Ctrl plus R (Shift for its variant), G, D, P or S starts a
			// mouse action on it. The key is consumed even when initialize declines the action.
			if (lastHoverElement != null) {
				MouseAction ma = null;
				if(e.getKeyCode()==KeyEvent.VK_R) {
					ma = new MouseAddRelationship(e.isShiftDown());
				}
				if(e.getKeyCode()==KeyEvent.VK_G) {
					ma = new MouseChangeGender();
				}
				if(e.getKeyCode()==KeyEvent.VK_D) {
					ma= new MouseChangeState();
				}
				if(e.getKeyCode()==KeyEvent.VK_P) {
					ma= new MouseSelectParents();
				}
				if(e.getKeyCode()==KeyEvent.VK_S) {
					ma = new MouseAddSoftRelationship();
				}
				if (ma != null) {
					if (ma.initialize(lastHoverElement, parent)) {
						activateMouseAction(ma);
					}
					// The repaint is deferred until event dispatch has finished.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							parent.repaint();
						}
					});
					return true;
				}
			} else if(e.getKeyCode() == KeyEvent.VK_A) {
					// The screen pointer position is converted into panel coordinates.
					Point dropPoint = MouseInfo.getPointerInfo().getLocation();
					dropPoint.x -= getLocationOnScreen().x;
					dropPoint.y -= getLocationOnScreen().y;
					
					dragStartPosition = dropPoint;
					dragCurrentPosition = dropPoint;
					
					Person newPerson = new Person(pedigree);
					pedigree.addPerson(newPerson);
					parent.repaint();

					Renderer el = RendererCache.getRenderer(newPerson);
					selectedElements.clear();
					selectedElements.add(el);
					
					setDraggedElements(el);
					ml.mouseReleased(null);
				
			}
		}
		return false;
	}

}
