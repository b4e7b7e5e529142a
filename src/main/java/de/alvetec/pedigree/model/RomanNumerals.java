/*
 * Converts between the numbers 1 to 20 and their Roman numerals in both directions by fixed
 * lookup, with a fallback value outside that range.
 */
package de.alvetec.pedigree.model;

public class RomanNumerals {
	
	/**
	 * Exact, case-sensitive match only; a null argument throws NullPointerException from equals.
	 */
	public static int convert(String string) {
		if(string.equals("I")) return 1;
		else
		if(string.equals("II")) return 2;
		else
		if(string.equals("III")) return 3;
		else
		if(string.equals("IV")) return 4;
		else
		if(string.equals("V")) return 5;
		else
		if(string.equals("VI")) return 6;
		else
		if(string.equals("VII")) return 7;
		else
		if(string.equals("VIII")) return 8;
		else
		if(string.equals("IX")) return 9;
		else
		if(string.equals("X")) return 10;
		else
		if(string.equals("XI")) return 11;
		else
		if(string.equals("XII")) return 12;
		else
		if(string.equals("XIII")) return 13;
		else
		if(string.equals("XIV")) return 14;
		else
		if(string.equals("XV")) return 15;
		else
		if(string.equals("XVI")) return 16;
		else
		if(string.equals("XVII")) return 17;
		else
		if(string.equals("XVIII")) return 18;
		else
		if(string.equals("XIX")) return 19;
		else
		if(string.equals("XX")) return 20;
		// Any other text, including lowercase or "XXI", yields 30, e.g. convert("XIV") is 14 but
		// convert("xiv") is 30.
		return 30;
	}

	/**
	 * Inverse of the string form for 1 to 20, so convert(convert(7)) is 7.
	 */
	public static String convert(int i) {
		String romanNumeral;
		switch (i) {
			case 1:
				romanNumeral = "I";
				break;
			case 2:
				romanNumeral = "II";
				break;
			case 3:
				romanNumeral = "III";
				break;
			case 4:
				romanNumeral = "IV";
				break;
			case 5:
				romanNumeral = "V";
				break;
			case 6:
				romanNumeral = "VI";
				break;
			case 7:
				romanNumeral = "VII";
				break;
			case 8:
				romanNumeral = "VIII";
				break;
			case 9:
				romanNumeral = "IX";
				break;
			case 10:
				romanNumeral = "X";
				break;
			case 11:
				romanNumeral = "XI";
				break;
			case 12:
				romanNumeral = "XII";
				break;
			case 13:
				romanNumeral = "XIII";
				break;
			case 14:
				romanNumeral = "XIV";
				break;
			case 15:
				romanNumeral = "XV";
				break;
			case 16:
				romanNumeral = "XVI";
				break;
			case 17:
				romanNumeral = "XVII";
				break;
			case 18:
				romanNumeral = "XVIII";
				break;
			case 19:
				romanNumeral = "XIX";
				break;
			case 20:
				romanNumeral = "XX";
				break;
			// Zero, negatives and values above 20 give "?", which the string form would map to 30.
			default:
				romanNumeral = "?";
		}
		return romanNumeral;
	}
}
