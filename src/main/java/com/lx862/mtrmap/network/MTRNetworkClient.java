/*
 * Defines the network channel of the train stream: message 0 is the client's request, answered by
 * the server through reply, and messages 1 and 2 carry status and chunks back to the client. Every
 * handler passes its work to the context's work queue and marks the packet handled, so
 * ServerTrainStream and ClientTrainStream run on the game thread. Both sides accept a peer at
 * version 1 or one without the channel, so connecting to a server lacking the mod still works.
 */
package com.lx862.mtrmap.network;

import com.lx862.mtrmap.MTRMap;
import com.lx862.mtrmap.train.ClientTrainStream;
import com.lx862.mtrmap.train.ServerTrainStream;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class MTRNetworkClient {
	private static final String VERSION = "1";
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
			new ResourceLocation(MTRMap.MOD_ID, "trains"),
			() -> VERSION,
			NetworkRegistry.acceptMissingOr(VERSION),
			NetworkRegistry.acceptMissingOr(VERSION)
	);

	private MTRNetworkClient() {
	}

	public static void register() {
		// The reply callback binds this request's context, so frames ServerTrainStream sends later
		// go back along the connection the request came in on.
		CHANNEL.registerMessage(0, TrainStreamRequest.class, (message, buffer) -> TrainStreamRequest.write(buffer, message), TrainStreamRequest::read,
				(request, context) -> handle(context, () -> ServerTrainStream.request(context.get().getSender(), request, packet -> CHANNEL.reply(packet, context.get()))));
		CHANNEL.registerMessage(1, TrainStreamStatus.class, (message, buffer) -> TrainStreamStatus.write(buffer, message), TrainStreamStatus::read,
				(status, context) -> handle(context, () -> ClientTrainStream.status(status)));
		CHANNEL.registerMessage(2, TrainStreamChunk.class, (message, buffer) -> TrainStreamChunk.write(buffer, message), TrainStreamChunk::read,
				(chunk, context) -> handle(context, () -> ClientTrainStream.chunk(chunk)));
	}

	private static void handle(Supplier<NetworkEvent.Context> context, Runnable work) {
		context.get().enqueueWork(work);
		context.get().setPacketHandled(true);
	}

	public static boolean canSendTrains() {
		ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
		// False with no connection or when the other side lacks this channel.
		return connection != null && CHANNEL.isRemotePresent(connection.m_104910_());
	}

	public static void sendToServer(MapPacket packet) {
		CHANNEL.sendToServer(packet);
	}
}
