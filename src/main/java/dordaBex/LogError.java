package dordaBex;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;

import org.apache.commons.io.FilenameUtils;

public class LogError {

	/**
	 * getLogger returns the same logger for this name, so each new instance adds another handler.
	 * After that, messages go to every file opened so far.
	 */
	private final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(LogError.class.getName());
	private FileHandler fh = null;

	/**
	 * Opens a new timestamped file for each instance, named
	 * Execution_<yy-MM-d_HHmmss>_STM_Logfile.log. The day is not zero-padded.
	 */
	public LogError()
	{
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-d_HHmmss");
		try
		{
			String roamingLogPath = FilenameUtils.concat(System.getenv("APPDATA"), "Contoso\\STM\\Logs");

			File theDir = new File(roamingLogPath);

			if (!theDir.exists()) {
				boolean result = false;

				try{
					// A failed mkdirs is ignored here. FileHandler then throws, and the exception
					// is caught below, so no file handler is added.
					result = theDir.mkdirs();
				}
				catch(SecurityException se){
				}
				if(result) {
					System.out.println("Log directory created");
				}
			}

			String logFile = FilenameUtils.concat(roamingLogPath, "Execution_"+format.format(Calendar.getInstance().getTime())+"_STM_Logfile.log");

			fh = new FileHandler(logFile);  
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if (fh != null)
		{
			fh.setFormatter(new SimpleFormatter());
			logger.addHandler(fh);
		}
	}

	public void doLoggingSevere(String messageAction, String errorMessage)
	{

        logger.info(messageAction);		
        logger.severe(errorMessage);       
        logger.fine("fine message");
	}
	
	public void doLoggingInfo(String message)
	{

        logger.info(message);		
        logger.fine("fine message");
	}

}
