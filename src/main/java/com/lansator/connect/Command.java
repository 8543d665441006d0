/*
 * An immutable pair of a unit path and the JSON text to send there, both fixed at construction.
 */
package com.lansator.connect;

/**
 * A path on the in-vehicle unit and the JSON body to POST to it.
 */
public class Command {
	private final String path;
	private final String body;

	public Command(String path, String body) {
		this.path = path;
		this.body = body;
	}

	public String getPath() {
		return path;
	}

	public String getBody() {
		return body;
	}
}
