/*
 * Defines a binder interface through which callers reach a service keyed by an empID string, with
 * a Stub that unpacks incoming Parcel transactions and a Proxy that packs calls for a remote
 * IBinder. A client passes the IBinder it was given to Stub.asInterface. In the service's own
 * process that returns the service object itself; otherwise it returns a Proxy. Each Proxy method
 * writes the interface token and its arguments into a Parcel, sends it under the method's
 * transaction code, then reads back an exception header and the result. On the service side,
 * onTransact matches the code, checks the token, reads the arguments in the same order, calls the
 * concrete method and writes the result. Both sides depend on the same descriptor string, the same
 * transaction-code table and the same field order for each method, so these three must always
 * change together.
 */
package com.lansator.hosapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method declares RemoteException because, through a Proxy, the call crosses a binder. A
 * caller whose asInterface returned the local Stub calls the implementation directly, and no
 * Parcel is involved.
 */
public interface IHOSService extends IInterface {
	/**
	 * Neither Stub nor Proxy looks inside the byte arrays; their layout is up to the
	 * implementation. A null array comes back as null because writeByteArray encodes it as length
	 * -1 and createByteArray turns that back into null.
	 */
	public byte[] updateDeltaSummaryRecords(String empID, byte[] bytes) throws RemoteException;

    public byte[] updateDeltaSummaryRecordsNew(String empID, byte[] bytes) throws RemoteException;

    public byte[] updateSummaryRecords(String empID, byte[] bytes) throws RemoteException;

    public byte[] updateSummaryRecordsNew(String empID, byte[] bytes) throws RemoteException;

    /**
     * Takes only empID, so the request carries just the token and one string.
     */
    public byte[] getRecordsNeedingSummaryDetails(String empID) throws RemoteException;

    public byte[] getRecordsNeedingSummaryDetailsNew(String empID) throws RemoteException;

    /**
     * On the wire the boolean result is an int: 1 or 0 from the Stub, and any nonzero value is
     * read as true by the Proxy.
     */
    public boolean addHosRecord(String empID, long timestamp, int state, String name) throws RemoteException;

    /**
     * Raw List. The Stub sends it with writeList and the Proxy rebuilds it with readArrayList, so
     * every element must be a type Parcel.writeValue can write. The caller receives a new
     * ArrayList, not the service's own list object.
     */
    public List getHosRecords(String empID) throws RemoteException;

    public boolean addOccupant(String empID, int tripID, String name, String usdot) throws RemoteException;

    public boolean deleteHosRecords(String empID, long timestamp) throws RemoteException;

    /**
     * The int passes through unchanged; the Stub reads it under another local name, but it is the
     * same second argument.
     */
    public int getPersonalUseMilesDriven(String empID, int outOfServiceMinute) throws RemoteException;

    public int getOnDutyMinutesRemaining(String empID) throws RemoteException;

    public int getDrivingMinutesRemaining(String empID) throws RemoteException;

    public void refreshHours(String empID) throws RemoteException;

    /**
     * force is an int, not a flag, and both sides pass its value through untouched.
     */
    public boolean hoursReady(String empID, int force) throws RemoteException;

    public boolean forceUpdateHours(String empID, int mileageUpdate) throws RemoteException;

    /**
     * bPending crosses the binder as the int 1 or 0.
     */
    public void setSummaryDownloadPending(boolean bPending) throws RemoteException;

    /**
     * The boolean goes on the wire as an int after force, and the Stub decodes any nonzero value
     * as true.
     */
    public void pushHosLog(String empID, int force, boolean bNotifyListeners) throws RemoteException;

    public void pushHosLogTablet(String empID, int force, boolean bNotifyListeners, String userAgent) throws RemoteException;

    /**
     * No arguments, so the request holds only the interface token.
     */
    public void stop() throws RemoteException;

    /**
     * A null long array survives the round trip as null, via the -1 length that writeLongArray and
     * createLongArray use.
     */
    public long[] getSummaryVerification(String empID) throws RemoteException;

