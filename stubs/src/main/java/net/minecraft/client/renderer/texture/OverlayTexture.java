// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    // NO_OVERLAY: u 0 (no hurt flash), v 10 (no white flash), packed u | v << 16
    public static final int f_118083_ = 10 << 16;
}
