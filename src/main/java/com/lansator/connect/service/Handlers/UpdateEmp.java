/*
 * Handles the updateEmp command. Its run step reads the JSON payload from getJson and maps it onto
 * an Employee with the inherited gson instance. It takes the fob and employee ids only when the
 * parsed object and both ids are present.
 */
package com.lansator.connect.service.Handlers;

import android.os.Messenger;

import com.lansator.Employee;
import com.lansator.connect.service.DataStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateEmp extends ITMHandler {
	public static final String CMD = "updateEmp";

	private final Messenger mMessenger;
    private final DataStore mDataStore;
    private final AtomicBoolean mNeedForms;
    private final ExecutorService mThreadPool;
	/**
	 * Keeps the references the caller passes in. The flag and the pool are shared objects, so
	 * changes the caller makes to them are seen through these fields.
	 */
	public UpdateEmp(DataStore dataStore, Messenger messenger, AtomicBoolean needForms, ExecutorService threadPool) {
		mDataStore = dataStore;
		mMessenger = messenger ;
		mNeedForms = needForms;
		mThreadPool = threadPool;
	}
	
	@Override
	public void run() {
		String jsonString = getJson();
		
		Employee object = gson.fromJson(jsonString, Employee.class);
		// Gson returns null for null or empty input, so this guard covers an empty payload as well
		// as a record lacking either id.
		if (object != null && object.getEmpid() != null && object.getFOB() != null) {
			final String fobId = object.getFOB();
			final String empId =  object.getEmpid();
		}
	}
}
