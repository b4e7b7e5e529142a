package de.alvetec.pedigree;

/**
 * This class represents some build branding data
 * 
 *
 */
public class Branding {
	/**
	 * contains the location of the branding components, must be set if you want to
	 * use any branding specific component
	 */
	private static String PATH = "alvetec";
	/** representation of the git revision */
	private static final String REVISION = "release 195~ e9eb2e492b1543afa8131b971a2e1faf2578913a Pedigree_release_AlveTec:78 at 231218";
	/** representation of the pipeline state (release vs snapshot) */
	private static final String RELEASE = "true";

	/** set branding location */
	public static void setBranding(String brandingPath) {
		PATH = brandingPath;
		System.err.println("Setting branding path '" + brandingPath + "'");
	}

	/** get branding location as a path relative to this project */
	public static String getBrandedPath() {
		// PATH is appended as given, so after setBranding(null) the result ends in "brand-null".
		return "de/alvetec/pedigree/brand-" + PATH;
	}

	/** get complete branding revision including status */
	public static String getRevision() {
		// Every "~" is removed, so the full revision is the short revision followed directly by
		// the rest of the string.
		return REVISION.replace("~", "");
	}

	/** get only branding revision */
	public static String getShortRevision() {
		String result = REVISION;
		int i = result.indexOf("~");
		if (i >= 0) {
			// The short revision is everything before the first "~"; without a "~" the whole
			// string is returned.
			result = result.substring(0, i);
		}
		return result;
	}

	/** determine if this build is from a release pipeline */
	public static boolean isRelease() {
		return RELEASE.equals("true");
	}
}
