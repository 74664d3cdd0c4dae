/*
 * Receives broadcasts and, when the service locator exists, runs a background check that may start
 * an upward sync. The task looks up the sync engine and network checker and goes on only when
 * changes are pending and the device is online. It then takes a lock shared by every receiver
 * instance and starts the sync manager, unless that manager is already running. Failures inside
 * the task are logged and never reach the caller.
 */
package com.nornemex.farmmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

import unnamed.NetworkChecker;
import unnamed.ServiceLocator;
import unnamed.ServiceLocatorHolder;
import unnamed.SyncDirection;
import unnamed.SyncEngine;
import unnamed.SyncManager;

public class WifiMonitor extends BroadcastReceiver {

  /**
   * Static, so tasks from separate receiver instances share one lock and their isRunning check and
   * start call cannot interleave.
   */
  private static final ReentrantLock syncLock = new ReentrantLock();

  // Run a background task which will check internet connection and synchronize if needed
  private AsyncTask<Void, Void, Void> newSyncTask() { return new AsyncTask<Void, Void, Void>() {
    @Override
    protected Void doInBackground(Void... params) {
      Log.d("WifiMonitor", "Start");
      ServiceLocator locator = ServiceLocatorHolder.getInstance();
      // The locator is read again here because it may have gone away between onReceive and the
      // moment the task runs.
      if ( locator == null ) return null;
      try {
        SyncEngine engine = locator.lookup(SyncEngine.class);
        NetworkChecker networkChecker = locator.lookup(NetworkChecker.class);
        if ( engine.hasPending() && networkChecker.isOnline() ) {
          Log.d("WifiMonitor", "Have changes & connection - request lock");
          // Taken only after the cheaper pending and online checks, so tasks with nothing to do
          // never wait on the lock.
          syncLock.lock();
          Log.d("WifiMonitor", "Locked");
          try {
            SyncManager manager = locator.lookup(SyncManager.class);
            if ( manager != null && !manager.isRunning() ) {
              Log.d("WifiMonitor","Attempter - uploading");
              manager.start(SyncDirection.Up);
            } else {
              Log.d("WifiMonitor","Attempter - already synchronising");
            }
          } finally {
            Log.d("WifiMonitor", "lock released");
            // Released in finally so an exception from lookup or start cannot leave the lock held
            // for later tasks.
            syncLock.unlock();
          }
        }
      } catch ( Exception e ) {
        e.printStackTrace();
        Log.d("WifiMonitor", "exception:" + e.getLocalizedMessage());
      } finally {
        Log.d("WifiMonitor", "finished");
      }
      return null;
    }
  }; }

  @Override
  public void onReceive(final Context context, Intent intent) {
    if ( ServiceLocatorHolder.getInstance() == null ) return;
    // The thread-pool executor lets this task run alongside other AsyncTasks instead of queuing
    // behind them on the default serial executor.
    newSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
}
