/*
 * Keeps the client subscribed to a server-side stream of global train positions for as long as a
 * map screen keeps drawing, and turns the received data into map cars. The map calls cars each
 * draw, which records the viewed dimension through touch, and tick then sends or cancels
 * subscription requests to match. Server replies go to status; data arrives in numbered parts
 * through chunk, is reassembled, decoded on a single background thread and handed back to the
 * client thread for install. All state is static and shared, and a generation counter bumped on
 * every change makes replies and decoded results from older requests fail the current check.
 */
package com.lx862.mtrmap.train;

import com.lx862.mtrmap.MTRMap;
import com.lx862.mtrmap.config.MTRMapConfig;
import com.lx862.mtrmap.mapdata.ClientTrainCollector;
import com.lx862.mtrmap.mapdata.MapCar;
import com.lx862.mtrmap.network.MTRNetworkClient;
import com.lx862.mtrmap.network.TrainStreamChunk;
import com.lx862.mtrmap.network.TrainStreamRequest;
import com.lx862.mtrmap.network.TrainStreamStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.mtr.mod.client.MinecraftClientData;

@Mod.EventBusSubscriber(modid = MTRMap.MOD_ID, value = Dist.CLIENT)
public final class ClientTrainStream {
	/**
	 * Identifies one transfer in progress; including the kind keeps a definitions block and a
	 * frame with the same sequence apart.
	 */
	private record Transfer(byte kind, long sequence) {
	}

	private static final TrainAnchorBuffer buffer = new TrainAnchorBuffer();
	private static final Map<Transfer, TrainFrameAssembly> transfers = new HashMap<>();
	/**
	 * One worker with room for four queued tasks; with the executor's default policy, a fifth
	 * pending submission makes execute throw, which chunk catches and turns into a resync.
	 */
	private static final ThreadPoolExecutor decoder = new ThreadPoolExecutor(
			1,
			1,
			0,
			TimeUnit.MILLISECONDS,
			new ArrayBlockingQueue<>(4),
			runnable -> {
				Thread thread = new Thread(runnable, "MTRMap-train-decoder");
				// Daemon, so a busy decoder does not keep the JVM alive at exit.
				thread.setDaemon(true);
				return thread;
			}
	);

	/**
	 * Bumped on every subscription change, unavailable reply, resync, cancel and clear; current()
	 * rejects any message carrying an older value.
	 */
	private static long generation;
	/**
	 * Time of the last touch; the map counts as visible for 2 seconds after it.
	 */
	private static long lastSeen;
	private static long lastRequest;
	/**
	 * tick sends nothing before this nanoTime.
	 */
	private static long retryAt;
	/**
	 * viewed is what the map last drew; subscribed is what the server was asked for, and null
	 * means no subscription.
	 */
	private static String viewed;
	private static String subscribed;
	/**
	 * Screen open at the last touch, compared by identity in tick so that a different screen ends
	 * the subscription.
	 */
	private static Object screen;
	/**
	 * Server stream identity from the last accepted reply; chunks with another epoch are ignored.
	 */
	private static UUID epoch;
	private static boolean unsupported;
	private static boolean accepted;
	private static boolean error;
	private static String errorMessage = "";
	/**
	 * The animation slot from the last cars() computation, -1 when not animating; it is reset to 0
	 * to force a recompute.
	 */
	private static long cachedTime;
	private static long cachedSequence;
	private static double cachedMinX;
	private static double cachedMinZ;
	private static double cachedMaxX;
	private static double cachedMaxZ;
	private static double cachedScale;
	private static List<MapCar> cached = List.of();
	private static long lastDiagnostic;

	private ClientTrainStream() {
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if(event.phase == TickEvent.Phase.END) {
			tick();
		}
	}

