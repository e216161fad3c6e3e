// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

public class LevelRenderer {
    private static final ResourceLocation PARTICLE_ATLAS = new ResourceLocation("minecraft", "textures/atlas/particles.png");

    public LevelRenderer() {}

    /**
     * Draws the entities within 256 blocks that pass their renderer's culling (players: the local
     * one), ends their batches, posts the level stages the mod listens to, then draws the particles.
     * No blocks are drawn.
     */
    public void m_109599_(PoseStack pose, float partialTick, long nanoTime, boolean renderBlockOutline, Camera camera,
                          GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projection) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        Vec3 cam = camera.m_90583_();
        Frustum frustum = new Frustum(pose.m_85850_().m_252922_(), projection);
        frustum.m_113002_(cam.f_82479_, cam.f_82480_, cam.f_82481_);
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        dispatcher.m_114408_(camera);
        post(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, pose, partialTick, camera);
        // Entities are gathered from a 256-block box around the camera, not from the level's full
        // list of entities to render as in the game.
        List<Entity> entities = new ArrayList<>(level.m_6249_(null, new AABB(cam, cam).m_82400_(256.0), e -> !(e instanceof Player)));
        entities.add(mc.f_91074_);
        for (Entity e : entities) {
            if (dispatcher.m_114382_(e) == null) {
                // the game's own types (the host's minecraft:zombie) have the game's renderers: the stand-in draws nothing for them
                if (!e.m_6095_().key().m_135827_().equals("minecraft")) buffer.errors.add("no renderer for " + e.m_6095_());
                continue;
            }
            if (!dispatcher.m_114397_(e, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_)) continue;
            double x = Mth.m_14139_(partialTick, e.f_19790_, e.m_20185_()) - cam.f_82479_;
            double y = Mth.m_14139_(partialTick, e.f_19791_, e.m_20186_()) - cam.f_82480_;
            double z = Mth.m_14139_(partialTick, e.f_19792_, e.m_20189_()) - cam.f_82481_;
            int before = buffer.vertices();
            dispatcher.m_114384_(e, x, y, z, e.m_5675_(partialTick), partialTick, pose, buffer, dispatcher.m_114394_(e, partialTick));
            buffer.drawnBy.merge(String.valueOf(e.m_6095_()), buffer.vertices() - before, Integer::sum);
        }
        buffer.m_109911_();
        post(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, partialTick, camera);
        post(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, partialTick, camera);
        // All particles go into one translucent batch bound to the particle atlas, whatever their
        // render type, while the game batches them by each particle's render type.
        mc.particleEngine.render(buffer.m_6299_(RenderType.m_110473_(PARTICLE_ATLAS)), camera, partialTick);
        buffer.m_109911_();
    }

    private static void post(RenderLevelStageEvent.Stage stage, PoseStack pose, float partialTick, Camera camera) {
        MultiBufferSource.BufferSource buffer = Minecraft.m_91087_().m_91269_().m_110104_();
        int before = buffer.vertices();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, partialTick, camera));
        if (buffer.vertices() > before) buffer.drawnBy.merge("stage " + stage, buffer.vertices() - before, Integer::sum);
    }
}
