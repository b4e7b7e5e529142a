/*
 * Lists the rendering styles, each with a menu label from Strings and a grid spacing in x and y.
 * Every style is accessible except DIAN, whose availability follows the company network check.
 */
package de.alvetec.pedigree;

public enum RenderingStyle {
	Alvetec(Strings.get("renderstyle_alvetec"), 40, 100), Alvetec_Monochrome(Strings.get("renderstyle_alvetec_monochrome"), 40, 100),
	Mcgill(Strings.get("renderstyle_mcgill"), 40, 100),
	Strict_monochrome(Strings.get("renderstyle_strict_monochrome"), 40, 100),
	Strict(Strings.get("renderstyle_strict"), 40, 100),
	/**
	 * DIAN uses a larger 45 by 120 grid and is offered only when isInsideAlvetec returns true.
	 */
	DIAN(Strings.get("renderstyle_dian"), 45, 120) {
		@Override
		public boolean accessible() {
			return InsideAlveTec.isInsideAlvetec();
		}
	};

	String menuName;
	int gridX;
	int gridY;
	
	private RenderingStyle(String name, int x, int y) {
		menuName = name;
		gridX = x;
		gridY = y;
	}

	public String getMenuName() {
		return menuName;
	}

	public boolean accessible() {
		return true;
	}
	
	public int getGridX() {
		return gridX;
	}
	
	public int getGridY() {
		return gridY;
	}

	/**
	 * Alvetec is the start style, set in Main before the frame is built.
	 */
	public static RenderingStyle getDefaultStyle() {
		return RenderingStyle.Alvetec;
	}
}
