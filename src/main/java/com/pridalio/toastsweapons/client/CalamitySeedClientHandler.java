package com.pridalio.toastsweapons.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side mirror of the seed's charge timer, synced from the server as a
 * remaining tick count and stored as the game tick at which it ends.
 */
@Mod.EventBusSubscriber(modid = "toastsweapons", value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public final class CalamitySeedClientHandler {

    /**
     * 0 means no charge. It stores an absolute game tick, so the remaining time counts down
     * without further syncs.
     */
    private static long chargeEndTick = 0L;

    private CalamitySeedClientHandler() {
    }

    /** Server sync: 0 clears. */
    public static void setChargeRemaining(int remainingTicks) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level there is no game time to anchor to, so the charge is cleared.
        if (remainingTicks <= 0 || mc.level == null) {
            chargeEndTick = 0L;
            return;
        }
        // Example: game time 1000 with 60 ticks remaining ends at tick 1060.
        chargeEndTick = mc.level.getGameTime() + remainingTicks;
    }

    /** The live remaining-charge ticks, 0 when none. */
    public static int remainingTicks() {
        Minecraft mc = Minecraft.getInstance();
        if (chargeEndTick <= 0L || mc.level == null)
            return 0;
        long remain = chargeEndTick - mc.level.getGameTime();
        if (remain <= 0L) {
            // Once expired, the end tick is cleared, so later calls return 0 at the first check.
            chargeEndTick = 0L;
            return 0;
        }
        return (int) remain;
    }

    /** Remaining charge in seconds with one decimal. */
    public static String remainingSecondsText() {
        // At 20 ticks per second, 30 ticks shows "1.5". Locale.ROOT keeps the decimal point a dot
        // in every locale.
        return String.format(Locale.ROOT, "%.1f", remainingTicks() / 20.0D);
    }

    // a new world/server can't inherit an old world's charge
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        chargeEndTick = 0L;
    }
}
