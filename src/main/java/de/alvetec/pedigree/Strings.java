/*
 * Looks up UI texts by id, first in the branded bundle and then in the shared base bundle, with
 * optional MessageFormat placeholders filled in.
 */
package de.alvetec.pedigree;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Strings {
	public static final ResourceBundle brand;
	public static final ResourceBundle base;
	
	static {
		ResourceBundle _brand = null;
		ResourceBundle _base  = null;
		try {
			String basebundle = "de.alvetec.pedigree.PedigreeBaseLocale";
			System.err.println("Loading resources from  bundle " + basebundle);
			// The base bundle is loaded first; if it fails, the exception skips the brand bundle
			// too and both stay null.
			_base = ResourceBundle.getBundle(basebundle);
			
			// Slashes become dots to form the bundle name, e.g. de/alvetec/pedigree/brand-alvetec
			// gives de.alvetec.pedigree.brand-alvetec.PedigreeLocale.
			String bundle = Branding.getBrandedPath().replace("/", ".") + ".PedigreeLocale";
			System.err.println("Loading resources from  bundle " + bundle);
			_brand = ResourceBundle.getBundle(bundle);
		} catch (Exception e) {
			System.err.println(e);
		}
		base = _base;
		brand = _brand;
	}
	
	/**
	 * A null or missing brand bundle throws here and falls through to base; if base fails too, the
	 * id comes back as **id**, so the gap shows in the UI.
	 */
	public static String get(String id) {
		try {
			return brand.getString(id);
		} catch (Exception e) {
			try {
				return base.getString(id);
			} catch (Exception e1) {
				System.err.println("String not found in resource: " + id);
				return "**" + id + "**";
			}
		}
	}
	
	public static String get(String id, Object... replacements) {
		return MessageFormat.format(get(id), replacements);
	}
}
