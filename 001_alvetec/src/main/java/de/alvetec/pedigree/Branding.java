package de.alvetec.pedigree;

public class Branding {
	
	/**
	 * This is not final because setBranding may replace it. That must happen before Strings is
	 * first used, since Strings reads the branded path only once.
	 */
	private static String PATH = "alvetec";
	private static final String REVISION = "release 200~ a33d37e77be5aa79cc8eb4483043b2a746e9252e Pedigree_release_Northwind:83 at 240813";
	private static final String RELEASE = "true";
	
	public static void setBranding(String path) {
		PATH = path;
		System.err.println("Setting branding path '" + PATH + "'");
	}
	
	public static String getBrandedPath() {
		return "de/alvetec/pedigree/brand-" + PATH;
	}
	
	public static String getRevision() {
		// The full revision only drops the "~" marker, while getShortRevision cuts the text off at
		// it.
		return REVISION.replace("~", "");
	}
	
	public static String getShortRevision() {
		String s = REVISION;
		int i = s.indexOf("~");
		if (i >= 0)
			return s.substring(0, i);
		else 
			return s;
	}
	
	
	public static boolean isRelease() {
		return RELEASE.equals("true");
	}
}
