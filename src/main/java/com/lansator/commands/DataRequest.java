/*
 * Parcelable holder of a reply destination: host, port and path, stored unchecked and marshalled
 * in that order.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class DataRequest extends LansatorParcelable {
    private final String replyToHost;
    private final int replyToPort;
    private final String replyToPath;

    /**
     * No null checks; null strings are kept and written as is.
     */
    public DataRequest(final String host, final int port, final String path) {
        this.replyToHost = host;
        this.replyToPort = port;
        this.replyToPath = path;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // The Parcel constructor must read the same three fields in this order: string, int,
        // string.
        out.writeString(replyToHost);
        out.writeInt(replyToPort);
        out.writeString(replyToPath);
    }
    
    public DataRequest(final Parcel source) {
        replyToHost = source.readString();
        replyToPort = source.readInt();
        replyToPath = source.readString();
    }
    
    /**
     * Rebuilds single objects through the Parcel constructor. newArray throws
     * UnsupportedOperationException, so any code asking this creator for an array of DataRequest
     * fails instead of getting one.
     */
    public static final Parcelable.Creator<DataRequest> CREATOR = new Parcelable.Creator<DataRequest>() {
        @Override
        public DataRequest createFromParcel(final Parcel source) {
            return new DataRequest(source);
        }

        @Override
        public DataRequest[] newArray(final int size) {
            throw new UnsupportedOperationException();
        }
    };
    
    public String getReplyToHost() {
        return replyToHost;
    }

    public int getReplyToPort() {
        return replyToPort;
    }

    public String getReplyToPath() {
        return replyToPath;
    }
}
