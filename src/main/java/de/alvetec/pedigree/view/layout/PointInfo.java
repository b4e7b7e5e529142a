/*
 * Single position stored as a LayoutInfo.
 */
package de.alvetec.pedigree.view.layout;

import java.awt.Point;

public class PointInfo extends Point implements LayoutInfo {

    public PointInfo(int x, int y) {
        super(x, y);
    }
}
