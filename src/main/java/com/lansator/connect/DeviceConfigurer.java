/*
 * Reads an integer device configuration from the first line of devconfig.txt in /sdcard/Download.
 * It returns 0 when the file is absent, empty or cannot be read.
 */
package com.lansator.connect;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DeviceConfigurer
{

	public static int getDevConfig()
	{
		int devConfig = 0;

		File devConfigFile = new File("/sdcard/Download", "devconfig.txt");
		if (devConfigFile != null && devConfigFile.exists())
		{
			BufferedReader br = null;
			try
			{
				br = new BufferedReader(new FileReader(devConfigFile));
				String line = br.readLine();
				if (line != null)
				{
					// A first line of "2" yields 2, while a non-numeric line makes parseInt throw
					// NumberFormatException, which none of the catch blocks here handles.
					devConfig = Integer.parseInt(line);
					Log.d("lansatorConnect", String.format("getDevConfig: devConfig=%d, line=%s, file=%s", devConfig, line,
							devConfigFile.getAbsolutePath()));
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// br stays null if opening the file failed, so close is attempted only on a reader
				// that was actually created.
				if (br != null)
				{
					try
					{
						br.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return devConfig;
	}
}
