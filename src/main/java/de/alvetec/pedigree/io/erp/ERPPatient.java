/*
 * Loads one row of baan.patient by its pati key, then builds the linked ERPAddress and ERPContact
 * from that row's cadr and ccnt values. Each nested constructor opens its own connection while
 * this one is still open.
 */
package de.alvetec.pedigree.io.erp;

import de.alvetec.pedigree.InsideAlveTec;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class ERPPatient {
	
	private String pati;
	private char psex;
	private Date bdap;
	private String nama;
	private ERPAddress cadr;
	private ERPContact ccnt;
	
	public ERPPatient(String pati) throws SQLException {
		try (	Connection con = InsideAlveTec.getDatabaseConnection(null);
				PreparedStatement pst = con.prepareStatement("SELECT psex,bdap,ccnt,cadr,nama FROM baan.patient WHERE pati=?"); ) {
			pst.setString(1, pati);
			try (	ResultSet rs = pst.executeQuery(); ) {
				if (rs.next()) {
					this.pati = pati;
					// Only the first character of psex is kept; an empty value throws
					// StringIndexOutOfBoundsException and a null one NullPointerException.
					psex = rs.getString("psex").charAt(0);
					bdap = rs.getDate("bdap");
					nama = rs.getString("nama");
					String cadr = rs.getString("cadr");
					String ccnt = rs.getString("ccnt");
					// Failures in the nested lookups propagate, so a patient whose address or
					// contact row is missing is never built.
					this.cadr = new ERPAddress(cadr);
					this.ccnt = new ERPContact(ccnt);
				} else {
					throw new RuntimeException("Patient " + pati + " ist nicht im ERP bekannt.");
				}
			}
		}
	}
	
	public String getName() {
		return nama;
	}
	
	public char getSex() {
		return psex;
	}
	
	public Date getBirthday() {
		return bdap;
	}
	
	public ERPAddress getAddress() {
		return cadr;
	}
	
	public ERPContact getContact() {
		return ccnt;
	}
	
	public String getPATI() {
		return pati;
	}
	
}
