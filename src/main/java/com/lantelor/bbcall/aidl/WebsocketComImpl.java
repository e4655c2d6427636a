package com.lantelor.bbcall.aidl;

import android.os.IBinder;

/**
 * 前台发给WSCService的命令接口：onText({"com":N,"arg":{...}})，以及回调的注册/注销
 */
public interface WebsocketComImpl extends android.os.IInterface {

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements WebsocketComImpl {
		private static final java.lang.String DESCRIPTOR = "com.lantelor.bbcall.aidl.WebsocketComImpl";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static WebsocketComImpl asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof WebsocketComImpl))) {
				return ((WebsocketComImpl) iin);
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
			case TRANSACTION_onText: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0 = data.readString();
				java.lang.String _result = this.onText(_arg0);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				WebsocketComCallback _arg0 = WebsocketComCallback.Stub.asInterface(data.readStrongBinder());
				this.registerCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				WebsocketComCallback _arg0 = WebsocketComCallback.Stub.asInterface(data.readStrongBinder());
				this.unregisterCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		static final int TRANSACTION_onText = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);

		private static class Proxy implements WebsocketComImpl {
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
			public java.lang.String onText(java.lang.String data) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(data);
					mRemote.transact(Stub.TRANSACTION_onText, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerCallback(WebsocketComCallback cb) throws android.os.RemoteException {
				callbackCall(Stub.TRANSACTION_registerCallback, cb);
			}

			@Override
			public void unregisterCallback(WebsocketComCallback cb) throws android.os.RemoteException {
				callbackCall(Stub.TRANSACTION_unregisterCallback, cb);
			}

			// 回调对象以binder形式传过去，对端用asInterface还原
			private void callbackCall(int code, WebsocketComCallback cb) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(((cb != null)) ? (cb.asBinder()) : (null));
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public java.lang.String onText(java.lang.String data) throws android.os.RemoteException;

	public void registerCallback(WebsocketComCallback cb) throws android.os.RemoteException;

	public void unregisterCallback(WebsocketComCallback cb) throws android.os.RemoteException;
}
