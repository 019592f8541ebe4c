/*
 * Times named points: start records the current milliseconds, and countPoint logs the elapsed gap
 * once, then forgets the name.
 */
package com.pax.poslink.util;

import java.util.TreeMap;

public class CountRunTime {
	public static final TreeMap startTimes = new TreeMap();

	public static void countPoint(String name) {
		// Names never started, or already counted, log nothing.
		if(!startTimes.containsKey(name)) {
			return;
		}
		long startTime = (Long)startTimes.get(name);
		long endTime = System.currentTimeMillis();
		LogStaticWrapper.getLog().v(name + ": " + (endTime-startTime) + " ms");
		startTimes.remove(name);
	}

	public static void start(String name) {
		long startTime = System.currentTimeMillis();
		startTimes.put(name, startTime);
	}
}
