/*
 * Loads one row of baan.contact by its ccnt key in the constructor and exposes the selected
 * columns through getters. The constructor opens its own connection through
 * InsideAlveTec.getDatabaseConnection(null), and try-with-resources closes result set, statement
 * and connection whether it returns or throws.
 */
package de.alvetec.pedigree.io.erp;

import de.alvetec.pedigree.InsideAlveTec;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ERPContact {
	
	private String ccnt;
	private String titl;
	private String vorn;
	private String nach;
	private String telp;
	private String tefx;
	private String mail;
	private String ilng;
	
	public ERPContact(String ccnt) throws SQLException {
		try (	Connection con = InsideAlveTec.getDatabaseConnection(null);
				PreparedStatement pst = con.prepareStatement("SELECT titl,vorn,nach,telp,tefx,mail,ilng FROM baan.contact WHERE ccnt=?"); ) {
			pst.setString(1, ccnt);
			try (	ResultSet rs = pst.executeQuery(); ) {
				// Only the first matching row is read; a missing row raises an unchecked
				// RuntimeException, not SQLException, so callers get no instance for an unknown
				// key.
				if (rs.next()) {
					// ccnt is not in the SELECT list, so the key is kept from the argument.
					this.ccnt = ccnt;
					titl = rs.getString("titl");
					vorn = rs.getString("vorn");
					nach = rs.getString("nach");
					telp = rs.getString("telp");
					tefx = rs.getString("tefx");
					mail = rs.getString("mail");
					ilng = rs.getString("ilng");
				} else {
					throw new RuntimeException("Ansprechpartner " + ccnt + " ist nicht im ERP bekannt.");
				}
			}
		}
	}
	
	public String getCNT() {
		return ccnt;
	}
	
	public String getTitle() {
		return titl;
	}
	
	public String getFirstName() {
		return vorn;
	}
	
	public String getFamilyName() {
		return nach;
	}
	
	public String getTelephone() {
		return telp;
	}
	
	public String getTelefax() {
		return tefx;
	}
	
	public String getEmail() {
		return mail;
	}
	
	public String getLanguage() {
		return ilng;
	}
	
}
