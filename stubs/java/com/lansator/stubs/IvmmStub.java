/*
 * Keeps the unit's state (IvmmData, ignition, occupants, check-hours entries and a log of duty
 * changes) and changes it through the /iv commands, under the instance lock. Replies to the tablet
 * never go in the HTTP answer. pushLater queues them on the single timer thread, so each reaches
 * the tablet after its command has been answered. A subscribe pushes ivmmData at the requested
 * rate, at least once a second, until the next subscribe or unsubscribe cancels it. Every push is
 * recorded with the tablet's status, and awaitPush waits for a recorded push.
 */
package com.lansator.stubs;

import com.lansator.commands.AddFuel;
import com.lansator.commands.ClearDriver;
import com.lansator.commands.Cmd;
import com.lansator.commands.CmdResult;
import com.lansator.commands.DataRequest;
import com.lansator.commands.EmpID;
import com.lansator.commands.HaulInfo;
import com.lansator.commands.HosStateChange;
import com.lansator.commands.Ignition;
import com.lansator.commands.IvmmData;
import com.lansator.commands.NewDriver;
import com.lansator.commands.Occupant;
import com.lansator.commands.OccupantList;
import com.lansator.commands.SetOnRoad;
import com.lansator.commands.TabletInfo;
import com.lansator.commands.TimeRemaining;
import com.lansator.commands.TimeRemainingList;
import com.lansator.hos.HOSStates;
import com.lansator.hos.HosrDay;
import com.lansator.hos.HosrDayList;
import com.lansator.hos.HosrStateChange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the in-vehicle unit (IVMM) API on 127.0.0.1:8080: the ivmmData subscription, the
 * /iv commands that change its state, the replies it pushes to the tablet, and /ep/getByEmpid.
 */
public class IvmmStub extends StubServer {
	/**
	 * A POST the unit made to the tablet, with the status the tablet answered (503 if it could
	 * not be reached).
	 */
	public static class Push {
		public final String path;
		public final String body;
		public final int status;

		Push(String path, String body, int status) {
			this.path = path;
			this.body = body;
			this.status = status;
		}
	}

	/**
	 * A change of duty status the unit recorded for the day log.
	 */
	private static class Change {
		final LocalDateTime at = LocalDateTime.now();
		final String empID;
		final int hosState;
		final String vehicleID;
		final int odometer;
		final String place;

		Change(String empID, int hosState, String vehicleID, int odometer, String place) {
			this.empID = empID;
			this.hosState = hosState;
			this.vehicleID = vehicleID;
			this.odometer = odometer;
			this.place = place;
		}
	}

	// the allowance given to an employee the unit keeps no hours for: 11 h driving, 14 h on duty
	private static final int FULL_DRIVING = 11 * 3600;
	private static final int FULL_ONDUTY = 14 * 3600;

	private IvmmData mData = new IvmmData();
	private int mIgnition = 1;
	private final Properties mRoster = new Properties();
	private final Map<String, Occupant> mOccupants = new LinkedHashMap<String, Occupant>();
	private final Map<String, TimeRemaining> mChecked = new LinkedHashMap<String, TimeRemaining>();
	private final List<Change> mLog = new ArrayList<Change>();
	private final List<Push> mPushes = new ArrayList<Push>();
	private ScheduledExecutorService mTimer;
	private ScheduledFuture<?> mIvmmDataPush;

	public IvmmStub() {
		super("IVMM", 8080);
	}

	/**
	 * Sets the unit's state from a properties file holding the fields of IvmmData and ignition
	 * (0 off, 1 on), and its roster (employee id = name) from another.
	 */
	public synchronized void load(File state, File roster) throws IOException {
		Properties p = properties(state);
		mIgnition = Integer.parseInt(p.getProperty("ignition", "1"));
		p.remove("ignition");
		mData = gson.fromJson(gson.toJsonTree(p), IvmmData.class);
		if (!mData.getEmpID().isEmpty()) {
			record(mData.getEmpID(), mData.getHosState(), "");
		}
		mRoster.putAll(properties(roster));
	}

