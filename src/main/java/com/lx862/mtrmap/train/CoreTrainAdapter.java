/*
 * Converts the MTR Core simulator's trains into snapshot frames for the stream. Each capture walks
 * every siding's vehicles, keeps the train-mode ones and gives each a handle that stays stable
 * across captures for the same siding and vehicle pair. Each car becomes two endpoints checked
 * against the head position, and equal route and consist data is shared under one definition id. A
 * vehicle that fails any check becomes a placeholder pose with definition 0 and no coordinates.
 * After each walk, handles and ids that were not seen are pruned.
 */
package com.lx862.mtrmap.train;

import com.lx862.mtrmap.mixin.SidingVehiclesAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Function;

import org.mtr.core.data.Siding;
import org.mtr.core.data.TransportMode;
import org.mtr.core.data.Vehicle;
import org.mtr.core.data.VehicleCar;
import org.mtr.core.data.VehicleExtraData;
import org.mtr.core.simulation.Simulator;
import org.mtr.core.tool.Vector;
import org.mtr.libraries.it.unimi.dsi.fastutil.objects.ObjectArrayList;
import org.mtr.libraries.it.unimi.dsi.fastutil.objects.ObjectObjectImmutablePair;

public final class CoreTrainAdapter {
	/**
	 * The frame plus every definition it references, keyed by id.
	 */
	public record Capture(TrainSnapshot.Frame frame, Map<Integer, TrainSnapshot.Definition> definitions) {
	}

	private record Key(long siding, long vehicle) {
	}

	/**
	 * Kept across captures, so a train keeps its handle from frame to frame; handles start at 1
	 * and are never reused because nextHandle only grows.
	 */
	private final Map<Key, Integer> handles = new HashMap<>();
	/**
	 * Equal definitions share one id, and numbering starts at 1 so that 0 can mark a placeholder.
	 */
	private final Map<TrainSnapshot.Definition, Integer> definitionIds = new HashMap<>();
	private final Function<Siding, ? extends Iterable<Vehicle>> vehicles;
	private int nextHandle = 1;
	private int nextDefinition = 1;
	private long sequence;

	public CoreTrainAdapter() {
		this(siding -> ((SidingVehiclesAccessor) siding).mtrmap$getVehicles());
	}

	/**
	 * Lets the vehicle source be passed in directly instead of going through the accessor.
	 */
	CoreTrainAdapter(Function<Siding, ? extends Iterable<Vehicle>> vehicles) {
		this.vehicles = vehicles;
	}

