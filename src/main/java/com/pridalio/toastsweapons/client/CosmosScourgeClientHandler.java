package com.pridalio.toastsweapons.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side mirror of the Cosmos scourge cooldown.
 * <p>
 * The server syncs {@code (totalTicks, remainingTicks)}; the remaining time is anchored
 * to the player's tick count so it counts down locally between syncs.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "toastsweapons", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CosmosScourgeClientHandler {

    private static int totalTicks = 100;
    private static int remainingAtSync = 0;
    /** Player tick when {@link #setCooldown} was last called. */
    private static int syncPlayerTick = Integer.MIN_VALUE;

    private CosmosScourgeClientHandler() {}

    public static void setCooldown(int total, int remaining) {
        totalTicks = Math.max(1, total);
        remainingAtSync = Math.max(0, remaining);
        Minecraft mc = Minecraft.m_91087_();
        // With no player at sync time the anchor stays unset, so the countdown only starts after a
        // later sync.
        syncPlayerTick = mc.f_91074_ == null ? Integer.MIN_VALUE : mc.f_91074_.f_19797_;
    }

    /**
     * Never below 1, so callers can divide by it.
     */
    public static int totalTicks() { return Math.max(1, totalTicks); }

    /** Remaining cooldown, ticking down locally between server syncs. */
    public static int remainingTicks() {
        if (remainingAtSync <= 0) return 0;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || syncPlayerTick == Integer.MIN_VALUE) return remainingAtSync;
        // Synced remaining 60 at player tick 1000 reads 35 at tick 1025. If the tick count goes
        // backwards, elapsed clamps to 0 and the full synced value is returned.
        int elapsed = mc.f_91074_.f_19797_ - syncPlayerTick;
        if (elapsed < 0) elapsed = 0;
        return Math.max(0, remainingAtSync - elapsed);
    }

    public static boolean ready() { return remainingTicks() <= 0; }

    /** Clear stale state on disconnect so a new world never shows a leftover cooldown. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        remainingAtSync = 0;
        totalTicks = 100;
        syncPlayerTick = Integer.MIN_VALUE;
    }
}
