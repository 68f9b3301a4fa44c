/*
 * Shared setup for the forum tests. start() builds a ForumServer from the properties data file and
 * points the forum module's config at it. Running does the same around each test as a JUnit rule,
 * and waitFor pumps the main looper while background work finishes. start() reads the config
 * through app(), so the Robolectric application must already exist when it is called.
 */
package com.wellaren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellaren.context.ApplicationContext;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import forum.ForumServer;

/**
 * Test helpers: the forum stand-in with its data file, the app pointed at it, and waiting for the
 * background tasks' results on the main looper.
 */
public final class ForumStandIn {
	public static final long FORUM_MODULE = 1;

	private ForumStandIn() {
	}

	/** Starts the stand-in on a free loopback port and points the forum module's ForumUrl at it. */
	public static ForumServer start() throws IOException {
		ForumServer server = new ForumServer(Paths.get("stubs/forum/forum-data.properties"), 0);
		// This is set on the live module config, so it must happen before any screen reads
		// ForumUrl.
		app().configManager.getModuleConfig(app().moduleManager.getModule(FORUM_MODULE).getGuid()).ForumUrl = server.url();
		return server;
	}

	/** The stand-in around each test of a class: {@code @Rule public final ForumStandIn.Running forum}. */
	public static final class Running extends ExternalResource {
		public ForumServer server;

		@Override
		protected void before() throws IOException {
			server = start();
		}

		@Override
		protected void after() {
			server.stop();
		}
	}

	public static ApplicationContext app() {
		return (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle() runs only main-looper work, so the 10 ms real sleep lets worker threads
			// progress between checks. Once the deadline has passed, the condition is tested one
			// more time before the test fails.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
	}
}
