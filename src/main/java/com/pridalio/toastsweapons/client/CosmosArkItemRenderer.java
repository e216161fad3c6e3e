/*
 * Draws the Cosmos Ark item, choosing the path from the display context and from the client-side
 * state in CosmosArkClientHandler. Non-hand contexts, and hands judged not to be the local
 * player's, draw the model's passes directly through renderStack. The local player's hand draws
 * nothing while a thrown or scissor entity is out or a stage animation is playing. Otherwise it
 * draws a charge glow through ModelGlow, then the model. A single shared instance is created on
 * the first call to get().
 */
package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.slf4j.Logger;

/**
 * Cosmos Ark 的物品渲染器。
 *
 * <ul>
 *   <li>非手持上下文与他人手中的物品照常渲染。</li>
 *   <li>本地玩家手中：投掷/印章飞行期间以及阶段动画播放期间隐藏物品。</li>
 *   <li>其余时候在物品外叠加按充能比例变化的流动辉光。</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public class CosmosArkItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Used only to record failures inside the charge glow.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    // 充能辉光：模型放大倍率与基础 alpha。
    private static final float CHARGE_GLOW_SCALE = 1.16f;
    private static final float CHARGE_GLOW_ALPHA = 0.6f;
    /** 辉光纹理的流动速度。 */
    private static final float CHARGE_FLOW_SPEED = 5.0f;
    /** 辉光流动的波纹参数。 */
    private static final float CHARGE_FLOW_WAVE = 6.0f;
    /** 充能比例趋近 0 时的最低亮度。 */
    private static final float CHARGE_MIN_BRIGHTNESS = 0.3f;
    /** 辉光 alpha 的下限。 */
    private static final float CHARGE_MIN_VISIBLE_ALPHA = 0.4f;

    /**
     * Created on the first get() call and kept afterwards.
     */
    private static CosmosArkItemRenderer instance;

    public static CosmosArkItemRenderer get() {
        if (instance == null) {
            instance = new CosmosArkItemRenderer();
        }
        return instance;
    }

    public CosmosArkItemRenderer() {
        // Both constructor arguments come from the client instance, so construction needs that
        // instance to exist.
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack,
                          net.minecraft.world.item.ItemDisplayContext ctx,
                          PoseStack pose,
                          MultiBufferSource buffer,
                          int light,
                          int overlay) {
        // 非手持上下文照常渲染。
        boolean handCtx = ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || ctx == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
        // Inventory, ground and other non-hand contexts never read the local animation or charge
        // state.
        if (!handCtx) {
            renderStack(stack, ctx, pose, buffer, light, overlay);
            return;
        }

        // 是否为本地玩家手中的物品：第一人称上下文必然是；第三人称则看渲染事件标志或物品栈本身。
        boolean camHand = ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || CosmosArkClientHandler.isLocalHandRendering()
                || CosmosArkClientHandler.isLocalPlayerHand(stack);

        // 投掷/印章飞行期间隐藏本地手中的物品。
        if (camHand && (CosmosArkClientHandler.isThrownOut()
                || CosmosArkClientHandler.isScissorActive())) {
            // A first-person context always counts as local. A third-person context counts as
            // local when the render-player flag is set or the stack is the exact instance in a
            // local hand. While a local thrown or scissor entity exists, nothing is drawn, not
            // even the glow.
            return;
        }

        // 他人手中的物品照常渲染
        if (!camHand) {
            // Other players' copies skip both the animation hide and the glow, since both read
            // local-only state.
            renderStack(stack, ctx, pose, buffer, light, overlay);
            return;
        }

        // 阶段动画播放期间隐藏本地手中的物品。
        float pt = Minecraft.m_91087_().m_91296_();
        // Stage 0 never hides the item; any stage from 1 up hides it until progress reaches 1,
        // using pt as the partial tick.
        if (CosmosArkClientHandler.lastStage() >= 1
                && CosmosArkClientHandler.animationProgress(pt) < 1f) {
            return;
        }

        // 先画充能辉光，再画物品本体。
        renderChargeGlow(stack, pose, buffer, overlay, true);
        renderStack(stack, ctx, pose, buffer, light, overlay);
    }

    /**
     * 在当前 pose 变换下，沿物品模型叠加按充能比例变化的流动辉光。
     */
    private static void renderChargeGlow(ItemStack stack,
                                         PoseStack pose,
                                         MultiBufferSource buffer,
                                         int overlay,
                                         boolean allowed) {
        // The allowed flag lets a caller turn the glow off without changing the order of the other
        // checks.
        if (!allowed) return;
        float ratio = CosmosArkClientHandler.chargeRatio();
        if (ratio <= 0f) return; // 无充能时不画辉光
        try {
            // Example: at ratio 0.5, brightness is 0.3 + 0.7 * 0.5 = 0.65 and alpha is max(0.4,
            // 0.6 * 0.65 = 0.39) = 0.4. At ratio 1, alpha is 0.6, so the 0.4 floor applies below a
            // ratio of about 0.52.
            float brightness = CHARGE_MIN_BRIGHTNESS + (1f - CHARGE_MIN_BRIGHTNESS) * ratio;
            float alpha = Math.max(CHARGE_MIN_VISIBLE_ALPHA,
                    CHARGE_GLOW_ALPHA * brightness);
            // The model is fetched here with no level or entity and seed 0, the same arguments
            // renderStack uses.
            BakedModel baked = Minecraft.m_91087_().m_91291_()
                    .m_174264_(stack, null, null, 0);
            ModelGlow.renderFlow(pose, buffer, baked, CHARGE_GLOW_SCALE, alpha, overlay, Sheets.m_110791_(),
                    CHARGE_FLOW_SPEED, CHARGE_FLOW_WAVE);
        } catch (Throwable t) {
            // Any failure in the glow is logged and swallowed, so renderStack still draws the item
            // afterwards.
            LOGGER.error("秩序方舟：充能虚影渲染异常", t);
        }
    }

    /** 按物品模型的各渲染通道直接绘制物品。 */
    private static void renderStack(ItemStack stack,
                                    ItemDisplayContext ctx,
                                    PoseStack pose,
                                    MultiBufferSource buffer,
                                    int light,
                                    int overlay) {
        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        BakedModel baked = itemRenderer.m_174264_(stack, null, null, 0);
        // Every render pass and each of its render types get their own vertex consumer, so
        // multi-layer item models draw in full; the stack's m_41790_ result is passed through for
        // each consumer.
        for (BakedModel pass : baked.getRenderPasses(stack, true)) {
            for (RenderType rt : pass.getRenderTypes(stack, true)) {
                VertexConsumer consumer = ItemRenderer.m_115211_(buffer, rt, true, stack.m_41790_());
                itemRenderer.m_115189_(pass, stack, light, overlay, pose, consumer);
            }
        }
    }
}