	public Capture capture(Simulator simulator) {
		ArrayList<TrainSnapshot.Pose> poses = new ArrayList<>();
		HashSet<Key> seen = new HashSet<>();
		HashMap<Integer, TrainSnapshot.Definition> definitions = new HashMap<>();
		simulator.sidings.forEach(siding -> vehicles.apply(siding).forEach(vehicle -> {
			if(vehicle.getTransportMode() != TransportMode.TRAIN) {
				return;
			}
			// This check is outside the per-vehicle try block, so the 20,001st train aborts the
			// whole capture, before sequence is bumped and before any pruning.
			if(poses.size() >= 20000) {
				throw new IllegalArgumentException("Global train capacity exceeded");
			}
			Key key = new Key(siding.getId(), vehicle.getId());
			// The key is marked seen before validation, so a failing vehicle keeps its handle.
			seen.add(key);
			int handle = handles.computeIfAbsent(key, ignored -> nextHandle++);
			TrainSnapshot.Pose pose;
			try {
				VehicleExtraData extra = vehicle.vehicleExtraData;
				if(extra.immutablePath.isEmpty()) {
					throw new IllegalArgumentException("No Core path");
				}
				ObjectArrayList<ObjectObjectImmutablePair<VehicleCar, ObjectArrayList<ObjectObjectImmutablePair<Vector, Vector>>>>
						positions = vehicle.getVehicleCarsAndPositions();
				if(positions.isEmpty() || positions.size() > 256) {
					throw new IllegalArgumentException("Invalid Core consist");
				}
				ArrayList<TrainSnapshot.Car> cars = new ArrayList<>(positions.size());
				double[] coordinates = new double[positions.size() * 6];
				for(int i = 0; i < positions.size(); i++) {
					VehicleCar car = positions.get(i).left();
					ObjectArrayList<ObjectObjectImmutablePair<Vector, Vector>> bogies = positions.get(i).right();
					if(bogies.isEmpty() || bogies.size() > 2) {
						throw new IllegalArgumentException("Invalid bogies");
					}
					Vector start;
					Vector end;
					// With one bogie its two points are the car ends; with two, each end is a
					// bogie's midpoint.
					if(bogies.size() == 1) {
						start = bogies.get(0).left();
						end = bogies.get(0).right();
					} else {
						start = midpoint(bogies.get(0));
						end = midpoint(bogies.get(1));
					}
					// Six values per car, start xyz then end xyz; car 2 uses indices 12 to 17.
					int k = i * 6;
					coordinates[k] = start.x;
					coordinates[k + 1] = start.y;
					coordinates[k + 2] = start.z;
					coordinates[k + 3] = end.x;
					coordinates[k + 4] = end.y;
					coordinates[k + 5] = end.z;
					cars.add(new TrainSnapshot.Car(
							car.getVehicleId(),
							(float) car.getLength(),
							(float) car.getWidth(),
							(float) ((car.getBogie1Position() + car.getBogie2Position()) / 2.0)
					));
				}
				Vector head = vehicle.getHeadPosition();
				if(head == null) {
					throw new IllegalArgumentException("No Core head location");
				}
				// Reject consists whose points lie implausibly far from the head
				double limit = Math.max(16.0, extra.getTotalVehicleLength() * 2.0 + 16.0);
				for(int k = 0; k < coordinates.length; k += 3) {
					double dx = coordinates[k] - head.x;
					double dy = coordinates[k + 1] - head.y;
					double dz = coordinates[k + 2] - head.z;
					// Any non-finite value makes the sum non-finite, so NaN or infinite points are
					// rejected too.
					if(!Double.isFinite(dx + dy + dz) || Math.sqrt(dx * dx + dy * dy + dz * dz) > limit) {
						throw new IllegalArgumentException("Unlocatable Core car");
					}
				}
				TrainSnapshot.Definition definition = new TrainSnapshot.Definition(
						cars,
						extra.getThisRouteName(),
						extra.getThisRouteDestination(),
						extra.getThisRouteName().isBlank() ? 0xA6B3C1 : extra.getThisRouteColor()
				);
				int definitionId = definitionIds.computeIfAbsent(definition, ignored -> nextDefinition++);
				// Coordinates are stored relative to the first point
				float[] relative = new float[coordinates.length];
				for(int k = 0; k < relative.length; k++) {
					// k % 3 selects the first point's x, y or z; for example, k = 4 (car 0's end
					// y) subtracts coordinates[1]. The first three values are therefore always 0.
					relative[k] = (float) (coordinates[k] - coordinates[k % 3]);
				}
				pose = new TrainSnapshot.Pose(
						handle, definitionId, vehicle.getReversed(), extra.getIsCurrentlyManual(),
						coordinates[0], coordinates[1], coordinates[2], relative
				);
				// Only successful poses add a definition, so the map holds exactly the ids used in
				// this frame.
				definitions.put(definitionId, definition);
			} catch(RuntimeException ignored) {
				// A placeholder keeps the train counted under its handle with definition 0, a zero
				// origin and no points.
				pose = new TrainSnapshot.Pose(handle, 0, vehicle.getReversed(), false, 0, 0, 0, new float[0]);
			}
			poses.add(pose);
		}));
		handles.keySet().retainAll(seen);
		// Ids of definitions unused in this capture are forgotten, so the same definition seen
		// later gets a new number.
		definitionIds.keySet().retainAll(new HashSet<>(definitions.values()));
		// The pre-increment makes the first frame sequence 1, which meets the client's rule that
		// sequences must be positive.
		return new Capture(new TrainSnapshot.Frame(
				++sequence,
				simulator.getCurrentMillis(),
				System.nanoTime() / 1_000_000,
				poses
		), Map.copyOf(definitions));
	}

	private static Vector midpoint(ObjectObjectImmutablePair<Vector, Vector> bogie) {
		return Vector.getAverage(bogie.left(), bogie.right());
	}
}
