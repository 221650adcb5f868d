package com.veldavan.orderapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldavan.backend.BackendServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the backend stand-in, and waiting for Volley's answers on the paused main looper. */
final class TestSupport {

	private TestSupport() {
	}

	static void startBackend() {
		try {
			BackendServer.start();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Each test is a new app process: drop the receivers that earlier tests' apps left in LocalBroadcastManager. */
	static void dropStaleReceivers() throws ReflectiveOperationException {
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	static void idleUntil(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for the app");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
