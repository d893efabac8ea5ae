// Stand-in for Minecraft.
package net.minecraft.network.chat;

public record MutableComponent(StringBuilder text) implements Component {
	public MutableComponent m_7220_(Component sibling) {
		text.append(sibling.getString());
		return this;
	}

	public String getString() {
		return text.toString();
	}
}
