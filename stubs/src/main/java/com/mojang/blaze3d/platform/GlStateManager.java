// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor { ONE, SRC_ALPHA }

    public enum DestFactor { ONE, ONE_MINUS_SRC_ALPHA }
}
