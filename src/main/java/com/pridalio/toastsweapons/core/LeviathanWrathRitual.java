/*
 * Grants leviathan_wrath when a target of one entity type dies credited to a player whose
 * technique, as stored by CoreRituals, equals TECHNIQUE_ICE_SPIKE. This is the same type
 * FrenzyBladeRitual checks. The class keeps no state of its own, so whatever records techniques in
 * CoreRituals decides which kills qualify.
 */
package com.pridalio.toastsweapons.core;

import com.pridalio.toastsweapons.toastsweapons;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * ⚜ {@code leviathan_wrath_ritual} ❍ 玩家以冰刺技法击杀凋零 ⚜
 */
public final class LeviathanWrathRitual {

    public static final ResourceLocation ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("toastsweapons",
            "cores/leviathan_wrath");

    /**
     * onLivingDeath compares this with techniqueOf at death time; equals is called on this
     * constant, so a null technique simply fails the test.
     */
    public static final String TECHNIQUE_ICE_SPIKE = "leviathan_ice_spike";

    private LeviathanWrathRitual() {
    }

    public static void clearPlayer(Player player) {
        if (player == null) return;
        // This delegates entirely to CoreRituals.clearTechnique, because this class holds nothing
        // of its own to clear.
        CoreRituals.clearTechnique(player);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!CoreRituals.enabled()) return;
        LivingEntity victim = event.getEntity();
        if (victim == null || victim.m_9236_().f_46443_) return;
        if (victim.m_6095_() != EntityType.f_20496_) return;
        DamageSource source = event.getSource();
        if (!(source.m_7639_() instanceof ServerPlayer player)) return;
        // Only the technique recorded at the moment of death matters, not how earlier damage was
        // dealt.
        if (!TECHNIQUE_ICE_SPIKE.equals(CoreRituals.techniqueOf(player))) return;

        fulfil(player, victim.m_20182_());
    }

    private static void fulfil(ServerPlayer player, Vec3 dropPos) {
        if (!CoreRituals.enabled()) return;
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(ADVANCEMENT);
        if (advancement == null) return;
        // Taken before criteria are awarded so the drop roll sees the prior state.
        boolean alreadyObtained = player.m_8960_().m_135996_(advancement).m_8193_();
        for (String criterion : advancement.m_138325_().keySet()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
        ServerLevel level = player.m_284548_();
        if (!CoreRituals.shouldDrop(alreadyObtained, level.f_46441_.m_188500_())) return;
        // The drop is placed 0.25 above the victim's position.
        ItemEntity drop = new ItemEntity(level, dropPos.f_82479_, dropPos.f_82480_ + 0.25,
            dropPos.f_82481_, new ItemStack(toastsweapons.LEVIATHAN_WRATH.get()));
        drop.m_32060_();
        level.m_7967_(drop);
    }
}