	/**
	 * The unit's live state, pushed as ivmmData; a test changes it under synchronized (stub).
	 */
	public IvmmData state() {
		return mData;
	}

	@Override
	public synchronized void start() throws IOException {
		mTimer = Executors.newSingleThreadScheduledExecutor();
		super.start();
	}

	@Override
	public synchronized void stop() {
		super.stop();
		if (mTimer != null) {
			mTimer.shutdownNow();
			mTimer = null;
		}
	}

	/**
	 * The first push to a path (such as /it/ivmmData) that the tablet answered with 200, waiting
	 * for it up to millis; null if none was made.
	 */
	public Push awaitPush(String path, long millis) throws InterruptedException {
		long end = Instant.now().toEpochMilli() + millis;
		synchronized (mPushes) {
			while (true) {
				for (Push p : mPushes) {
					if (p.path.equals(path) && p.status == 200) {
						return p;
					}
				}
				long left = end - Instant.now().toEpochMilli();
				if (left <= 0) {
					return null;
				}
				mPushes.wait(left);
			}
		}
	}

	@Override
	protected synchronized Reply handle(Request r) {
		String[] p = r.path.split("/", 4);
		if (p.length == 4 && p[1].equals("ep") && p[2].equals("getByEmpid")) {
			String name = mRoster.getProperty(p[3]);
			return name == null ? new Reply(404, "{}") : new Reply(200, gson.toJson(Collections.singletonMap("name", name)));
		}
		if (p.length == 4 && p[1].equals("api")) {
			// only ivmmData is pushed from the state; alertDriver and programTrailer have nothing to send
			if (p[3].equals("ivmmData")) {
				TabletInfo t = gson.fromJson(r.body, TabletInfo.class);
				if (mIvmmDataPush != null) {
					mIvmmDataPush.cancel(false);
					mIvmmDataPush = null;
				}
				if (p[2].equals("subscribe")) {
					mIvmmDataPush = mTimer.scheduleAtFixedRate(() -> push(t.getReturnIPAddress(), t.getPort(), "/it/ivmmData", ivmmData()),
							0, Math.max(t.getFreq(), 1), TimeUnit.SECONDS);
				}
			}
			return OK;
		}
		if (p.length == 3 && p[1].equals("iv")) {
			command(p[2], r.body);
			return OK;
		}
		return new Reply(501, "");
	}

