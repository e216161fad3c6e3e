/*
 * Stops fall damage for players wearing the angel wings and reroutes their airborne knockback: the
 * server cancels the knockback and sends a normalized horizontal direction with a configured
 * strength to that player's client. The same airborne wing test runs on every server player tick
 * and on every hurt event to reset the flag tested in clearStaleHurtMark, so the server does not
 * push hit velocity to the client. All three paths share hasAngelWingsEquipped, which checks the
 * Curios slots when that mod is loaded and then the armor slots.
 */
package com.pridalio.toastsweapons;

import com.mojang.logging.LogUtils;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.curios.CuriosCompat;
import com.pridalio.toastsweapons.networking.ModNetwork;
import com.pridalio.toastsweapons.networking.WingHitPushPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.PacketDistributor;

public final class AngelWingsFlightHandler {

    private AngelWingsFlightHandler() {}

    /** 戴天使之翼的玩家免摔：取消坠落事件。 */
    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player p && hasAngelWingsEquipped(p)) {
            event.setCanceled(true);
        }
    }

    /**
     * 天使之翼的击退处理：持翼玩家在空中（非着地/水中/岩浆/攀爬）受到击退时，取消服务端击退，
     * 把归一化后的水平方向与配置强度发给该玩家的客户端处理。
     */
    @SuppressWarnings("deprecation")
    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        // Only server players are handled, because the push reaches one connected client as a
        // packet.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!hasAngelWingsEquipped(player)) return;

        // 着地/水中/岩浆中/攀爬时保留原版击退。
        if (player.m_20096_() || player.m_20069_() || player.m_20077_() || player.m_6147_()) {
            return;
        }
        // Only the direction of the event's ratio is kept, reversed (the ratio points at the
        // attacker, the push goes away from it); the event's own knockback strength is never read.
        double dx = -event.getRatioX();
        double dz = -event.getRatioZ();
        double len = Math.hypot(dx, dz);
        // Example: ratio (3, 4) reverses to (-3, -4) with length 5, giving (-0.6, -0.8). A
        // near-zero ratio becomes (0, 0) instead of being divided by a tiny length, and the event
        // is still cancelled.
        if (len < 1.0e-4) { dx = 0.0; dz = 0.0; } else { dx /= len; dz /= len; }
        // 取消服务端击退，改由客户端按方向与强度推动。
        event.setCanceled(true);

        // Strength comes only from config, so every airborne hit pushes the same amount whatever
        // the attacker's knockback.
        double strength = ToastsWeaponsConfig.ANGELS_WINGS_HIT_PUSH.get();
        LogUtils.getLogger()
                .debug("[ToastsWeapons] angels_wings_hit_push 玩家={} 方向=({}, {}) 强度={}",
                        player.m_36316_().getName(), dx, dz, strength);
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new WingHitPushPacket(dx, dz, strength));
    }

    /** 受伤时兜底清理残留的 hurtMarked。 */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        clearStaleHurtMark(p);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per player tick in the END phase; the ServerPlayer test skips client-side
        // player objects.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (!(player instanceof ServerPlayer sp)) return;
        clearStaleHurtMark(sp);
    }

    /** 持翼玩家在空中时清掉 hurtMarked，避免服务端把受击速度同步给客户端。 */
    @SuppressWarnings("deprecation")
    private static void clearStaleHurtMark(ServerPlayer player) {
        // The cheapest test comes first, so the equipment lookup only runs while the flag is set.
        if (!player.f_19864_) return;
        // 着地/水中/岩浆中/攀爬时保留原版行为。
        if (player.m_20096_() || player.m_20069_() || player.m_20077_() || player.m_6147_()) return;
        // 仅对装备着 angels_wings 的玩家生效；其他玩家保留原版行为。
        if (!hasAngelWingsEquipped(player)) return;
        player.f_19864_ = false;
    }

    /** 是否装备天使之翼：Curios 已加载时先查饰品栏，再查盔甲栏。 */
    private static boolean hasAngelWingsEquipped(Player player) {
        // While the wings item holder is null, every handler here acts as if nothing is worn.
        if (toastsweapons.ANGELS_WINGS == null) return false;
        // CuriosCompat is only consulted when the Curios mod is loaded.
        if (ModList.get().isLoaded(CuriosCompat.CURIO_MOD_ID) && CuriosCompat.isWearingWings(player)) return true;
        for (ItemStack s : player.m_6168_()) {
            if (s.m_150930_(toastsweapons.ANGELS_WINGS.get())) return true;
        }
        return false;
    }

}
