/*
 * Maps each renderer to its pixel rectangle on a grid of gridx by gridy cells, and keeps a reverse
 * map from cell coordinate to renderer for looking up occupants. Every placement goes through
 * placeAt, which snaps pixel positions to a cell corner by integer division. A renderer seen for
 * the first time while painting is put into the free cell nearest the centre of the clip area.
 * Floating renderers stay in both maps but are hidden from cell lookups. The class also keeps
 * LayoutInfo for each renderer, numbers persons by generation, and rescales the grid.
 */
package de.alvetec.pedigree.view.layout;

import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.RomanNumerals;
import de.alvetec.pedigree.model.tree.PedigreeTree;
import de.alvetec.pedigree.view.Renderer;
import de.alvetec.pedigree.view.RendererCache;
import de.alvetec.pedigree.view.person.PersonRenderer;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class Layout extends HashMap<Renderer, Rectangle> {

    /**
     * Marker renderer with no person; getElementsIn never returns it.
     */
    public static final Renderer RESERVED_SPACE = new PersonRenderer((Person) null);
    private int gridx;
    private int gridy;
    /**
     * Holds at most one renderer per cell; placing a second renderer in a cell overwrites the
     * entry.
     */
    private HashMap<Point, Renderer> reverseMap = new HashMap<>(); // this is how to detect collisions
    private HashMap<Renderer, LayoutInfo> objInfos = new HashMap<>();
    /**
     * Renderers in this set are ignored by getElementAtGrid and by everything built on it.
     */
    private HashSet<Renderer> floaters = new HashSet<>();

    public Layout(int gridX, int gridY) {
        this.gridx = gridX;
        this.gridy = gridY;
    }

    public Graphics2D transformGraphicsFor(Renderer e, Graphics2D g) {
        // Places the renderer first if it is new; create works on a copy, so the caller's
        // transform is untouched.
        Rectangle rg = get_or_add(e, g);
        g = (Graphics2D) g.create();
        g.translate(rg.x, rg.y);
        return g;
    }

    private Renderer reverse_get(Point p) {
        return reverseMap.get(p);
    }

    public void clear() {
        // Only cell entries and rectangles are removed; LayoutInfo entries and floating flags
        // remain.
        reverseMap.clear();
        super.clear();
    }

    private Rectangle get_or_add(Renderer e, Graphics2D g) {
        Rectangle rg = get(e);
        if (rg != null) {
            return rg;
        }

        Rectangle clip = g.getClipBounds();
        int xgridelements = (int) clip.getWidth() / gridx;
        int ygridelements = (int) clip.getHeight() / gridy;
        for (int y = 0; y != ygridelements; y++) {
            for (int x = 0; x != xgridelements; x++) {
                // Visits columns outward from the middle. With 10 columns x = 0,1,2,3,4 gives
                // 5,5,4,6,3; rows are visited the same way.
                int centeredX = xgridelements / 2 + (x % 2 == 0 ? -1 : 1) * (x / 2);
                int centeredY = ygridelements / 2 + (y % 2 == 0 ? -1 : 1) * (y / 2);

                // Uses the raw reverse map, so cells held by floating renderers count as occupied
                // here.
                if (reverse_get(new Point(centeredX, centeredY)) == null) {
                    return placeAt(e, centeredX * gridx, centeredY * gridy);
                }
            }
        }
        // When no free cell is found, or the clip is smaller than one cell, this rectangle is
        // returned without being stored, so the next call searches again.
        return new Rectangle(gridx / 2, gridy / 2, gridx, gridy);
    }

    public Rectangle placeAt(Renderer e, int x, int y) {
        // Integer division snaps to the cell: with gridx 40, x = 95 becomes cell 2 at pixel 80.
        Point newGridLocation = new Point(x / gridx, y / gridy);
        Point newScreenLocation = new Point(newGridLocation.x * gridx, newGridLocation.y * gridy);
        Rectangle newScreenRectangle = new Rectangle(newScreenLocation.x, newScreenLocation.y, gridx, gridy);
        Rectangle oldScreenRectangle = put(e, newScreenRectangle);
        if (oldScreenRectangle != null) {
            Point oldGridLocation = new Point(oldScreenRectangle.x / gridx, oldScreenRectangle.y / gridy);
            Renderer element_at_oldGridLocation = reverseMap.get(oldGridLocation);
            // The old cell is released only if this renderer still holds it; another renderer may
            // have overwritten that entry since.
            if (element_at_oldGridLocation == e) {
                reverseMap.remove(oldGridLocation);
            }
        }
        reverseMap.put(newGridLocation, e);
        // The renderer recomputes its connector info from the new rectangle.
        e.updateLayoutInfo(newScreenRectangle, this);
        return newScreenRectangle;
    }

    /**
     * Scans rows y through y+19. In each row it tries offsets 2, 4, … 20, left before right, and
     * takes the first cell that getElementAtGrid reports empty; left cells are skipped when their
     * column would be negative. If nothing is found, the element goes to (x, y+20), because the
     * loop leaves y there.
     */
    public void autoPlaceCloseToGrid(Renderer toBePlaced, int x, int y) {
        int oldy = y;
        for (; y < oldy + 20; y += 1) {
            for (int delta = 2; delta <= 20; delta += 2) {
                if (x - delta >= 0 && getElementAtGrid(x - delta, y) == null) {
                    placeAtGrid(toBePlaced, x - delta, y);
                    return;
                } else if (getElementAtGrid(x + delta, y) == null) {
                    placeAtGrid(toBePlaced, x + delta, y);
                    return;
                }
            }
        }
        placeAtGrid(toBePlaced, x, y);
    }

    public Renderer getElementAt(int x, int y) {
        y /= gridy;
        x /= gridx;
        return getElementAtGrid(x, y);
    }

    public Renderer getElementAtGrid(int x, int y) {
        Renderer r = reverse_get(new Point(x, y));
        if (r != null && floaters.contains(r)) {
            r = null;
        }
        return r;
    }

    public Graphics2D transformGraphics(Graphics2D g2, Point dragPlace) {
        // Translated copy used to draw at a free pixel offset during dragging, with no grid
        // snapping.
        g2 = (Graphics2D) g2.create();
        g2.translate(dragPlace.x, dragPlace.y);
        return g2;
    }

    public Rectangle getGridRectangle(Point dragPlace) {
        // Rounds the point down to its cell's corner, e.g. 95 with gridx 40 gives 80.
        int x = dragPlace.x / gridx * gridx;
        int y = dragPlace.y / gridy * gridy;
        return new Rectangle(x, y, gridx, gridy);
    }

    public int getGridY() {
        return gridy;
    }

    public int getGridX() {
        return gridx;
    }

    public void setLayoutInfo(Renderer r, LayoutInfo li) {
        objInfos.put(r, li);
    }

    @SuppressWarnings("unchecked")
    public <T extends LayoutInfo> T getLayoutInfo(Renderer r) {
        return (T) objInfos.get(r);
    }

    public void ensureContained(Renderer r, Graphics2D g) {
        get_or_add(r, g);
    }

    public Point getGridCoordinate(Renderer renderer) {
        // The renderer must already be placed, otherwise get returns null and this throws.
        Rectangle r = get(renderer);
        return new Point(r.x / gridx, r.y / gridy);
    }

    public void placeAtGrid(Renderer renderer, int x, int y) {
        placeAt(renderer, x * gridx, y * gridy);
    }

    public void remove(Renderer r) {
        // Frees the cell and the rectangle; LayoutInfo and the floating flag stay.
        Point p = getGridCoordinate(r);
        reverseMap.remove(p);
        super.remove(r);
    }

    public List<Renderer> getElementsIn(Rectangle selection) {
        ArrayList<Renderer> ret = new ArrayList<>();

        // Cell bounds are inclusive, e.g. x 35 and width 50 with gridx 40 cover columns 0 to 2.
        int x1 = selection.x / gridx;
        int x2 = (selection.x + selection.width) / gridx;
        int y1 = selection.y / gridy;
        int y2 = (selection.y + selection.height) / gridy;
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                // Goes through getElementAt, so floating renderers are excluded.
                Renderer el = getElementAt(x * gridx, y * gridy);
                if (el != null && el != RESERVED_SPACE) {
                    ret.add(el);
                }
            }
        }
        return ret;
    }

    public void setFloating(Renderer r, boolean f) {
        if (f) {
            floaters.add(r);
        } else {
            floaters.remove(r);
        }
    }

    public void clearFloating() {
        floaters.clear();
    }

    public boolean isFloating(Renderer r) {
        return floaters.contains(r);
    }

    public Layout clone() {
        // The new layout gets its own maps, but renderers, rectangles and info objects are shared
        // by reference.
        Layout l = new Layout(gridx, gridy);
        l.floaters.addAll(floaters);
        l.objInfos.putAll(objInfos);
        l.reverseMap.putAll(reverseMap);
        l.putAll(this);
        return l;
    }

    public void setAutomaticLabels(Pedigree pedigree) {
        PedigreeTree pTree = new PedigreeTree(pedigree);
        HashMap<Person, Integer> personRanks = pTree.assignRanks();
        // A null rank map marks a cycle; every person then gets the cycle message instead of a
        // number.
        if (personRanks == null) {
            for (Person p : pedigree.getPersons()) {
                p.setAutoNumber("Cycle detected, \ncan't number generations.");
            }
            return;
        }
        // The entry under the null key holds the highest rank, which is used as the number of
        // generations minus one.
        int maxGen = personRanks.get(null);

        for (int currentGen = 0; currentGen <= maxGen; currentGen += 1) {
            ArrayList<Person> members = new ArrayList<>();
            for (Map.Entry<Person, Integer> pE : personRanks.entrySet()) {
                Person person = pE.getKey();
                // Skips the null key that holds the maximum; persons refusing auto numbering get
                // an empty label.
                if (person != null && pE.getValue() == currentGen) {
                    if (person.acceptAutoNumbering()) {
                        members.add(person);
                    } else {
                        person.setAutoNumber("");
                    }
                }
            }
            // Orders the generation left to right, then top to bottom by grid cell; each person's
            // renderer must be placed for this to work.
            members.sort(new Comparator<Person>() {

                public int compare(Person o1, Person o2) {
                    Point p1 = getGridCoordinate(RendererCache.getRenderer(o1));
                    Point p2 = getGridCoordinate(RendererCache.getRenderer(o2));
                    int xCompare = Double.compare(p1.getX(), p2.getX());
                    if (xCompare == 0) {
                        xCompare = Double.compare(p1.getY(), p2.getY());
                    }
                    return xCompare;
                }
            });
            // Rank 0 gets the highest numeral. With maxGen 2, rank 0 converts 3 and rank 2
            // converts 1, and members are numbered from 1 after the dot.
            String generationString = RomanNumerals.convert(maxGen - currentGen + 1);
            for (int j = 0; j != members.size(); j += 1) {
                members.get(j).setAutoNumber(generationString + "." + (j + 1));
            }
        }
    }

    /**
     * alter the layout grid XY sizes, will move all elements accordingly.
     */
    public void rescaleGrid(int layoutGridX, int layoutGridY) {
        // Grid coordinates are read before the sizes change, since getGridCoordinate divides by
        // the current sizes.
        HashMap<Renderer, Point> gridCoordinates = new HashMap<>();
        for (Renderer r : keySet()) {
            Point p = getGridCoordinate(r);
            gridCoordinates.put(r, p);
        }
        this.gridx = layoutGridX;
        this.gridy = layoutGridY;
        for (Map.Entry<Renderer, Point> erp : gridCoordinates.entrySet()) {
            Point p = erp.getValue();
            // Each element keeps its cell, e.g. cell (3,2) with new sizes 50 by 70 moves to pixel
            // (150,140).
            placeAt(erp.getKey(), p.x * gridx, p.y * gridy);
        }

    }
}
