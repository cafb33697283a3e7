/*
 * Defines the binder contract used to drive wallpaper changes and the timer from another component
 * or process. Stub runs on the service side, turning incoming transactions back into ChangeNow,
 * Cancel, TimerAction0 and TimerAction1 calls, while Proxy runs on the caller side and packs those
 * same calls into Parcels. Both sides depend on the same descriptor, transaction codes and
 * argument order, so a change to any of these must be made on both.
 */
package net.renvevan.android.flickwallnet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMainInterface extends IInterface
{
	public static abstract class Stub extends Binder implements IMainInterface
	{
		private static final String DESCRIPTOR = "net.renvevan.android.flickwallnet.IMainInterface";
		/**
		 * Codes come from their offset from FIRST_CALL_TRANSACTION, so reordering them breaks
		 * callers built against the old numbering.
		 */
		static final int TRANSACTION_ChangeNow = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_Cancel = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_TimerAction0 = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_TimerAction1 = (IBinder.FIRST_CALL_TRANSACTION + 3);
		
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * A binder living in the same process is returned as is, with no marshalling; only a
		 * remote one is wrapped in a Proxy.
		 */
		public static IMainInterface asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IMainInterface)))
			{
				return ((IMainInterface)iin);
			}
			return new IMainInterface.Stub.Proxy(obj);
		}
		
		public IBinder asBinder()
		{
			return this;
		}
		
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				// Answers the framework's descriptor query so a caller can check which interface
				// this binder implements.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_ChangeNow:
				{
					// Rejects a parcel whose interface token differs from DESCRIPTOR before any
					// argument is read.
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					IReportCallback _arg1;
					// The callback arrives as a raw binder and is rewrapped, so the service
					// reports back through a Proxy when the caller lives in another process.
					_arg1 = IReportCallback.Stub.asInterface(data.readStrongBinder());
					this.ChangeNow(_arg0, _arg1);
					// Writes an empty exception header that Proxy's readException expects before
					// any reply data.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_Cancel:
				{
					data.enforceInterface(DESCRIPTOR);
					this.Cancel();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_TimerAction0:
				{
					data.enforceInterface(DESCRIPTOR);
					this.TimerAction0();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_TimerAction1:
				{
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					this.TimerAction1(_arg0);
					reply.writeNoException();
					return true;
				}
			}
			// Codes not listed here fall to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMainInterface
		{
			private IBinder mRemote;
			
			Proxy(IBinder remote)
			{
				mRemote = remote;
			}
			
			public IBinder asBinder()
			{
				return mRemote;
			}
			
			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			
			public void ChangeNow(String i_notification_type, IReportCallback iReport) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					// Arguments are written in the order onTransact reads them: token,
					// notification type string, then the callback binder.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(i_notification_type);
					// A null callback is sent as a null binder, which asInterface on the service
					// side turns back into null.
					_data.writeStrongBinder((((iReport != null)) ? (iReport.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_ChangeNow, _data, _reply, 0);
					// Rethrows on the caller's side any exception the service wrote into the
					// reply.
					_reply.readException();
				}
				finally
				{
					// Both parcels are recycled in finally so they go back to the pool even when
					// transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public void Cancel() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_Cancel, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public void TimerAction0() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_TimerAction0, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public void TimerAction1(int i_on_off_interval) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(i_on_off_interval);
					mRemote.transact(Stub.TRANSACTION_TimerAction1, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
	
	/**
	 * 画像切替
	 * <code>ChangeNow</code>メソッドに<code>iReport</code>コールバックを渡し、<br>
	 * 進捗等がコールされる。<br>
	 *
	 * <code>i_notification_type</code>で、開始する進捗表示のタイプを指定する。<br>
	 */
	public void ChangeNow(String i_notification_type, IReportCallback iReport) throws RemoteException;
	/**
	 * Cancels only the change that was started through this same binder object.
	 */
	public void Cancel() throws RemoteException;
	public void TimerAction0() throws RemoteException;
	/**
	 * Takes the same signed on/off/interval value as UpdateTimer.Action(int).
	 */
	public void TimerAction1(int i_on_off_interval) throws RemoteException;
}
