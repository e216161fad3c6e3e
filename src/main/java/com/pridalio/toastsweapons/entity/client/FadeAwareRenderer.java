/*
 * Wraps another entity renderer and fades its output for client-simulated projectiles by scaling
 * the alpha of the vertex colours it emits. Each frame, render reads the fade alpha and then skips
 * drawing, draws through a fading buffer source, or draws straight through. Texture lookup and
 * frustum culling are passed to the wrapped renderer unchanged. The fading buffer source returns
 * vertex consumers that multiply only alpha. It also swaps block-atlas entity render types for the
 * one type built by RenderType.m_110473_ on that atlas.
 */
package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pridalio.toastsweapons.entity.ClientSimulatedProjectile;

import java.util.function.Function;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.model.pipeline.VertexConsumerWrapper;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class FadeAwareRenderer<T extends Entity> extends EntityRenderer<T> {

    /**
     * The wrapped renderer does all the real drawing; its wildcard bound lets a renderer written
     * for a supertype serve this entity type.
     */
    private final EntityRenderer<? super T> inner;

    public FadeAwareRenderer(EntityRendererProvider.Context context, EntityRenderer<? super T> inner) {
        super(context);
        this.inner = inner;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // Entities that are not client-simulated projectiles fall through to the plain delegated
        // draw at the end.
        if (entity instanceof ClientSimulatedProjectile sim) {
            float alpha = sim.fadeAlpha(partialTick);
            // A near-invisible alpha draws nothing at all; for example, 0.005 returns here.
            if (alpha <= 0.01f) {
                return;
            }
            // Between the two thresholds, for example at 0.5, the inner renderer draws into the
            // fading source. At 0.999 or above the wrapper is skipped and the output is unchanged.
            if (alpha < 0.999f) {
                inner.m_7392_(entity, entityYaw, partialTick, poseStack,
                        new FadingBufferSource(buffer, alpha), packedLight);
                return;
            }
        }
        inner.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return inner.m_5478_(entity);
    }

    @Override
    public boolean m_5523_(T entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        return inner.m_5523_(entity, frustum, camX, camY, camZ);
    }

    /**
     * Gives subclasses the base EntityRenderer block-light calculation, not the wrapped
     * renderer's.
     */
    protected int wrapperBlockLight(T entity, BlockPos pos) {
        return super.m_6086_(entity, pos);
    }

    private static final class FadingBufferSource implements MultiBufferSource {
        private final MultiBufferSource delegate;
        private final float alpha;

        private FadingBufferSource(MultiBufferSource delegate, float alpha) {
            this.delegate = delegate;
            this.alpha = alpha;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Any of the six block-atlas entity types becomes the single m_110473_ atlas type.
            // Every other type, including those on other textures, is kept, and only its alpha is
            // scaled.
            RenderType actual = isAtlasEntityType(type)
                    ? RenderType.m_110473_(InventoryMenu.f_39692_)
                    : type;
            return new FadingVertexConsumer(delegate.m_6299_(actual), alpha);
        }
    }

    /**
     * Types are compared by identity, so a match needs each factory to return the same instance
     * for the same atlas and flag.
     */
    private static boolean isAtlasEntityType(RenderType type) {
        ResourceLocation atlas = InventoryMenu.f_39692_;
        return type == RenderType.m_110452_(atlas)
                || type == RenderType.m_110458_(atlas)
                || type == RenderType.m_110443_(atlas, false)
                || type == RenderType.m_110446_(atlas)
                || type == RenderType.m_110473_(atlas)
                || type == RenderType.m_110470_(atlas);
    }

    private static final class FadingVertexConsumer extends VertexConsumerWrapper {
        private final float alpha;
        private int defaultR = -1;
        private int defaultG = -1;
        private int defaultB = -1;
        private int defaultA = -1;

        private FadingVertexConsumer(VertexConsumer parent, float alpha) {
            super(parent);
            this.alpha = alpha;
        }

        /**
         * Truncates toward zero, then clamps to 0..255; with alpha 0.5, a=255 gives 127 and a=1
         * gives 0.
         */
        private int scaled(int a) {
            int value = (int) (a * alpha);
            return value < 0 ? 0 : Math.min(value, 255);
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            // The red, green and blue channels pass through untouched; only alpha is faded.
            return super.m_6122_(r, g, b, scaled(a));
        }

        @Override
        public VertexConsumer m_85950_(float r, float g, float b, float a) {
            // The float path multiplies without clamping; with render's alpha between 0.01 and
            // 0.999, an input in 0..1 stays in 0..1.
            return super.m_85950_(r, g, b, a * alpha);
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) {
            this.defaultR = r;
            this.defaultG = g;
            this.defaultB = b;
            this.defaultA = a;
            // The unscaled default colour is kept in the fields, while the parent receives the
            // faded alpha.
            super.m_7404_(r, g, b, scaled(a));
        }

        @Override
        public void m_141991_() {
            super.m_141991_();
        }
    }

    private static final Function<Vec3, Vec3> UNUSED = v -> v;
    private static final Class<?> UNUSED_OVERLAY = OverlayTexture.class;
    private static final Class<?> UNUSED_M4 = Matrix4f.class;
    private static final Class<?> UNUSED_M3 = Matrix3f.class;
}
