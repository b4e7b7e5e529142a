package de.alvetec.pedigree;

import java.io.BufferedReader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.WeakHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.Context;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * At class load, checks whether the DNS server answers a credentials TXT record and, if so, keeps
 * the decrypted database credentials.
 */
public class InsideAlveTec {
	
	/**
	 * This only becomes true when the TXT lookup returns a record, and any exception in the static
	 * block leaves it false.
	 */
	private static boolean insideAlvetec = false;
	private static final String URLPREFIX = "jdbc:postgresql://";
	
	private static HashMap<String, String> credentials = new HashMap<String, String>();
	
	/**
	 * The key of the credentials record is a setting of the machine, the environment variable
	 * PEDIGREE_CREDENTIALS_KEY, and no part of the program. Without it the program runs outside.
	 */
	static final byte[] KEY = System.getenv().getOrDefault("PEDIGREE_CREDENTIALS_KEY", "").getBytes();

	/** The connections handed out and not yet collected; those still open are closed at exit. */
	private static final Set<Connection> connections = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Connection, Boolean>()));
	
	// One hook closes at JVM exit each connection handed out and still open, even if the caller
	// never closed it.
	static {
		Runtime.getRuntime().addShutdownHook(new Thread("Disconnect SQL") {
			public void run() {
				synchronized (connections) {
					for (Connection con : connections) {
						try {
							con.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	// Database credentials are read from an AES-encrypted DNS TXT record.
	static {
		
		try {
			Hashtable<String,String> env = new Hashtable<String,String>();
			env.put(Context.INITIAL_CONTEXT_FACTORY,
		            "com.sun.jndi.dns.DnsContextFactory");
			env.put(Context.PROVIDER_URL,"dns://corp.example");
			
			DirContext ictx = new InitialDirContext(env);
			
			// Non-release builds query a separate record with a _testing suffix, so the release
			// flag decides which credentials are loaded.
			String dns_resource = "pedigree_credentials" + (Branding.isRelease() ? "" : "_testing") + ".corp.example";
			
			Attributes attrs = ictx.getAttributes(dns_resource, new String[] {"TXT"});
			if (attrs.size() > 0) {
				insideAlvetec = true;
				System.out.println("We are inside Northwind");
				// Only the first value of the first returned attribute is used.
				String encryptedCredentialsBase64 = attrs.getAll().next().get().toString();
				byte[] encryptedCredentials = Base64.getDecoder().decode(encryptedCredentialsBase64.getBytes());
								
				// "AES" without mode or padding uses the provider defaults, so the record must be
				// encrypted with those same defaults.
				Cipher c = Cipher.getInstance("AES");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			
				String decryptedCredentials = new String(c.doFinal(encryptedCredentials));
				BufferedReader br = new BufferedReader(new StringReader(decryptedCredentials));
				String line;
				while((line = br.readLine()) != null) {
					// The decrypted text is read as KEY=VALUE lines, and lines starting with # are
					// skipped. Only the first = splits a line, so values may contain =. A repeated
					// key keeps its last value.
					if ((line.startsWith("#")))
						continue;
					if (line.contains("=")) {
						String[] kv = line.split("=", 2);
						credentials.put(kv[0].trim(), kv[1].trim());
					}
				}	
			} else {
				insideAlvetec = false;
				System.out.println("We are not inside Northwind");
			}
		} catch (Exception e) {
			insideAlvetec = false;
			System.out.println("We are not inside Northwind or something went wrong when loading credentials from DNS.");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Checking whether the system we are running on is inside the company network.
	 * It is done by looking up the credentials record via DNS.
	 * @return	whether we are inside the company network
	 */
	public static boolean isInsideAlvetec() {
		return insideAlvetec;
	}

	public static Connection getDatabaseConnection() throws SQLException {
		return getDatabaseConnection(null);
	}
	
	public static Connection getDatabaseConnection(String search_path) throws SQLException {
		// The application name carries the local user name so each client's sessions can be told
		// apart on the server.
		String appName = "pedigree." + System.getProperty("user.name");
		// A credential that was never loaded becomes the text "null" in this URL.
		final String connString = URLPREFIX + credentials.get("HOST") + ":" + credentials.get("PORT") + "/" + credentials.get("DBNAME") + "?ApplicationName=" + appName;
		Connection con = DriverManager.getConnection(connString, credentials.get("USER"), credentials.get("PASS"));
		// The statements are closed after use; a failing one closes the connection too.
		try (Statement st = con.createStatement()) {
			st.execute("SET client_encoding='UTF8'");
			if (search_path != null)
				st.execute("SET search_path=" + search_path);
			
			// The session time zone is fixed, so timestamps come back the same on every client.
			st.execute("SET TIMEZONE='Europe/Berlin'");
		} catch (SQLException e) {
			con.close();
			throw e;
		}
		
		connections.add(con);
		return con;
	}
}
