/*
 * Keeps the two connector points of a soft relation line as given; ri1 and ri2 stay zero.
 */
package de.alvetec.pedigree.view.layout;

import java.awt.Point;

public class SoftRelationInfo implements LayoutInfo {

    public Point p1connector;
    public Point p2connector;
    public int ri1;
    public int ri2;

    public SoftRelationInfo(Point p1connect, Point p2connect, Layout layout) {
        p1connector = p1connect;
        p2connector = p2connect;
    }
}
