/*
 * Renders the sword item through a custom item renderer that can hide it or wrap it in an enlarged
 * translucent glow. get() lazily creates one shared instance. Each render call first checks the
 * display context against client-side hide flags. Then, for hand contexts while isCalamityReady
 * holds, it draws the glow layer before the normal model passes.
 */
package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * 剑的物品渲染器：手持且技能就绪时，在本体外叠加一层放大的发光模型。
 */
public class CalamitousAuraRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * The glow copy is drawn 18% larger than the model, at half alpha.
     */
    private static final float GLOW_SCALE = 1.18f;
    private static final float GLOW_ALPHA = 0.5f;

    /**
     * Created on the first call to get() and never cleared here; get() is synchronized, so
     * concurrent first calls cannot build two instances.
     */
    private static CalamitousAuraRenderer instance;

    private CalamitousAuraRenderer(
            BlockEntityRenderDispatcher dispatcher,
            EntityModelSet modelSet) {
        super(dispatcher, modelSet);
    }

    /**
     * 获取光效渲染器单例实例。
     */
    public static synchronized CalamitousAuraRenderer get() {
        // Construction reads the client's block-entity dispatcher and model set, so get() must not
        // run before the Minecraft client instance exists.
        if (instance == null) {
            Minecraft mc = Minecraft.m_91087_();
            instance = new CalamitousAuraRenderer(
                    mc.m_167982_(),
                    mc.m_167973_());
        }
        return instance;
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context,
            PoseStack poseStack,
            MultiBufferSource buffer, int light, int overlay) {
        // 按客户端状态隐藏第一 / 第三人称手持的剑。
        if (context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) {
            // First-person and third-person hands are checked against different flags, so the
            // sword can vanish from one view but not the other. Other contexts are never hidden by
            // this method.
            if (CalamitousCollapseClientHandler.shouldHideHeldSword()) {
                return;
            }
        } else if (context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) {
            if (CalamitousCollapseClientHandler.isLocalHandHideActive()) {
                return;
            }
        }

        Minecraft mc = Minecraft.m_91087_();
        ItemRenderer itemRenderer = mc.m_91291_();
        BakedModel model = itemRenderer.m_174264_(stack, null, null, 0);

        // The glow is drawn before the base passes. A failure inside it is caught and logged, and
        // the sword itself still renders.
        if (shouldRenderAura(context) && CalamitousCollapseClientHandler.isCalamityReady()) {
            try {
                renderGlow(poseStack, buffer, model, overlay);
            } catch (Throwable t) {
                LOGGER.error("灾厄之末：光圈渲染异常", t);
            }
        }

        // Every render pass, and every render type within it, gets its own consumer from the
        // buffer.
        for (BakedModel pass : model.getRenderPasses(stack, true)) {
            for (RenderType renderType : pass.getRenderTypes(stack, true)) {
                VertexConsumer consumer = ItemRenderer.m_115211_(
                        buffer, renderType, true, stack.m_41790_());
                itemRenderer.m_115189_(pass, stack, light, overlay, poseStack, consumer);
            }
        }
    }

    private static boolean shouldRenderAura(ItemDisplayContext context) {
        return context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    /** 渲染剑本体的放大轮廓层。 */
    private static void renderGlow(PoseStack poseStack,
            MultiBufferSource buffer,
            BakedModel model, int overlay) {
        // ModelGlow does the drawing with the scale, alpha, overlay and a render type from Sheets.
        ModelGlow.render(poseStack, buffer, model,
                GLOW_SCALE, GLOW_ALPHA, overlay,
                Sheets.m_110791_());
    }

    private static final Logger LOGGER = LogUtils.getLogger();
}
