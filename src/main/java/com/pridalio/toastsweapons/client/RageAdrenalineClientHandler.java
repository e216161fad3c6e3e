/*
 * Keeps the client's copy of the rage and adrenaline meter values, their active flags and whether
 * a boss is present; setSync overwrites all five together and the getters feed the HUD renderer.
 * At the end of each client tick it applies the synced frenzy state to the local player's attack
 * speed. Then, only if the feature is enabled in config, it sends one activation packet to the
 * server for each rage or adrenaline key press.
 */
package com.pridalio.toastsweapons.client;

import com.pridalio.toastsweapons.RageAdrenalineHandler;
import com.pridalio.toastsweapons.config.RageAdrenalineConfig;
import com.pridalio.toastsweapons.networking.ModNetwork;
import com.pridalio.toastsweapons.networking.RageAdrenalineActivatePacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side input + synced state for the Rage / Adrenaline system.
 */
@OnlyIn(Dist.CLIENT)
public final class RageAdrenalineClientHandler {

    /**
     * Default binding is M; polled once per tick in onClientTick.
     */
    public static final KeyMapping KEY_RAGE = new KeyMapping(
        "key.toastsweapons.rage",
        GLFW.GLFW_KEY_M,
        "key.categories.toastsweapons"
    );

    public static final KeyMapping KEY_ADRENALINE = new KeyMapping(
        "key.toastsweapons.adrenaline",
        GLFW.GLFW_KEY_N,
        "key.categories.toastsweapons"
    );

    private static double rage;
    private static double adrenaline;
    private static boolean rageActive;
    private static boolean adrenalineActive;

    private RageAdrenalineClientHandler() {}

    /**
     * Values are stored exactly as given, without clamping.
     */
    public static void setSync(
        double rage,
        double adrenaline,
        boolean rageActive,
        boolean adrenalineActive,
        boolean bossPresent
    ) {
        RageAdrenalineClientHandler.rage = rage;
        RageAdrenalineClientHandler.adrenaline = adrenaline;
        RageAdrenalineClientHandler.rageActive = rageActive;
        RageAdrenalineClientHandler.adrenalineActive = adrenalineActive;
        RageAdrenalineClientHandler.bossPresent = bossPresent;
    }

    public static double getRage() { return rage; }
    public static double getAdrenaline() { return adrenaline; }
    public static boolean isRageActive() { return rageActive; }
    public static boolean isAdrenalineActive() { return adrenalineActive; }
    /**
     * Written by setSync like the other fields; the HUD dims the adrenaline gauge while this is
     * false.
     */
    private static boolean bossPresent;
    public static boolean isBossPresent() { return bossPresent; }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the work runs once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // Apply the synced frenzy state to the local player's attack speed.
        RageAdrenalineHandler.applyFrenzyAttackSpeed(
            mc.f_91074_, rageActive, adrenalineActive
        );
        // Attack speed is applied before this check, so it follows the synced state even while the
        // feature is disabled.
        if (!RageAdrenalineConfig.RAGE_ADRENALINE_ENABLED.get()) return;
        if (KEY_RAGE.m_90859_()) {
            ModNetwork.CHANNEL.sendToServer(new RageAdrenalineActivatePacket(RageAdrenalineActivatePacket.TYPE_RAGE));
        }
        // A separate if, not else-if, so both keys can send packets in the same tick.
        if (KEY_ADRENALINE.m_90859_()) {
            ModNetwork.CHANNEL.sendToServer(new RageAdrenalineActivatePacket(RageAdrenalineActivatePacket.TYPE_ADRENALINE));
        }
    }
}
