package com.pridalio.toastsweapons.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side state for the Angel's Ring cooldown.
 *
 * Stores the remaining ticks reported by the last sync together with the local player's tick count
 * at that moment, and derives the current remaining time by subtracting the ticks elapsed since.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "toastsweapons", value = Dist.CLIENT)
public final class AngelsRingClientHandler {

    /** Full cooldown length in ticks (0 = inactive). */
    private static int totalTicks = 0;
    /** The remaining cooldown, in ticks, as reported by the last sync. */
    private static int remainingAtSync = 0;
    /** Local player tick at which the last sync was received (Integer.MIN_VALUE when none). */
    private static int syncPlayerTick = Integer.MIN_VALUE;

    private AngelsRingClientHandler() {}

    /**
     * Applies a fresh cooldown report. Negative values are clamped to 0.
     */
    public static void setCooldown(int total, int left) {
        totalTicks = Math.max(0, total);
        remainingAtSync = Math.max(0, left);
        Minecraft mc = Minecraft.m_91087_();
        // With no mc.f_91074_ there is no baseline tick. remainingTicks then reports
        // remainingAtSync unchanged until the next sync.
        syncPlayerTick = mc.f_91074_ == null ? Integer.MIN_VALUE : mc.f_91074_.f_19797_;
    }

    /**
     * Ticks remaining on the cooldown, based on the local player ticks elapsed since the last sync.
     */
    public static int remainingTicks() {
        // Values at or below zero short-circuit here.
        if (remainingAtSync <= 0) {
            return 0;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || syncPlayerTick == Integer.MIN_VALUE) {
            return remainingAtSync;
        }
        // A sync of 100 at tick 500 read at tick 530 gives 70. If the current tick is below the
        // sync tick, elapsed is clamped to 0 and the full synced value is returned.
        int elapsed = mc.f_91074_.f_19797_ - syncPlayerTick;
        if (elapsed < 0) {
            elapsed = 0;
        }
        return Math.max(0, remainingAtSync - elapsed);
    }

    /** Clears state on logout. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Reset so that a cooldown from one session does not carry into the next.
        totalTicks = 0;
        remainingAtSync = 0;
        syncPlayerTick = Integer.MIN_VALUE;
    }
}
