/*
 * Reduces damage taken by a server player carrying the cyberware while rage or adrenaline is
 * active, and multiplies the two reductions when both are active. Example: reductions 0.2 and 0.3
 * give a factor of 0.8 × 0.7 = 0.56, so 10 damage becomes 5.6.
 */
package com.pridalio.toastsweapons;

import com.pridalio.toastsweapons.config.CyberwareConfig;
import com.pridalio.toastsweapons.core.CoreTrigger;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 奇械手甲：怒气/肾上腺素生效时分别降低受伤；倍率见 {@link CyberwareConfig}．
 */
public final class CyberwareHandler {

    private CyberwareHandler() {}

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.isCanceled()) return;
        if (!CyberwareConfig.ENABLE.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!CoreTrigger.isCarried(player, toastsweapons.CYBERWARE.get())) return;

        double factor = 1.0;
        if (RageAdrenalineHandler.isRageActive(player)) {
            factor *= 1.0 - CyberwareConfig.RAGE_DAMAGE_REDUCTION.get();
        }
        if (RageAdrenalineHandler.isAdrenalineActive(player)) {
            factor *= 1.0 - CyberwareConfig.ADRENALINE_DAMAGE_REDUCTION.get();
        }
        // Nothing changes when neither state is active or the active reductions are zero or
        // negative.
        if (factor >= 1.0) return;

        // The clamp keeps reductions above 1 from turning damage negative.
        event.setAmount(Math.max(0.0F, (float) (event.getAmount() * factor)));
    }
}
