/*
 * Client store of the two newest train frames and the definitions they index. Each accepted frame
 * is anchored at its local sample time, arrival minus reported age; cars() moves every car from
 * its previous pose to its newest across the gap between anchors and keeps those near the view
 * box.
 */
package com.lx862.mtrmap.train;

import com.lx862.mtrmap.mapdata.MapCar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class TrainAnchorBuffer {
	/**
	 * Sequence 0, so a first frame with a positive sequence is accepted; compared by identity to
	 * mean no frame.
	 */
	private static final TrainSnapshot.Frame EMPTY = new TrainSnapshot.Frame(0, 0, 0, List.of());

	private List<TrainSnapshot.Definition> definitions = List.of();
	private TrainSnapshot.Frame previous = EMPTY;
	private TrainSnapshot.Frame newest = EMPTY;
	private long previousAnchor;
	private long newestAnchor;

	void clear() {
		definitions = List.of();
		previous = EMPTY;
		newest = EMPTY;
	}

	void define(List<TrainSnapshot.Definition> definitions) {
		this.definitions = definitions;
	}

	boolean accept(TrainSnapshot.Frame frame, long now, long sampleAge) {
		if(frame.sequence() <= sequence()) {
			return false;
		}
		previous = newest;
		previousAnchor = newestAnchor;
		newest = frame;
		// e.g. now 10.0 s and age 0.2 s anchor at 9.8 s; sampleAge must be in the same unit as
		// now.
		newestAnchor = now - sampleAge;
		return true;
	}

	long sequence() {
		return newest.sequence();
	}

	int trains() {
		return newest.trains().size();
	}

	long unlocatable() {
		return newest.trains().stream().filter(pose -> pose.definition == 0).count();
	}

	long ageNanos(long now) {
		return newest == EMPTY ? 0 : now - newestAnchor;
	}

	boolean slow() {
		return previous != EMPTY && newestAnchor - previousAnchor > 1_000_000_000L;
	}

	boolean animating(long now) {
		// True while less time has passed since the newest anchor than between the two anchors:
		// anchors 0.5 s apart animate for 0.5 s.
		return previous != EMPTY && now - newestAnchor < newestAnchor - previousAnchor;
	}

	List<MapCar> cars(long now, double minX, double minZ, double maxX, double maxZ, double scale) {
		// e.g. 0.25 s into a 0.5 s gap gives 0.5, halfway from the previous pose.
		double progress = animating(now) ? (double) (now - newestAnchor) / (newestAnchor - previousAnchor) : 1;
		// Scale 1 gives 16 units of slack, scale 4 gives 4.
		double margin = 16 / scale;
		HashMap<Integer, TrainSnapshot.Pose> before = new HashMap<>();
		previous.trains().forEach(pose -> before.put(pose.handle, pose));
		ArrayList<MapCar> cars = new ArrayList<>();
		for(TrainSnapshot.Pose pose : newest.trains()) {
			TrainSnapshot.Definition definition = pose.definition >= 0 && pose.definition < definitions.size() ? definitions.get(pose.definition) : null;
			if(definition == null || definition.cars().size() != pose.cars()) {
				continue;
			}
			// A train absent before, or with another car count, is drawn at its newest pose.
			TrainSnapshot.Pose from = before.getOrDefault(pose.handle, pose);
			if(from.relative.length != pose.relative.length) {
				from = pose;
			}
			for(int i = 0; i < pose.cars(); i++) {
				double[] point = new double[6];
				boolean visible = false;
				for(int k = 0; k < 6; k++) {
					double start = coordinate(from, i * 6 + k);
					point[k] = start + (coordinate(pose, i * 6 + k) - start) * progress;
					// Checked at k = 2 and 5: a car shows if either end's x and z fall in the
					// grown box; y is ignored.
					visible |= k % 3 == 2 && point[k - 2] >= minX - margin && point[k - 2] <= maxX + margin && point[k] >= minZ - margin && point[k] <= maxZ + margin;
				}
				if(visible) {
					TrainSnapshot.Car car = definition.cars().get(i);
					cars.add(new MapCar(point[0], point[2], point[3], point[5], car.length(), car.width(), car.offset(), definition.color()));
				}
			}
		}
		return cars;
	}

	private static double coordinate(TrainSnapshot.Pose pose, int index) {
		return (index % 3 == 0 ? pose.x : index % 3 == 1 ? pose.y : pose.z) + pose.relative[index];
	}
}
