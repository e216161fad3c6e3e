/*
 * Client-side state for the Cosmos Ark, kept in static fields and refreshed once per client tick
 * at the END phase. onClientTick advances a tick counter and checks whether scissor or thrown
 * entities owned by the local player are nearby. It also sends a hold packet or an input packet,
 * but only when the matching key state changes. startAnimation records a start tick against that
 * counter, and animationProgress, currentStage and lastStage derive timing from it for the
 * renderers. Render-player Pre and Post events set and clear a flag that the item renderer reads
 * to recognise the local player's third-person hand.
 */
package com.pridalio.toastsweapons.client;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.CosmosArkScissorEntity;
import com.pridalio.toastsweapons.entity.CosmosArkThrownEntity;
import com.pridalio.toastsweapons.networking.CosmosArkHoldPacket;
import com.pridalio.toastsweapons.networking.CosmosArkInputPacket;
import com.pridalio.toastsweapons.networking.ModNetwork;
import com.pridalio.toastsweapons.toastsweapons;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cosmos Ark 的客户端状态：向服务端同步按键输入，追踪本地玩家的印章/投掷实体，
 * 并记录阶段动画的进度，供各渲染器查询。
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "toastsweapons", value = Dist.CLIENT)
public final class CosmosArkClientHandler {

    /**
     * Static-only holder; there is no instance.
     */
    private CosmosArkClientHandler() { }

    /**
     * Last hold state sent to the server, compared each tick so a CosmosArkHoldPacket goes out
     * only on a change. It is reset to false while there is no player, level or connection, so the
     * next press is sent again.
     */
    private static boolean holding;
    /** 上次同步的前移/跳跃输入，用于变化追踪。 */
    private static boolean forwardHeld;
    private static boolean jumpHeld;
    /**
     * Recomputed at the end of each client tick that has a player and level, so reads between
     * ticks see the previous tick's answer.
     */
    private static boolean thrownOut;

    // —— 动画阶段追踪 ——
    private static int clientTick;          // 客户端 tick 单调计数器
    private static int stage;               // 动画阶段
    /**
     * Integer.MIN_VALUE is a sentinel meaning no animation has started; animationProgress reports
     * that as finished.
     */
    private static int animStartTick = Integer.MIN_VALUE; // 动画开始时的 clientTick
    /**
     * Kept at least 1 by startAnimation so the division in animationProgress never divides by
     * zero.
     */
    private static int animTicks = 1;       // 动画时长（tick）
    private static boolean scissorOut;
    /** 客户端视角的充能数，驱动充能辉光强度。 */
    private static int charges;

    /** 本地玩家的投掷实体是否存在于附近。 */
    public static boolean isThrownOut() {
        return thrownOut;
    }

    /** 覆写本地充能数，负值按 0 处理。 */
    public static void setCharges(int value) {
        charges = Math.max(0, value);
    }

    /**
     * 充能比例 (0..1)，以 {@link com.pridalio.toastsweapons.config.ToastsWeaponsConfig#COSMOS_ARK_CHARGE_MAX} 为满值。
     */
    public static float chargeRatio() {
        // Floors the configured maximum at 1 so a zero or negative setting cannot divide by zero;
        // for example, 3 charges with a maximum of 4 gives 0.75.
        int max = Math.max(1, ToastsWeaponsConfig.COSMOS_ARK_CHARGE_MAX.get());
        return Mth.m_14036_((float) charges / (float) max, 0f, 1f);
    }

    /**
     * 从当前客户端 tick 开始播放指定阶段的动画。
     */
    public static void startAnimation(int stage, int ticks) {
        CosmosArkClientHandler.stage = stage;
        animTicks = Math.max(1, ticks);
        // Calling this again mid-animation overwrites the stage and restarts timing from the
        // current counter.
        animStartTick = clientTick;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acting only at END makes the counter advance once per tick rather than once per phase.
        if (event.phase != TickEvent.Phase.END) return;

        clientTick++;

        Minecraft mc = Minecraft.m_91087_();

        // Without a player, level or connection nothing can be searched or sent, so all tracked
        // flags fall back to false; the animation fields are left as they are.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.m_91403_() == null) {
            holding = false;
            forwardHeld = false;
            jumpHeld = false;
            scissorOut = false;
            thrownOut = false;
            return;
        }

        // 附近是否有本地玩家放出的印章实体。
        scissorOut = mc.f_91073_ != null && mc.f_91074_ != null && !mc.f_91073_
                .m_6443_(CosmosArkScissorEntity.class,
                        mc.f_91074_.m_20191_().m_82400_(64.0),
                        e -> e.getOwnerId() == mc.f_91074_.m_19879_())
                .isEmpty();

