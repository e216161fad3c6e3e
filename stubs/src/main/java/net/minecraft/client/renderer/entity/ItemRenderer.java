// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class ItemRenderer {
    private ItemModelShaper itemModelShaper;

    public ItemRenderer() {}

    public ItemModelShaper m_115103_() {
        // Built on first use from the current Minecraft's model manager. The game's renderer gets
        // its shaper in the constructor.
        if (itemModelShaper == null) itemModelShaper = new ItemModelShaper(Minecraft.m_91087_().m_91304_());
        return itemModelShaper;
    }

    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        BakedModel model = m_115103_().m_109406_(stack);
        BakedModel resolved = model.m_7343_().m_173464_(model, stack, level instanceof ClientLevel c ? c : null, entity, seed);
        return resolved == null ? m_115103_().m_109393_().m_119409_() : resolved;
    }

    // renderStatic
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                          MultiBufferSource buffer, Level level, int seed) {
        if (stack.m_41619_()) return;
        m_115143_(stack, context, false, pose, buffer, light, overlay, m_174264_(stack, level, null, seed));
    }

    // renderStatic for an entity's hand
    public void m_269491_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                          MultiBufferSource buffer, Level level, int light, int overlay, int seed) {
        if (stack.m_41619_()) return;
        m_115143_(stack, context, leftHand, pose, buffer, light, overlay, m_174264_(stack, level, entity, seed));
    }

    // render: a custom-renderer model goes to the item's BlockEntityWithoutLevelRenderer
    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                          MultiBufferSource buffer, int light, int overlay, BakedModel model) {
        if (stack.m_41619_()) return;
        pose.m_85836_();
        model = model.applyTransform(context, pose, leftHand);
        pose.m_252880_(-0.5F, -0.5F, -0.5F);
        if (model.m_7521_()) {
            var custom = IClientItemExtensions.of(stack).getCustomRenderer();
            if (custom != null) custom.m_108829_(stack, context, pose, buffer, light, overlay);
        } else {
            for (BakedModel pass : model.getRenderPasses(stack, true))
                for (RenderType type : pass.getRenderTypes(stack, true))
                    m_115189_(pass, stack, light, overlay, pose, m_115211_(buffer, type, true, stack.m_41790_()));
        }
        pose.m_85849_();
    }

    // getFoilBuffer; the stand-in draws no glint pass
    public static VertexConsumer m_115211_(MultiBufferSource buffer, RenderType type, boolean isItem, boolean glint) {
        return buffer.m_6299_(type);
    }

    // renderModelLists: every face list, then the unculled one, white, at the given light
    public void m_115189_(BakedModel model, ItemStack stack, int light, int overlay, PoseStack pose, VertexConsumer vc) {
        RandomSource random = RandomSource.m_216327_();
        for (Direction side : Direction.values()) {
            random.m_188584_(42L);
            for (BakedQuad q : model.m_213637_(null, side, random)) putQuad(pose.m_85850_(), q, light, overlay, vc);
        }
        random.m_188584_(42L);
        for (BakedQuad q : model.m_213637_(null, null, random)) putQuad(pose.m_85850_(), q, light, overlay, vc);
    }

    private static void putQuad(PoseStack.Pose pose, BakedQuad quad, int light, int overlay, VertexConsumer vc) {
        int[] v = quad.m_111303_();
        Direction side = quad.m_111306_();
        Vector3f n = pose.m_252943_().transform(new Vector3f(side.m_122429_(), side.m_122430_(), side.m_122431_()));
        Matrix4f m = pose.m_252922_();
        // Only position and u, v are read from each vertex. The game also multiplies in the stored
        // colour and tint and merges the baked light.
        for (int i = 0; i + 7 < v.length; i += 8) {
            Vector4f p = m.transform(new Vector4f(Float.intBitsToFloat(v[i]), Float.intBitsToFloat(v[i + 1]), Float.intBitsToFloat(v[i + 2]), 1F));
            vc.m_5483_(p.x(), p.y(), p.z()).m_6122_(255, 255, 255, 255).m_7421_(Float.intBitsToFloat(v[i + 4]), Float.intBitsToFloat(v[i + 5]))
                    .m_86008_(overlay).m_85969_(light).m_5601_(n.x(), n.y(), n.z()).m_5752_();
        }
    }
}
