/*
 * Builds map cars from the vehicles the client already holds for the given namespace/path
 * dimension, or none if it is not the loaded level; each train car becomes a MapCar between its
 * bogie points, coloured by its route.
 */
package com.lx862.mtrmap.mapdata;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.mtr.core.data.TransportMode;
import org.mtr.core.data.Vehicle;
import org.mtr.core.tool.Vector;
import org.mtr.libraries.it.unimi.dsi.fastutil.objects.ObjectArrayList;
import org.mtr.libraries.it.unimi.dsi.fastutil.objects.ObjectObjectImmutablePair;
import org.mtr.mod.client.MinecraftClientData;

public final class ClientTrainCollector {
	private ClientTrainCollector() {
	}

	public static List<MapCar> get(String dimension) {
		ArrayList<MapCar> cars = new ArrayList<>();
		ResourceLocation level = Minecraft.m_91087_().f_91073_.m_46472_().m_135782_();
		if(!dimension.equals(level.m_135827_() + "/" + level.m_135815_())) {
			return cars;
		}
		for(Vehicle vehicle : MinecraftClientData.getInstance().vehicles) {
			if(vehicle.getTransportMode() == TransportMode.TRAIN) {
				// A train with a blank route name gets a fixed fallback colour instead of its
				// route colour.
				int color = vehicle.vehicleExtraData.getThisRouteName().isBlank() ? 0xA6B3C1 : vehicle.vehicleExtraData.getThisRouteColor();
				vehicle.getVehicleCarsAndPositions().forEach(position -> {
					ObjectArrayList<ObjectObjectImmutablePair<Vector, Vector>> bogies = position.right();
					boolean single = bogies.size() == 1;
					// With two bogies the ends are each bogie's midpoint, with one they are its
					// own two points; a car needs at least one bogie or get(0) throws.
					Vector start = single ? bogies.get(0).left() : Vector.getAverage(bogies.get(0).left(), bogies.get(0).right());
					Vector end = single ? bogies.get(0).right() : Vector.getAverage(bogies.get(1).left(), bogies.get(1).right());
					// offset is the mean of the two bogie positions, e.g. bogies at -5 and 7 give
					// 1.
					cars.add(new MapCar(start.x, start.z, end.x, end.z, position.left().getLength(), position.left().getWidth(),
							(position.left().getBogie1Position() + position.left().getBogie2Position()) / 2, color));
				});
			}
		}
		return cars;
	}
}
