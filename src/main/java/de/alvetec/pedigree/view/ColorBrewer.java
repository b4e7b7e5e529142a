package de.alvetec.pedigree.view;

import java.awt.Color;

/**
 * Colour schemes for the genotype sectors of a symbol, one colour per genotype.
 */
public class ColorBrewer {
	/** Eight clearly distinct colours, for up to eight genotypes. */
	public static final Color[] diverging_accent = {
			new Color(0x7f, 0xc9, 0x7f), new Color(0xbe, 0xae, 0xd4), new Color(0xfd, 0xc0, 0x86),
			new Color(0xff, 0xff, 0x99), new Color(0x38, 0x6c, 0xb0), new Color(0xf0, 0x02, 0x7f),
			new Color(0xbf, 0x5b, 0x17), new Color(0x66, 0x66, 0x66) };
}
