// Stand-in for Forge; joins the one client and the one server of this process through a FriendlyByteBuf.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SimpleChannel {
	public static boolean serverHasMod;
	private static final ServerPlayer PLAYER = new ServerPlayer();
	private final HashMap<Class<?>, BiConsumer<Object, ServerPlayer>> messages = new HashMap<>();

	/**
	 * Ignores index; Forge identifies messages by it, this stub by class.
	 */
	public <T> void registerMessage(int index, Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder,
			BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
		messages.put(type, (message, sender) -> {
			FriendlyByteBuf buffer = new FriendlyByteBuf();
			encoder.accept(type.cast(message), buffer);
			NetworkEvent.Context context = new NetworkEvent.Context(sender);
			handler.accept(decoder.apply(buffer), () -> context);
		});
	}

	public void sendToServer(Object message) {
		messages.get(message.getClass()).accept(message, PLAYER);
	}

	public void reply(Object message, NetworkEvent.Context context) {
		messages.get(message.getClass()).accept(message, null);
	}

	/**
	 * Ignores connection and returns serverHasMod; Forge checks that peer's channels.
	 */
	public boolean isRemotePresent(Connection connection) {
		return serverHasMod;
	}
}
