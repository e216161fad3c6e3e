// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.util;

public class Mth {
    /**
     * Exact Math.sin, and the next line exact cos; the game reads both from a lookup table, so
     * results differ slightly from its values.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static float lerp(float t, float a, float b) { return m_14179_(t, a, b); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    // wrapDegrees: into [-180, 180)
    public static float m_14177_(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }
    // hsvToRgb: hue in turns (fraction wraps), result 0xRRGGBB
    public static int m_14169_(float h, float s, float v) {
        float hh = (h - (float) Math.floor(h)) * 6.0F, f = hh - (int) hh;
        float p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        float[] rgb = switch ((int) hh % 6) {
            case 0 -> new float[]{v, t, p};
            case 1 -> new float[]{q, v, p};
            case 2 -> new float[]{p, v, t};
            case 3 -> new float[]{p, q, v};
            case 4 -> new float[]{t, p, v};
            default -> new float[]{v, p, q};
        };
        return m_14045_((int) (rgb[0] * 255), 0, 255) << 16 | m_14045_((int) (rgb[1] * 255), 0, 255) << 8 | m_14045_((int) (rgb[2] * 255), 0, 255);
    }
}
