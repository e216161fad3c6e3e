// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import net.minecraft.client.renderer.FaceInfo;
import net.minecraft.core.Direction;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_; // x y z (pixels)
    public float f_104203_, f_104204_, f_104205_; // xRot yRot zRot (radians)
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public boolean m_233562_(String name) { return children.containsKey(name); }

    public ModelPart m_171324_(String name) {
        ModelPart p = children.get(name);
        if (p == null) throw new NoSuchElementException("Can't find part " + name);
        return p;
    }

    /** This part and every part below it. */
    public Stream<ModelPart> m_171331_() { return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_)); }

    public void m_171322_(PartPose p) {
        f_104200_ = p.f_171405_; f_104201_ = p.f_171406_; f_104202_ = p.f_171407_;
        f_104203_ = p.f_171408_; f_104204_ = p.f_171409_; f_104205_ = p.f_171410_;
    }

    public void m_104306_(PoseStack pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
        // This stub has no visible flag, so a part is skipped only when it has no cubes and no
        // children; the game's ModelPart also skips any part whose visible is false.
        if (cubes.isEmpty() && children.isEmpty()) return;
        pose.m_85836_();
        pose.m_252880_(f_104200_ / 16F, f_104201_ / 16F, f_104202_ / 16F);
        if (f_104203_ != 0F || f_104204_ != 0F || f_104205_ != 0F)
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        for (Cube c : cubes) c.compile(pose.m_85850_(), vc, light, overlay, r, g, b, a);
        for (ModelPart child : children.values()) child.m_104306_(pose, vc, light, overlay, r, g, b, a);
        pose.m_85849_();
    }

    /** A box in pixels with its texture laid out as the game's box unwrap at (u, v). */
    public static final class Cube {
        private final float[] min, max;
        private final float[][] uvs = new float[6][];

        /**
         * Takes no growth, mirror flag or face set, so the box is never inflated or mirrored and
         * every one of its six faces is drawn; the game's cube takes all three and can leave faces
         * out.
         */
        public Cube(int u, int v, float x, float y, float z, float w, float h, float d, float texW, float texH) {
            min = new float[] {x, y, z};
            max = new float[] {x + w, y + h, z + d};
            // u and v edges of the unwrap, then per face (Direction order) u0, v0, u1, v1
            float[] us = {u, u + d, u + d + w, u + d + w + w, u + d + w + d, u + d + w + d + w}, vs = {v, v + d, v + d + h};
            int[][] faces = {{1, 0, 2, 1}, {2, 1, 3, 0}, {1, 1, 2, 2}, {4, 1, 5, 2}, {0, 1, 1, 2}, {2, 1, 4, 2}};
            for (int i = 0; i < 6; i++)
                uvs[i] = new float[] {us[faces[i][0]] / texW, vs[faces[i][1]] / texH, us[faces[i][2]] / texW, vs[faces[i][3]] / texH};
        }

        void compile(PoseStack.Pose pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
            Matrix4f m = pose.m_252922_();
            Matrix3f n = pose.m_252943_();
            for (Direction side : Direction.values()) {
                float[][] c = FaceInfo.corners(side, min, max);
                float[] uv = uvs[side.ordinal()];
                Vector3f normal = n.transform(new Vector3f(side.m_122429_(), side.m_122430_(), side.m_122431_()));
                for (int i = 0; i < 4; i++) {
                    Vector4f p = m.transform(new Vector4f(c[i][0] / 16F, c[i][1] / 16F, c[i][2] / 16F, 1F));
                    vc.m_5483_(p.x(), p.y(), p.z()).m_85950_(r, g, b, a).m_7421_(i < 2 ? uv[0] : uv[2], i == 0 || i == 3 ? uv[1] : uv[3])
                            .m_86008_(overlay).m_85969_(light).m_5601_(normal.x(), normal.y(), normal.z()).m_5752_();
                }
            }
        }
    }
}
