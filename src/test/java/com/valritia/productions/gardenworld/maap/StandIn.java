package com.valritia.productions.gardenworld.maap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.BackendServer;

/**
 * The backend stand-in for the tests: started once on a free port, the app pointed at it.
 */
public final class StandIn {

	public static final BackendServer server;

	static {
		try {
			// Port 0 lets the system choose a free port. server.port() gives the port chosen.
			server = BackendServer.start(0, "stubs/backend/seed.json");
		} catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		// Set in the static initialiser, so it holds as soon as anything touches StandIn. That
		// must happen before the app reads maap.host.
		System.setProperty("maap.host", "http://localhost:" + server.port());
	}

	private StandIn() {
	}

	/** Puts a session of the stand-in's account into the app, as signing in does. */
	public static void signIn(String account) {
		BaseApplication.setSessionId(server.openSession(account));
		// The session id is set first. The ouid comes from the server's record of that session.
		BaseApplication.setOuId(server.session(BaseApplication.getSessionId()).ouid());
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Idling runs the callbacks posted to the main looper, so results of background
			// threads reach the views. The sleep gives those threads time.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
