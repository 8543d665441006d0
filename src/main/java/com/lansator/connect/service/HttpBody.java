/*
 * Reads an HTTP entity's content as UTF-8 text and logs any failure under the caller-supplied tag.
 * It returns null when the content stream cannot be obtained.
 */
package com.lansator.connect.service;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

public class HttpBody {

	public static String getBody(HttpEntity entity, String typeStr) {
		String body = null;
		InputStream is = null;
		try {
			is = entity.getContent();
		} catch (IllegalStateException e) {
			Log.e("lansatorConnect", String.format("%s: getBody: getContent: failed, err=%s", typeStr, e.getLocalizedMessage()));
		} catch (IOException e) {
			Log.e("lansatorConnect", String.format("%s: getBody: getContent: failed, err=%s", typeStr, e.getLocalizedMessage()));
		}
		if (is != null) {
		StringBuilder sb = new StringBuilder();

			BufferedReader in;
			try {
				in = new BufferedReader( new InputStreamReader(is, "UTF-8"));
				String str;
				while ((str = in.readLine()) != null)
				{
					// readLine strips line terminators and each line gets "\n" back, so "a\r\nb"
					// becomes "a\nb\n" and an empty entity yields "".
					sb.append( str + "\n" );
				}
			} catch (UnsupportedEncodingException e1) {
				Log.e("lansatorConnect", String.format("%s: getBody: inputStreamReader: failed, err=%s", typeStr, e1.getLocalizedMessage()));
			} catch (IOException e) {
				Log.e("lansatorConnect", String.format("%s: getBody: readLine: failed, err=%s", typeStr, e.getLocalizedMessage()));
			} finally {
				try {
					is.close();
					// The text is kept only if close succeeds, so a failed close returns null even
					// for a fully read body. A read error returns the lines read before it.
					body = sb.toString();
				} catch (IOException e) {
					Log.e("lansatorConnect", String.format("%s: getBody: close: failed, err=%s", typeStr, e.getLocalizedMessage()));
				}
			}
		}
		return body;
	}
}
