/*
 * Shows the splash layout while a background thread waits up to one second on its own monitor,
 * then finishes this activity and starts MainActivity from that thread.
 */
package com.pridato.mobdes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

public class SplashScreen extends Activity {
  private Thread cSplashThread;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splashscreen);
    final SplashScreen screen = this;
    cSplashThread = new Thread() {
      @Override
      public void run() {
        try {
          synchronized (this) {
            wait(1000);
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        finish();
        Intent intent = new Intent();
        intent.setClass(screen, MainActivity.class);
        startActivity(intent);
      }
    };
    cSplashThread.start();
  }
  
  
  // A touch ends the splash wait early.
  @Override
  public boolean onTouchEvent(MotionEvent evt) {
    if (evt.getAction() == MotionEvent.ACTION_DOWN) {
      // The lock is the same Thread object that run() waits on, so notifyAll wakes it early; a
      // touch before the wait starts is lost.
      synchronized (cSplashThread) {
        cSplashThread.notifyAll();
      }
    }
    return true;
  }
}
