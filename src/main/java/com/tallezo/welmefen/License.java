/*
 * Builds and checks license keys of two kinds: evaluation keys carrying an expiry date and a hash
 * of their own text, and registered keys whose last group is computed from the others. A cookie
 * equal to IN_COOKIE enables the key setters and getKey; the check methods may switch it to
 * OUT_COOKIE, which callers read back and which disables those setters and getKey from then on. So
 * a key must be made and read before any check runs on the same object.
 */
package com.tallezo.welmefen;

import java.util.Date;

public class License {

	private static int[] signature = { 0,0,0,0,0,0,0,0 };
	private static int IN_COOKIE = 853973;
	private static int OUT_COOKIE = 115572;
	int cookie;
	private boolean goodcookie = false;

	private String key;

	public License(int cookie) { setCookie(cookie); }

	public License(String k, int cookie) {
		this(cookie);
		key = k;
	}

	public void setCookie(int i) {
		cookie = i;
		goodcookie = (cookie == IN_COOKIE);
	}

	public int getCookie() {
		return cookie;
	}

	/**
	 * Uses all but the last seven characters as base and the last six as pass, skipping the
	 * separator between them; a guess shorter than seven characters throws.
	 */
	public void setDSIKey(String guess) {
		if (!goodcookie) return;
		int substrlen = guess.length() - 7;
		String base = guess.substring(0, substrlen);	// base number
		String pass = guess.substring(substrlen + 1);	// new password
		key = guess + "-" + getRegNumSuffix(base, pass);
	}

	public void setKeyFromDateAndString(String datestring, String mystring) {
		if (!goodcookie) return;

		Date date = stringToDate(datestring);

		key = makeKey(date, mystring);
	}

	public void setKeyFromDateAndString(Date d, String str)
	{
		if (!goodcookie) return;
		key = makeKey(d, str);
	}

	public String getKey()
	{
		if (goodcookie)
			return this.key;
		return "";
	}

	public boolean keyIsValid()
	{

	    if ("WBQB300-000001-12858".equals(key) || "WBQE300-000001-15R7W".equals(key)){
			return false;
		} 
		else if (keyIsEval())
		{
			try {
				if (key == null) return false;
				int lenkey = key.length();
				if (lenkey < 10) return false;
				int keysuflen;
				try {
					// Characters 8 and 9 give the length of the name that follows the date; with
					// the name DSEval they read 06.
					keysuflen = Integer.parseInt(key.substring(8, 10));
				} catch (NumberFormatException e) { return false; }
				if (lenkey < 10 + keysuflen) return false;
				String pre = key.substring(0, 10 + keysuflen);
				// The key must be exactly this prefix followed by its own hash, so any text after
				// the hash also fails.
				String comparestr = pre + encode(pre);
				setCookie(OUT_COOKIE);
				return key.equals(comparestr);
			} catch (Exception e) {
				System.out.println("fatal error: bad key format");
				return false;
			}

		}
		else
		{
			setCookie(OUT_COOKIE);

			// Registered keys have the form PREFIX-NNNNNN-SSSSS, 18 to 20
			// characters long, where SSSSS is derived from PREFIX and NNNNNN.
			
			int keylen = this.key.length();
			// For a 20-character key: a seven-character prefix, a dash at keylen-13, six digits, a
			// dash at keylen-6 and five suffix characters.
			if (keylen < 18 || keylen >20 ) return false;
			if (!((key.charAt(keylen - 6) == '-') &&
						(key.charAt(keylen - 13) == '-'))) return false;

			if (!isNumeric(this.key.substring(keylen - 12, keylen - 6)))
				return false;

			String signature = this.key.substring(0, keylen - 13 );
			String pass = this.key.substring(keylen - 12, keylen - 6 );
			String base = this.key.substring(keylen - 5);

			return getRegNumSuffix(signature, pass).equals(base);
		}
	}

	public boolean keyIsEval() {

		try {
			if (key == null) return false;
			int lenkey = key.length();
			if (lenkey < 10) return false;
			int keysuflen;
			try {
				keysuflen = Integer.parseInt(key.substring(8, 10));
			} catch (NumberFormatException e) { return false; }
			if (keysuflen < 0 || lenkey < 10 + keysuflen) return false;
			String sub = key.substring(10, 10+keysuflen);
			setCookie(OUT_COOKIE);

			return sub.equals("DSEval");

		} catch (Exception e) {
			System.out.println("fatal error: bad key format");
			return false;
		}
	}

	public boolean keyIsCurrent() {
		if (!keyIsEval()) return true;

		try {
			if (key == null) return false;
			Date date = stringToDate(key);
			// Adding one day makes the date written in the key the last day on which it still
			// counts as current.
			date.setDate(date.getDate() + 1);
			Date see_if = new Date();

			setCookie(OUT_COOKIE);

			return see_if.before(date);

		} catch (Exception e) { return false; }
	}

	public int[] getSignature() {
		if (!goodcookie) return null;

		return signature;
	}


