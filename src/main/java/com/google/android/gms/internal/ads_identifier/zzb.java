package com.google.android.gms.internal.ads_identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import unnamed.AdsIdService;

/**
 * Every method throws NoSuchMethodError, so any call on this binder fails.
 */
public class zzb extends Binder implements IInterface {

  private static AdsIdService zzc ;

  @Override
  public IBinder asBinder() {
    throw new NoSuchMethodError();
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
    throw new NoSuchMethodError();
  }
}
