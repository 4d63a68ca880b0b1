package com.bralazo.send;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
