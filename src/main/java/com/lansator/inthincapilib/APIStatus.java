/*
 * Builds a broadcast whose action is the caller's replyTo string and sends it with the given
 * extras and this app's package name.
 */
package com.lansator.inthincapilib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Answers a com.lansator.STATUS request by broadcasting its replyTo action.
 */
public class APIStatus {
    public static void sendReply(Context ctx, String replyTo, Bundle extras) {
        Intent intent = new Intent(replyTo);
        intent.putExtras(extras);
        // Added after putExtras, so it replaces any "package" key the caller passed.
        intent.putExtra("package", ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }
}
