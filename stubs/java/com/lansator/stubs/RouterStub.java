/*
 * Answers 200 only to that POST and 501 to any other request.
 */
package com.lansator.stubs;

/**
 * Stand-in for the cradle router's HTTP API on 127.0.0.1:80: it takes the wifi_sta_on POST that
 * makes it join a WiFi as a station (printed with every request) and answers 200.
 */
public class RouterStub extends StubServer {
	public RouterStub() {
		super("Router", 80);
	}

	@Override
	protected Reply handle(Request r) {
		return r.method.equals("POST") && r.path.equals("/lansator/wifi/sta_on") ? new Reply(200, "{}") : new Reply(501, "{}");
	}
}