        // 蓄力按键。打开 GUI 时视为松开
        boolean down = mc.f_91074_ != null
                && mc.f_91080_ == null
                && mc.f_91066_.f_92096_.m_90857_()
                && mc.f_91074_.m_21205_().m_150930_(toastsweapons.COSMOS_ARK.get());
        // One packet per press or release keeps traffic to transitions only.
        if (down != holding) {
            holding = down;
            ModNetwork.CHANNEL.sendToServer(new CosmosArkHoldPacket(down));
        }

        // 前移/跳跃按键发生变化时通知服务端。
        boolean forward = mc.f_91074_ != null
                && mc.f_91080_ == null
                && mc.f_91066_.f_92085_.m_90857_();
        boolean jump = mc.f_91074_ != null
                && mc.f_91080_ == null
                && mc.f_91066_.f_92089_.m_90857_();
        // Both keys travel in one packet, so a change to either resends both current states.
        if (forward != forwardHeld || jump != jumpHeld) {
            forwardHeld = forward;
            jumpHeld = jump;
            ModNetwork.CHANNEL.sendToServer(new CosmosArkInputPacket(forward, jump));
        }

        // 附近是否有本地玩家的投掷实体。
        thrownOut = mc.f_91073_ != null && mc.f_91074_ != null
                && !mc.f_91073_.m_6443_(CosmosArkThrownEntity.class,
                        mc.f_91074_.m_20191_().m_82400_(64.0),
                        e -> e.getOwnerId() == mc.f_91074_.m_19879_())
                .isEmpty();
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Ticks for any player other than the local one are ignored.
        if (mc.f_91074_ == null || event.player != mc.f_91074_) return;

        // 持本武器按住使用键期间，每 tick 清零本地玩家的这些运动相关字段。
        boolean cutting = mc.f_91080_ == null
                && mc.f_91066_.f_92096_.m_90857_()
                && event.player.m_21205_().m_150930_(toastsweapons.COSMOS_ARK.get());
        // Reads the key directly rather than the holding field, so the result does not depend on
        // whether onClientTick has already run this tick.
        if (cutting) {
            event.player.f_20913_ = 0;
            event.player.f_20921_ = 0;
            event.player.f_20920_ = 0;
        }
    }

    /** 持本武器时使用键是否按住。 */
    public static boolean isHolding() {
        return holding;
    }

    /** 本地玩家的印章实体是否存在于附近。 */
    public static boolean isScissorActive() {
        return scissorOut;
    }

    /** 0..1 的动画进度。 */
    public static float animationProgress(float partialTick) {
        // Before any startAnimation call, progress is reported as 1, so currentStage returns 0 and
        // nothing counts as playing.
        if (animStartTick == Integer.MIN_VALUE) return 1f; // 尚未开始过
        // Example: started at tick 100 for 20 ticks, at tick 105 with partialTick 0.5 gives 5.5 /
        // 20 = 0.275; the result is kept within 0..1.
        float elapsed = clientTick - animStartTick + partialTick;
        return Math.max(0f, Math.min(1f, elapsed / animTicks));
    }

    /**
     * 动画播放中返回当前阶段，否则返回 0。
     */
    public static int currentStage() {
        // With partialTick 0, the stage drops to 0 once whole elapsed ticks reach animTicks.
        float p = animationProgress(0f);
        return p < 1f ? stage : 0;
    }

    /** 最近一次开始的阶段，动画结束后仍保留。 */
    public static int lastStage() {
        return stage;
    }

    /**
     * True only between RenderPlayerEvent.Pre and Post for a local player holding the weapon in
     * either hand.
     */
    private static boolean localHandRendering;

    /** 渲染手持本武器的本地玩家期间为 true，供 {@link CosmosArkItemRenderer} 查询。 */
    public static boolean isLocalHandRendering() {
        return localHandRendering;
    }

    /** 该物品栈是否正是本地玩家主手或副手中的那一个。 */
    public static boolean isLocalPlayerHand(ItemStack s) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return false;
        // Compares references, so only the exact instance held in a hand matches; an equal but
        // separate stack does not.
        return s == mc.f_91074_.m_21205_() || s == mc.f_91074_.m_21206_();
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre ev) {
        // Cleared first so an early return below never leaves a true value from an earlier render.
        localHandRendering = false;
        if (!(ev.getEntity() instanceof AbstractClientPlayer p)) return;
        if (p != Minecraft.m_91087_().f_91074_) return; // 只处理本地玩家
        if (!p.m_21205_().m_150930_(toastsweapons.COSMOS_ARK.get())
                && !p.m_21206_().m_150930_(toastsweapons.COSMOS_ARK.get())) return;
        localHandRendering = true;
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post ev) {
        // Cleared unconditionally after every player render, so later item draws see false.
        localHandRendering = false;
    }
}
