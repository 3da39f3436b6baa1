/*
 * Blinks the camera torch on a worker thread: run() opens the default camera, then switches torch
 * mode on and off through setParameters, sleeping time_on and time_off milliseconds between the
 * switches. It then turns the torch off and releases the camera. It blinks either until stop()
 * sets isStopping or for repeat cycles. All callers share one static instance, and the volatile
 * isStopping flag is both the stop signal read by the loop and the guard that makes a second run()
 * return at once while one is active. flashOn mirrors the torch state, so turnOnFlash and
 * turnOffFlash touch the camera only when the state actually changes.
 */
package com.norsaZa.alert;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;

public class FlashManager implements Runnable {
	private boolean flashOn = false;
	/**
	 * True means idle: run() proceeds only when it is true, clears it while blinking and sets it
	 * back at the end, so isRunning() is false both before a thread enters run() and after it
	 * finishes.
	 */
	private volatile boolean isStopping = true;
	public volatile boolean done = true;
	private int time_on = 200;
	private int time_off = 200;
	/**
	 * 0 blinks until stop(); a positive value gives that many on/off cycles; a negative value
	 * gives none.
	 */
	private int repeat = 0;
	private Parameters parameters;
	private Camera camera;
	private boolean normalMode;
	private int count;
	/**
	 * Created lazily by either getInstance, so settings written by one caller apply to every
	 * thread running this object.
	 */
	public static FlashManager instance;

	public int getTime_on() {
		return time_on;
	}

	public void setTime_on(int time_on) {
		this.time_on = time_on;
	}

	public int getTime_off() {
		return time_off;
	}

	public void setTime_off(int time_off) {
		this.time_off = time_off;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public boolean isNormalMode() {
		return normalMode;
	}

	public void setNormalMode(boolean normalMode) {
		this.normalMode = normalMode;
	}
	
	public void increaseCountNormalMode(){
		count ++;
	}
	
	public int getCountNormalMode(){
		return count;
	}

	/**
	 * get Instance of class FlashManager
	 * 
	 * @param time_on
	 * @param time_off
	 * @param repeat
	 * @param normalMode
	 * @return instance of class FlashManager
	 */
	public static FlashManager getInstance(int time_on, int time_off, int repeat,
			boolean normalMode) {
		// Settings are overwritten even on an instance that is already blinking; the loop reads
		// time_on and time_off at each sleep, so new timings apply from the next switch.
		if (instance == null) {
			instance = new FlashManager();
		}
		instance.setNormalMode(normalMode);
		instance.setTime_on(time_on);
		instance.setTime_off(time_off);
		instance.setRepeat(repeat);
		return instance;
	}

	/**
	 * @return an instance of class FlashManager
	 */
	public static FlashManager getInstance() {
		if (instance == null) {
			instance = new FlashManager();
		}
		return instance;
	}

	// constructor with Normal Delay
	private FlashManager() {
		// These defaults replace the 200 ms field initializers.
		this.time_on = 500;
		this.time_off = 500;
		this.repeat = 0;
	}

	@Override
	public void run() {
		if (isStopping) {
			isStopping = false;
			// All models
			openCamera();
			if (repeat == 0) {
				while (!isStopping) {
					turnOnFlash();
					SystemClock.sleep(time_on);
					turnOffFlash();
					SystemClock.sleep(time_off);
				}
			} else {
				// Example: repeat 3 with 200/200 ms gives three flashes over about 1200 ms; stop()
				// is seen only at the start of a cycle, so it can take up to time_on + time_off to
				// act.
				for (int i = 0; i < repeat; i++) {
					if (isStopping)
						break;
					turnOnFlash();
					SystemClock.sleep(time_on);
					turnOffFlash();
					SystemClock.sleep(time_off);
				}
			}
			// A no-op unless flashOn is still true, for example after a failed turn-off inside the
			// loop.
			turnOffFlash();
			if (camera != null) {
				try {
					// Preview errors are swallowed so release() below still runs and frees the
					// camera for other users.
					camera.stopPreview();
				} catch (RuntimeException e) {
				}
				try {
					camera.release();
					camera = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			isStopping = true;
		}
	}

	/**
	 * turn on flash
	 */
	public void turnOnFlash() {
		// Both toggles return silently without a camera, leaving flashOn unchanged.
		if (!flashOn) {
			if (null == camera || null == parameters) {
				return;
			}
			try {
				parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				flashOn = true;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * turn off flash
	 */
	public void turnOffFlash() {
		if (flashOn) {
			if (null == camera || null == parameters) {
				return;
			}
			try {
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				flashOn = false;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * open camera and start its preview; on Nexus models a preview texture
	 * is set first
	 */
	@SuppressWarnings("deprecation")
	private void openCamera() {
		// Any handle kept from an earlier run is released so the camera is opened afresh.
		if (camera != null) {
			try {
				camera.release();
				camera = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (camera == null) {
			try {
				// If open() itself throws, camera stays null and the whole blink runs dark.
				camera = Camera.open();
				parameters = camera.getParameters();
				String model = Build.MODEL;
				if (model.contains("Nexus")) {
					SurfaceTexture mPreviewTexture = new SurfaceTexture(100);
					try {
						camera.setPreviewTexture(mPreviewTexture);
					} catch (IOException t) {
					}
				}
				camera.startPreview();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * stop
	 */
	public void stop() {
		// Only raises the flag; the blinking thread finishes its current cycle before it notices.
		// Also resets count.
		isStopping = true;
		count = 0;
	}

	/**
	 * @return true if FlashManager is running
	 */
	public boolean isRunning() {
		return !isStopping;
	}
}
