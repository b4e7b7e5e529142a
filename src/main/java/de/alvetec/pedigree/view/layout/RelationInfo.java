/*
 * The horizontal line's y is the lower partner connector in the strict styles. Other styles push
 * it further down by twice ri1 plus ri2 and a quarter cell. The birth connector lies below the
 * midpoint of the two connectors.
 */
package de.alvetec.pedigree.view.layout;

import de.alvetec.pedigree.Main;

import java.awt.Point;

/**
 * Connector positions of a relation line between two partners and the
 * birth connector below it, depending on the rendering style.
 */
public class RelationInfo implements LayoutInfo {

    public Point p1connector;
    public Point p2connector;
    public int horizY;
    public Point birthConnector;
    public int ri1;
    public int ri2;

    public RelationInfo(Point p1connect, Point p2connect, int ri1, int ri2, Layout layout) {
        double mult;

        // A quarter of the cell height, e.g. 20 for a grid height of 80.
        int delta = layout.getGridY() / 4;

        switch (Main.RENDERING_STYLE) {
            case Strict:
            case Strict_monochrome:
                horizY = Math.max(p1connect.y, p2connect.y);
                break;
            default:
                // With ri1 1, ri2 0, connector y values 100 and 120 and delta 20: 2 + 120 + 20 =
                // 142.
                horizY = 2 * (ri1 + ri2) + Math.max(p1connect.y, p2connect.y) + delta;
                break;
        }

        int birthX = (p1connect.x + p2connect.x) / 2;
        int birthY = horizY + delta;

        switch (Main.RENDERING_STYLE) {
            case Strict:
            case Strict_monochrome:
                mult = 1.5;
                break;

            case DIAN:
                mult = 2.0;
                break;

            default:
                mult = 0.0;
                break;
        }

        // The birth y is horizY plus delta times (1 + mult); strict with horizY 120 and delta 20
        // gives 170. The fraction is truncated to int.
        birthY += mult * delta;

        birthConnector = new Point(birthX, birthY);
        p1connector = p1connect;
        p2connector = p2connect;
        this.ri1 = ri1;
        this.ri2 = ri2;
    }
}
