// Stand-in for Minecraft; a translatable text is its key and its arguments, untranslated.
package net.minecraft.network.chat;

import java.util.Arrays;

public interface Component {
	String getString();

	static MutableComponent m_237110_(String key, Object... arguments) {
		return new MutableComponent(new StringBuilder(key + Arrays.toString(arguments)));
	}
}
