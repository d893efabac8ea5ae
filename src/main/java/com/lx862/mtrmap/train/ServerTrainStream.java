/*
 * Serves each player at most one subscription to a dimension's trains, set up or renewed by
 * request and fed from that dimension's simulator ticks. A due subscription gets definitions when
 * they changed, then the frame, each as 32768-byte chunks, at most every half second; one not
 * renewed within five seconds, or whose capture throws, is removed with an ERROR status.
 */
package com.lx862.mtrmap.train;

import com.lx862.mtrmap.network.MapPacket;
import com.lx862.mtrmap.network.TrainStreamChunk;
import com.lx862.mtrmap.network.TrainStreamRequest;
import com.lx862.mtrmap.network.TrainStreamStatus;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

import org.mtr.core.simulation.Simulator;

public final class ServerTrainStream {
	private static final class Subscription {
		/**
		 * Marks this subscription's messages, so a replaced subscription's messages carry another
		 * epoch.
		 */
		private final UUID epoch = UUID.randomUUID();
		private final CoreTrainAdapter adapter = new CoreTrainAdapter();
		private TrainStreamRequest request;
		private Consumer<MapPacket> sender;
		private volatile long renewed;
		private long sent;
		/**
		 * Definitions last sent; null at first, so the first capture sends them.
		 */
		private Map<Integer, TrainSnapshot.Definition> definitions;

		private void send(int code, String message) {
			sender.accept(new TrainStreamStatus(request.generation(), request.dimension(), epoch, code, message));
		}

		private void send(byte kind, TrainSnapshot.Frame frame, byte[] payload) {
			// Rounds up: a 70000-byte payload gives 3 chunks of 32768, 32768 and 4464 bytes.
			int count = (payload.length + 32767) / 32768;
			for(int i = 0; i < count; i++) {
				// The age is right only if capturedMillis is also nanoTime divided by a million.
				sender.accept(new TrainStreamChunk(request.generation(), request.dimension(), epoch, kind, frame.sequence(),
						System.nanoTime() / 1_000_000 - frame.capturedMillis(), i, count, payload.length,
						Arrays.copyOfRange(payload, i * 32768, Math.min(payload.length, (i + 1) * 32768))));
			}
		}
	}

	private static final Map<ServerPlayer, Subscription> subscriptions = new ConcurrentHashMap<>();
	private static final Set<String> available = ConcurrentHashMap.newKeySet();

	private ServerTrainStream() {
	}

	public static void request(ServerPlayer player, TrainStreamRequest request, Consumer<MapPacket> sender) {
		// Inactive or unavailable requests drop the subscription; only an active one is answered,
		// with UNAVAILABLE.
		if(!request.active() || !available.contains(request.dimension())) {
			subscriptions.remove(player);
			if(request.active()) {
				sender.accept(new TrainStreamStatus(request.generation(), request.dimension(), new UUID(0, 0), TrainStreamStatus.UNAVAILABLE, "No trains here"));
			}
			return;
		}
		Subscription subscription = subscriptions.get(player);
		// An equal request only renews; any other starts afresh with a new epoch, adapter and no
		// sent definitions. The sender is set only here, so a renewal keeps the old one.
		if(subscription == null || !subscription.request.equals(request)) {
			subscription = new Subscription();
			subscription.request = request;
			subscription.sender = sender;
			subscriptions.put(player, subscription);
		}
		subscription.renewed = System.nanoTime();
		subscription.send(TrainStreamStatus.ACCEPTED, "");
	}

	public static void tick(Simulator simulator) {
		available.add(simulator.dimension);
		long now = System.nanoTime();
		subscriptions.forEach((player, subscription) -> {
			if(!subscription.request.dimension().equals(simulator.dimension) || now - subscription.sent < 500_000_000L) {
				return;
			}
			subscription.sent = now;
			try {
				// Expiry is found only when a send is due; throwing routes it through the same
				// removal and ERROR status.
				if(now - subscription.renewed > 5_000_000_000L) {
					throw new IllegalStateException("Train subscription expired");
				}
				CoreTrainAdapter.Capture capture = subscription.adapter.capture(simulator);
				// Definitions go before the frame, under its sequence, so the client has them
				// before the poses that index them.
				if(!capture.definitions().equals(subscription.definitions)) {
					subscription.send((byte) 0, capture.frame(), TrainFrameCodec.encode(capture.definitions()));
					subscription.definitions = capture.definitions();
				}
				subscription.send((byte) 1, capture.frame(), TrainFrameCodec.encode(capture.frame()));
			} catch(Exception exception) {
				// Two-argument remove drops only this subscription, so one a newer request put in
				// survives; the message is "null" if the exception had none.
				subscriptions.remove(player, subscription);
				subscription.send(TrainStreamStatus.ERROR, String.valueOf(exception.getMessage()));
			}
		});
	}
}
