/*
 * Opens SQL connections, either directly through DriverManager or from commons-dbcp2 pools, runs
 * ad hoc queries, and decrypts Base64 text encrypted with AES in CBC mode. The pools live in a
 * static map keyed by connection string, so all instances share them, and the first request for a
 * string builds its pool. Results from viewTable keep their Statement open, so closing it is left
 * to the caller.
 */
package dataBase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDataSource;
import org.apache.commons.pool2.ObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPool;

public class DbConnection{

	// one pool for each connection string, shared by every call
	private static final Map<String, PoolingDataSource<PoolableConnection>> pools = new HashMap<String, PoolingDataSource<PoolableConnection>>();

	public DbConnection(){
	}


	/* conexion a la base de datos*/	
	 public Connection DbGetConnection(String stringConnection) throws Exception {
		 {							
			Connection con = null;
			try
			{

				//Creates a Connection instance to manage the connection to 
				//the database. 							
				//Carga el driver JDBC
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
				// Each call opens a new unpooled connection, which the caller must close.
				con = DriverManager.getConnection(stringConnection);    	
				
			}
			catch (Exception e) 
			{
				System.err.println("Error: " + e.getMessage());
				throw e;
			}
			return con;
		}
		 
	 }

	/* metodo para obtener registros de diferente tabla sea modificado o no*/

	public static ResultSet viewTable(Connection con, String query) throws SQLException {					
		Statement stmt = null;					
		ResultSet rs = null;
		try
		{
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);			

		}
		catch (SQLException e )
		{
			// This message comes from running a statement that has no result, such as an UPDATE,
			// through executeQuery. It is expected and not printed, and rs stays null.
			if (!e.getMessage().contains("The statement did not return a result set."))
				System.err.println("Error: " + e.getMessage());			
			if (stmt != null)
				stmt.close();
		} 
		// The result is null when the query failed. Otherwise the Statement stays open behind rs
		// and can be reached through rs.getStatement().
		return rs;	
	}	

	// Method to initiate a pooling connection
	 public Connection getConnection(String stringConnection) throws Exception {		  		 
		 try{
		 	Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");	                                

		 	PoolingDataSource<PoolableConnection> dataSource;
		 	// Lookup and creation share one lock, so two threads asking for a new connection
		 	// string cannot build two pools.
		 	synchronized (pools) {
		 	dataSource = pools.get(stringConnection);
		 	if (dataSource == null) {
		 	ConnectionFactory connFact = new DriverManagerConnectionFactory(stringConnection);
		 	PoolableConnectionFactory poolable = new PoolableConnectionFactory(connFact, null);
		 	poolable.setMaxOpenPreparedStatements(200);
		 	ObjectPool<PoolableConnection> connectionPool = new GenericObjectPool<PoolableConnection>(poolable);	   
		 	// The factory needs this link back to its pool to validate and return connections, so
		 	// it must be set before the data source hands any out.
		 	poolable.setPool(connectionPool);	   
		 	dataSource = new PoolingDataSource<PoolableConnection>(connectionPool);
		 	pools.put(stringConnection, dataSource);
		 	}
		 	}
		 	return dataSource.getConnection();
		 	} 
		 	 catch (Exception e) 
		 	  {
		 		throw e;
		 	  }
		 	
		}  
		 public String decrypt( String encrypted) throws Exception  {
			// The key comes from the system property, then the environment variable, then the
			// built-in default. %1$32s pads it on the left with spaces to 32 characters, so a
			// 10-character ASCII key gets 22 leading spaces and becomes a 32-byte AES-256 key. A
			// key of other byte lengths is rejected by init unless it is 16, 24 or 32 bytes.
			String key = String.format("%1$32s", System.getProperty("talos.encryption.key", System.getenv().getOrDefault("TALOS_ENCRYPTION_KEY", "<ENCRYPTION_KEY>")));		
			// Sixteen NUL characters give a 16-byte IV of zeros, the size CBC needs for AES.
			String iv = new String(new byte[16]);
			String alg="AES", transformation="AES/CBC/PKCS5Padding";
			 Cipher cipher = Cipher.getInstance(transformation);
			 SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), alg);
			 IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
			 byte[] enc = Base64.decodeBase64(encrypted);
			 cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);			 
		 	 byte[] decrypted = cipher.doFinal(enc);
		 	 return new String(decrypted); 
		 }
} // class End
