package com.seltevan.lenovoapp;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