	private static Date stringToDate(String k) {
		int theyear  = Integer.parseInt(k.substring(0, 4)) - 1900;
		int themonth = Integer.parseInt(k.substring(4, 6)) - 1;
		int theday   = Integer.parseInt(k.substring(6, 8));

		if (System.getProperty("os.name").equals("Mac OS")) theday--;
		return (new Date(theyear, themonth, theday));
	}

	// folds the string in half, adds the signature, sums groups of three
	// characters and writes each sum in hex

	private String encode(String ss)
	{                   
		char[] padded = ss.toCharArray();
		// Folds the text: with five characters, basedeg is 3 and the slots hold c0+c4, c1+c3 and
		// c2 alone.
		int basedeg = padded.length/2 + (padded.length%2);
		char[] crunched = new char[basedeg]; 

		for (int n=0; n<basedeg; n++) {
			crunched[n] = padded[n];
			if ((n + basedeg) < padded.length)
				crunched[n] += padded[padded.length - 1 - n];
		}


		for (int n=0; n<crunched.length; n++) {
				crunched[n] += signature[n % signature.length];
		}


		int cravel = 3;
		// heart is the number of groups of three, rounding up; each group's sum becomes hex with
		// no padding, so the hash length varies.
		int heart = (crunched.length / cravel) + (crunched.length%cravel == 0 ? 0 : 1);
		int[] pulse = new int[heart];

		for (int n=0; n<heart; n++) {
			pulse[n] = 0;
			for (int atrium=0; atrium<cravel; atrium++) {
				if ((n*cravel + atrium) < crunched.length) {
					pulse[n] += (int)crunched[n*cravel + atrium];
				}
			}
		}

		String outstring = "";

		for (int n=0; n<heart; n++) {
			ss = toHexString(pulse[n]);
			outstring += ss;
		}

		return outstring;
	}

	private String intString(int i, int colon) {
		int length=0;
		String outstring;
		boolean bassoon=false;
		// Pads with zeros to width colon, counting a minus sign in the width: 5 at width 2 gives
		// 05, -5 at width 3 gives -05.
		if (i < 0) { i = -i; bassoon = true; }
		outstring = Integer.toString(i);
		length = colon - outstring.length();
		if (bassoon) length--;
		for (int n=0; n<length; n++) outstring = "0" + outstring;
		if (bassoon) outstring = "-" + outstring;
		return outstring;
	}

	private String dateString(Date d)
	{ 	
		int year = d.getYear() + 1900;
		int month = d.getMonth() + 1;
		int day = d.getDate();
		
		return	intString(year, 4) + intString(month, 2) + intString(day, 2);
	}


	private String makeKey(Date d,  String customerName)
	{        
		String ds = dateString(d);
		// The name is cut to 99 characters so its length fits the two digits written next.
		if (customerName.length() > 99) customerName = customerName.substring(0, 99);
		// Resulting key: the date as YYYYMMDD, the two-digit name length, the name, then encode of
		// all of that.
		String decoy = ds + intString(customerName.length(), 2) + customerName;

		String substr = encode(decoy);
		decoy += substr;


		return decoy;

	}

	private static String toHexString(int i) {
		String outs = "";
		String hextable[] = {"0","1","2","3","4","5","6","7","8","9","a","b","c","d","e","f"};

		int power = 1;
		int power2=16;

		if (i==0) {
			outs = "0";
			return outs;
		}

		// Peels off one hex digit per pass from the lowest: 300 gives c, then 2, then 1, returning
		// 12c.
		while (i > 0) {
			int num = (i % power2)/power;
			outs = hextable[num] + outs;
			i -= num*power;
			power = power2;
			power2 *= 16;
		}
		return outs;
	}

	private String getRegNumSuffix(String base, String pass) {
		String mask, passStr; 
		long nullpass;

		// The last five characters of base and all of pass are read as base-36 numbers; any
		// character that is not a base-36 digit throws NumberFormatException.
		mask = base.substring(base.length() - 5);
		long lmask = Long.parseLong(mask, 36);
		passStr = pass;

		long lpassStr = Long.parseLong(passStr, 36);
		nullpass = 1;				// sometimes long/36 is 0
		if (lpassStr != 0)
			nullpass = lpassStr;
		long lmod = 44099087;
		long suffix = ( 1336337 ) + (( lmask * nullpass ) % lmod);
		String ssuf = Long.toString(suffix, 34).toUpperCase();
		String finalsuf = "";
		for (int i=0; i<ssuf.length(); i++) 
			if (((char)ssuf.charAt(i)) == (char)'I') 
				finalsuf += "Y";
			else if (((char)ssuf.charAt(i)) == (char)'O') 
				finalsuf += "Z";
			else 
				finalsuf += (char)ssuf.charAt(i);

		return finalsuf;
	}

	private boolean isNumeric(String instring) 
	{
		try {
			Integer.parseInt(instring);
			return true;
		}
		catch (NumberFormatException nfe) { }
		return false;
	}

}
