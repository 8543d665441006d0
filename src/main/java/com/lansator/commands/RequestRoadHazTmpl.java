/*
 * Immutable request naming a language and an optional hex digest, which defaults to "" when not
 * supplied.
 */
package com.lansator.commands;

public class RequestRoadHazTmpl
{
	public final String lang, hexDigest;
	
	public RequestRoadHazTmpl()
	{
		lang = "";
		hexDigest = "";
	}
	
	public RequestRoadHazTmpl(String lang)
	{
		this.lang = lang;
		hexDigest = "";
	}
	
	public RequestRoadHazTmpl(String lang, String hexDigest)
	{
		this.lang = lang;
		this.hexDigest = hexDigest;
	}
}
