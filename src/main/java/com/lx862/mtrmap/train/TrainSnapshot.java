/*
 * Data of the train stream: a Frame is one numbered sample of Poses, each naming by index a
 * Definition with its car list, route name, destination and colour. A Pose keeps an origin and, in
 * relative, six floats per car, two x/y/z points offset from it.
 */
package com.lx862.mtrmap.train;

import java.util.List;

public final class TrainSnapshot {
	private TrainSnapshot() {
	}

	public record Frame(long sequence, long simulatorMillis, long capturedMillis, List<Pose> trains) {
	}

	public record Definition(List<Car> cars, String routeName, String destination, int color) {
	}

	public record Car(String vehicleId, float length, float width, float offset) {
	}

	public static final class Pose {
		public final int handle;
		public final int definition;
		public final boolean reversed;
		public final boolean manual;
		public final double x;
		public final double y;
		public final double z;
		public final float[] relative;

		public Pose(int handle, int definition, boolean reversed, boolean manual, double x, double y, double z, float[] relative) {
			this.handle = handle;
			this.definition = definition;
			this.reversed = reversed;
			this.manual = manual;
			this.x = x;
			this.y = y;
			this.z = z;
			this.relative = relative;
		}

		public int cars() {
			return relative.length / 6;
		}
	}
}
