// Stand-in for the railway mod; tick() ends in the call that SimulatorMixin injects there.
package org.mtr.core.simulation;

import com.lx862.mtrmap.train.ServerTrainStream;

import java.util.ArrayList;
import java.util.List;

import org.mtr.core.data.Siding;

public class Simulator {
	public final String dimension;
	public final List<Siding> sidings = new ArrayList<>();
	private long currentMillis;

	public Simulator(String dimension) {
		this.dimension = dimension;
	}

	public long getCurrentMillis() {
		return currentMillis;
	}

	public void tick() {
		currentMillis = System.currentTimeMillis();
		ServerTrainStream.tick(this);
	}
}
