package com.google.android.gms.internal.base;

import unnamed.NoOpLogger;

public final class zam {
  private static final zal zarp = new NoOpLogger(null);
  /**
   * Volatile so all threads see the current logger; it starts as the no-op one.
   */
  private static volatile zal zarq = zarp;

  public static zal zacv() {
    return zarq;
  }
}
