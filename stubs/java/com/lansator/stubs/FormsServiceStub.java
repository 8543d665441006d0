/*
 * Serves the XML files of one folder on port 8085: getList walks them in name order and gives each
 * form's number, title, trigger index and MD5, leaving out the stop forms; getForm and the route
 * call return a file's text or 404; and each submitted JSON body is kept in memory for
 * submitted().
 */
package com.lansator.stubs;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the in-vehicle unit's forms service on 127.0.0.1:8085: the XForms of a folder, named
 * &lt;formID&gt;-&lt;trigger&gt;.xml, its routes as route-&lt;externalRouteID&gt;.json, and the
 * instances submitted to it.
 */
public class FormsServiceStub extends StubServer {
	// FormDB's trigger codes 0 to 4 by name
	private static final List<String> TRIGGERS = Arrays.asList("none", "pretrip", "posttrip", "roadhazard", "stop");
	private static final Pattern TITLE = Pattern.compile("<h:title>(.*?)</h:title>");

	private final File mDir;
	private final List<JsonObject> mSubmitted = new ArrayList<JsonObject>();

	public FormsServiceStub(File dir) {
		super("Forms", 8085);
		mDir = dir;
	}

	/**
	 * The instances submitted so far (deviceID, empid, formID, stopID, ..., xml), oldest first.
	 */
	public synchronized List<JsonObject> submitted() {
		return new ArrayList<JsonObject>(mSubmitted);
	}

	@Override
	protected synchronized Reply handle(Request r) throws Exception {
		String[] p = r.path.split("/");
		if (r.path.startsWith("/forms_service/form/getList/")) {
			return new Reply(200, gson.toJson(list()));
		}
		if (r.path.startsWith("/forms_service/form/getForm/") && p.length == 5) {
			File form = form(Integer.parseInt(p[4]));
			return form == null ? new Reply(404, "") : new Reply(200, new String(Files.readAllBytes(form.toPath()), "UTF-8"));
		}
		if (r.path.startsWith("/forms_service/route/") && p.length == 8) {
			File route = new File(mDir, "route-" + p[4] + ".json");
			return route.exists() ? new Reply(200, new String(Files.readAllBytes(route.toPath()), "UTF-8")) : new Reply(404, "");
		}
		if (r.path.startsWith("/forms_service/form/submitForm/") && r.method.equals("POST")) {
			mSubmitted.add(gson.fromJson(r.body, JsonObject.class));
			return new Reply(201, "");
		}
		return new Reply(404, "");
	}

	/**
	 * Every form but the stop forms, which come with a route: id, title, trigger and the MD5 of
	 * the file in lower-case hex.
	 */
	private List<JsonObject> list() throws Exception {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (File f : forms()) {
			String[] name = f.getName().replace(".xml", "").split("-", 2);
			int trigger = TRIGGERS.indexOf(name[1]);
			if (trigger != TRIGGERS.indexOf("stop")) {
				byte[] xml = Files.readAllBytes(f.toPath());
				Matcher title = TITLE.matcher(new String(xml, "UTF-8"));
				String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(xml)));
				JsonObject item = new JsonObject();
				item.addProperty("formID", Integer.valueOf(name[0]));
				item.addProperty("name", title.find() ? title.group(1) : f.getName());
				item.addProperty("trigger", trigger);
				item.addProperty("md5Hash", md5);
				items.add(item);
			}
		}
		return items;
	}

	private File form(int id) {
		for (File f : forms()) {
			if (f.getName().startsWith(id + "-")) {
				return f;
			}
		}
		return null;
	}

	private File[] forms() {
		File[] files = mDir.listFiles((d, n) -> n.endsWith(".xml"));
		Arrays.sort(files);
		return files;
	}
}