    public long getLastSummaryUpdateTime(String empID) throws RemoteException;

    public void setLastSummaryUpdateTime(String empID, long lastUpdateTime) throws RemoteException;

	/**
	 * Service implementations extend Stub and supply the interface methods. Stub adds only the
	 * binder plumbing, so one object is both the IBinder handed to clients and the IHOSService
	 * that serves their calls.
	 */
	abstract class Stub extends Binder implements IHOSService {
		/**
		 * Every Proxy request starts with this token, and enforceInterface checks it.
		 * attachInterface also registers the object under it for queryLocalInterface, so changing
		 * it on one side makes every cross-process call fail the token check.
		 */
		private static final String DESCRIPTOR = "com.lansator.hosapi.IHOSService";

		/**
		 * A call is identified on the wire only by this number. The Proxy sends it and onTransact
		 * switches on it, so a new method needs an unused code in both places. The values 1 to 23
		 * lie in Binder's user range, which starts at FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_updateDeltaSummaryRecords = 1;
        static final int TRANSACTION_updateDeltaSummaryRecordsNew = 2;
        static final int TRANSACTION_updateSummaryRecords = 3;
        static final int TRANSACTION_updateSummaryRecordsNew = 4;
        static final int TRANSACTION_getRecordsNeedingSummaryDetails = 5;
        static final int TRANSACTION_getRecordsNeedingSummaryDetailsNew = 6;
        static final int TRANSACTION_addHosRecord = 7;
        static final int TRANSACTION_getHosRecords = 8;
        static final int TRANSACTION_addOccupant = 9;
        static final int TRANSACTION_deleteHosRecords = 10;
        static final int TRANSACTION_getPersonalUseMilesDriven = 11;
        static final int TRANSACTION_getOnDutyMinutesRemaining = 12;
        static final int TRANSACTION_getDrivingMinutesRemaining = 13;
        static final int TRANSACTION_refreshHours = 14;
        static final int TRANSACTION_hoursReady = 15;
        static final int TRANSACTION_forceUpdateHours = 16;
        static final int TRANSACTION_setSummaryDownloadPending = 17;
        static final int TRANSACTION_pushHosLog = 18;
        static final int TRANSACTION_pushHosLogTablet = 19;
        static final int TRANSACTION_stop = 20;
        static final int TRANSACTION_getSummaryVerification = 21;
        static final int TRANSACTION_getLastSummaryUpdateTime = 22;
        static final int TRANSACTION_setLastSummaryUpdateTime = 23;

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registering this object under DESCRIPTOR makes queryLocalInterface on this binder
			// return it, which is how asInterface skips the Proxy within the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.lansator.hosapi.IHOSService interface,
		 * generating a proxy if needed.
		 */
		public static IHOSService asInterface(IBinder obj) {
			// A null binder yields null rather than a Proxy wrapping nothing, so callers must
			// check the result.
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface returns non-null only for a binder object living in this process
			// that was attached under the same descriptor; for a binder from another process it
			// returns null.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof check guards against an object registered under this descriptor that
			// does not implement this interface; such an object falls through to a Proxy.
			if (((iin != null) && (iin instanceof IHOSService))) {
				return ((IHOSService) iin);
			}
			// A new Proxy is created on each call; nothing is cached, and several Proxies over one
			// binder behave the same.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			// The Stub is itself the Binder, so it returns itself.
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Each case reads exactly what the matching Proxy method wrote, in the same order. A
			// Parcel has no field tags, so a mismatched order silently misreads the bytes.
			switch (code) {
			// This system-defined code asks which interface the binder implements. It is answered
			// with the descriptor and without a token check, because the caller may not know the
			// descriptor yet.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_updateDeltaSummaryRecords: {
				// enforceInterface reads the token the Proxy wrote first and throws
				// SecurityException if it differs from DESCRIPTOR. It also moves the read position
				// to the first real argument, so it must come before any read.
				data.enforceInterface(DESCRIPTOR);
				String empID = data.readString();
				byte[] bytes = data.createByteArray();
				// If the implementation throws here, neither the exception header nor the result
				// is written by this case; the exception leaves onTransact instead.
				byte[] result = this.updateDeltaSummaryRecords(empID, bytes);
				// The no-exception header goes before the result because the Proxy calls
				// readException before reading any value.
				reply.writeNoException();
				// writeByteArray writes a length and then the bytes, or -1 for null, matching
				// createByteArray on the Proxy side.
				reply.writeByteArray(result);
				return true;
			}
            // Same layout as updateDeltaSummaryRecords: string and byte array in, byte array out.
            // Only the code and the method called differ.
            case TRANSACTION_updateDeltaSummaryRecordsNew: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                byte[] bytes = data.createByteArray();
                byte[] result = this.updateDeltaSummaryRecordsNew(empID, bytes);
                reply.writeNoException();
                reply.writeByteArray(result);
                return true;
            }
            // Again a string and a byte array in and a byte array out, dispatched to
            // updateSummaryRecords.
            case TRANSACTION_updateSummaryRecords: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                byte[] bytes = data.createByteArray();
                byte[] result = this.updateSummaryRecords(empID, bytes);
                reply.writeNoException();
                reply.writeByteArray(result);
                return true;
            }
            // Same encoding as the previous case, routed to updateSummaryRecordsNew.
            case TRANSACTION_updateSummaryRecordsNew: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                byte[] bytes = data.createByteArray();
                byte[] result = this.updateSummaryRecordsNew(empID, bytes);
                reply.writeNoException();
                reply.writeByteArray(result);
                return true;
            }
            // No byte array arrives for this code; only empID follows the token.
            case TRANSACTION_getRecordsNeedingSummaryDetails: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                byte[] result = this.getRecordsNeedingSummaryDetails(empID);
                reply.writeNoException();
                reply.writeByteArray(result);
                return true;
            }
            // Same single-string request and byte-array reply as the previous case, for the New
            // variant.
            case TRANSACTION_getRecordsNeedingSummaryDetailsNew: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                byte[] result = this.getRecordsNeedingSummaryDetailsNew(empID);
                reply.writeNoException();
                reply.writeByteArray(result);
                return true;
            }
            // The read order is empID, timestamp, state, name, mirroring addHosRecord in Proxy. If
            // state were read before timestamp, the int read would take four of the long's eight
            // bytes and every later field would shift.
            case TRANSACTION_addHosRecord: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                long timestamp = data.readLong();
                int state = data.readInt();
                String name = data.readString();
                boolean result = this.addHosRecord(empID, timestamp, state, name);
                reply.writeNoException();
                // The boolean is encoded as 1 or 0 because the reply is read with readInt.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getHosRecords: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                // The list returned here is marshalled element by element below. An element of a
                // type writeValue does not support throws at runtime while the reply is being
                // built.
                List list = this.getHosRecords(empID);
                reply.writeNoException();
                reply.writeList(list);
                return true;
            }
            // Field order is empID, tripID, name, usdot, exactly as addOccupant in Proxy writes
            // them.
            case TRANSACTION_addOccupant: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                int tripID = data.readInt();
                String name = data.readString();
                String usdot = data.readString();
                boolean result = this.addOccupant(empID, tripID, name, usdot);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            // A string followed by a long; the long takes eight bytes in the Parcel.
            case TRANSACTION_deleteHosRecords: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                long timestamp = data.readLong();
                boolean result = this.deleteHosRecords(empID, timestamp);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            // The int is read here as offsetMinutes and passed on as the second argument. It is
            // the same value the Proxy writes as outOfServiceMinute.
            case TRANSACTION_getPersonalUseMilesDriven: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                int offsetMinutes = data.readInt();
                int result = this.getPersonalUseMilesDriven(empID, offsetMinutes);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            // Reply is the header plus one int.
            case TRANSACTION_getOnDutyMinutesRemaining: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                int result = this.getOnDutyMinutesRemaining(empID);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            // Same shape as the previous case, routed to getDrivingMinutesRemaining.
            case TRANSACTION_getDrivingMinutesRemaining: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                int result = this.getDrivingMinutesRemaining(empID);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            // There is no return value, yet the reply still carries the no-exception header. The
            // Proxy reads that header, so its call returns only after refreshHours has finished
            // here.
            case TRANSACTION_refreshHours: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                this.refreshHours(empID);
                reply.writeNoException();
                return true;
            }
            // force is read as a plain int, and any value is passed to the implementation
            // unchanged.
            case TRANSACTION_hoursReady: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                int force = data.readInt();
                boolean result = this.hoursReady(empID, force);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_forceUpdateHours: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                int mileageUpdate = data.readInt();
                boolean result = this.forceUpdateHours(empID, mileageUpdate);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_setSummaryDownloadPending: {
                data.enforceInterface(DESCRIPTOR);
                // The Proxy writes only 1 or 0 here, but the check treats any nonzero int as true.
                int i = data.readInt();
                boolean bPending = i != 0;
                this.setSummaryDownloadPending(bPending);
                reply.writeNoException();
                return true;
            }
            // Two ints follow empID: force first, then the flag, in the order the Proxy writes
            // them.
            case TRANSACTION_pushHosLog: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                int force = data.readInt();
                int i = data.readInt();
                boolean bNotifyListeners = i != 0;
                this.pushHosLog(empID, force, bNotifyListeners);
                reply.writeNoException();
                return true;
            }
            // Same as pushHosLog, with userAgent as a fourth field after the flag.
            case TRANSACTION_pushHosLogTablet: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                int force = data.readInt();
                int i = data.readInt();
                boolean bNotifyListeners = i != 0;
                String userAgent = data.readString();
                this.pushHosLogTablet(empID, force, bNotifyListeners, userAgent);
                reply.writeNoException();
                return true;
            }
            // Only the token is present; stop takes no arguments.
            case TRANSACTION_stop: {
                data.enforceInterface(DESCRIPTOR);
                this.stop();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getSummaryVerification: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                long[] result = this.getSummaryVerification(empID);
                reply.writeNoException();
                // writeLongArray writes -1 for a null array, which createLongArray on the Proxy
                // side turns back into null.
                reply.writeLongArray(result);
                return true;
            }
            case TRANSACTION_getLastSummaryUpdateTime: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                // Reply is the header plus one eight-byte long.
                long result = this.getLastSummaryUpdateTime(empID);
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case TRANSACTION_setLastSummaryUpdateTime: {
                data.enforceInterface(DESCRIPTOR);
                String empID = data.readString();
                // The long is read after empID, matching the Proxy's write order.
                long lastUpdateTime = data.readLong();
                this.setLastSummaryUpdateTime(empID, lastUpdateTime);
                reply.writeNoException();
                return true;
            }
            default: {
				// Unknown codes go to Binder.onTransact. It handles the framework's own system
				// codes and returns false for anything else, telling the binder driver that the
				// code was not recognised.
				return super.onTransact(code, data, reply, flags);
			}
			}
		}

		/**
		 * Client-side implementation over a remote binder. Every method follows one pattern:
		 * obtain two Parcels, write the token and arguments, transact synchronously, read the
		 * exception header and then the result, and recycle both Parcels in finally.
		 */
		private static class Proxy implements IHOSService {
			/**
			 * The binder all calls go through, set once in the constructor.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the remote binder, not this object, so passing it to Stub.asInterface
				// again gives another Proxy over the same binder.
				return mRemote;
			}

			/**
			 * Not part of IHOSService; it returns the same token every request is tagged with.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public byte[] updateDeltaSummaryRecords(String empID,
					byte[] summaryData) throws RemoteException {
				// Parcels come from a pool. Both are recycled in finally, so they go back to the
				// pool even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				// The initial null is only needed for definite assignment; when the call fails, an
				// exception leaves the method instead of this value.
				byte[] result = null;
				try {
					// The token must be written first, because the Stub's enforceInterface reads
					// it before any argument.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(empID);
					_data.writeByteArray(summaryData);
					// Flags 0 make this a two-way, blocking call. The thread waits until the
					// service's onTransact returns and _reply is filled; FLAG_ONEWAY would leave
					// _reply empty.
					mRemote.transact(TRANSACTION_updateDeltaSummaryRecords,
							_data, _reply, 0);
					// readException rethrows an exception the service wrote into the reply. It
					// must run before the result is read because the header comes first in the
					// reply.
					_reply.readException();
					// A length of -1 in the reply becomes null here, so callers must allow a null
					// result.
					result = _reply.createByteArray();
				} finally {
					// After recycle, neither Parcel may be touched again, which is why the result
					// is copied out inside the try.
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}

            /**
             * Same request and reply layout as updateDeltaSummaryRecords, under its own
             * transaction code.
             */
            @Override
            public byte[] updateDeltaSummaryRecordsNew(String empID,
                                                    byte[] summaryData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    _data.writeByteArray(summaryData);
                    mRemote.transact(TRANSACTION_updateDeltaSummaryRecordsNew,
                            _data, _reply, 0);
                    _reply.readException();
                    result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * String and byte array out, byte array back, under the updateSummaryRecords code.
             */
            @Override
            public byte[] updateSummaryRecords(String empID,
                                               byte[] summaryData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    _data.writeByteArray(summaryData);
                    mRemote.transact(TRANSACTION_updateSummaryRecords,
                            _data, _reply, 0);
                    _reply.readException();
                    result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * Identical encoding to the previous method, sent with the New variant's code.
             */
            @Override
            public byte[] updateSummaryRecordsNew(String empID,
                                               byte[] summaryData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    _data.writeByteArray(summaryData);
                    mRemote.transact(TRANSACTION_updateSummaryRecordsNew,
                            _data, _reply, 0);
                    _reply.readException();
                    result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * Only empID is written after the token; the reply is a byte array that may be null.
             */
            @Override
            public byte[] getRecordsNeedingSummaryDetails(String empID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    mRemote.transact(TRANSACTION_getRecordsNeedingSummaryDetails,
                            _data, _reply, 0);
                    _reply.readException();
                    result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * Same as getRecordsNeedingSummaryDetails, sent under the New variant's code.
             */
            @Override
            public byte[] getRecordsNeedingSummaryDetailsNew(String empID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    mRemote.transact(TRANSACTION_getRecordsNeedingSummaryDetailsNew,
                            _data, _reply, 0);
                    _reply.readException();
                    result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean addHosRecord(String empID, long timestamp, int state, String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;
                try {
                    // The write order (token, empID, timestamp, state, name) is the order the
                    // Stub's matching case reads.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    _data.writeLong(timestamp);
                    _data.writeInt(state);
                    _data.writeString(name);
                    mRemote.transact(TRANSACTION_addHosRecord,
                            _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int counts as true; the Stub sends 1 or 0.
                    result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public List getHosRecords(String empID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // The result stays null only if the call throws, in which case it is never
                // returned.
                List result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    mRemote.transact(TRANSACTION_getHosRecords,
                            _data, _reply, 0);
                    _reply.readException();
                    // The Proxy's own class loader is used to resolve the classes of any
                    // Parcelable or Serializable elements in the list. An element whose class that
                    // loader cannot see fails to unmarshal.
                    ClassLoader cl = getClass().getClassLoader();
                    result =  _reply.readArrayList(cl);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * Writes empID, tripID, name and usdot in the order the Stub reads them, and decodes
             * the int reply as a boolean.
             */
            @Override
            public boolean addOccupant(String empID, int tripID, String name, String usdot) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    _data.writeInt(tripID);
                    _data.writeString(name);
                    _data.writeString(usdot);
                    mRemote.transact(TRANSACTION_addOccupant,
                            _data, _reply, 0);
                    _reply.readException();
                    result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * A string and a long go out and a boolean comes back, encoded as an int.
             */
            @Override
            public boolean deleteHosRecords(String empID, long timestamp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    _data.writeLong(timestamp);
                    mRemote.transact(TRANSACTION_deleteHosRecords,
                            _data, _reply, 0);
                    _reply.readException();
                    result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public int getPersonalUseMilesDriven(String empID, int outOfServiceMinute) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    // This int lands in the Stub's offsetMinutes variable and reaches the
                    // implementation as the second argument.
                    _data.writeInt(outOfServiceMinute);
                    mRemote.transact(TRANSACTION_getPersonalUseMilesDriven,
                            _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * Sends only empID and reads back one int. If the call throws, the 0 default is never
             * returned.
             */
            @Override
            public int getOnDutyMinutesRemaining(String empID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    mRemote.transact(TRANSACTION_getOnDutyMinutesRemaining,
                            _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * Same shape as getOnDutyMinutesRemaining, with its own transaction code.
             */
            @Override
            public int getDrivingMinutesRemaining(String empID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    mRemote.transact(TRANSACTION_getDrivingMinutesRemaining,
                            _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * Returns nothing, but still waits for the reply. readException is what surfaces a
             * failure reported by the service.
             */
            @Override
            public void refreshHours(String empID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    mRemote.transact(TRANSACTION_refreshHours,
                            _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * force goes out as a plain int, and the boolean comes back as any nonzero int.
             */
            @Override
            public boolean hoursReady(String empID, int force) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    _data.writeInt(force);
                    mRemote.transact(TRANSACTION_hoursReady,
                            _data, _reply, 0);
                    _reply.readException();
                    result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * mileageUpdate is written as an int, and the reply int is decoded to a boolean the
             * same way as in hoursReady.
             */
            @Override
            public boolean forceUpdateHours(String empID, int mileageUpdate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    _data.writeInt(mileageUpdate);
                    mRemote.transact(TRANSACTION_forceUpdateHours,
                            _data, _reply, 0);
                    _reply.readException();
                    result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public void setSummaryDownloadPending(boolean bPending) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as 1 or 0 because Parcel carries it as an int here.
                    _data.writeInt(bPending?1:0);
                    mRemote.transact(TRANSACTION_setSummaryDownloadPending,
                            _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pushHosLog(String empID, int force, boolean bNotifyListeners) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    _data.writeInt(force);
                    // The flag follows force, because the Stub reads force first.
                    _data.writeInt(bNotifyListeners?1:0);
                    mRemote.transact(TRANSACTION_pushHosLog,
                            _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pushHosLogTablet(String empID, int force, boolean bNotifyListeners, String userAgent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    _data.writeInt(force);
                    _data.writeInt(bNotifyListeners?1:0);
                    // userAgent is written last, after the flag, matching the Stub's fourth read.
                    _data.writeString(userAgent);
                    mRemote.transact(TRANSACTION_pushHosLogTablet,
                            _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the token. The call blocks until stop has run on the service side, and
             * any exception it reports is rethrown.
             */
            @Override
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stop,
                            _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long[] getSummaryVerification(String empID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long[] result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    mRemote.transact(TRANSACTION_getSummaryVerification,
                            _data, _reply, 0);
                    _reply.readException();
                    // A null array sent by the service arrives here as null.
                    result = _reply.createLongArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public long getLastSummaryUpdateTime(String empID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // 0 is only a placeholder; on success the value read from the reply replaces it.
                long result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    mRemote.transact(TRANSACTION_getLastSummaryUpdateTime,
                            _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * Writes empID and then the long; nothing comes back but the exception header, which
             * is still read.
             */
            @Override
            public void setLastSummaryUpdateTime(String empID, long lastUpdateTime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(empID);
                    _data.writeLong(lastUpdateTime);
                    mRemote.transact(TRANSACTION_setLastSummaryUpdateTime,
                            _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
		}
	}
}
