package com.pridalio.toastsweapons.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side mirror of the local player's Tears of Hell charge, synced from the server.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "toastsweapons", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class HellTearsClientHandler {

    private static int progressTicks = 0;
    private static int needTicks = 200;

    private HellTearsClientHandler() {}

    public static void setCharge(int progress, int max) {
        progressTicks = Math.max(0, progress);
        // The floor of 1 means ready() needs at least one tick of progress.
        needTicks = Math.max(1, max);
    }

    /**
     * This truncates, so 39 ticks reads as 1 second.
     */
    public static int progressSeconds() { return progressTicks / 20; }

    public static int needSeconds() {
        // This rounds up at 20 ticks per second, so 210 ticks reads as 11 seconds, never less than
        // 1.
        return Math.max(1, (int) Math.ceil(Math.max(1, needTicks) / 20.0));
    }

    public static boolean ready() { return progressTicks >= Math.max(1, needTicks); }

    /** Clear stale charge on disconnect so a new world never shows a leftover charge. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        progressTicks = 0;
        needTicks = 200;
    }
}
