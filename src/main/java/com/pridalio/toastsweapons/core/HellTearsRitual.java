/*
 * Counts, per player, how many distinct kunai from one volley have each killed a Mob, and grants
 * hell_tears once REQUIRED_KUNAI distinct kunai have kills. The throwing code runs each hit
 * through runAsKunaiHit, which sets static volley and kunai ids that onLivingDeath reads; deaths
 * outside such a call are ignored. VOLLEYS holds at most one volley per player, and that volley is
 * replaced when a kill arrives under a different volley id.
 */
package com.pridalio.toastsweapons.core;

import com.pridalio.toastsweapons.toastsweapons;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * ⚜ {@code hell_tears_ritual} ❍ 同一次投掷中至少 4 支不同的苦无各自击杀了生物 ⚜
 *
 * <p>计数方式：同一 volley 内按苦无编号去重，投掷编号变化时重新计数。</p>
 */
public final class HellTearsRitual {

    public static final ResourceLocation ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("toastsweapons",
            "cores/hell_tears");

    /**
     * This threshold is compared against the number of distinct kunai ids in the current volley.
     */
    public static final int REQUIRED_KUNAI = 4;

    /** 一次投掷（volley）以及其中已造成击杀的苦无编号 */
    private static final class Volley {
        int id;
        /**
         * Stored as a set, so several kills by the same kunai count once.
         */
        final Set<Integer> killers = new HashSet<>();
    }

    private static final Map<UUID, Volley> VOLLEYS = new HashMap<>();

    /** 苦无命中伤害的入口深度 */
    private static int kunaiHitDepth;
    private static int currentVolleyId = -1;
    private static int currentKunaiId = -1;

    private HellTearsRitual() {
    }

    /**
     * 在指定投掷、指定苦无的命中上下文中执行 hurtCall；调用结束后恢复之前的上下文。
     */
    public static void runAsKunaiHit(int volleyId, int kunaiId, Runnable hurtCall) {
        // All three values are saved here and restored in finally, so a nested call for another
        // kunai leaves the outer hit's ids intact afterwards, even if hurtCall throws.
        int prevDepth = kunaiHitDepth;
        int prevVolley = currentVolleyId;
        int prevKunai = currentKunaiId;
        kunaiHitDepth = prevDepth + 1;
        currentVolleyId = volleyId;
        currentKunaiId = kunaiId;
        try {
            hurtCall.run();
        } finally {
            kunaiHitDepth = prevDepth;
            currentVolleyId = prevVolley;
            currentKunaiId = prevKunai;
        }
    }

    /** 清掉该玩家的投掷记录 */
    public static void clearPlayer(Player player) {
        if (player == null) return;
        VOLLEYS.remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!CoreRituals.enabled()) return;
        // The volley and kunai ids only hold meaningful values inside runAsKunaiHit.
        if (kunaiHitDepth <= 0) return;
        LivingEntity victim = event.getEntity();
        if (victim == null || victim.m_9236_().f_46443_) return;
        // 只计 Mob 的死亡
        if (!(victim instanceof Mob)) return;
        DamageSource source = event.getSource();
        if (!(source.m_7639_() instanceof ServerPlayer player) || victim == player) return;

        Volley volley = VOLLEYS.get(player.m_20148_());
        // A kill under a new volley id discards the previous count. Example: volley 7 has kunai
        // {0,1,2}, then a kill arrives under volley 8 from kunai 5, and the record becomes volley
        // 8 with {5}.
        if (volley == null || volley.id != currentVolleyId) {
            volley = new Volley();
            volley.id = currentVolleyId;
            VOLLEYS.put(player.m_20148_(), volley);
        }
        volley.killers.add(currentKunaiId);
        // Example: kills under volley 7 by kunai 0, 1, 1, 2, 3 give set sizes 1, 2, 2, 3, 4, so
        // only the fifth kill reaches 4 and proceeds.
        if (volley.killers.size() < REQUIRED_KUNAI) {
            return;
        }

        // Removing the record makes further kills in the same volley start a fresh count instead
        // of granting again on every kill.
        VOLLEYS.remove(player.m_20148_());
        fulfil(player, victim.m_20182_());
    }

    private static void fulfil(ServerPlayer player, Vec3 dropPos) {
        if (!CoreRituals.enabled()) return;
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(ADVANCEMENT);
        if (advancement == null) return;
        // This is read before criteria are awarded so shouldDrop knows whether this is the first
        // completion.
        boolean alreadyObtained = player.m_8960_().m_135996_(advancement).m_8193_();
        for (String criterion : advancement.m_138325_().keySet()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
        ServerLevel level = player.m_284548_();
        if (!CoreRituals.shouldDrop(alreadyObtained, level.f_46441_.m_188500_())) return;
        ItemEntity drop = new ItemEntity(level, dropPos.f_82479_, dropPos.f_82480_ + 0.25,
            dropPos.f_82481_, new ItemStack(toastsweapons.HELL_TEARS.get()));
        drop.m_32060_();
        level.m_7967_(drop);
    }
}
