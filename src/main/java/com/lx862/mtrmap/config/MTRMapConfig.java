/*
 * One shared instance of on/off switches kept in atomic flags, so any thread may read or flip them
 * without locks; all start true except debugLog, which starts false.
 */
package com.lx862.mtrmap.config;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MTRMapConfig {
	public static final MTRMapConfig INSTANCE = new MTRMapConfig();

	public final AtomicBoolean enabled = new AtomicBoolean(true);
	public final AtomicBoolean trainCarsEnabled = new AtomicBoolean(true);
	public final AtomicBoolean networkSyncEnabled = new AtomicBoolean(true);
	public final AtomicBoolean debugLog = new AtomicBoolean();
}
