// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft;

public enum ChatFormatting {
    DARK_PURPLE('5', 0xAA00AA), GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA), DARK_GRAY('8', 0x555555),
    GREEN('a', 0x55FF55), RED('c', 0xFF5555);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) { this.code = code; this.color = color; }

    public boolean isColor() { return color != null; }
    public Integer getColor() { return color; }
    @Override public String toString() { return "\u00a7" + code; }
}
