/*
 * A mutable holder whose public fields are written in place, not returned.
 */
package com.lansator.inthincapilib;

/**
 * The body and content type of a reply that APIClient.serverGet filled; content stays null until then.
 */
public class APIReply {
    public byte[] content = null;
    public String contentType = null;
}
