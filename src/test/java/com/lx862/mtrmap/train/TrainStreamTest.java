/*
 * Exercises the stream end to end in one process: each test calls Host.start(), advances with
 * Host.run(n), and reads results through the status line and car lists; the last two tests drive
 * the adapter, assembly and codec directly.
 */
package com.lx862.mtrmap.train;

import static org.junit.jupiter.api.Assertions.*;

import com.lx862.mtrmap.mapdata.MapCar;
import com.lx862.mtrmap.network.MTRNetworkClient;
import com.lx862.mtrmap.network.TrainStreamChunk;

import java.io.EOFException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.Test;
import org.mtr.core.data.Siding;

import standin.Host;

class TrainStreamTest {
	/**
	 * Renders the status at width 240 into a string; translatable text shows as key plus
	 * arguments, e.g. "mtrmap.train.global[2]".
	 */
	private static String status() {
		StringBuilder line = new StringBuilder();
		ClientTrainStream.drawStatus(new GuiGraphics(240, line::append), Host.dimension);
		return line.toString();
	}

	@Test
	void trainsReachTheOpenMap() throws InterruptedException {
		Host.start();
		Host.run(40);
		assertEquals(List.of(0xE53935, 0xE53935), Host.cars().stream().map(MapCar::color).toList());
		// Two trains in total, one of which cannot be located.
		assertEquals("mtrmap.train.global[2]mtrmap.train.unlocatable[1]", status());
		// Nothing in a box with no trains or in a dimension without trains.
		assertEquals(List.of(), ClientTrainStream.cars(Host.dimension, 1000, 1000, 1100, 1100, 1));
		assertEquals(List.of(), ClientTrainStream.cars("minecraft/the_nether", -256, -256, 256, 256, 1));
	}

	@Test
	void serverWithoutTheModShowsNearbyTrains() throws InterruptedException {
		Host.start();
		// With the server lacking the channel, two cars still show and the status reads nearby.
		SimpleChannel.serverHasMod = false;
		Host.run(3);
		assertEquals(2, Host.cars().size());
		assertTrue(status().startsWith("mtrmap.train.nearby"));
		assertEquals(List.of(), ClientTrainStream.cars("minecraft/the_nether", -256, -256, 256, 256, 1));
	}

	@Test
	void dimensionWithoutSimulatorIsRefused() throws InterruptedException {
		Host.start();
		// A dimension with no simulator is refused, so the status shows an error.
		Host.dimension = "minecraft/the_nether";
		Host.run(5);
		assertTrue(status().startsWith("mtrmap.train.error"));
	}

	@Test
	void closingTheMapEndsTheSubscription() throws InterruptedException {
		Host.start();
		Host.run(20);
		// After this field is cleared and one more run, chunk handling is swapped for a counter;
		// no chunk may then arrive.
		Minecraft.m_91087_().f_91080_ = null;
		Host.run(1);
		AtomicInteger chunks = new AtomicInteger();
		MTRNetworkClient.CHANNEL.registerMessage(2, TrainStreamChunk.class, (message, buffer) -> TrainStreamChunk.write(buffer, message),
				TrainStreamChunk::read, (chunk, context) -> chunks.incrementAndGet());
		Host.run(20);
		assertEquals(0, chunks.get());
	}

	@Test
	void adapterKeepsHandlesAndDefinitions() throws InterruptedException {
		Host.start();
		Host.run(1);
		// Adds siding 2 holding Host.train, giving three poses; handles and definition indexes
		// must stay the same across captures.
		Host.simulator.sidings.add(new Siding(2, List.of(Host.train)));
		CoreTrainAdapter adapter = new CoreTrainAdapter();
		List<TrainSnapshot.Pose> before = adapter.capture(Host.simulator).frame().trains();
		Host.run(1);
		List<TrainSnapshot.Pose> after = adapter.capture(Host.simulator).frame().trains();
		for(List<TrainSnapshot.Pose> poses : List.of(before, after)) {
			assertEquals(List.of(1, 2, 3), poses.stream().map(pose -> pose.handle).toList());
			assertEquals(List.of(1, 0, 1), poses.stream().map(pose -> pose.definition).toList());
		}
		// One run moves the first train 1 along x; the second pose has no relative floats.
		assertEquals(before.get(0).x + 1, after.get(0).x);
		assertEquals(0, after.get(1).relative.length);
	}

	@Test
	void brokenTransfersAreRefused() throws Exception {
		// Two chunks totalling 3 bytes: a repeated index 0 and a wrong count throw, index 1
		// completes; 27 bytes is one short of a frame header.
		TrainFrameAssembly assembly = new TrainFrameAssembly(2, 3, 0);
		assertFalse(assembly.add(0, 2, 3, new byte[2]));
		assertThrows(IllegalArgumentException.class, () -> assembly.add(0, 2, 3, new byte[1]));
		assertThrows(IllegalArgumentException.class, () -> assembly.add(1, 3, 3, new byte[1]));
		assertTrue(assembly.add(1, 2, 3, new byte[1]));
		assertThrows(EOFException.class, () -> TrainFrameCodec.frame(new byte[27]));
	}
}
