/*
 * Loads one row of baan.address by its cadr key in the constructor and exposes the selected
 * columns through getters. The constructor opens its own connection through
 * InsideAlveTec.getDatabaseConnection(null), and try-with-resources closes the result set,
 * statement and connection whether it returns or throws.
 */
package de.alvetec.pedigree.io.erp;

import de.alvetec.pedigree.InsideAlveTec;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ERPAddress {
	
	private String cadr;
	private String namc;
	private String hono;
	private String pstc;
	private String pobn;
	private String ccty;
	private String cdsc;
	private String odsc;
	
	public ERPAddress(String cadr) throws SQLException {
		try (	Connection con = InsideAlveTec.getDatabaseConnection(null);
				PreparedStatement pst = con.prepareStatement("SELECT cadr,namc,hono,pstc,pobn,ccty,cdsc,odsc FROM baan.address WHERE cadr=?"); ) {
			pst.setString(1, cadr);
			try (	ResultSet rs = pst.executeQuery(); ) {
				// Only the first matching row is read; with no row a RuntimeException is thrown,
				// so no instance ever exists for an unknown key.
				if (rs.next()) {
					// The stored key comes from the argument, not from the selected cadr column.
					this.cadr = cadr;
					namc = rs.getString("namc");
					hono = rs.getString("hono");
					pstc = rs.getString("pstc");
					pobn = rs.getString("pobn");
					ccty = rs.getString("ccty");
					cdsc = rs.getString("cdsc");
					odsc = rs.getString("odsc");
				} else {
					throw new RuntimeException("Adresse " + cadr + " ist nicht im ERP bekannt.");
				}
			}
		}
	}
	
	public String getCADR() {
		return cadr;
	}
	
	public String getStreet() {
		return namc;
	}
	
	public String getNumber() {
		return hono;
	}
	
	public String getPostcode() {
		return pstc;
	}
	
	public String getPostbox() {
		return pobn;
	}
	
	public String getCountryCode() {
		return ccty;
	}
	
	public String getCountry() {
		return cdsc;
	}
	
	public String getCity() {
		return odsc;
	}
	
}
