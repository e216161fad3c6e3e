// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

public class EntityRenderDispatcher {
    public Camera f_114358_;
    public final Map<EntityType<?>, EntityRenderer<?>> f_114362_ = new HashMap<>();
    public final Map<String, PlayerRenderer> f_114363_ = new HashMap<>();

    public EntityRenderDispatcher() {}

    /** Builds a renderer for every registered provider and the player renderers (host: before EntityRenderersEvent.AddLayers). */
    public void createRenderers() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, Minecraft.m_91087_().m_91291_());
        f_114362_.clear();
        f_114362_.putAll(EntityRenderers.m_174049_(context));
        f_114363_.clear();
        f_114363_.putAll(EntityRenderers.m_174051_(context));
    }

    public void m_114408_(Camera camera) { this.f_114358_ = camera; }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        // Every player gets the "default" renderer. The game picks "default" or "slim" by the
        // player's skin model.
        if (entity instanceof AbstractClientPlayer) return (EntityRenderer<? super T>) (EntityRenderer<?>) f_114363_.get("default");
        return (EntityRenderer<? super T>) f_114362_.get(entity.m_6095_());
    }

    public <E extends Entity> boolean m_114397_(E entity, Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<? super E> r = m_114382_(entity);
        return r != null && r.m_5523_(entity, frustum, camX, camY, camZ);
    }

    public <E extends Entity> int m_114394_(E entity, float partialTick) {
        EntityRenderer<? super E> r = m_114382_(entity);
        return r == null ? 0 : ((EntityRenderer<E>) (EntityRenderer<?>) r).packedLight(entity);
    }

    /** Draws the entity at (x, y, z) relative to the camera; an entity type without a renderer is an error. */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
                                              PoseStack pose, MultiBufferSource buffer, int light) {
        EntityRenderer<? super E> r = m_114382_(entity);
        if (r == null) throw new IllegalStateException("no renderer for " + entity.m_6095_());
        // Only the renderer's draw runs inside the push and pop. The game's dispatcher also draws
        // fire, the shadow and hitboxes here.
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        r.m_7392_(entity, yaw, partialTick, pose, buffer, light);
        pose.m_85849_();
    }
}
