/*
 * Carries one call, showResult(int, String), across a Binder. A receiver extends Stub. asInterface
 * returns the local object when the binder lives in the same process, and otherwise wraps the
 * binder in Proxy. Proxy writes the interface token, the int and the string into a Parcel and
 * sends transaction TRANSACTION_showResult. Stub.onTransact checks the token and reads the values
 * back in the same order before calling showResult.
 */
package com.lantelor.bbcall.aidl;

import android.os.IBinder;

public interface ICallback extends android.os.IInterface {

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements ICallback {
		private static final java.lang.String DESCRIPTOR = "com.lantelor.bbcall.aidl.ICallback";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.lantelor.bbcall.aidl.ICallback
		 * interface, generating a proxy if needed.
		 */
		public static ICallback asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface finds an object registered by attachInterface in the
			// constructor, so a same-process caller skips parcelling entirely.
			android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ICallback))) {
				return ((ICallback) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_showResult: {
				// enforceInterface rejects a Parcel whose token is not DESCRIPTOR. The reads must
				// match the proxy's write order: the int first, then the string.
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				java.lang.String _arg1;
				_arg1 = data.readString();
				this.showResult(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Call codes start at FIRST_CALL_TRANSACTION. Codes handled separately, such as
		 * INTERFACE_TRANSACTION, stay outside this range.
		 */
		static final int TRANSACTION_showResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

		private static class Proxy implements ICallback {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void showResult(int what, java.lang.String message) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(what);
					_data.writeString(message);
					// Flags 0 make the call block until the other side replies. readException then
					// rethrows any exception that the receiver wrote into the reply.
					mRemote.transact(Stub.TRANSACTION_showResult, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Both parcels return to the pool even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void showResult(int what, java.lang.String message) throws android.os.RemoteException;
}
