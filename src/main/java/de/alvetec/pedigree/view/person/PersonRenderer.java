/*
 * Draws one person in the pedigree: a symbol chosen by PersonShape plus text lines for number, ID,
 * name, dates and comment. The lines go below the symbol in strict styles and to its right
 * otherwise. getText feeds both renderTo, which draws the lines, and getRenderingSize, which
 * measures them with the same row rules, so the two must change together. Main.RENDERING_STYLE
 * decides layout, numbering and date prefixes.
 */
package de.alvetec.pedigree.view.person;

import de.alvetec.common.gui.ScreenUtilities;
import de.alvetec.pedigree.Main;
import de.alvetec.pedigree.RenderingStyle;
import de.alvetec.pedigree.model.ComplexGenotype;
import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.LifeState;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.Renderable;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.layout.Layout;
import de.alvetec.pedigree.view.layout.PersonInfo;
import de.alvetec.pedigree.view.menu.PersonMenu;

import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

import javax.swing.JPanel;

public class PersonRenderer extends Renderer {
	public static final int symbolSize = 30;

	private static final int padding = 2;

	private Person person;

	public PersonRenderer(Person _person) {
		person = _person;
	}

	@Override
	public boolean openMenu(Point p, PedigreeFrame parent) {
		PersonMenu pm = new PersonMenu(person, parent);

		pm.pack();
		int menuWidth = (int) pm.getPreferredSize().getWidth();
		int menuHeight = (int) pm.getPreferredSize().getHeight();

		int safeborder = 50;

		JPanel parentPanel = parent.getPedigreePanel();
		GraphicsDevice sd = ScreenUtilities.getGraphicsDevice(parentPanel);
		Rectangle screenbounds = sd.getDefaultConfiguration().getBounds();

		int screenWidth = screenbounds.width + screenbounds.x;
		int screenHeight = screenbounds.height + screenbounds.y;

		Point p_screen = new Point(p);
		p_screen.translate(parentPanel.getLocationOnScreen().x, parentPanel.getLocationOnScreen().y);

		// Overshoot is how far the menu plus a 50 px margin passes the screen's right or bottom
		// edge, which is bounds width plus x. Example: a point at screen x 1800, a menu 200 wide
		// and an edge at 1920 give 1800+200+50-1920 = 130, so the menu moves 130 px left. The
		// shift changes the caller's Point p itself.
		int overshootX = (p_screen.x + menuWidth + safeborder) - screenWidth;
		int overshootY = (p_screen.y + menuHeight + safeborder) - screenHeight;

		if (overshootX > 0) {
			p.x -= overshootX;
		}

		if (overshootY > 0) {
			p.y -= overshootY;
		}

		pm.show(parentPanel, p.x, p.y);

		return true;
	}

	protected boolean useStrictRendering() {
		switch (Main.RENDERING_STYLE) {
		case DIAN:
		case Strict:
		case Strict_monochrome:
			return true;
		default:
			return false;
		}
	}

	private boolean isDianRendering() {
		return Main.RENDERING_STYLE == RenderingStyle.DIAN;
	}

	private boolean showPedigreeNumbering() {
		return Main.RENDERING_STYLE != RenderingStyle.Mcgill && Main.RENDERING_STYLE != RenderingStyle.DIAN;
	}

	@Override
	public void renderTo(Graphics2D g) {
		renderTo(g, false);
	}

	public void renderTo(Graphics2D g, boolean hideSymbol) {
		g.setFont(textFont);

		setDrawColor(g);

		if (!hideSymbol) {
			drawSymbol(g);
		}

		String[] lines = getText();

		TextLayout tl = new TextLayout("Xy", textFont, g.getFontRenderContext());
		int fontHeight = (int) (tl.getAscent() + tl.getDescent());

		int numLines = 0;
		// Strict styles start the text below the symbol, and the others start it right of the
		// symbol at the top. These translations and those in the loop stay on g after return.
		if (useStrictRendering()) {
			g.translate(padding * 2, symbolSize + padding * 2);
		} else {
			g.translate(symbolSize + padding * 2, 0);
		}

		for (String line : lines) {
			// Each row first moves down one line, so drawString's baseline sits at the row's
			// bottom; blank rows are skipped except in DIAN style.
			if ((line.trim().length() > 0) || isDianRendering()) {
				g.translate(0, fontHeight + padding);
				g.drawString(line, 0, 0);
				numLines++;
			}
		}

		if (!useStrictRendering()) {
			// With more than two rows, a slanted stroke runs from just below the second row's
			// baseline to just below the last row, then a short horizontal stroke follows, at the
			// text's left edge.
			numLines -= 2;

			if (numLines > 0) {
				g.drawLine(-4, (-numLines * (fontHeight + padding)) + (2 * padding), -2, padding);
				g.drawLine(-2, padding, 2, padding);
			}
		}

	}

