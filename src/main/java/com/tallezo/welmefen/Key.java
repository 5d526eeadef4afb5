/*
 * Reads a key line from a file in the user's home directory and rates it through License as
 * invalid, expired or OK. If the file is missing, it is filled with a newly generated evaluation
 * key, or outside evaluation mode with a key typed into a modal KeyFrame that calls back
 * setKeyString. After each License check the cookie must read OUT_COOKIE for the result to count.
 */
package com.tallezo.welmefen;

import com.tallezo.welmefen.util.Paths;

import java.awt.Frame;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

public class Key
{
	private static boolean evaluationFlag = true;

	private static String evalStatusLine = "WebEQ Unlicensed Evaluation Edition";


	private String keyString = "";

	private static int IN_COOKIE = 853973;
	private static int OUT_COOKIE = 115572;

	private String licenseKey;
	public static final int LICENSE_INVALID = 0, LICENSE_EXPIRED = 1,
		LICENSE_OK = 2;

	private int licenseStatus;
	private boolean evalKeyFlag = true;

	public int getLicenseStatus()
	{

		String home = Paths.userhome;
		if (!home.endsWith(Paths.slash))
			home += Paths.slash;

		// evaluationFlag is a static true that nothing here reassigns, so the evaluation file name
		// is the one used.
		if (evaluationFlag)
			return getLicenseStatus(home + "_dsevts-30");
		else
			return getLicenseStatus(home + ".webeqrc-30");
	}



	public int getLicenseStatus(String webeqrc)
	{
		DataInputStream in;

		// Splits at the last separator so the initializers can rewrite the same file under its
		// directory.
		int filetypeidx = webeqrc.lastIndexOf(Paths.slash.charAt(0));
		String pathstr = webeqrc.substring(0, filetypeidx + 1);
		String file = webeqrc.substring(filetypeidx + 1);

		try
		{
			in = new DataInputStream(new FileInputStream(webeqrc));
			keyString = in.readLine();
		}
		catch (FileNotFoundException fnf)
		{
			if (evaluationFlag)
				initializeEvalKey(pathstr, file);
			else
				initializeKey(pathstr, file);
		}
		catch (IOException ioe)
		{
		}

		licenseStatus = getLStatus();
		if (evaluationFlag)
			return licenseStatus;

		// not evaluation 
		if (evalKeyFlag)
			licenseStatus = LICENSE_INVALID;

		// In non-evaluation mode an evaluation key was forced to INVALID above, so it always
		// reaches this single re-prompt; the second answer is checked once and returned whatever
		// it is.
		if (licenseStatus != LICENSE_OK) {
			initializeKey(pathstr, file);
			licenseStatus = getLStatus();
		}

		return licenseStatus;


	}


	private int getLStatus()
	{
		License lic = new License(keyString, IN_COOKIE);
		lic.setCookie(IN_COOKIE);

		evalKeyFlag = lic.keyIsEval();

		boolean valid = lic.keyIsValid();
		// keyIsEval and keyIsValid set OUT_COOKIE only on paths past their first checks; any other
		// value counts as INVALID.
		if (lic.getCookie() != OUT_COOKIE)
			return LICENSE_INVALID;

		if (!valid) return LICENSE_INVALID;

		boolean current = lic.keyIsCurrent();
		if (lic.getCookie() != OUT_COOKIE)
			return LICENSE_INVALID;

		if (!current) 
			return LICENSE_EXPIRED;
		else
			return LICENSE_OK;


	}
	public static String getStatusLine()
	{
		String statusline = "";
		if (evaluationFlag)
		{
			statusline = evalStatusLine;
		}
		return statusline;
	}

	private void initializeEvalKey(String pathstr, String file)
	{
		License lic = new License(IN_COOKIE);

		Date currentDate = new Date();
		// Date.setMonth normalizes, so moving past the twelfth month rolls into January of the
		// next year; the key expires about a month from today.
		int month = currentDate.getMonth() + 1;
		currentDate.setMonth(month);
		lic.setKeyFromDateAndString(currentDate, "DSEval");
		keyString = lic.getKey();

		try {
			PrintStream out = new PrintStream(new FileOutputStream(pathstr + file));
			out.println(keyString);
			out.close();
		}
		catch (Exception e) { }
	}

	private void initializeKey(String pathstr, String file)
	{
		new License(IN_COOKIE);

		Frame frame = new Frame();

		// modal dialog; stores the entered text through setKeyString
		KeyFrame keyFrame = new KeyFrame(frame, this);
		// show() blocks on the modal dialog until its button hides it, so keyString already holds
		// the entered text when the write below runs.
		keyFrame.show();

		try {
			PrintStream out = new PrintStream(new FileOutputStream(
						pathstr + file));
			out.println(keyString);
			out.close();
		}
		catch (Exception e) { }	  

	}



	public void setKeyString(String s)
	{
		keyString = s;
	}


	public String getKeyString()
	{
		String home = Paths.userhome;
		if (!home.endsWith(Paths.slash))
			home += Paths.slash;
		String path;
		if (evaluationFlag)
			path = home + "_dsevts-30";
		else
			path = home + ".webeqrc-30";

		try {

			DataInputStream in = new DataInputStream(new FileInputStream(path));

			if (evaluationFlag)
			{
				String key = in.readLine();
				if (key.length() < 8)
					return "couldn't read reg. num.";
				// Evaluation keys start with the expiry date as YYYYMMDD, which is rearranged here
				// into month/day/year.
				String year = key.substring(0, 4),
				month = key.substring(4, 6),
				day = key.substring(6, 8);

				return "eval expires " + month + "/" + day + "/" + year;
			}
			else
				return in.readLine();
		}
		catch (Exception e) { }
		return "couldn't read reg. num.";
	}

}
