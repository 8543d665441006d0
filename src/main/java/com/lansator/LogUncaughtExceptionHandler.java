package com.lansator;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public enum LogUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler, ReporterException
{
    INSTANCE;
    public static final String SHARED_PREFS_NAME = "exception";
    public static final String EXCEPTION_TIME = "exception_time";
    public static final String EXCEPTION_TYPE = "exception_type";
    public static final String EXCEPTION_MSG = "exception_msg";
    public static final String ERROR_TYPE_EXCEPTION_MSG = "";
    public static final Integer ERROR_TYPE_EXCEPTION = 0;
    public static final Integer ERROR_TYPE_HMI_IVMM_DISCONNECT = 1;
    public static final Integer ERROR_TYPE_VBUS_DISCONNECT = 2;
        
    private Context ctx = null;
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private AtomicBoolean initialized = new AtomicBoolean(false);
    
    public void init(Context ctx)
    {
        boolean wasInitialized = initialized.getAndSet(true);
        
        if (!wasInitialized)
        {
            this.ctx = ctx;
            Thread.setDefaultUncaughtExceptionHandler(INSTANCE);
        }
    }

    @Override
    public void reportException(Integer exceptionType, String exceptionMsg)
    {
        if (ctx == null)
        {
            Log.e(this.getClass().getSimpleName(), "is not initialized");
        }
        else
        {
            SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(EXCEPTION_TIME, LansatorUtilities.getTimeInSeconds());
            editor.putInt(EXCEPTION_TYPE, exceptionType);
            editor.putString(EXCEPTION_MSG, exceptionMsg);
            editor.commit();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        reportException(ERROR_TYPE_EXCEPTION, ex.toString());
        if (defaultHandler != null)
        {
            // call original handler  
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
