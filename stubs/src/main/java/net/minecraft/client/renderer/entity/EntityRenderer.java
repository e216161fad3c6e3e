// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;

    protected EntityRenderer(EntityRendererProvider.Context context) { this.f_114476_ = context.m_174022_(); }

    // shouldRender: the entity's box (grown by half a block) meets the view
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return frustum.m_113029_(entity.m_20191_().m_82400_(0.5));
    }

    // render: the base draws nothing (the game's draws the name tag, which these entities lack)
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {}

    public abstract ResourceLocation m_5478_(T entity);

    // getBlockLightLevel: the stand-in world has no light sources; a burning entity lights itself
    protected int m_6086_(T entity, BlockPos pos) { return entity.m_6060_() ? 15 : 0; }

    int packedLight(T entity) { return net.minecraft.client.renderer.LightTexture.m_109885_(m_6086_(entity, entity.m_20183_()), 15); }
}
