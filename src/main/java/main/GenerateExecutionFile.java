/*
 * Writes the JSON files that describe a test execution into an Execution folder under the library
 * path. One method rewrites fields of an existing TestManagerExecution.txt in place. The other
 * fetches test set data from the server, merges it with the caller's global options and writes a
 * file named for the host and test set. Both convert backslash paths to slashes when the Get
 * helper reports a Unix platform, and both print and swallow every exception, so callers cannot
 * tell that a write failed.
 */
package main;

import dataBase.Get;
import dataBase.TestServerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class GenerateExecutionFile {
	
	/**
	 * Used only for its platform check before each path is built.
	 */
	Get get = new Get();

 	public void GenerateTestExecutionFile(String stmLibPath, String stmServerHost, String stmProjectId, String stmTestSetId, String stmTestInstances) {
		
		InputStream iStream = null;
		FileWriter writer = null;
		
		try {
			
			String executionFile = stmLibPath + "\\Execution\\TestManagerExecution.txt";
			if(get.PlatformIsUnix()) {
				// String.replace is literal, not a regex: double backslashes collapse to one, then
				// each remaining backslash becomes a slash. So
				// "/opt/lib\Execution\TestManagerExecution.txt" becomes
				// "/opt/lib/Execution/TestManagerExecution.txt".
				executionFile = executionFile.replace("\\\\","\\").replace("\\", "/");
			}
						
			iStream = new FileInputStream(executionFile);    
            String jsonTxt = IOUtils.toString(iStream);    
            JSONObject json = new JSONObject(jsonTxt); 
           
            System.out.println("Original Content: " +  json.toString());
            System.out.println("Original Content: " +  json.toString());
            
            // Both ids are parsed before the writer opens, so a non-numeric id throws
            // NumberFormatException into the catch and leaves the file as it was. Id is stored as
            // a number, while TestSetId keeps the raw string.
            json.put("Id", Integer.parseInt(stmTestSetId));
            json.put("Server", stmServerHost);
            json.put("TestSetId", stmTestSetId);
            json.put("ProjectId", Integer.parseInt(stmProjectId));
            json.put("InstallationPath", stmLibPath);
            json.put("TestInstances", stmTestInstances);
                        
            System.out.println("New Content: " + json.toString());
            
            // The read stream is closed before the same path is reopened for writing. closeQuietly
            // in the finally block then covers whichever stream an exception left open.
            iStream.close();
            
            writer = new FileWriter(executionFile);
			writer.write(json.toString());
			writer.close();
                          
        } catch (Exception e) {
            e.printStackTrace();    
        } finally {
            IOUtils.closeQuietly(iStream);
            IOUtils.closeQuietly(writer);
        }
    
	}  

 	public void GenerateTestSetExecutionFile(String stmLibPath, String stmServerHost, String stmProjectId, 
 			String stmTestSetId, String stmTestInstances, boolean bGlobalCloseBrowser, String sGlobalThreadLimit,
	 		boolean bGlobalHighlight, boolean bGlobalStopAtFirstFailure, String sGlobalTimeOut) {
		
		FileWriter writer = null;
		
		try {
			// Appending this empty string turns each copied value into its string form: a numeric
			// Port 4444 becomes "4444" and a JSON null becomes "null". ProjectId and Id are copied
			// without it and keep their original types.
			String eol = "";
					
	 		TestServerConnection oTestServerConnection = new TestServerConnection();
	 		JSONObject testSetData = oTestServerConnection.getTestSetExecutionData(stmServerHost, stmProjectId.toString(), stmTestSetId.toString());
	 		
	 		JSONObject json = new JSONObject("{}");
	 	     
            // JSONObject.get throws when a key is missing, so any absent field aborts the method
            // before a file is written.
            json.put("ProjectId", testSetData.get("ProjectId"));
     	    json.put("Id", testSetData.get("Id"));
     	    json.put("Name", testSetData.get("Name") + eol);
     	    json.put("TestInstances", stmTestInstances + eol);
     	   	json.put("AUT", testSetData.get("AUT") + eol);
     	   	json.put("AUTVersion", testSetData.get("AUTVersion") + eol);
     	   	json.put("Description", testSetData.get("Description") + eol);
     	   	json.put("Server", stmServerHost + eol);
     	   	json.put("Browser", testSetData.get("Browser") + eol);
     	   	json.put("PrefixParameter", testSetData.get("PrefixParameter") + eol);
     	   	json.put("PrefixGlobalParameter", testSetData.get("PrefixGlobalParameter") + eol);
     	   	json.put("LoggedUser", testSetData.get("LoggedUser") + eol);
     	   	json.put("TestSetId", stmTestSetId);
     	   	json.put("InstallationPath", stmLibPath + eol);
     	   	json.put("Port", testSetData.get("Port") + eol);
     	   	json.put("Platform", testSetData.get("Platform") + eol);
     	   	json.put("Version", testSetData.get("Version") + eol);
     	   	json.put("Device", testSetData.get("Device") + eol);
     	   	json.put("DeviceVersion", testSetData.get("DeviceVersion") + eol);
     	   	json.put("DeviceBrand", testSetData.get("DeviceBrand") + eol);
     	   	json.put("UDID", testSetData.get("UDID") + eol);
     	   	json.put("cloudType", testSetData.get("cloudType") + eol);
     	   	json.put("username", testSetData.get("username") + eol);
     	   	json.put("authKey", testSetData.get("authKey") + eol);
     	   	json.put("location", testSetData.get("location") + eol);
            json.put("duration", Integer.parseInt(testSetData.get("duration").toString()));
            json.put("AppConfigPath", testSetData.get("AppConfigPath") + eol);
            
            json.put("CloseBrowser", (bGlobalCloseBrowser)?"True":"False" + eol);
     	    json.put("ThreadLimit", Integer.parseInt(sGlobalThreadLimit));
     	   	json.put("Highlight", (bGlobalHighlight)?"True":"False" + eol);
     	   	json.put("StopAtFirstFailure", (bGlobalStopAtFirstFailure)?"True":"False" + eol);
     	  	json.put("TimeOut", Integer.parseInt(sGlobalTimeOut));
     	  	    		            
            json.put("ExternalDBServerName", "");
            json.put("ExternalDBCatalogName", "");
            json.put("ExternalDBTableName", "");

            String sJson = json.toString();         
            // Mask the cloud auth key before printing the content
            JSONObject logJson = new JSONObject(sJson);
            logJson.put("authKey", "****");
            System.out.println("New Content: " + logJson.toString());

            String executionFolder = stmLibPath + "\\Execution";
            if(get.PlatformIsUnix()) {
            	executionFolder = executionFolder.replace("\\\\","\\").replace("\\", "/");
            }
            
            File exeFolder = new File(executionFolder);
            // mkdirs also creates any missing parent folders; if it fails, the exception from
            // FileWriter reaches the catch.
            if (!(exeFolder.exists() && exeFolder.isDirectory())) {
            	exeFolder.mkdirs();
			}
            
            // The host and test set id form the file name: host "srv1" and id "7" give
            // TestSetExecution_srv1_7.txt. FileWriter replaces any existing file of that name.
            String executionFile = stmLibPath + "\\Execution\\TestSetExecution_" + stmServerHost + "_" + stmTestSetId + ".txt";
            if(get.PlatformIsUnix()) {
            	executionFile = executionFile.replace("\\\\","\\").replace("\\", "/");
            }
            writer = new FileWriter(executionFile);
			writer.write(sJson);
			writer.close();
                          
        } catch (Exception e) {
            e.printStackTrace(); 
            System.out.println("File exception: " + e.getMessage());
        } finally {
            IOUtils.closeQuietly(writer);
        }
    
	}     
	
 	/**
 	 * Prints a sample file name built with the same pattern as GenerateTestSetExecutionFile, using
 	 * test set id "1".
 	 */
 	public static void main(String[] args) {
 		
  		String jarPath = "C:\\Temp\\JavaCABuild";
 		
 		jarPath = jarPath.replaceAll("\\\\JavaCABuild", "");
 		
 		jarPath = "172.25.206.197";
 		
 		String testSetId = "1";
 			
 		String executionFileName = "TestSetExecution_" + jarPath + "_" + testSetId + ".txt"; 		
 		System.out.println(executionFileName);

 	}
}
