// Stand-in for Minecraft.
package net.minecraft.client.gui;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public record GuiGraphics(int m_280206_, Consumer<String> screen) {
	/**
	 * Passes only the text on instead of drawing it.
	 */
	public void m_280614_(Object font, Component text, int x, int y, int color, boolean shadow) {
		screen.accept(text.getString());
	}
}
