/*
 * Draws the Leviathan Axe item through a custom item renderer. It draws the normal model passes
 * first. Then, while a charge is under way, it adds a pale solid overlay that grows more opaque
 * with the charge. While the Frost HUD's Derive state is active, it adds an ice-blue additive glow
 * on top. The in-hand axe is suppressed while it is thrown, locked or in a non-zero stage, except
 * during a beam or the buffed key-hold case. First-person hand contexts always count as the local
 * player's, and third-person hand contexts count only while the nested listener's flag is set
 * between the local player's render Pre and Post events.
 */
package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Leviathan Axe renderer.
 */
@OnlyIn(Dist.CLIENT)
public class LeviathanAxeItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Created by get() on its first call and reused on every later call.
     */
    private static LeviathanAxeItemRenderer instance;
    /**
     * Set by the Pre listener when the player being drawn is the local one and cleared by the Post
     * listener, so third-person hand contexts only match during the local player's own render.
     */
    private static boolean localPlayerRendering;

    public LeviathanAxeItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(),Minecraft.m_91087_().m_167973_());
    }

    public static LeviathanAxeItemRenderer get() {
        if (instance == null) instance = new LeviathanAxeItemRenderer();
        return instance;
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext ctx,
                             PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        // A negative value means no charge is under way. It gates both the hide check and the
        // charge overlay below, so a hidden axe is still drawn while charging.
        float chargeT = LeviathanAxeClientHandler.chargeProgress();
        if (hideInHand(stack, ctx) && chargeT < 0.0f) return;

        renderStack(stack, ctx, pose, buffer, light, overlay);

        if (chargeT >= 0.0f && isLocalHandContext(ctx)) {
            ItemRenderer ir = Minecraft.m_91087_().m_91291_();
            BakedModel model = ir.m_174264_(stack, null, null, 0);
            // Opacity grows linearly with charge: 0 gives 0.15, 0.5 gives 0.525 and 1 gives 0.90.
            float alpha = 0.15f + 0.75f * chargeT;
            ModelGlow.renderSolid(pose, buffer, model, 1f, alpha, overlay, Sheets.m_110791_(), 0.80f, 0.95f, 1.00f);
        }

        if (shouldGlow(stack, ctx)) {
            ItemRenderer ir = Minecraft.m_91087_().m_91291_();
            BakedModel model = ir.m_174264_(stack, null, null, 0);
            float deriveProgress = LeviathanFrostHudRenderer.deriveBuildProgress();
            RenderType base = ModRenderTypes.entityAdditiveEmissiveOverlay(InventoryMenu.f_39692_, true);
            // Both passes share the same rising progress. The core is depth-tested at scale 1.0
            // and alpha 0.55, then a 1.08 halo at alpha 0.28 is drawn with the no-depth type so it
            // shows through geometry.
            ModelGlow.renderRising(pose, buffer, model, deriveProgress, CORE_SCALE, CORE_ALPHA, overlay, base, GLOW_R, GLOW_G, GLOW_B);
            RenderType depthless = ModRenderTypes.entityAdditiveEmissiveNoDepth(InventoryMenu.f_39692_, true);
            ModelGlow.renderRising(pose, buffer, model, deriveProgress, 1.08f, HALO_ALPHA, overlay, depthless, GLOW_R, GLOW_G, GLOW_B);
        }
    }

    /**
     * True when the active context is the local player's first-person hand OR
     * the localPlayerRendering flag for third-person is set by the
     * RenderPlayerEvent listener.
     */
    private static boolean isLocalHandContext(ItemDisplayContext ctx) {
        if (ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
         || ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND)  return true;
        if (ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
         || ctx == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)  return localPlayerRendering;
        return false;
    }

    /**
     * Uses the same hand rules as isLocalHandContext, but only while Derive is active and only for
     * the Leviathan Axe stack.
     */
    private static boolean shouldGlow(ItemStack stack, ItemDisplayContext ctx) {
        if (!LeviathanFrostHudRenderer.isDeriveActive()) return false;
        if (!stack.m_150930_(com.pridalio.toastsweapons.toastsweapons.LEVIATHAN_AXE.get())) return false;
        if (ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
         || ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND)  return true;
        if (ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
         || ctx == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)  return localPlayerRendering;
        return false;
    }

    /** Suppress the in-hand axe while it is thrown, locked or in a chop stage. */
    private static boolean hideInHand(ItemStack stack, ItemDisplayContext ctx) {
        // A beam in progress keeps the axe visible and is checked before anything else.
        if (LeviathanAxeClientHandler.isBeaming()) return false;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        // The axe also stays visible when the local player passes both the player check and the
        // key-mapping check while the Frost buff is active.
        if (mc.f_91074_ != null && mc.f_91074_.m_6047_()
                && mc.f_91066_.f_92096_.m_90857_()
                && LeviathanFrostHudRenderer.isBuffActive()) return false;
        if (!isChopping()) return false;
        if (!stack.m_150930_(com.pridalio.toastsweapons.toastsweapons.LEVIATHAN_AXE.get())) return false;
        if (ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
         || ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND)  return true;
        if (ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
         || ctx == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)  return localPlayerRendering;
        return false;
    }

    /**
     * True when the axe is thrown out, locked or the current stage is non-zero; with none of these
     * the result is false whether or not the gesture is held.
     */
    private static boolean isChopping() {
        if (LeviathanAxeClientHandler.isGestureHeld()
                && !LeviathanAxeClientHandler.isThrownOut()
                && !LeviathanAxeClientHandler.isLocked()
                && LeviathanAxeClientHandler.currentStage() == 0) return false;
        return LeviathanAxeClientHandler.isThrownOut()
            || LeviathanAxeClientHandler.isLocked()
            || LeviathanAxeClientHandler.currentStage() != 0;
    }

    private static void renderStack(ItemStack stack, ItemDisplayContext ctx,
                                    PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        ItemRenderer ir = Minecraft.m_91087_().m_91291_();
        BakedModel model = ir.m_174264_(stack, null, null, 0);
        // Draws every render pass of the resolved model with each of that pass's render types,
        // each through its own buffer, so multi-layer models keep all of their layers.
        for (BakedModel bm : model.getRenderPasses(stack, true)) {
            for (RenderType rt : bm.getRenderTypes(stack, true)) {
                VertexConsumer vc = ItemRenderer.m_115211_(buffer, rt, true, stack.m_41790_());
                ir.m_115189_(bm, stack, light, overlay, pose, vc);
            }
        }
    }

    private static final float GLOW_R = 0.55f;
    private static final float GLOW_G = 0.85f;
    private static final float GLOW_B = 1.00f;

    private static final float CORE_SCALE = 1.0f;
    private static final float CORE_ALPHA = 0.55f;

    private static final float HALO_SCALE = 1.10f;
    private static final float HALO_ALPHA = 0.28f;

    @OnlyIn(Dist.CLIENT)
    @Mod.EventBusSubscriber(modid = "toastsweapons",
                            bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    private static final class LocalHandFlag {
        @SubscribeEvent
        public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
            // Compared by identity against the local player, so any other player's render leaves
            // the flag false and skips the spin.
            localPlayerRendering = (event.getEntity() == Minecraft.m_91087_().f_91074_);
            if (!localPlayerRendering) return;
            float yaw = LeviathanAxeClientHandler.spinModelYaw(event.getPartialTick());
            // A zero yaw skips the rotation. Otherwise the event's pose stack is turned by the
            // spin angle for this partial tick before the player is drawn.
            if (yaw != 0.0f) {
                event.getPoseStack().m_252781_(Axis.f_252436_.m_252977_(yaw));
            }
        }

        @SubscribeEvent
        public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
            // Cleared after every player render so an item render outside a player render is not
            // taken as the local player's third-person hand.
            localPlayerRendering = false;
        }
    }
}
