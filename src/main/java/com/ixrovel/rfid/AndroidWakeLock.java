package com.ixrovel.rfid;

import android.os.PowerManager;

public class AndroidWakeLock {
	
	PowerManager pmr;
	PowerManager.WakeLock wakelock;
	
	public AndroidWakeLock(PowerManager pm){
		this.pmr = pm;
		
	}
	
	/**
	 * Creates a partial wake lock once, then acquires it on each call; it keeps the CPU on, not
	 * the screen. It is not reference-counted, so one ReleaseWakeLock frees it.
	 */
	public void WakeLock(){
		if(wakelock==null) {
			wakelock = pmr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
			wakelock.setReferenceCounted(false);
		}
		wakelock.acquire();
		
	}
	public void ReleaseWakeLock(){
		// After release the lock is dropped, so the next WakeLock call creates a new one.
		if(wakelock!=null && wakelock.isHeld()){
			wakelock.release();
			wakelock = null;
		}
	}

}
