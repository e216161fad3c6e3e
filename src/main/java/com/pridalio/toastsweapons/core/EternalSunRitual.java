/*
 * Grants the eternal_sun advancement, and may drop the matching item, when a target of one entity
 * type dies while a Longinus dash hit is in progress. Dash code wraps its damage call in
 * runAsLonginusDashDamage, which raises a static depth counter. onLivingDeath only proceeds while
 * that counter is positive, so the death must happen synchronously inside the wrapped call. The
 * credited player must then pass the BALANCE check, and fulfil awards every criterion and rolls
 * the drop through CoreRituals.
 */
package com.pridalio.toastsweapons.core;

import com.mojang.logging.LogUtils;
import com.pridalio.toastsweapons.toastsweapons;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * ⚜ {@code eternal_sun_ritual} ❍ 带着天秤效果，用 Longinus 冲刺击杀监守者 ⚜
 */
public final class EternalSunRitual {

    /**
     * fulfil looks up the advancement on the server by this id; if no advancement has this id,
     * nothing is awarded or dropped.
     */
    public static final ResourceLocation ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("toastsweapons",
            "cores/eternal_sun");

    /** Longinus 冲刺伤害的入口深度；可重入。 */
    private static int dashHitDepth;

    private EternalSunRitual() {
    }

    /** 在 Longinus 冲刺伤害的上下文中执行 hurtCall。深度 >0 即视为冲刺击杀。 */
    public static void runAsLonginusDashDamage(Runnable hurtCall) {
        // A counter rather than a boolean keeps the flag set through nested dash calls until the
        // outermost one returns, and the finally block restores it even if hurtCall throws.
        dashHitDepth++;
        try {
            hurtCall.run();
        } finally {
            dashHitDepth--;
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!CoreRituals.enabled()) {
            return;
        }
        // A death outside any wrapped dash call is ignored here, whatever weapon caused it.
        if (dashHitDepth <= 0) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (victim == null || victim.m_9236_().f_46443_ || victim.m_6095_() != EntityType.f_217015_) {
            return;
        }
        // Only deaths credited to a server player count, and a victim equal to that player is
        // skipped.
        if (event.getSource().m_7639_() instanceof ServerPlayer player) {
            if (victim == player) {
                return;
            }
            // 击杀者必须带着天秤效果
            if (!player.m_21023_(toastsweapons.BALANCE.get())) {
                return;
            }
            LogUtils.getLogger().debug("[ToastsWeapons] eternal_sun_ritual 达成 玩家={} 天秤效果冲刺击杀监守者",
                    player.m_36316_().getName());
            fulfil(player, victim.m_20182_());
        }
    }

    private static void fulfil(ServerPlayer player, Vec3 dropPos) {
        if (!CoreRituals.enabled()) {
            return;
        }
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(ADVANCEMENT);
        if (advancement == null) {
            return;
        }
        // This is read before the criteria are awarded, because afterwards the advancement would
        // always report as obtained; shouldDrop combines the flag with a random double to decide
        // the drop.
        boolean alreadyObtained = player.m_8960_().m_135996_(advancement).m_8193_();
        for (String criterion : advancement.m_138325_().keySet()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
        ServerLevel level = player.m_284548_();
        if (!CoreRituals.shouldDrop(alreadyObtained, level.f_46441_.m_188500_())) {
            return;
        }
        // The drop is spawned 0.25 above the victim's position.
        ItemEntity drop = new ItemEntity(level, dropPos.f_82479_, dropPos.f_82480_ + 0.25,
                dropPos.f_82481_, new ItemStack(toastsweapons.ETERNAL_SUN.get()));
        drop.m_32060_();
        level.m_7967_(drop);
    }
}
