package de.alvetec.pedigree.view;

import de.alvetec.pedigree.view.container.PedigreePanel;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers the horizontal line pieces drawn so far in one paint of a panel, so that later lines
 * can move to a free row.
 */
public class OverplottingMap {
	/** Rows closer than this count as the same row. */
	private static final int ROW_DISTANCE = 5;

	private static final Map<PedigreePanel, OverplottingMap> maps = new WeakHashMap<PedigreePanel, OverplottingMap>();

	/** Each region is {y, x1, x2, owner} with x1 <= x2. */
	private final ArrayList<int[]> regions = new ArrayList<int[]>();

	public static synchronized OverplottingMap getOverplottingMap(PedigreePanel panel) {
		return maps.computeIfAbsent(panel, p -> new OverplottingMap());
	}

	public void clear() {
		regions.clear();
	}

	/**
	 * True if a line from x1 to x2 at row y would overlap a used region of another owner. A null
	 * owner conflicts with every region.
	 */
	public boolean regionConflict(int y, int x1, int x2, Integer owner) {
		int lo = Math.min(x1, x2);
		int hi = Math.max(x1, x2);
		for (int[] r : regions) {
			if (Math.abs(r[0] - y) < ROW_DISTANCE && lo < r[2] && r[1] < hi
					&& (owner == null || owner != r[3])) {
				return true;
			}
		}
		return false;
	}

	public void useRegion(int y, int x1, int x2, int owner) {
		regions.add(new int[] { y, Math.min(x1, x2), Math.max(x1, x2), owner });
	}
}
