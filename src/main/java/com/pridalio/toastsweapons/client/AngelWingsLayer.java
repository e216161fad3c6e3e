/*
 * Adds the wings model to the player renderer as an extra layer. Each frame it asks
 * AngelWingsClientHandler whether this player wears the wings and whether they should be spread or
 * flapping. It then poses the shared model through AngelWingsPose and draws it with the wings
 * texture.
 */
package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class AngelWingsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final AngelWingsModel model;

    public AngelWingsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
        // One model instance is built here and reused. Its pose is overwritten before every
        // render.
        this.model = new AngelWingsModel(AngelWingsModel.createBodyLayer().m_171564_());
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        if (!AngelWingsClientHandler.isWearingWings(player)) {
            return;
        }

        boolean spread = AngelWingsClientHandler.shouldSpreadWings(player);
        // Flapping is only considered while the wings are spread, so folded wings never flap.
        boolean flap = spread && AngelWingsClientHandler.shouldFlapWings(player);
        AngelWingsPose.apply(model, spread, flap, ageInTicks, partialTick);

        // The push and pop around the draw keep any pose change here from leaking into later
        // layers.
        pose.m_85836_();
        pose.m_85837_(0.0D, 0.0D, 0.0D);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(AngelWingsModel.TEXTURE));
        model.root.m_104306_(pose, vc, light, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
        pose.m_85849_();
    }
}
