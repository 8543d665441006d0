package com.lansator.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the HTTP stand-ins: a JDK HttpServer on 127.0.0.1 that prints and records every request
 * and answers it through handle().
 */
public abstract class StubServer {
	/**
	 * A request as it arrived: method, path with its query, body.
	 */
	public static class Request {
		public final String method;
		public final String path;
		public final String body;

		Request(String method, String path, String body) {
			this.method = method;
			this.path = path;
			this.body = body;
		}

		@Override
		public String toString() {
			return String.format("%s %s %s", method, path, body);
		}
	}

	/**
	 * What handle() answers: the HTTP status and the body.
	 */
	protected static class Reply {
		final int status;
		final String body;

		Reply(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	protected static final Reply OK = new Reply(200, "");

	protected final Gson gson = new Gson();
	private final String mName;
	private final int mPort;
	private final List<Request> mRequests = new ArrayList<Request>();
	private HttpServer mServer;
	private ExecutorService mPool;

	protected StubServer(String name, int port) {
		mName = name;
		mPort = port;
	}

	protected abstract Reply handle(Request request) throws Exception;

	public synchronized void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 16);
		mPool = Executors.newCachedThreadPool();
		mServer.setExecutor(mPool);
		mServer.createContext("/", this::exchange);
		mServer.start();
		System.out.printf("%s: listening on 127.0.0.1:%d%n", mName, mPort);
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mPool.shutdownNow();
			mServer = null;
		}
	}

	/**
	 * A copy of the requests received so far, oldest first.
	 */
	public List<Request> requests() {
		synchronized (mRequests) {
			return new ArrayList<Request>(mRequests);
		}
	}

	/**
	 * The first request whose path starts with the given one, waiting for it up to millis; null if
	 * none came. Times come from java.time: Robolectric replaces System's clock in the classes it
	 * loads.
	 */
	public Request await(String path, long millis) throws InterruptedException {
		long end = Instant.now().toEpochMilli() + millis;
		synchronized (mRequests) {
			while (true) {
				for (Request r : mRequests) {
					if (r.path.startsWith(path)) {
						return r;
					}
				}
				long left = end - Instant.now().toEpochMilli();
				if (left <= 0) {
					return null;
				}
				mRequests.wait(left);
			}
		}
	}

	private void exchange(HttpExchange ex) throws IOException {
		Request request = new Request(ex.getRequestMethod(), ex.getRequestURI().toString(), read(ex.getRequestBody()));
		System.out.printf("%s: %s%n", mName, request);
		Reply reply;
		try {
			reply = handle(request);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			reply = new Reply(500, "");
		}
		synchronized (mRequests) {
			mRequests.add(request);
			mRequests.notifyAll();
		}
		byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply.body.startsWith("<") ? "text/xml" : "application/json");
		// the app asks for a fresh connection each time; saying so keeps its client from reusing one this closes
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		in.close();
		return buf.toString(StandardCharsets.UTF_8);
	}
}
