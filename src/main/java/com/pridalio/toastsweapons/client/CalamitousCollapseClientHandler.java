package com.pridalio.toastsweapons.client;

import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.AttackSpeed;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only state and event hooks for the Calamitous Collapse sword:
 * model wrapping, the "calamity ready" flag, phantom lookup, held-sword
 * hiding, click handling and the predicted phantom sweep.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "toastsweapons", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CalamitousCollapseClientHandler {

    /**
     * Client-local "calamity ready" flag. Defaults TRUE until it is first
     * updated through {@link #setShowCalamity}.
     */
    private static boolean calamityReady = true;
    /**
     * Set only inside a local-player render pass. It is cleared at the start and end of every
     * pass, so another player's pass never sees a stale true.
     */
    private static boolean localHandHideActive = false;

    /**
     * Never instantiated; every member is static.
     */
    private CalamitousCollapseClientHandler() {}

    /** Flip the flag. */
    public static void setShowCalamity(boolean show) {
        calamityReady = show;
    }

    public static boolean isCalamityReady() {
        return calamityReady;
    }

    // -----------------------------------------------------------------
    // Baking-result interception
    // -----------------------------------------------------------------
    @SubscribeEvent
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        wrapCalamitousModels(event.getModels());
    }

    /**
     * After baking, re-registers the sword's inventory model with the item
     * model shaper and puts the wrapped model into its model cache.
     */
    @SubscribeEvent
    public static void onBakingCompleted(ModelEvent.BakingCompleted event) {
        ItemRenderer renderer = Minecraft.m_91087_().m_91291_();
        ItemModelShaper shaper = renderer.m_115103_();
        ModelResourceLocation mrl = new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("toastsweapons",
                "calamitous_collapse"), "inventory");
        BakedModel base = event.getModelManager().m_119422_(mrl);
        // Nothing to wrap when the lookup yields null, and the shaper is left as it was.
        if (base == null) return;

        // Reuses the model if onModifyBakingResult already wrapped it, so wrappers never nest.
        BakedModel wrapped = base instanceof CustomRendererModel ? base : new CustomRendererModel(base);
        shaper.m_109396_(toastsweapons.CALAMITOUS_COLLAPSE.get(), mrl);
        try {
            // getDeclaredField looks only at the runtime class itself. A shaper subclass without
            // its own "models" field lands in the catch.
            Field modelsField = shaper.getClass().getDeclaredField("models");
            modelsField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Object, BakedModel> models = (Map<Object, BakedModel>) modelsField.get(shaper);
            models.put(mrl, wrapped);
        } catch (ReflectiveOperationException e) {
            // Field not available - keep the shaper's own model.
        }
    }

    /**
     * Wrap every model in this mod's namespace whose path ends in
     * {@code calamitous_collapse}, whatever variant the key carries.
     */
    private static boolean wrapCalamitousModels(java.util.Map<net.minecraft.resources.ResourceLocation, net.minecraft.client.resources.model.BakedModel> models) {
        // One-element array because a lambda cannot assign a plain local.
        boolean[] wrapped = {false};
        models.replaceAll((key, model) -> {
            // Already wrapped, so it is returned as is. Repeated baking events never stack
            // wrappers.
            if (model instanceof CustomRendererModel) return model;
            if (!"toastsweapons".equals(key.m_135827_())) return model;
            // endsWith, not contains: ids that merely contain
            // "calamitous_collapse" stay unwrapped.
            if (!key.m_135815_().endsWith("calamitous_collapse")) return model;
            wrapped[0] = true;
            return new CustomRendererModel(model);
        });
        return wrapped[0];
    }

    // -----------------------------------------------------------------
    // BakedModel wrapper
    // -----------------------------------------------------------------

    /**
     * Thin forwarding wrapper that reports itself as a custom renderer.
     * Its type also marks models that are already wrapped.
     */
    private static final class CustomRendererModel extends BakedModelWrapper<BakedModel> {
        CustomRendererModel(BakedModel original) {
            super(original);
        }

        @Override public boolean m_7521_() { return true; }

        /** Serves the no-op overrides below. */
        @Override public net.minecraft.client.renderer.block.model.ItemOverrides m_7343_() {
            return OVER;
        }

        /**
         * Applies the wrapped model's transform for {@code ctx}, but keeps
         * this wrapper as the model that gets rendered.
         */
        @Override
        public net.minecraft.client.resources.model.BakedModel applyTransform(net.minecraft.world.item.ItemDisplayContext ctx, com.mojang.blaze3d.vertex.PoseStack pose, boolean applyLeftHandTransform) {
            super.applyTransform(ctx, pose, applyLeftHandTransform);
            return this;
        }

    }

    /**
     * No-op item overrides - we return the model itself regardless.
     */
    private static final net.minecraft.client.renderer.block.model.ItemOverrides OVER =
            new net.minecraft.client.renderer.block.model.ItemOverrides() {
                @Override public net.minecraft.client.resources.model.BakedModel m_173464_(
                        net.minecraft.client.resources.model.BakedModel model,
                        net.minecraft.world.item.ItemStack stack,
                        net.minecraft.client.multiplayer.ClientLevel level,
                        net.minecraft.world.entity.LivingEntity entity,
                        int seed) {
                    return model;
                }
            };

    // -----------------------------------------------------------------
    // Calamitous phantom state
    // -----------------------------------------------------------------

    /**
     * True while the local player owns an alive phantom that is animating
     * or transitioning.
     */
    public static boolean isPhantomActive() {
        return phantomMatches(true);
    }

    /**
     * Same scan as phantomMatches(false), but it returns the entity. With several owned slashes,
     * the first one in the query's order wins.
     */
    public static @org.jetbrains.annotations.Nullable com.pridalio.toastsweapons.entity.CalamitousSlashEntity localPhantom() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        var localPlayer = mc.f_91074_;
        if (localPlayer == null || mc.f_91073_ == null) return null;

        for (var slash : mc.f_91073_
                .m_45976_(com.pridalio.toastsweapons.entity.CalamitousSlashEntity.class,
                        localPlayer.m_20191_().m_82400_(8)))
        {
            if (slash.m_213877_()) continue;
            // The comparison starts from the local player's UUID, so a slash with a null owner
            // fails equals and is skipped instead of throwing.
            if (!localPlayer.m_20148_().equals(slash.getOwnerUUID())) continue;
            return slash;
        }
        return null;
    }

    /** True while the local player owns an alive phantom in the world. */
    public static boolean hasPhantom() { return phantomMatches(false); }

    /**
     * Shared scan behind isPhantomActive (playingOnly true) and hasPhantom (false). Only slashes
     * returned by the m_45976_ query on the player's box passed through m_82400_(8) are
     * considered.
     */
    private static boolean phantomMatches(boolean playingOnly) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        var localPlayer = mc.f_91074_;
        if (localPlayer == null || mc.f_91073_ == null) return false;

        for (var slash : mc.f_91073_
                .m_45976_(com.pridalio.toastsweapons.entity.CalamitousSlashEntity.class,
                        localPlayer.m_20191_().m_82400_(8)))
        {
            if (slash.m_213877_()) continue;
            if (!localPlayer.m_20148_().equals(slash.getOwnerUUID())) continue;
            // An owned but idle slash is skipped here. So isPhantomActive can be false while
            // hasPhantom is true.
            if (playingOnly && !slash.isAnimating() && !slash.isTransitioning()) continue;
            return true;
        }
        return false;
    }

    public static boolean isLocalHandHideActive() {
        return localHandHideActive;
    }

    /** Starts the client-side throw cooldown, scaled by the player's attack speed. */
    public static void markThrowStarted(LocalPlayer player) {
        // A click during the cooldown does not extend it.
        if (isThrowCoolingDown()) return;
        // The 0.1 floor keeps the division finite and caps the cooldown at 200 ticks. With attack
        // speed 1.6, 20/1.6 = 12.5 truncates to 12 ticks; 4.0 gives 5.
        double attackSpeed = Math.max(AttackSpeed.capped(player), 0.1);
        throwCoolingUntilTick = clientTick + (int) (20.0 / attackSpeed);
    }

    public static boolean isThrowCoolingDown() {
        // Both counters start at 0, so there is no cooldown before the first throw.
        return clientTick < throwCoolingUntilTick;
    }

    /**
     * Hide the held sword while a phantom plays or is predicted, or while
     * the throw cooldown runs before any phantom exists.
     */
    public static boolean shouldHideHeldSword() {
        // A playing or predicted phantom always hides the sword. Otherwise it hides only while no
        // phantom exists and the throw cooldown runs.
        if (!isPhantomActive() && !isPredicting()) {
            return !hasPhantom() && isThrowCoolingDown();
        }
        return true;
    }

    // -----------------------------------------------------------------
    // Player-model hand hide: flags the local player's render pass while
    // the held sword should be hidden.
    // -----------------------------------------------------------------

    @OnlyIn(Dist.CLIENT)
    @Mod.EventBusSubscriber(modid = "toastsweapons", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    private static final class PhantomLocalHandFlag {
        @SubscribeEvent
        public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
            // Cleared first, so every early return below leaves the flag false.
            localHandHideActive = false;
            if (!(event.getEntity() instanceof net.minecraft.client.player.AbstractClientPlayer player)) return;
            // Reference comparison: only the local player's own model is flagged.
            if (player != net.minecraft.client.Minecraft.m_91087_().f_91074_) return;
            if (!shouldHideHeldSword()) return;

            // Either hand counts here, although clicks are only handled for the main hand.
            boolean mainHolds = player.m_21205_().m_41720_()
                    == com.pridalio.toastsweapons.toastsweapons.CALAMITOUS_COLLAPSE.get();
            boolean offHolds  = player.m_21206_().m_41720_()
                    == com.pridalio.toastsweapons.toastsweapons.CALAMITOUS_COLLAPSE.get();
            if (!mainHolds && !offHolds) return;

            localHandHideActive = true;
        }

        @SubscribeEvent
        public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
            // Reset after every player pass, so the flag never outlives one render.
            localHandHideActive = false;
        }
    }

    // -----------------------------------------------------------------
    // Attack click handling.
    //
    // With the sword in the main hand:
    //   - no phantom: start the client-side throw cooldown.
    //   - phantom present: suppress the hand swing and start a predicted
    //     sweep.
    // -----------------------------------------------------------------

    @OnlyIn(Dist.CLIENT)
    @Mod.EventBusSubscriber(modid = "toastsweapons", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    private static final class PhantomLeftClickGuard {
        @SubscribeEvent
        public static void onAttackClick(net.minecraftforge.client.event.InputEvent.InteractionKeyMappingTriggered event) {
            if (!event.isAttack()) return;
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;
            // Main hand only; a sword in the offhand never throws or predicts.
            if (!mc.f_91074_.m_21205_().m_150930_(com.pridalio.toastsweapons.toastsweapons.CALAMITOUS_COLLAPSE.get())) return;

            if (!hasPhantom()) {
                // No phantom yet: this click throws the sword.
                markThrowStarted(mc.f_91074_);
                return;
            }
            // The swing is suppressed even when beginPrediction returns early (slash already
            // playing, calamity not ready, or no slashes left).
            event.setSwingHand(false);
            beginPrediction(mc.f_91074_);
        }
    }

    // -----------------------------------------------------------------
    // Optimistic phantom prediction.
    //
    // On left-click with the flame visible we advance the phantom's
    // client-predicted progress each tick, completing the sweep in exactly
    // SWEEP_TICKS ticks.
    // -----------------------------------------------------------------

    private static com.pridalio.toastsweapons.entity.CalamitousSlashEntity predictedPhantom = null;
    /**
     * -1 whenever predictedPhantom is null; the two are always set and cleared together.
     */
    private static int predictStartTick = -1;
    /**
     * Counts END-phase client ticks. It drives both prediction timing and the throw cooldown.
     */
    private static int clientTick = 0;

    // Client tick until which the throw cooldown runs; set by
    // markThrowStarted.
    private static int throwCoolingUntilTick = 0;

    private static void beginPrediction(net.minecraft.client.player.LocalPlayer player) {
        // Looked up again because hasPhantom returns no entity; null means nothing to predict.
        com.pridalio.toastsweapons.entity.CalamitousSlashEntity slash = localPhantom();
        if (slash == null) return;

        if (slash.isAnimating() || slash.isTransitioning()) {
            // Already playing - nothing to predict.
            return;
        }
        if (!isCalamityReady()) return;
        if (slash.getRemainingSlashes() <= 0) return;

        // Predict only - the throw cooldown is not marked here.
        predictedPhantom = slash;
        // A click while the same slash is being predicted restarts its sweep from progress 0.
        predictStartTick = clientTick;
        slash.setClientPredictedProgress(0f);

        // Target-agnostic whoosh for instant click feedback.
        player.m_9236_().m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                com.pridalio.toastsweapons.toastsweapons.SWORD_SOUND.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.45f, 1.15f, false);
    }

    private static void stopPrediction() {
        // -1 is pushed before the reference is dropped, so the slash does not keep the last
        // predicted value.
        if (predictedPhantom != null) predictedPhantom.setClientPredictedProgress(-1f);
        predictedPhantom = null;
        predictStartTick = -1;
    }

    /**
     * True while the client is predicting a phantom's sweep.
     */
    public static boolean isPredicting() { return predictedPhantom != null; }

    @OnlyIn(Dist.CLIENT)
    @Mod.EventBusSubscriber(modid = "toastsweapons", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    private static final class PhantomPredictionTicker {
        @SubscribeEvent
        public static void onClientTick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
            // END phase only, so clientTick advances once per tick.
            if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
            // Counted before the null check, so the throw cooldown runs with or without a
            // prediction.
            clientTick++;
            if (predictedPhantom == null) return;
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            // Stops when the local player is gone, when m_213877_ is true for the slash, or when
            // the local player no longer owns it.
            if (mc.f_91074_ == null || predictedPhantom.m_213877_()
                    || !mc.f_91074_.m_20148_().equals(predictedPhantom.getOwnerUUID()))
            {
                stopPrediction();
                return;
            }
            // Once the phantom is animating on its own, stop simulating.
            if (predictedPhantom.isAnimating() || predictedPhantom.isTransitioning()) {
                stopPrediction();
                return;
            }
            // The float cast avoids integer division, which would stay 0 until the end. The first
            // tick after the click gives 1/SWEEP_TICKS. The last value pushed is
            // (SWEEP_TICKS-1)/SWEEP_TICKS, and progressAtTime(1) is never sent.
            float tau = (float)(clientTick - predictStartTick) / com.pridalio.toastsweapons.entity.CalamitousSlashEntity.SWEEP_TICKS;
            if (tau >= 1f) {
                // Sweep duration elapsed - clear the prediction so we stop pushing
                // progress.
                stopPrediction();
                return;
            }
            predictedPhantom.setClientPredictedProgress(
                    com.pridalio.toastsweapons.entity.CalamitousSlashEntity.progressAtTime(tau));
        }
    }

    // -----------------------------------------------------------------
    // First-person swing suppression.
    //
    // While a phantom plays or is predicted and the sword is in the main
    // hand, the local player's swing state is zeroed every tick.
    // -----------------------------------------------------------------
    @OnlyIn(Dist.CLIENT)
    @Mod.EventBusSubscriber(modid = "toastsweapons", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    private static final class PhantomSwingSuppressor {
        @SubscribeEvent
        public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
            if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            // PlayerTickEvent fires for every player; only the local one is touched.
            if (mc.f_91074_ == null || event.player != mc.f_91074_) return;
            if (!mc.f_91074_.m_21205_().m_150930_(
                    com.pridalio.toastsweapons.toastsweapons.CALAMITOUS_COLLAPSE.get())) return;
            if (!isPhantomActive() && !isPredicting()) return;

            // Suppress the swing animation; the phantom is what the player
            // sees instead.
            event.player.f_20913_ = 0;
            event.player.f_20921_ = 0f;
            event.player.f_20920_ = 0f;
        }
    }
}
