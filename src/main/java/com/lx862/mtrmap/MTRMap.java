/*
 * Forge mod entry point: its constructor registers the train stream messages on the network
 * channel, and it holds the mod id and the shared logger.
 */
package com.lx862.mtrmap;

import com.lx862.mtrmap.network.MTRNetworkClient;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(MTRMap.MOD_ID)
public final class MTRMap {
	public static final String MOD_ID = "mtrmap";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	public MTRMap() {
		MTRNetworkClient.register();
	}
}
