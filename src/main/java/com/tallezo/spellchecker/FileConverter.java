/*
 * Copies a text file to another line by line so that a subclass can drop or rewrite each line.
 * processFile loops through readLine, then processLine, then writeLine when processLine returns
 * true, all over one shared buffer that holds a zero-terminated line. Subclasses edit that line in
 * place through getAt and setAt, and the base class keeps every line.
 */
package com.tallezo.spellchecker;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileConverter {

	protected FileInputStream in;
	protected FileOutputStream out;
	protected byte[] inputBuffer;

	public boolean processFile(String fileName, String outFileName)
	{
		boolean returnValue = true;
		
		try {
			in = new FileInputStream(fileName);
			out = new FileOutputStream(outFileName);
			inputBuffer = new byte[1000];
	
			while (readLine()) {
				if (processLine())
					writeLine();
			}
			returnValue = writeFinal();
						
			in.close();
			out.close();
			inputBuffer = null;
		} catch (IOException e) {
			returnValue = false;
		}
		return returnValue;
	}

	public boolean processLine() {
		return true;
	}
	
	public boolean writeFinal() {
		return true;
	}
	
	public boolean readLine() {
		boolean result = true;
		try {
			int current = 0;
			// Any byte below a space ends the line, and so does the end of the stream. For
			// "cat\r\n" the CR ends "cat", and the next call returns the LF as an empty line.
			do {
				inputBuffer[current++] = (byte) in.read();
			} while (inputBuffer[current-1] >= ' ');
			// Only an end of stream read as the first byte stops the loop, so a last line without
			// a line break is still returned.
			if (inputBuffer[current-1] == -1 && current == 1)
				result = false;
			inputBuffer[current-1] = 0;
		} catch (IOException e) {
			result = false;
			System.out.println("Exception in FileConverter.readLine()");
		}
		return result;
	}

	public boolean writeLine() {
		boolean result = true;
		try {
			int current = 0;
			while (inputBuffer[current] != 0) {
				out.write(inputBuffer[current]);
				current++;
			}
			out.write('\r');
			out.write('\n');
		} catch (IOException e) {
			result = false;
			System.out.println("Exception in FileConverter.writeLine()");
		}
		return result;
	}

	public byte getAt(int pos) {
		return inputBuffer[pos];
	}

	public void setAt(int pos, byte value) {
		inputBuffer[pos] = value;
	}
}