	private String[] getText() {
		String textLines = "";
		// The number comes first, then an optional bracketed ID and the name; the trim drops the
		// trailing space when the name is empty, so number 3 with no name gives "3".
		if (showPedigreeNumbering()) {
			textLines += person.getAutoNumber();
			textLines += " ";
		}

		if (person.canHavePersonalDetails()) {
			if (person.getAlvetecID() != null) {
				textLines += "[" + person.getAlvetecID() + "] ";
			}

			textLines += person.getName();
			textLines = textLines.trim();

			if (textLines.length() > 0) {
				textLines += "\n";
			}

			String bd = person.getBirthday();
			if (!bd.isEmpty()) {
				if (!isDianRendering()) {
					bd = "* " + bd;
				}
				textLines += bd + "\n";
			}

			String dd = person.getDeathdate();
			if (!dd.isEmpty()) {
				if (!isDianRendering()) {
					dd = "\u2020 " + dd;
				}
				textLines += dd + "\n";
			}

		}
		textLines += person.getComment();
		// DIAN style skips the trim, so blank leading or trailing lines survive the split and
		// renderTo draws them as rows.
		if (!isDianRendering()) {
			textLines = textLines.trim();
		}

		return textLines.split("\\n");
	}

	private void drawSymbol(Graphics2D g) {
		// Works on a copy of g so the translate does not reach the caller; the copy is disposed at
		// the end.
		g = (Graphics2D) g.create();

		g.translate(padding, 0);

		Rectangle rect = new Rectangle(0, 0, symbolSize, symbolSize);

		ComplexGenotype genotype = person.getGenotype();
		Gender gender = person.getGender();
		LifeState lifestate = person.getLifestate();
		PersonShape.drawShape(g, rect, gender, genotype, lifestate, person.isIndexPatient());

		// The sub-label is centered in the square: text 8 wide and 12 high is drawn at x (30-8)/2
		// = 11 with its baseline at (30+12)/2 = 21.
		if (lifestate == LifeState.MULTIPLE) {
			double textWidth = g.getFontMetrics(textFont).getStringBounds(person.getSubLabel(), g).getWidth();
			double textHeight = g.getFontMetrics(textFont).getStringBounds(person.getSubLabel(), g).getHeight();
			g.drawString(person.getSubLabel(), (int) (symbolSize - textWidth) / 2,
														(int) (symbolSize + textHeight) / 2);
		}
		g.dispose();
	}

	@Override
	public void updateLayoutInfo(Rectangle rg, Layout layout) {
		layout.setLayoutInfo(this, new PersonInfo(rg.x + padding, rg.y, symbolSize));
	}

	@Override
	public String toString() {
		return "<" + person + ">";
	}

	@Override
	public Rectangle getRenderingSize(Graphics2D g) {
		// Measured with fractional metrics, as the pedigree panel draws, so that a label takes the
		// same room at every scale of a picture.
		FontRenderContext frc = new FontRenderContext(null, true, true);
		TextLayout tl = new TextLayout("Xy", textFont, frc);
		int lineHeight = (int) (tl.getAscent() + tl.getDescent()) + padding;

		int numLines = 0;
		float widthOfText = 0;
		for (String line : getText()) {
			// The same rows as renderTo draws: in DIAN style, blank lines too.
			if (line.trim().length() > 0 || isDianRendering()) {
				numLines++;
				widthOfText = Math.max(widthOfText, new TextLayout(line, textFont, frc).getAdvance());
			}
		}

		int heightOfText = (int) Math.ceil(lineHeight * numLines);

		int totalWidth = 0;
		int totalHeight = 0;

		// Non-strict width is the text plus the symbol plus three paddings, so text 64.3 wide
		// gives ceil(2+64.3+2+30+2) = 101. Strict width is the wider of text and symbol plus two
		// paddings.
		if (useStrictRendering()) {
			totalWidth = 2 * padding + (int) Math.max(widthOfText, symbolSize);
			totalHeight = symbolSize + heightOfText + 2 * padding;
		} else {
			totalWidth = (int) Math.ceil(padding + widthOfText + padding + symbolSize + padding);
			totalHeight = Math.max(symbolSize, heightOfText + 2 * padding);
		}

		int leftOverhang = 0;
		int topOverhang = 0;

		// The rectangle starts left of 0 for a deceased person (-3) or an index patient (-40); the
		// index value replaces the deceased one.
		if (person.getLifestate() == LifeState.DECEASED) {
			leftOverhang = -3;
		}

		if (person.isIndexPatient()) {
			leftOverhang = -40;
			// The index arrow's tail reaches 10 px below the symbol.
			totalHeight = Math.max(totalHeight, symbolSize + 10);
		}

		return new Rectangle(leftOverhang, topOverhang, totalWidth, totalHeight);
	}

	@Override
	public Renderable getRenderable() {
		return person;
	}

}
