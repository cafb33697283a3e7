/*
 * Defines the one-method binder callback a service uses to send progress and result codes back to
 * whoever asked for a wallpaper change. Stub unpacks an incoming Report transaction on the
 * receiving side; Proxy packs the int and sends it from the service side. Both sides rely on the
 * same descriptor and transaction code.
 */
package net.renvevan.android.flickwallnet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IReportCallback extends IInterface
{
	public static abstract class Stub extends Binder implements IReportCallback
	{
		private static final String DESCRIPTOR = "net.renvevan.android.flickwallnet.IReportCallback";
		static final int TRANSACTION_Report = (IBinder.FIRST_CALL_TRANSACTION + 0);
		
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * A local binder is returned directly and its Report runs as a plain call; a remote one is
		 * wrapped in Proxy.
		 */
		public static IReportCallback asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IReportCallback)))
			{
				return ((IReportCallback)iin);
			}
			return new IReportCallback.Stub.Proxy(obj);
		}
		
		public IBinder asBinder()
		{
			return this;
		}
		
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_Report:
				{
					// Drops parcels whose interface token does not match before reading the
					// reported value.
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					this.Report(_arg0);
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IReportCallback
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
			
			public void Report(int iReport) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iReport);
					// Flags of 0 make this a two-way call, so the reporting thread waits until the
					// receiver's Report has finished.
					mRemote.transact(Stub.TRANSACTION_Report, _data, _reply, 0);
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
	 * 実施結果
	 */
	public void Report(int iReport) throws RemoteException;
}
