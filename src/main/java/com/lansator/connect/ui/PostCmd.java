package com.lansator.connect.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.lansator.connect.Command;
import com.lansator.connect.service.IService;
import com.lansator.inthincapilib.APIClient;

public class PostCmd extends AsyncTask<Command, Void, Integer> {
	private final String mHost;
	private final int mPort;
	private final String mErrorMessage;
	private final String mFailurePath;
	private final String mFailureData;
	
	/**
	 * The port is fixed at 8080 for this constructor, and no failure report is configured.
	 */
	public PostCmd(String ivmmIP, String errorMessage) {
		mHost = ivmmIP;
		mPort = 8080;
		mErrorMessage = errorMessage;
		mFailurePath = null;
		mFailureData = null;
	}

	public PostCmd(String host, int port, String errorMessage) {
		mHost = host;
		mPort = port;
		mErrorMessage = errorMessage;
		mFailurePath = null;
		mFailureData = null;
	}

	/**
	 * failurePath and failureData are posted locally only after a command gets a non-200 status.
	 */
	public PostCmd(String host, int port, String errorMessage, String failurePath, String failureData) {
		mHost = host;
		mPort = port;
		mErrorMessage = errorMessage;
		mFailurePath = failurePath;
		mFailureData = failureData;
	}
	
	@Override
	protected Integer doInBackground(Command...commands) {
		// The value 500 is returned untouched when the host is null, no commands are passed, or
		// every command is null. For example, with commands a, b and c, if b gets 404 then c is
		// never sent and the result is 404.
		int cmdResultCode = 500;
		if (mHost != null) {
			String host = mHost;
			int port = mPort;
			for (Command cmd: commands) {
				if (cmd != null) {
					Log.d("lansatorConnect", String.format("PostCmd: %s:%d%s", host, port, cmd.getPath()));
					cmdResultCode = APIClient.serverPost("lansatorConnect", host, port, cmd.getPath(), cmd.getBody());
					if (cmdResultCode != 200) {
						Log.w("lansatorConnect", String.format("PostCmd: %d returned from attempt to post cmd %s, err=%s", cmdResultCode, cmd.getPath(), mErrorMessage));
						if (mFailurePath != null) {
							// The status of this local report is ignored and does not replace
							// cmdResultCode.
							APIClient.serverPost("lansatorConnect", "127.0.0.1", IService.SERVER_PORT, mFailurePath, mFailureData);
						}
						break;
					}
				}
			}
		}
		return cmdResultCode;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}
}
