/*
 * Shared setup for the tests and for Start. It copies stubs/data to a fresh temp directory, serves
 * it from BackendStub and publishes the address in a system property. await pumps the main looper
 * until a condition holds, and giveMediaInfo lets audio code run.
 */
package com.ixlelio.openbible.theword2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendStub;

/**
 * The host's part for tests and the start command: the backend stand-in and the media info that
 * Robolectric's MediaPlayer needs.
 */
public final class TestHost {

	/**
	 * Starts the backend stand-in on a copy of stubs/data and points the app's setting at it.
	 */
	public static BackendStub startBackend() throws IOException {
		Path source = new File("stubs/data").toPath();
		Path copy = Files.createTempDirectory("packs");
		try (Stream<Path> paths = Files.walk(source)) {
			// Files.walk yields each directory before its contents, so every directory exists
			// before files are copied into it.
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, copy.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		BackendStub stub = BackendStub.start(copy.toFile());
		System.setProperty("openbible.backend", "http://127.0.0.1:" + stub.getPort());
		return stub;
	}

	/**
	 * Idles the main looper until background work is done, for up to 10 s.
	 */
	public static void await(BooleanSupplier done) {
		// The deadline is checked before each round, so a condition that never holds fails with
		// "timed out" after about 10 s instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle runs callbacks posted by the work that made the condition true.
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Robolectric's MediaPlayer throws on a data source it has no media info for.
	 */
	public static void giveMediaInfo() {
		// Every source gets the same info: 1000 ms long, with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}
}
