package welmefen;

import java.awt.Frame;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

/**
 A class to generate, check, and read the WebEQ key
 (personal license number) for the user

 Methods:
    int getLicenseStatus()
    void setKeyString(String keyit)
    String getKeyString()
 */


public class Key {


private static boolean 	evaluationFlag = true;
private static String	evalStatusLine = "WebEQ Unlicensed Evaluation Edition";
private	String	keyString = "";

private static int	IN_COOKIE = 853973;
private static int	OUT_COOKIE = 115572;


private String	  	licenseKey;

static public final int LICENSE_INVALID = 0;
static public final int LICENSE_EXPIRED = 1;
static public final int LICENSE_OK = 2;

private	int			licenseStatus;
private	boolean		evalKeyFlag = true;


//-----------------------------------------------------------------


//	GET LICENSE STATUS

public	int  getLicenseStatus()
 {

 String		licenseFilePath, userName;

 userName = System.getProperty("user.home");
 if (!userName.endsWith(System.getProperty("file.separator")))
	userName = userName + System.getProperty("file.separator");

 // These file names must match those in getKeyString, or the status and the displayed key would
 // read different files.
 if (evaluationFlag)
	licenseFilePath = userName + "_dsevts-30";
else
	licenseFilePath = userName + ".webeqrc-30";

 return getLicenseStatus(licenseFilePath);
 }


//	GET LICENSE STATUS

public	int  getLicenseStatus(String licenseFilePath)
 {

 char		fileSeparator;
 DataInputStream	input;

 fileSeparator = System.getProperty("file.separator").charAt(0);

 int lastSlash = licenseFilePath.lastIndexOf(fileSeparator);
 // If the path has no separator, lastSlash is -1, so the directory part is empty and the whole
 // path becomes the file name.
 String licenseFilePathWithoutFilename = licenseFilePath.substring(0,lastSlash+1);
 String licenseFilename = licenseFilePath.substring(lastSlash+1);

 try
	{
	input = new DataInputStream(new FileInputStream(licenseFilePath));
	keyString = input.readLine();
				// We read the key
	} // try

 catch (FileNotFoundException e)
	{
		// There is no key file yet, so we create a key
		// and write it to disk.
	if (evaluationFlag)
		initializeEvalKey(licenseFilePathWithoutFilename, licenseFilename);
	else
		initializeKey(licenseFilePathWithoutFilename, licenseFilename);

	}
 catch (IOException e)
	{
	}


 // If reading failed with a non-missing-file IOException, keyString keeps whatever value it
 // already held.
 licenseStatus = getLStatus();
			// There should be a key now, so we compute
			// the license status.


 if (evaluationFlag)
	{
	return licenseStatus;
	}
else
	{
					// it's commercial


	if (evalKeyFlag)
		licenseStatus = 0;
	// In the commercial build an evaluation key counts as invalid, so the user is prompted for a
	// real key.
	if (licenseStatus != LICENSE_OK)
		{
				// The key is not a valid commercial key,
				// so we ask for a new key, and write it out.

			initializeKey(licenseFilePathWithoutFilename, licenseFilename);
			licenseStatus = getLStatus();
		}
	}

 return licenseStatus;
}


//	GET L STATUS

private	int getLStatus()
 {

 int		licenseStatus = 0;


 License license = new License(keyString, IN_COOKIE);
 license.setCookie(IN_COOKIE);

 evalKeyFlag = license.keyIsEval();

 boolean	result;

 result = license.keyIsValid();

 // The cookie is checked after each License call; any mismatch returns LICENSE_INVALID (0)
 // whatever the key validity result was.
 if (license.getCookie() != OUT_COOKIE)
	return licenseStatus;
		// bogus return value                                                      

 if (!result)
	return licenseStatus;


 result = license.keyIsCurrent();

 if (license.getCookie() != OUT_COOKIE)
	return licenseStatus;
		// bogus return value                                                      

 if (!result)
	{
	licenseStatus = LICENSE_EXPIRED;
	return licenseStatus;
	}

 licenseStatus = LICENSE_OK;
 return licenseStatus;
}



//	GET STATUS LINE

static public String getStatusLine()
 {

 String		s = "";


 if (evaluationFlag)
	return evalStatusLine;
 else
	return s;

}

//	INITIALIZE THE EVAL KEY

private void initializeEvalKey(String filepath, String filename)
 {

 License    s;
 PrintStream	sout;

					// We set the key to expire 2 months from the
					// date the call to this method is made, and
					// set the ownership string.

 s = new License(IN_COOKIE);
 Date d = new Date();
 // Date.setMonth rolls past December into the next year, so a key made in November expires in
 // January.
 d.setMonth(d.getMonth() + 2);
 s.setKeyFromDateAndString(d,"DSEval");
 keyString = s.getKey();

					// Write the key to the file.

try
 {
 sout =	new PrintStream(new FileOutputStream(filepath + filename));
 sout.println(keyString);
 sout.close();
 }
 catch (Exception e)
 {
 }
}

//	INITIALIZE THE KEY

private void initializeKey(String filepath, String filename)
 {

 PrintStream	sout;

 new License(IN_COOKIE);
 Frame f = new Frame();
 KeyFrame kf = new KeyFrame(f, this);
 // Whatever keyString holds once show returns is written below; the key frame is expected to
 // supply it through setKeyString.
 kf.show();

					// Write the key to the file.

try
 {
 sout =	new PrintStream(new FileOutputStream(filepath + filename));
 sout.println(keyString);
 sout.close();
 }
 catch (Exception e)
 {
 }
}

//	SET KEY STRING

public void  setKeyString(String keyit)
 {
 keyString = keyit;
 }


//	GET KEY STRING

public	String  getKeyString()
 {
 String		userName, fileName;
 DataInputStream	input;

 String		kString;

 userName = System.getProperty("user.home");
 if (!userName.endsWith(System.getProperty("file.separator")))
	userName = userName + System.getProperty("file.separator");

 if (evaluationFlag)
	fileName = userName + "_dsevts-30";
else
	fileName = userName + ".webeqrc-30";


 try
	{
	input = new DataInputStream(new FileInputStream(fileName));

	if (evaluationFlag)
		{
				// read in the date on the first line of the
				// file

		String	expireDate = input.readLine();
		String	year, month, day;


		// The first line of the evaluation file is expected to begin with an eight-digit year,
		// month and day; shorter lines are reported as unreadable.
		if (expireDate.length() < 8)
			return "couldn't read reg. num.";

		year = expireDate.substring(0,4);
		month = expireDate.substring(4,6);
		day = expireDate.substring(6,8);

		// The stored year-month-day order is shown as month/day/year.
		kString = "eval expires " + month + "/" + day + "/" + year;
		}
	else
		{
		kString =  input.readLine();
		}
	}
 catch (Exception e)
	{
	// If there is an exception, we return an error message.
	kString = "couldn't read reg. num.";
	}


 return kString;
 }
}
