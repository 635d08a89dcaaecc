package com.parse;

/**
 * Parse keeps its set-up in static fields, which outlive each test's application: this clears it
 * so that the next test's MyApp can initialize Parse again.
 */
public class ParseReset {

	public static void reset() {
		ParseCorePlugins.getInstance().reset();
		ParsePlugins.reset();
	}
}
