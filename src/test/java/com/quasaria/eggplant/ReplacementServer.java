package com.quasaria.eggplant;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the replacement server (stubs/server, built into target/server by the pom) as its own JVM, once, and
 * waits until its http and https ports answer; the process ends (and frees its ports) with this JVM.
 */
public final class ReplacementServer {
	private static Process process;

	public static synchronized void start() {
		if (process != null) return;
		try {
			spawn();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void spawn() throws Exception {
		File base = new File(System.getProperty("user.dir")), build = new File(System.getProperty("build.dir", "target"));
		File log = new File(build, "server/server.log");
		String address = System.getProperty("server.address", "127.0.0.1");
		int http = Integer.getInteger("http.port", 80), https = Integer.getInteger("https.port", 443);
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dhttp.port=" + http, "-Dhttps.port=" + https, "-Dserver.address=" + address,
				"-Dserver.keystore=" + new File(build, "server/server.jks"), "-cp", new File(build, "server/classes").getPath(), "server.Main");
		// Output and errors are merged and appended to server.log, the file the startup failure
		// message names.
		pb.directory(base).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log));
		process = pb.start();
		final Process p = process;
		// Destroying the child and then waiting for it to exit is what frees its ports when this
		// JVM ends.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			p.destroy();
			try {
				p.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}));
		for (int port : new int[] { http, https }) {
			// Each port gets its own 60-second budget, polled every 200 ms; a child that has
			// already exited fails at once.
			for (long end = System.currentTimeMillis() + 60000; !answers(address, port); Thread.sleep(200)) {
				if (!p.isAlive() || System.currentTimeMillis() > end) throw new IllegalStateException("replacement server did not start, see " + log);
			}
		}
	}

	/**
	 * A connect that succeeds within 500 ms counts as answering; any exception, refusal or timeout
	 * alike, means not up yet.
	 */
	private static boolean answers(String address, int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(address, port), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
