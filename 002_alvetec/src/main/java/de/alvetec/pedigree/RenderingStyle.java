package de.alvetec.pedigree;

/**
 * Menu names are computed once, when the enum constants are initialised.
 */
public enum RenderingStyle {
	/** AlveTec style advanced */
	Alvetec(Strings.get("renderstyle_alvetec"), 40, 100),
	/** AlveTec's monochrome printing style */
	Alvetec_Monochrome(Strings.get("renderstyle_alvetec_monochrome"), 40, 100),
	/** McGill style */
	Mcgill(Strings.get("renderstyle_mcgill"), 40, 100),
	/** conservative general purpose style */
	Strict(Strings.get("renderstyle_strict"), 40, 100),
	/** DIAN style, only accessible inside AlveTec */
	DIAN(Strings.get("renderstyle_dian"), 45, 120) {
		// Giving DIAN a body makes it an anonymous subclass, so DIAN.getClass() is not
		// RenderingStyle.class; use getDeclaringClass() when comparing types.
		@Override
		public boolean accessible() {
			// This is evaluated on every call, not cached.
			return InsideAlveTec.isInsideAlvetec();
		}
	};

	/** name of the style that is displayed in the menu */
	String menuName;
	/** size of the grid in horizontal direction */
	int gridX;
	/** size of the grid in vertical direction */
	int gridY;

	private RenderingStyle(String menuName, int gridX, int gridY) {
		this.menuName = menuName;
		this.gridX = gridX;
		this.gridY = gridY;
	}

	/** get the string representation that is used for the menu */
	public String getMenuName() {
		return menuName;
	}

	/** whether the RenderingStyle is available */
	public boolean accessible() {
		return true;
	}

	/** get the horizontal size of the grid */
	public int getGridX() {
		return gridX;
	}

	/** get the vertical size of the grid */
	public int getGridY() {
		return gridY;
	}

	/** get the default rendering style */
	public static RenderingStyle getDefaultStyle() {
		// The default style never overrides accessible(), so it is always available.
		return Alvetec;
	}
}
