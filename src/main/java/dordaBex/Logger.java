package dordaBex;

import dataBase.Get;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import main.Main;

public class Logger
{


    public static class Log
    {
    	static Get get = new Get();
        /**
         * The folder is the installation path plus Logs. On Unix, doubled backslashes are
         * collapsed first and then all backslashes become slashes. For example, opt\\app becomes
         * opt/app/Logs.
         */
        private static String LogPath()
        {
            String logPath = Main.jsonV.getInstallationPath();
            if(get.PlatformIsUnix())
            {
            	logPath = logPath.replace("\\\\", "\\").replace("\\","/")
                +  "/Logs";
            }
            else
            {
            	logPath = Main.jsonV.getInstallationPath()
                        +  "\\Logs";
            }
            return logPath;
        }

        /**
         * Appends myData exactly as given, with no newline added, creating the folder and file if
         * absent. Failures other than IOException are swallowed without any output.
         */
        public static void WriteLog(String myData)
        {


            try
            {
                String logFilePath = GetLogFileName();
                File talosFile = new File(logFilePath);

                if (!talosFile.exists())
                {
                    try
                    {
                        File directory = new File(talosFile.getParent());
                        if(!directory.exists()){
                            directory.mkdirs();
                        }
                        talosFile.createNewFile();
                    }
                    catch (IOException e)
                    { 
                        log("Exceptison Occured: "+e.toString());
                    }
                }

                try {
                    // Creates a FileWriter
                    FileWriter crunchifyWriter = new FileWriter(talosFile.getAbsoluteFile(), true); // true to append

                    // Creates a BufferedWriter
                    BufferedWriter bufferWriter = new BufferedWriter(crunchifyWriter);

                    bufferWriter.write(myData.toString()); // finally append the data
                    bufferWriter.close();
                    // The console message names the folder, not the file.
                    log("Error saved at: " + LogPath()+ " Data: " +myData + "\n");
                }
                catch (IOException e1)
                {
                    log("Hmm.. Got an error while saving error data to file "+ e1.toString());

                }
                catch (Exception e1)
                {

                }

            }
            catch (Exception e)
            {

            }
        }

        /**
         * One file per hour. "yyyy/MM/dd HH" has its slashes and space turned into underscores,
         * giving log_yyyy_MM_dd_HH.log.
         */
        private static String GetLogFileName()
        {
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH");
        	LocalDateTime now = LocalDateTime.now();
            String dateTime = dtf.format(now).replace("/", "_").replace(" ", "_");
            String logFileName = "";
            if(get.PlatformIsUnix())
            {
            	logFileName = LogPath() + "/log_" + dateTime + ".log";
            }
            else
            {
            	logFileName = LogPath() + "\\log_" + dateTime + ".log";
            }
            return logFileName;
        }
        private static void log(String string)
        {
            System.out.println(string);
        }
    }
}
