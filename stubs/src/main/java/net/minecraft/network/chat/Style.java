// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Immutable: each with* returns a new style. Only the colour is kept (the mod sets nothing else). */
public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null);
    private final TextColor color;

    private Style(TextColor color) { this.color = color; }

    public TextColor getColor() { return color; }
    /** withColor */
    public Style m_131148_(TextColor c) { return new Style(c); }
    /** applyFormat */
    public Style m_131157_(ChatFormatting f) { return f.isColor() ? new Style(TextColor.m_131270_(f)) : this; }

    @Override public boolean equals(Object o) { return o instanceof Style s && java.util.Objects.equals(s.color, color); }
    @Override public int hashCode() { return java.util.Objects.hashCode(color); }
    @Override public String toString() { return "Style{color=" + color + "}"; }
}