	private void command(String cmd, String body) {
		switch (cmd) {
		case "newDriver": {
			NewDriver d = gson.fromJson(body, NewDriver.class);
			mData.setPrevEmpID(mData.getEmpID());
			mData.setEmpID(d.getEmpID());
			if (!isEmpty(d.getHosJson())) {
				hosState(gson.fromJson(d.getHosJson(), HosStateChange.class));
			}
			if (!isEmpty(d.getHaulJson())) {
				haul(gson.fromJson(d.getHaulJson(), HaulInfo.class));
			}
			break;
		}
		case "clearDriver": {
			ClearDriver c = gson.fromJson(body, ClearDriver.class);
			if (!isEmpty(c.getHosJson())) {
				hosState(gson.fromJson(c.getHosJson(), HosStateChange.class));
			}
			if (c.getDriverType() == ClearDriver.TYPE_OCCUPANT) {
				mOccupants.remove(c.getEmpID());
			} else if (c.getEmpID().equals(mData.getEmpID())) {
				mData.setPrevEmpID(c.getEmpID());
				mData.setEmpID("");
			}
			break;
		}
		case "hosStateChg":
		case "hosKiosk":
			hosState(gson.fromJson(body, HosStateChange.class));
			break;
		case "setOnRoad":
			mData.setIncMask((mData.getIncMask() & ~1) | (gson.fromJson(body, SetOnRoad.class).isOnRoad() ? 1 : 0));
			break;
		case "haulInfo":
			haul(gson.fromJson(body, HaulInfo.class));
			break;
		case "addFuel": {
			AddFuel f = gson.fromJson(body, AddFuel.class);
			if (f.getOdometer() != AddFuel.NO_CHANGE) {
				mData.setOdometer(f.getOdometer());
			}
			break;
		}
		case "chgOccState": {
			Occupant o = gson.fromJson(body, Occupant.class);
			if (o.getHosState() == HOSStates.HOS_UNKNOWN) {
				mOccupants.remove(o.getEmpID());
			} else {
				mOccupants.put(o.getEmpID(), o);
				record(o.getEmpID(), o.getHosState(), "");
			}
			break;
		}
		case "cmd": {
			Cmd c = gson.fromJson(body, Cmd.class);
			String msg = "done";
			if (c.getCmd() == Cmd.PROGRAM_TRAILER) {
				mData.setTrailerID(c.getData());
				msg = "trailer " + c.getData() + " programmed";
			}
			if (!isEmpty(c.getReplyToHost())) {
				pushLater(c.getReplyToHost(), c.getReplyToPort(), "/it/cmdResult", gson.toJson(new CmdResult(c.getCmd(), true, msg)));
			}
			break;
		}
		case "ignition":
			mIgnition = gson.fromJson(body, Ignition.class).state;
			break;
		case "getIgnitionState": {
			DataRequest d = gson.fromJson(body, DataRequest.class);
			pushLater(d.getReplyToHost(), d.getReplyToPort(), d.getReplyToPath(), gson.toJson(new Ignition(mIgnition)));
			break;
		}
		case "checkHours": {
			EmpID e = gson.fromJson(body, EmpID.class);
			boolean driver = e.getEmpID().equals(mData.getEmpID());
			// when is the time of day in seconds; 0 would mean a pending entry
			mChecked.put(e.getEmpID(), new TimeRemaining(e.getEmpID(), Math.max(LocalTime.now().toSecondOfDay(), 1),
					driver ? mData.getDrivingTimeRemaining() : FULL_DRIVING, driver ? mData.getOnDutyTimeRemaining() : FULL_ONDUTY));
			pushLater(e.getReturnIPAddress(), e.getReturnPort(), "/it/timeRemaining", checkedHours());
			break;
		}
		case "clrCheckHoursEntry": {
			EmpID e = gson.fromJson(body, EmpID.class);
			if (e.getEmpID().equals(EmpID.ALL)) {
				mChecked.clear();
			} else {
				mChecked.remove(e.getEmpID());
			}
			pushLater(e.getReturnIPAddress(), e.getReturnPort(), "/it/timeRemaining", checkedHours());
			break;
		}
		case "getCheckHoursList": {
			TabletInfo t = gson.fromJson(body, TabletInfo.class);
			pushLater(t.getReturnIPAddress(), t.getPort(), "/it/timeRemaining", checkedHours());
			break;
		}
		case "getOccupants": {
			TabletInfo t = gson.fromJson(body, TabletInfo.class);
			pushLater(t.getReturnIPAddress(), t.getPort(), "/it/occupantList",
					gson.toJson(new OccupantList(new ArrayList<Occupant>(mOccupants.values()))));
			break;
		}
		case "hosRequest": {
			TabletInfo t = gson.fromJson(body, TabletInfo.class);
			pushLater(t.getReturnIPAddress(), t.getPort(), "/it/hosLogData", hosLog());
			break;
		}
		default:
			break;
		}
	}

	private void hosState(HosStateChange h) {
		if (h.getEmpID().equals(mData.getEmpID())) {
			mData.setHosState(h.getHosState());
		} else if (mOccupants.containsKey(h.getEmpID())) {
			mOccupants.put(h.getEmpID(), new Occupant(h.getEmpID(), h.getHosState(), mOccupants.get(h.getEmpID()).getReturnIPAddress()));
		}
		String place = isEmpty(h.getCityState()) ? String.format("%.4f,%.4f", h.getLat() / 1e6, h.getLng() / 1e6) : h.getCityState();
		record(h.getEmpID(), h.getHosState(), place);
	}

