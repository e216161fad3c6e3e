/*
 * Once every 20 player ticks on the server, checks whether the player owns at least three core
 * weapons. On the first success it records a persisted flag, completes every criterion of the
 * hundred-weapons-box advancement and hands over a box. The flag is written before granting, so
 * later checks return early.
 */
package com.pridalio.toastsweapons;

import com.mojang.logging.LogUtils;
import com.pridalio.toastsweapons.core.ModCores;
import com.pridalio.toastsweapons.item.HundredWeaponsBoxItem;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 百兵匣成就触发：拥有至少 3 件核心武器时达成。
 * 每 20 tick 检查一次；达成后记持久化 NBT 标记，成就与百兵匣只发放一次。
 */
public final class HundredWeaponsBoxHandler {
    public static final ResourceLocation ADVANCEMENT =
            ResourceLocation.fromNamespaceAndPath("toastsweapons", "hundred_weapons_box");

    private static final int ACQUIRE_THRESHOLD = 3;
    /**
     * A boolean key checked in both the persisted compound and the root player data.
     */
    private static final String TAG_GRANTED = "HundredWeaponsBoxGranted";

    private HundredWeaponsBoxHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (event.player.m_9236_().f_46443_) {
            return;
        }

        // Runs only when the player's tick counter is a multiple of 20.
        if (event.player.f_19797_ % 20 != 0) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        // Creates the persisted compound if it is absent, so the flag can be written into it.
        if (!data.m_128441_(Player.PERSISTED_NBT_TAG)) {
            data.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        }
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        // The flag lives in the persisted part of player data, which is carried over on respawn,
        // so the grant happens only once for that player.
        if (persisted.m_128471_(TAG_GRANTED) || data.m_128471_(TAG_GRANTED)) {
            return;
        }

        if (ModCores.countOwnCores(player) < ACQUIRE_THRESHOLD) {
            return;
        }

        // Set before awarding so that a later tick sees the flag and returns early.
        persisted.m_128379_(TAG_GRANTED, true);
        LogUtils.getLogger().debug("[ToastsWeapons] hundred_weapons_box 达成 玩家={} 已获取核心件数={}",
                player.m_36316_().getName(), ModCores.countOwnCores(player));
        award(player);
        giveBox(player);
    }

    private static void award(ServerPlayer player) {
        Advancement advancement =
                player.f_8924_.m_129889_().m_136041_(ADVANCEMENT);
        if (advancement == null) {
            return;
        }
        // Completes each criterion in turn; if the advancement is not found, nothing is awarded.
        for (String criterion : advancement.m_138325_().keySet()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
    }

    /**
     * 达成时发放百兵匣（已持有则不重复发；背包满时掉落在玩家处）。
     */
    private static void giveBox(ServerPlayer player) {
        // Skips the gift if the player already holds any box.
        if (!HundredWeaponsBoxItem.findBoxes(player).isEmpty()) {
            return;
        }
        ItemStack box = new ItemStack(toastsweapons.HUNDRED_WEAPONS_BOX.get());
        // If the box does not fit in the inventory, it is dropped at the player instead.
        if (!player.m_150109_().m_36054_(box)) {
            player.m_36176_(box, false);
        }
    }

    public static void clearPlayer(Player player) {
        // Only the core cache is cleared; the granted flag stays in persisted data.
        ModCores.clearCache(player);
    }

}
