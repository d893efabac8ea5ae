// Stand-in for Minecraft.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Minecraft {
	private static final Minecraft INSTANCE = new Minecraft();
	public final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();
	private final ClientPacketListener connection = new ClientPacketListener(new Connection());
	public Object f_91080_ = new Object();
	public Object f_91074_ = new Object();
	public Object f_91062_ = new Object();
	public ClientLevel f_91073_ = new ClientLevel(new ResourceKey(new ResourceLocation("minecraft", "overworld")));

	public static Minecraft m_91087_() {
		return INSTANCE;
	}

	public ClientPacketListener m_91403_() {
		return connection;
	}

	/**
	 * Only queues the task; nothing here runs it, unlike Minecraft, whose client loop runs queued
	 * tasks.
	 */
	public void execute(Runnable task) {
		queue.add(task);
	}
}