	@SubscribeEvent
	public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
		clear();
	}

	/**
	 * Called from cars on every map draw. A null dimension leaves all state untouched.
	 */
	public static void touch(String dimension) {
		if(dimension == null) {
			return;
		}
		viewed = dimension;
		lastSeen = System.nanoTime();
		screen = Minecraft.m_91087_().f_91080_;
	}

	/**
	 * Runs each client tick, after the tick's work. When the map is visible and the server
	 * supports the stream, it subscribes to the viewed dimension and keeps resending the request.
	 * It also resyncs when a partial transfer stalls.
	 */
	public static void tick() {
		Minecraft client = Minecraft.m_91087_();
		long now = System.nanoTime();
		// The stream only stays subscribed while the same screen keeps drawing the map
		boolean visible = client.m_91403_() != null && client.f_91074_ != null && client.f_91080_ != null && client.f_91080_ == screen
				&& now - lastSeen < 2_000_000_000L
				&& MTRMapConfig.INSTANCE.enabled.get()
				&& MTRMapConfig.INSTANCE.trainCarsEnabled.get()
				&& MTRMapConfig.INSTANCE.networkSyncEnabled.get();
		if(!visible) {
			if(subscribed != null) {
				cancel();
			}
			return;
		}
		// While unsupported is true, cars and drawStatus fall back to the nearby collector.
		if(!MTRNetworkClient.canSendTrains()) {
			unsupported = true;
			return;
		}
		unsupported = false;
		// On a dimension change it unsubscribes from the old one and bumps the generation so its
		// late replies are dropped. Zeroing lastRequest and retryAt sends the new request on this
		// same tick.
		if(!Objects.equals(viewed, subscribed)) {
			cancel();
			subscribed = viewed;
			generation++;
			lastRequest = 0;
			retryAt = 0;
		}
		if(now < retryAt) {
			return;
		}
		// The request is repeated at most once per second while visible, and at once when
		// lastRequest is 0.
		if(lastRequest == 0 || now - lastRequest >= 1_000_000_000L) {
			lastRequest = now;
			MTRNetworkClient.sendToServer(new TrainStreamRequest(generation, subscribed, true));
		}
		// A partial transfer older than 5 seconds means parts were lost, so the stream is
		// restarted.
		if(!transfers.isEmpty() && transfers.values().stream().anyMatch(pending -> now - pending.createdNanos > 5_000_000_000L)) {
			resync("Incomplete train frame timed out");
		}
	}

	/**
	 * Handles the server's answer to a request; a reply for an old generation or another dimension
	 * does nothing.
	 */
	public static void status(TrainStreamStatus message) {
		if(!current(message.generation(), message.dimension())) {
			return;
		}
		if(message.code() == TrainStreamStatus.ACCEPTED) {
			// A new epoch means buffered data came from another stream, so the buffer, the partial
			// transfers and the queued decodes are dropped. Repeated accepts with the same epoch
			// keep the data.
			if(!Objects.equals(epoch, message.epoch())) {
				buffer.clear();
				transfers.clear();
				decoder.getQueue().clear();
			}
			epoch = message.epoch();
			accepted = true;
			error = false;
		} else {
			error = true;
			errorMessage = message.message();
			// UNAVAILABLE waits 2 seconds under a new generation before asking again. Any other
			// non-accepted code only sets the error text, and the existing subscription stays.
			if(message.code() == TrainStreamStatus.UNAVAILABLE) {
				accepted = false;
				generation++;
				retryAt = System.nanoTime() + 2_000_000_000L;
				lastRequest = 0;
			}
		}
	}

	/**
	 * Takes one part of a frame or definitions transfer. It is ignored unless accepted and
	 * matching the current generation, dimension and epoch.
	 */
	public static void chunk(TrainStreamChunk message) {
		if(!accepted || !current(message.generation(), message.dimension()) || !Objects.equals(epoch, message.epoch())) {
			return;
		}
		// Kind 1 is a frame, kind 0 a definitions block
		if(message.kind() == 1 && message.sequence() <= buffer.sequence()) {
			return;
		}
		// The sample age must lie in 0 to 86,400,000 ms, which is one day; the sequence must be
		// positive.
		if((message.kind() != 0 && message.kind() != 1)
				|| message.sequence() <= 0 || message.sampleAgeMillis() < 0 || message.sampleAgeMillis() > 86_400_000L) {
			resync("Invalid train frame type/age");
			return;
		}
		try {
			Transfer key = new Transfer(message.kind(), message.sequence());
			// At most two transfers may be open at once. A third new key throws, which is caught
			// below and triggers a resync.
			if(!transfers.containsKey(key) && transfers.size() >= 2) {
				throw new IllegalArgumentException("Too many train transfers");
			}
			TrainFrameAssembly transfer = transfers.computeIfAbsent(
					key,
					ignored -> new TrainFrameAssembly(message.count(), message.totalBytes(), System.nanoTime())
			);
			// Until add returns true the transfer stays open; after that it is removed from the
			// map before its payload is assembled.
			if(!transfer.add(message.index(), message.count(), message.totalBytes(), message.data())) {
				return;
			}
			transfers.remove(key);
			byte[] payload = transfer.assemble();
			// Decoding runs on the decoder thread, and the result is applied on the client thread
			// through Minecraft.execute.
			decoder.execute(() -> {
				try {
					Object value = message.kind() == 1
							? TrainFrameCodec.frame(payload)
							: TrainFrameCodec.definitions(payload);
					Minecraft.m_91087_().execute(() -> install(message, value));
				} catch(Exception exception) {
					Minecraft.m_91087_().execute(() -> {
						// A decode failure resyncs only if the message still matches, so a failure
						// from an older generation cannot disturb a newer subscription.
						if(matches(message)) {
							resync(exception.getMessage());
						}
					});
				}
			});
		} catch(RuntimeException exception) {
			resync(exception.getMessage());
		}
	}

	/**
	 * Runs on the client thread after decoding. It checks matches again because the subscription
	 * may have changed while the payload was being decoded.
	 */
	private static void install(TrainStreamChunk message, Object value) {
		if(!matches(message)) {
			return;
		}
		try {
			if(message.kind() == 0) {
				buffer.define((List<TrainSnapshot.Definition>) value);
			} else {
				TrainSnapshot.Frame frame = (TrainSnapshot.Frame) value;
				// The sequence inside the decoded frame must equal the one in the chunk header.
				if(frame.sequence() != message.sequence()) {
					throw new IllegalArgumentException("Mismatched train sequence");
				}
				// The sample age is converted from milliseconds to nanoseconds, so 250 ms becomes
				// 250,000,000 ns.
				if(buffer.accept(frame, System.nanoTime(), message.sampleAgeMillis() * 1_000_000L)) {
					error = false;
					cachedTime = 0;
					long now = System.nanoTime();
					// A debug line is logged at most once every 5 seconds.
					if(MTRMapConfig.INSTANCE.debugLog.get() && now - lastDiagnostic > 5_000_000_000L) {
						lastDiagnostic = now;
						Optional<TrainSnapshot.Pose> first = frame.trains().stream().filter(pose -> pose.cars() > 0).findFirst();
						MinecraftClientData nativeClient = MinecraftClientData.getInstance();
						MTRMap.LOGGER.info("[MTRMap] Global trains: {} trains, {} cars, {} unlocatable, {} bytes/frame; native nearby={}{}",
								buffer.trains(),
								frame.trains().stream().mapToInt(TrainSnapshot.Pose::cars).sum(),
								buffer.unlocatable(),
								message.totalBytes(),
								nativeClient == null ? 0 : nativeClient.vehicles.size(),
								first.isEmpty() ? "" : ", first XYZ=" + first.get().x + "/" + first.get().y + "/" + first.get().z);
					}
				}
			}
		} catch(RuntimeException exception) {
			resync(exception.getMessage());
		}
	}

	private static boolean matches(TrainStreamChunk message) {
		return accepted && current(message.generation(), message.dimension()) && Objects.equals(epoch, message.epoch());
	}

	/**
	 * True only for the live subscription: same generation and same dimension string.
	 */
	private static boolean current(long value, String dimension) {
		return subscribed != null && generation == value && subscribed.equals(dimension);
	}

	/**
	 * Drops partial and queued work and asks again after 1 second under a new generation. The
	 * buffer is kept, so the map shows the last data until the next accept; because epoch becomes
	 * null, that accept will always clear it.
	 */
	private static void resync(String message) {
		error = true;
		errorMessage = message == null ? "Train stream error" : message;
		MTRMap.LOGGER.debug("[MTRMap] Train stream resync: {}", errorMessage);
		accepted = false;
		epoch = null;
		transfers.clear();
		decoder.getQueue().clear();
		generation++;
		lastRequest = 0;
		retryAt = System.nanoTime() + 1_000_000_000L;
	}

	/**
	 * Tells the server to stop only if there is a subscription and the channel is available, then
	 * resets the stream state. viewed, screen and the retry timers are left as they are.
	 */
	private static void cancel() {
		if(subscribed != null && MTRNetworkClient.canSendTrains()) {
			MTRNetworkClient.sendToServer(new TrainStreamRequest(generation, subscribed, false));
		}
		subscribed = null;
		generation++;
		accepted = false;
		epoch = null;
		error = false;
		buffer.clear();
		transfers.clear();
		decoder.getQueue().clear();
		cached = List.of();
		cachedTime = 0;
	}

	/**
	 * Called on logout. Unlike cancel, it also forgets the viewed dimension, the screen and the
	 * timers, and it sends nothing to the server.
	 */
	public static void clear() {
		viewed = null;
		subscribed = null;
		screen = null;
		retryAt = 0;
		lastRequest = 0;
		lastSeen = 0;
		generation++;
		error = false;
		accepted = false;
		unsupported = false;
		epoch = null;
		buffer.clear();
		transfers.clear();
		decoder.getQueue().clear();
		cached = List.of();
		cachedTime = 0;
	}

	/**
	 * Called by the map renderer each draw with its visible bounds. It uses the nearby collector
	 * when sync is off or the server lacks support, and returns an empty list until tick has
	 * switched the subscription to this dimension.
	 */
	public static List<MapCar> cars(String dimension, double minX, double minZ, double maxX, double maxZ, double scale) {
		touch(dimension);
		if(!MTRMapConfig.INSTANCE.networkSyncEnabled.get() || unsupported) {
			return ClientTrainCollector.get(dimension);
		}
		if(!Objects.equals(dimension, subscribed)) {
			return List.of();
		}
		long now = System.nanoTime();
		// Recompute at most once per 60 Hz tick while animating, otherwise only when inputs change
		long time = buffer.animating(now) ? now / 16_666_667L : -1;
		if(cachedTime != time || cachedSequence != buffer.sequence() || minX != cachedMinX || minZ != cachedMinZ || maxX != cachedMaxX
				|| maxZ != cachedMaxZ || scale != cachedScale) {
			cached = buffer.cars(now, minX, minZ, maxX, maxZ, scale);
			cachedTime = time;
			cachedSequence = buffer.sequence();
			cachedMinX = minX;
			cachedMinZ = minZ;
			cachedMaxX = maxX;
			cachedMaxZ = maxZ;
			cachedScale = scale;
		}
		return cached;
	}

	public static void drawStatus(GuiGraphics graphics, String dimension) {
		if(!MTRMapConfig.INSTANCE.trainCarsEnabled.get()) {
			return;
		}
		long age = buffer.ageNanos(System.nanoTime());
		// The first matching case wins, so unsupported or disabled sync shows nearby even while an
		// error is set.
		String key = unsupported || !MTRMapConfig.INSTANCE.networkSyncEnabled.get()
				? "nearby"
				: error ? "error"
				: !Objects.equals(dimension, subscribed) || buffer.sequence() == 0 ? "loading"
				: age > 3_000_000_000L ? "stale"
				: buffer.slow() ? "slow"
				: "global";
		MutableComponent text = Component.m_237110_("mtrmap.train." + key, buffer.trains());
		if(buffer.unlocatable() > 0 && (key.equals("global") || key.equals("slow"))) {
			text.m_7220_(Component.m_237110_("mtrmap.train.unlocatable", buffer.unlocatable()));
		}
		// Only the global state uses the blue-grey colour; every other state is drawn in orange.
		graphics.m_280614_(Minecraft.m_91087_().f_91062_, text, 8, graphics.m_280206_() - 14,
				key.equals("global") ? 0x92A9BD : 0xFFAD60, true);
	}
}
