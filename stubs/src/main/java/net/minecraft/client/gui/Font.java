// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import org.joml.Matrix4f;
import org.joml.Vector3f;

// Measures text with the default font's advances and records what it was asked to draw.
public class Font {
    public final int f_92710_ = 9; // lineHeight
    public final List<Text> drawn = new ArrayList<>();

    public record Text(String text, float x, float y, int color, DisplayMode mode) { }

    public enum DisplayMode { SEE_THROUGH }

    public int m_92895_(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) w += advance(text.charAt(i));
        return w;
    }

    // glyph width + 1 px spacing, as in the default ASCII font
    private static int advance(char c) {
        if (c == ' ') return 4;
        if ("il!|.,:;'".indexOf(c) >= 0) return 2;
        if ("It[]".indexOf(c) >= 0) return 4;
        if ("fk<>{}()\"*".indexOf(c) >= 0) return 5;
        return 6;
    }

    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        Vector3f at = pose.transformPosition(x, y, 0F, new Vector3f());
        drawn.add(new Text(text, at.x(), at.y(), color, mode));
        return (int) x + m_92895_(text) + (shadow ? 1 : 0);
    }
}
