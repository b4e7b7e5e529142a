/*
 * Connector points on a person symbol at corner (x, y) with side symbolSize. The partner link
 * position depends on the global rendering style.
 */
package de.alvetec.pedigree.view.layout;

import de.alvetec.pedigree.Main;

import java.awt.Point;

public class PersonInfo extends PointInfo {

    private int symbolSize;

    public PersonInfo(int x, int y, int symbolsize) {
        super(x, y);
        this.symbolSize = symbolsize;
    }

    public Point getParentLinkPosition() {
        return new Point(x + symbolSize / 2, y);
    }

    public Point getPartnerLinkPosition(int partnerIndex) {
        switch (Main.RENDERING_STYLE) {
            case DIAN:
            case Strict:
            case Strict_monochrome:
                return new Point(x + symbolSize / 2, y + symbolSize / 2);

            default:
                // Spreads partner lines along the bottom edge by index: 0, 1, 2, 3, 4 give offsets
                // 0, +3, −3, +6, −6 from the centre.
                int partnerX = symbolSize / 2 + (partnerIndex % 2 == 0 ? -3 : 3) * ((partnerIndex + 1) / 2);
                return new Point(x + partnerX, y + symbolSize);
        }
    }

    public Point getTwinLinkPosition() {
        return new Point(x + symbolSize / 2, y + symbolSize / 2);
    }

    public Point getSoftRelationshipLinkPosition() {
        return new Point(x + symbolSize / 2, y);
    }
}
