package com.draratro.aclock;

import com.draratro.aclock.stubs.server.ContentServer;

/**
 * What the tests share: one content server per test JVM (surefire forks a JVM per test class), set
 * as the app's host before ResourceManager reads it.
 */
public final class AppTestSupport {
	private static ContentServer server;

	private AppTestSupport() {
	}

	public static synchronized ContentServer server() throws Exception {
		if (server == null) {
			server = new ContentServer();
			server.start(0);
			System.setProperty("aclock.host", server.getBaseUrl());
		}
		return server;
	}
}
