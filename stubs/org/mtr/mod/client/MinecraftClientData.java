// Stand-in for the railway mod.
package org.mtr.mod.client;

import java.util.ArrayList;
import java.util.List;

import org.mtr.core.data.Vehicle;

public class MinecraftClientData {
	private static final MinecraftClientData INSTANCE = new MinecraftClientData();
	public final List<Vehicle> vehicles = new ArrayList<>();

	public static MinecraftClientData getInstance() {
		return INSTANCE;
	}
}
