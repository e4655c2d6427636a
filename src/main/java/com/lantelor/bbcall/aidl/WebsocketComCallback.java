package com.lantelor.bbcall.aidl;

import android.os.IBinder;

/**
 * WSCService回调给前台的接口：onResult(what, arg)
 */
public interface WebsocketComCallback extends android.os.IInterface {

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements WebsocketComCallback {
		private static final java.lang.String DESCRIPTOR = "com.lantelor.bbcall.aidl.WebsocketComCallback";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static WebsocketComCallback asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof WebsocketComCallback))) {
				return ((WebsocketComCallback) iin);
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
			case TRANSACTION_onResult: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				java.lang.String _arg1 = data.readString();
				this.onResult(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

		private static class Proxy implements WebsocketComCallback {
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
			public void onResult(int what, java.lang.String arg) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(what);
					_data.writeString(arg);
					mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void onResult(int what, java.lang.String arg) throws android.os.RemoteException;
}