	private void haul(HaulInfo h) {
		mData.setTrailerID(h.getTrailerID());
		mData.setServiceID(h.getServiceID());
	}

	private void record(String empID, int hosState, String place) {
		mLog.add(new Change(empID, hosState, mData.getVehicleID(), mData.getOdometer(), place));
	}

	private synchronized String ivmmData() {
		return gson.toJson(mData);
	}

	private String checkedHours() {
		return gson.toJson(new TimeRemainingList(new ArrayList<TimeRemaining>(mChecked.values())));
	}

	/**
	 * Today's log of the driver at the wheel: off duty from midnight up to the first change it
	 * recorded, then each change lasting up to the next one or now, in 15-minute clicks, with the
	 * totals of each duty status.
	 */
	private String hosLog() {
		LocalDateTime now = LocalDateTime.now();
		LocalDateTime from = now.toLocalDate().atStartOfDay();
		List<Change> changes = new ArrayList<Change>();
		for (Change c : mLog) {
			if (c.empID.equals(mData.getEmpID()) && !c.at.isBefore(from)) {
				changes.add(c);
			}
		}
		if (changes.isEmpty() || changes.get(0).at.isAfter(from)) {
			Change first = new Change(mData.getEmpID(), HOSStates.HOS_OFF_DUTY, mData.getVehicleID(), mData.getOdometer(), "");
			changes.add(0, first);
		}
		// minutes off duty, sleeper, driving, on duty, waiting
		int[] minutes = new int[5];
		List<HosrStateChange> list = new ArrayList<HosrStateChange>();
		for (int i = 0; i < changes.size(); i++) {
			Change c = changes.get(i);
			LocalDateTime start = i == 0 ? from : c.at;
			LocalDateTime end = i + 1 < changes.size() ? changes.get(i + 1).at : now;
			int min = (int) Duration.between(start, end).toMinutes();
			int column = column(c.hosState);
			if (column >= 0) {
				minutes[column] += min;
			}
			list.add(new HosrStateChange(String.format("%02d:%02d", start.getHour(), start.getMinute()), c.vehicleID, c.hosState,
					c.odometer, min / 15, c.place));
		}
		HosrDay day = new HosrDay(mData.getEmpID(), LocalDate.now().toString(), 0, mData.getHosRuleset(), hhmm(minutes[0]),
				hhmm(minutes[2]), hhmm(minutes[1]), hhmm(minutes[3]), hhmm(minutes[4]), "", "");
		day.getStateChanges().addAll(list);
		return gson.toJson(new HosrDayList(Collections.singletonList(day)));
	}

	private static int column(int hosState) {
		switch (hosState) {
		case HOSStates.HOS_OFF_DUTY:
		case HOSStates.HOS_OCCUPANT_OFF_DUTY:
		case HOSStates.HOS_PERSONAL_USE:
			return 0;
		case HOSStates.HOS_SLEEPER_BERTH:
		case HOSStates.HOS_ALTERNATE_SLEEPING:
			return 1;
		case HOSStates.HOS_DRIVING:
			return 2;
		case HOSStates.HOS_ON_DUTY_NOT_DRIVING:
		case HOSStates.HOS_OCCUPANT_ON_DUTY:
		case HOSStates.HOS_OCCUPANT_TRAVEL_TIME:
			return 3;
		case HOSStates.HOS_WAITING:
			return 4;
		default:
			return -1;
		}
	}

	private static String hhmm(int minutes) {
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	private void pushLater(String host, int port, String path, String body) {
		mTimer.execute(() -> push(host, port, path, body));
	}

	public void push(String host, int port, String path, String body) {
		int status;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http", host, port, path).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(30000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			status = c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			status = 503;
		}
		System.out.printf("IVMM: push to %s:%d %s %s -> %d%n", host, port, path, body, status);
		synchronized (mPushes) {
			mPushes.add(new Push(path, body, status));
			mPushes.notifyAll();
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	static Properties properties(File file) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}
}
