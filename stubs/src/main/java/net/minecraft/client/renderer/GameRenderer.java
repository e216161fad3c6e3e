// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final LevelRenderer levelRenderer = new LevelRenderer();

    public GameRenderer() {}

    public Camera m_109153_() { return mainCamera; }

    /**
     * One frame of the world: the camera at the local player's eyes (ViewportEvent angles and fov),
     * the level (entities, RenderLevelStageEvent)
     * and the first-person hand items, every batch ended into Minecraft's buffer source (whose
     * drawn/errors the host reads). The GUI is not part of it.
     */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        Minecraft mc = Minecraft.m_91087_();
        if (!renderLevel || mc.f_91073_ == null || mc.f_91074_ == null) return;
        mainCamera.setup(mc.f_91074_, partialTick);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(mainCamera.getYRot(), mainCamera.getXRot(), 0F);
        MinecraftForge.EVENT_BUS.post(angles);
        mainCamera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
        ViewportEvent.ComputeFov fov = new ViewportEvent.ComputeFov(mc.options.fov);
        MinecraftForge.EVENT_BUS.post(fov);
        mc.fov = fov.getFOV();
        PoseStack pose = new PoseStack();
        pose.m_252781_(Axis.f_252403_.m_252977_(angles.getRoll()));
        pose.m_252781_(Axis.f_252529_.m_252977_(mainCamera.getXRot()));
        pose.m_252781_(Axis.f_252436_.m_252977_(mainCamera.getYRot() + 180F));
        // The aspect ratio is fixed at 16:9 and the far plane at 512, where the game takes them
        // from the window size and the render distance.
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(mc.fov), 16F / 9F, 0.05F, 512F);
        levelRenderer.m_109599_(pose, partialTick, nanoTime, false, mainCamera, this, null, projection);
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        if (!pose.m_85915_()) buffer.errors.add("pose stack left unbalanced by the level render");
        PoseStack hand = new PoseStack();
        LocalPlayer p = mc.f_91074_;
        int light = mc.m_91290_().m_114394_(p, partialTick);
        ItemRenderer items = mc.m_91291_();
        int before = buffer.vertices();
        // The hand items go straight through the item renderer with an empty pose stack, without
        // the arm placement, swing and equip offsets that the game's in-hand renderer applies.
        items.m_269491_(p, p.m_21205_(), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, false, hand, buffer, p.m_9236_(), light, OverlayTexture.f_118083_, p.m_19879_());
        items.m_269491_(p, p.m_21206_(), ItemDisplayContext.FIRST_PERSON_LEFT_HAND, true, hand, buffer, p.m_9236_(), light, OverlayTexture.f_118083_, p.m_19879_());
        if (buffer.vertices() > before) buffer.drawnBy.merge("first-person hands", buffer.vertices() - before, Integer::sum);
        buffer.m_109911_();
        if (!hand.m_85915_()) buffer.errors.add("pose stack left unbalanced by the hand items");
    }
}
