package com.lansator.Forms;

import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/*
 * Extended InputStream class to handle the following
 * 
 *  All occurrences of ${name} in the file are replaced with the value of that name from the
 *  replacement values; names that are not found are replaced with 0.
 */
public class FormInputStream extends FileInputStream
	{

	/**
	 * File read chunk size. Also caps a kept name at BUF_SIZE-1 = 1023 bytes.
	 */
	private static final int BUF_SIZE = 1024;
	private final Stop.ReplacementValues params;
	private int bufPos = 0;   // iterator into buf on next read
	/**
	 * Starting at -1 makes the first read fill the buffer (bufPos 0 >= -1). At end of file
	 * super.read returns -1 again, so later reads keep returning -1.
	 */
	private int bufHave = -1;	// number of bytes in buffer, -1 = not initialized
	private byte[] buf;     // bytes read from the file
	private int valuePos = 0; // iterator into value on next read
	private byte[] value;   // value of the current name
	private boolean fetchingFromValue = false; // true  = fetching from VALUE, false = not fetching
	/**
	 * Used as the value of any name not found in params.
	 */
	private byte[] zero;
	
	
	public FormInputStream(FileDescriptor fdObj, Stop.ReplacementValues params) throws FileNotFoundException
		{
		super(fdObj);
		this.params = params;
		buf = new byte[BUF_SIZE];
		value = null;
	    zero = new byte[1];
	    zero[0] = '0';		
		}
	
	public FormInputStream(String filename, Stop.ReplacementValues params) throws FileNotFoundException
		{
		super(filename);
		this.params = params;
		buf = new byte[BUF_SIZE];
		value = null;
	    zero = new byte[1];
	    zero[0] = '0';		
		}
	
	@Override
	public int read() throws IOException
		{
		return getNextByte();
		}

	
	/**
	 * Fills byte by byte through the substitution logic. Returns the count written, which may be
	 * short at end of stream, or -1 when nothing was written.
	 */
	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException
		{
		int byteWriteCount = 0;
		int end = byteOffset + byteCount;  // buffer index past the last byte to fill
		boolean eof = false;
		// A byteCount of zero or less ends the loop before reading anything.
		if (byteOffset >= end) eof = true;
		while (!eof)
			{
			int nextByte = getNextByte();
			if (nextByte < 0)
				{
				eof = true;
				}
			else
				{
				buffer[byteOffset] = (byte)nextByte;
				byteOffset++;
				byteWriteCount++;
				if (byteOffset == end) eof = true;  // are we done the count
				}
			}
		byteCount = byteWriteCount; // because any of the return comditions can be used
		if (byteCount == 0) byteCount = -1;
		return byteCount;		
		}
	
	
	/* PRIVATE METHODS */
	
	/*
	 * getNextByte - method returns the next byte to return back up the chain and detects/processes ${field} occurrences
	 * This method uses concept of a value buffer and a file buffer
	 */
	private int getNextByte() throws IOException
		{
		// Example: "a${x}b" with x="12" reads as "a12b". A '$' not followed by '{' passes through
		// unchanged. Value bytes are never scanned for ${.
		int b = -1; // byte to return
		
		// first choice is to fetch next byte from value buffer, if one exists
		if (fetchingFromValue)
			{
			b = byteFromValue();   // get a byte from VALUE buffer
			// Falls through to the file in the same call, so the end of a value never returns -1
			// mid-stream.
			if (b == -1) fetchingFromValue = false; // end of value so now start over at the file that we are still sipping from
			}
		
		// if not returning a byte above yet (from VALUE), then still fetching from file FILE
		if (!fetchingFromValue)
			{
			b = byteFromBuffer();  // get a byte from buffer
			if (b == '$' &&
				peekFromBuffer() == '{')    // next character = '{' ?
				{
				byteFromBuffer();   // CONSUME the next byte so it is not read again and just try to get name
				// If the file ends before '}', the partial name is dropped and -1 is returned.
				b = processName(); // scan ahead to end of name, lookup the name value and return first byte of name VALUE 
				}
			}
		return b;
		}

	/*
	 *  processName - reads the name up to '}' and returns the first byte of its value (past an empty value, the next byte), don't return '$' or '{' or '}' 
	 *  loads value with the name's value. If name not found in params, the value is 0 (zero)
	 */
	private int processName() throws IOException
		{
		int b = -1;  // b = value of first value character

		// create and initialize namebuffer and pointer vars
		ByteBuffer namebuf = ByteBuffer.allocate(BUF_SIZE);
		int namebufPos = 0;   // alloc and init namebuf
		boolean eofname = false;
		int tooLong = 0;
		while (!eofname)
			{
			int c = byteFromBuffer();	// read a byte
			if (c < 0)
				{
				eofname = true;		// eof marker = -1 , EOF also means name end
				}
			else
				{
				if (c == '}')
					{
					eofname = true;		//  } marker = end of name
					((Buffer) namebuf).flip();  
					byte[] name = new byte[namebuf.limit()];
					namebuf.get(name);

					// decode the name and look it up in params
					
					String sname = new String(name, "UTF-8");
					String val = null;
					if (params != null) val = params.get(sname);
					if (val == null)
						{
						value = zero;   // couldnt find name
						Log.w(FormManager.TAG, String.format("FormInputStream: %s not found, using 0, skipped %d bytes", sname, tooLong));						
						}
					else
						{
						// Name is decoded as UTF-8, but the value is encoded with the platform
						// default charset.
						value = val.getBytes();
						Log.d(FormManager.TAG, String.format("FormInputStream: %s=%s", sname, val));						
						}
					valuePos = 0;   // assign position to first byte of value
					// assign b to first byte of value, or past an empty value to the next byte of
					// the file
					fetchingFromValue = true;
					b = getNextByte();
					}
				else
					{
					// Bytes past 1023 are counted, not kept. The count only appears in the
					// not-found log.
					if (namebufPos >= (BUF_SIZE-1))  // truncate names that are too large
						{
						tooLong++;  // count skipped bytes
						}
					else
						{
						namebuf.put((byte)c); // add byte to buffer
						namebufPos++;
						}
					}
				}
			}
		return b;
		}

	private int byteFromValue() throws IOException
		{
		int b = -1;
		if (value != null &&
			valuePos < value.length)
			{
			b = value[valuePos++] & 0xFF;  // advance to next position in VALUE buffer
			}
		return b;
		}
	
	/*
	 *  peekFromBuffer - returns the next byte but does not advance the iterator in buf.
	 *  Only used to look ahead and see if character is a '{'
	 */
	private int peekFromBuffer() throws IOException
		{
		int b = -1;
		// A refill here is harmless: the '$' was already consumed, so '{' at the start of the next
		// chunk is still found.
		if (bufPos >= bufHave) bufferFromFile();
		if (bufPos < bufHave)
			{
			b = buf[bufPos] & 0xFF;  // peek, don't increment
			}
		return b;		
		}
	
	/*
	 *  byteFromBuffer - returns the next byte from file but not from VALUE, -1 = end of file 
	 */
	private int byteFromBuffer() throws IOException
		{
		int b = -1;
		if (bufPos >= bufHave) bufferFromFile();
		if (bufPos < bufHave)
			{
			b = buf[bufPos++] & 0xFF;  // advance to next position in file buffer
			}
		return b;
		}


	/*
	 * bufferFromFile - fill buffer from the file and reset the position into it
	 */
	private void bufferFromFile() throws IOException
		{
		// Reads the raw file through FileInputStream, bypassing this class's read overrides.
		bufHave = super.read(buf, 0, BUF_SIZE);
		bufPos = 0;
		}
	}
