/*
 * Builds lightning-bolt and sword-slash geometry on the client and writes it straight into a
 * VertexConsumer. Random helpers pick disk offsets and cone directions. computeCoordinateSystem
 * gives two axes perpendicular to a direction. generateBranch uses those axes to jitter recursive
 * midpoints into a jagged polyline, and renderTubeGrad uses them to sweep a RING-sided ring along
 * any polyline. renderNeedle draws a flat, layered spindle strip instead. Positions are
 * world-space and are shifted by the camera position before the pose matrix is applied; every
 * member is static and the only fields are constants.
 */
package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * 闪电 / 剑光几何工具：正交基、递归分形分支、管线与剑光条带的顶点输出。
 */
public final class BoltVfx {

    /**
     * All members are static; the private constructor prevents instantiation.
     */
    private BoltVfx() {}

    // ── vec3 helpers ───────────────────────────────────────────────────────

    public static Vec3 toVec3(Vector3f v) { return new Vec3(v.x(), v.y(), v.z()); }

    /**
     * Returns a point spread evenly over a disk of the given radius, centred on pos and lying in
     * the plane of mx and my. Both axes are normalised first, so their lengths are ignored, but
     * they must be perpendicular for the disk to be round. Taking the square root of the random
     * fraction makes area, not radius, uniform: half of all samples land beyond radius × sqrt(0.5)
     * ≈ 0.71 × radius.
     */
    public static Vec3 getSurfaceRandomPosInRadius(Vec3 pos, Vec3 mx, Vec3 my, double radius, Random rand) {
        double dist = Math.sqrt(rand.nextDouble());
        Vec3 x = mx.m_82541_().m_82490_(radius * dist);
        Vec3 y = my.m_82541_().m_82490_(radius * dist);
        double angle = 2.0D * Math.PI * rand.nextDouble();
        double ca = Math.cos(angle), sa = Math.sin(angle);
        return new Vec3(pos.f_82479_ + ca * x.f_82479_ + sa * y.f_82479_,
                        pos.f_82480_ + ca * x.f_82480_ + sa * y.f_82480_,
                        pos.f_82481_ + ca * x.f_82481_ + sa * y.f_82481_);
    }

    /**
     * Returns a unit direction tilted away from `in` by a polar angle drawn from [minRad, maxRad),
     * at a random azimuth around it. u and v form a frame perpendicular to `in`; the X-axis
     * fallback covers an `in` parallel to world Y, where the first cross product vanishes. The
     * tilt equals the polar angle only when `in` has unit length, though the result is normalised
     * either way. Example: minRad 0 and maxRad 0.2 give directions within about 11.5 degrees of
     * `in`.
     */
    public static Vec3 spreadDirRange(Vec3 in, Random r, float minRad, float maxRad) {
        float polar = minRad + (maxRad - minRad) * r.nextFloat();
        float az = (float) (r.nextDouble() * Math.PI * 2.0D);
        Vec3 u = in.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (u.m_82556_() < 1.0e-6D) u = in.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
        u = u.m_82541_();
        Vec3 v = in.m_82537_(u).m_82541_();
        return in.m_82490_(Math.cos(polar)).m_82549_(u.m_82490_(Math.sin(polar) * Math.cos(az))).m_82549_(v.m_82490_(Math.sin(polar) * Math.sin(az))).m_82541_();
    }

    /**
     * Rotates dir by a random angle in [-angle, angle) about a random axis that has been crossed
     * with dir, so the rotation tilts dir instead of spinning it in place. The Z-axis fallback
     * covers a random axis nearly parallel to dir. The result is a unit vector.
     */
    public static Vec3 spreadDir(Vec3 dir, Random r, float angle) {
        float a = (r.nextFloat() - 0.5F) * 2.0F * angle;
        Vec3 axis = new Vec3(r.nextDouble() - 0.5D, r.nextDouble() - 0.5D, r.nextDouble() - 0.5D).m_82541_();
        if (axis.m_82556_() < 1.0e-2D) axis = new Vec3(1.0D, 0.0D, 0.0D);
        axis = axis.m_82537_(dir).m_82541_();
        if (axis.m_82556_() < 1.0e-2D) axis = new Vec3(0.0D, 0.0D, 1.0D);
        Vector3f v = new Vector3f(dir.m_252839_()).normalize();
        new Quaternionf().fromAxisAngleRad(axis.m_252839_().normalize(), a).transform(v);
        return new Vec3(v.x(), v.y(), v.z());
    }

    // ── Coord-system basis ─────────────────────────────────────────────────

    /** 围绕方向 {@code dir} 构建正交基 {@code (forward, right, up)}。 */
    public static Vector3f[] computeCoordinateSystem(Vector3f dir, double rollAngle) {
        Vector3f forward = new Vector3f(dir).normalize();
        Vector3f right = new Vector3f();
        Vector3f up = new Vector3f();
        // Within about 2.6 degrees of vertical, the cross product with world up degenerates. In
        // that case the frame is anchored to a horizontal axis chosen by rollAngle; rollAngle has
        // no effect in the other branch.
        if (Math.abs(forward.y) > 0.999F) {
            // 接近竖直方向 — 用 roll 角在水平面内取参考轴
            float rad = (float) Math.toRadians(rollAngle);
            Vector3f rr = new Vector3f(-Mth.m_14031_(rad), 0.0F, Mth.m_14089_(rad));
            if (forward.y > 0.0F) right.set(rr.negate()); else right.set(rr);
            // up is set to forward × right, then right is recomputed as forward × up, so all three
            // returned vectors are mutually perpendicular unit vectors.
            forward.cross(right, up).normalize();
            forward.cross(up, right).normalize();
        } else {
            Vector3f world = new Vector3f(0.0F, 1.0F, 0.0F);
            // Here the index-2 vector is forward × world Y, which is horizontal, and the index-1
            // vector is forward crossed with that. Example: forward (1,0,0) gives up (0,0,1) and
            // right (0,-1,0).
            forward.cross(world, up).normalize();
            forward.cross(up, right).normalize();
        }
        return new Vector3f[] { forward, right, up };
    }

    /** 生成递归分形分支 */
    public static List<Vec3> generateBranch(Vec3 start, Vec3 end, Random rand, int subdivisions, float branchStrength) {
        // The result holds start, then 2^subdivisions − 1 displaced midpoints in path order, then
        // end. For example, subdivisions 3 yields 9 points and 8 segments; start and end
        // themselves are not moved.
        List<Vec3> points = new ArrayList<>();
        points.add(start);
        subdivide(start, end, subdivisions, branchStrength, rand, points);
        points.add(end);
        return points;
    }

    /**
     * The recursion visits the left half, appends the midpoint, then visits the right half, so
     * points are appended in path order without sorting. Each midpoint is pushed within a disk
     * perpendicular to its sub-segment, with radius equal to the sub-segment length times
     * strength. Example: start (0,0,0), end (0,0,4) and strength 0.25 move the first midpoint up
     * to 1 away from (0,0,2), and each child midpoint up to about 0.5.
     */
    private static void subdivide(Vec3 start, Vec3 end, int depth, float strength, Random rand, List<Vec3> result) {
        if (depth <= 0) return;
        Vec3 dir = end.m_82546_(start);
        Vec3 mid = start.m_82549_(dir.m_82490_(0.5D));
        Vector3f[] coords = BoltVfx.computeCoordinateSystem(dir.m_252839_(), 0);
        Vec3 x = BoltVfx.toVec3(coords[2]);
        Vec3 y = BoltVfx.toVec3(coords[1]);
        mid = BoltVfx.getSurfaceRandomPosInRadius(mid, x, y, dir.m_82553_() * strength, rand);
        subdivide(start, mid, depth - 1, strength, rand, result);
        result.add(mid);
        subdivide(mid, end, depth - 1, strength, rand, result);
    }

    // ── Tube renderers ────────────────────────────────────────────────────

    /** 统一纯色，taper 时半径线性收到 0 */
    public static void renderTube(VertexConsumer consumer, Matrix4f pose, Vec3 cameraPos,
                                  List<Vec3> points, float width,
                                  float r, float g, float b, float a, boolean taper) {
        // Passing the same colour for root and tip makes the gradient flat. With taper off the
        // width stays constant; with taper on, the radius shrinks linearly from width to zero at
        // the last point.
        renderTubeGrad(consumer, pose, cameraPos, points, width, r, g, b, r, g, b, a, taper, 1.0F);
    }

    /** 默认渐变 taperPower=1 — root/tip 同色时 = renderTube */
    public static void renderTubeGrad(VertexConsumer consumer, Matrix4f pose, Vec3 cameraPos,
                                      List<Vec3> points, float width,
                                      float r0, float g0, float b0, float r1, float g1, float b1, float a, boolean taper) {
        renderTubeGrad(consumer, pose, cameraPos, points, width, r0, g0, b0, r1, g1, b1, a, taper, 1.0F);
    }

    public static void renderTubeGrad(VertexConsumer consumer, Matrix4f pose, Vec3 cameraPos,
                                      List<Vec3> points, float width,
                                      float r0, float g0, float b0, float r1, float g1, float b1, float a,
                                      boolean taper, float taperPower) {
        // Defaults rootW to 1 and tipW to 0. An untapered tube therefore keeps full width
        // everywhere, because its taper factor stays at 1 and selects rootW.
        renderTubeGrad(consumer, pose, cameraPos, points, width, r0, g0, b0, r1, g1, b1, a, taper, taperPower, 1.0F, 0.0F);
    }

    /** rootW/tipW 分别 = 起点和终点相对 width 的倍率 */
    public static void renderTubeGrad(VertexConsumer consumer, Matrix4f pose, Vec3 cameraPos,
                                      List<Vec3> points, float width,
                                      float r0, float g0, float b0, float r1, float g1, float b1,
                                      float a, boolean taper, float taperPower,
                                      float rootW, float tipW) {
        // At least two points are needed; fewer produce no geometry.
        int segs = points.size();
        if (segs < 2) return;
        int sides = RING;
        Vec3[] xs = new Vec3[segs];
        Vec3[] ys = new Vec3[segs];
        // One frame is built per point from the direction to the next point. The last point reuses
        // the final segment's direction, so its ring is oriented like its neighbour's.
        for (int i = 0; i < segs; i++) {
            Vec3 d = i == segs - 1 ? points.get(segs - 1).m_82546_(points.get(segs - 2))
                                   : points.get(i + 1).m_82546_(points.get(i));
            Vector3f[] coords = BoltVfx.computeCoordinateSystem(d.m_252839_(), 0);
            xs[i] = BoltVfx.toVec3(coords[1]);
            ys[i] = BoltVfx.toVec3(coords[2]);
        }
        for (int i = 0; i < segs - 1; i++) {
            // t0 = 0 表示 root，t = 1 表示 tip。
            float t0 = (segs - 1) > 0 ? (float) i / (segs - 1) : 0.0F;
            float t1 = (segs - 1) > 0 ? (float) (i + 1) / (segs - 1) : 0.0F;
            // taper 公式：(1 - t)^taperPower，越大收敛越快。
            float s0 = taper ? (float) Math.pow(1.0F - t0, taperPower) : 1.0F;
            float s1 = taper ? (float) Math.pow(1.0F - t1, taperPower) : 1.0F;
            // 按 taper 系数在 tipW 与 rootW 之间插值出半径倍率。
            float r0w = width * Mth.m_14179_(s0, tipW, rootW);
            float r1w = width * Mth.m_14179_(s1, tipW, rootW);
            // A segment is dropped only when both of its end radii are at most 0.001; a segment
            // that narrows to zero at just one end is still drawn.
            if (r0w <= 0.001F && r1w <= 0.001F) continue;
            // Colour runs from root at t 0 to tip at t 1, evaluated at each end of the segment, so
            // each quad blends between its two end colours.
            float cur0r = Mth.m_14179_(t0, r0, r1);
            float cur0g = Mth.m_14179_(t0, g0, g1);
            float cur0b = Mth.m_14179_(t0, b0, b1);
            float cur1r = Mth.m_14179_(t1, r0, r1);
            float cur1g = Mth.m_14179_(t1, g0, g1);
            float cur1b = Mth.m_14179_(t1, b0, b1);
            Vec3 c0 = points.get(i);
            Vec3 c1 = points.get(i + 1);
            Vec3 x0 = xs[i]; Vec3 y0 = ys[i];
            Vec3 x1 = xs[i + 1]; Vec3 y1 = ys[i + 1];
            // Each of the RING sides becomes one quad. p0 and p3 lie on the ring at c0 and p1 and
            // p2 on the ring at c1, at angles ang0 and ang1; with RING 8, each side spans 45
            // degrees. uv is fixed at 0.5, 0.5, so any texture is sampled at a single point.
            for (int s = 0; s < sides; s++) {
                float ang0 = (float) (Math.PI * 2.0D * s / sides);
                float ang1 = (float) (Math.PI * 2.0D * (s + 1) / sides);
                Vec3 d00 = computeRingDir(x0, y0, ang0);
                Vec3 d01 = computeRingDir(x1, y1, ang0);
                Vec3 d10 = computeRingDir(x0, y0, ang1);
                Vec3 d11 = computeRingDir(x1, y1, ang1);
                Vec3 p0 = c0.m_82549_(d00.m_82490_(r0w));
                Vec3 p1 = c1.m_82549_(d01.m_82490_(r1w));
                Vec3 p2 = c1.m_82549_(d11.m_82490_(r1w));
                Vec3 p3 = c0.m_82549_(d10.m_82490_(r0w));
                for (int k = 0; k < 3; k++) {
                    writeVert(consumer, pose, cameraPos, p0, 0.5F, 0.5F, cur0r, cur0g, cur0b, a);
                    writeVert(consumer, pose, cameraPos, p1, 0.5F, 0.5F, cur1r, cur1g, cur1b, a);
                    writeVert(consumer, pose, cameraPos, p2, 0.5F, 0.5F, cur1r, cur1g, cur1b, a);
                    writeVert(consumer, pose, cameraPos, p3, 0.5F, 0.5F, cur0r, cur0g, cur0b, a);
                }
            }
        }
    }

    /**
     * Returns the point on the circle spanned by x and y at the given angle. It has unit length
     * when x and y are perpendicular unit vectors, as the frames from computeCoordinateSystem are.
     */
    public static Vec3 computeRingDir(Vec3 x, Vec3 y, float angle) {
        return x.m_82490_(Math.cos(angle)).m_82549_(y.m_82490_(Math.sin(angle)));
    }

    // ══════════════════════════════════════════════════════════════════════
    // Needle
    // ══════════════════════════════════════════════════════════════════════

    /** 管线环向切片数。 */
    public static final int RING = 8;

    /** 剑光沿长度方向的分段数。 */
    public static final int NEEDLE_SEG = 5;

    /**
     * 剑光宽度轮廓 sin(PI * t) 的指数：小于 1 时中段更饱满，两端仍收成尖。
     */
    public static final float NEEDLE_SPINDLE_POWER = 0.7F;
    /** 剑光划痕的横向比例：总宽 = 长度 × 此值。 */
    public static final float NEEDLE_WIDTH_TO_LENGTH = 0.10F;

    /** 简化版：默认 uv 与非粒子顶点格式。 */
    public static void renderNeedle(VertexConsumer consumer, Matrix4f pose, Vec3 ctx,
                                    Vec3 start, Vec3 dir, Vec3 right, float length, float curve,
                                    float width, float r0, float g0, float b0,
                                    float r1, float g1, float b1, float alpha) {
        // Forwards with uv 0.5, 0.5 and the non-particle vertex layout. The vector given as right
        // is used as the full version's up, so it sets both the bend and the width direction.
        renderNeedle(consumer, pose, ctx, start, dir, right,
            length, curve, width, r0, g0, b0, r1, g1, b1, alpha, 0.5F, 0.5F, false);
    }

    /** 完整版：多层轮廓 + 根到尖的颜色渐变；最后一个参数选择粒子顶点格式。 */
    public static void renderNeedle(VertexConsumer consumer, Matrix4f pose,
                                     Vec3 cameraPos, Vec3 start, Vec3 dir, Vec3 up,
                                     float length, float curveAmount, float width,
                                     float rootR, float rootG, float rootB,
                                     float tipR, float tipG, float tipB,
                                     float baseAlpha, float u, float v,
                                     boolean renderTwoFace) {
        // Very short, very thin or almost transparent needles emit no vertices.
        if (length <= 0.01F || width <= 0.0005F || baseAlpha <= 0.004F) return;
        // Three layers: wide faint halo, main body, narrow bright core.
        float[] widthMul = {2.4F, 1.0F, 0.3F};
        float[] alphaMul = {0.35F, 0.9F, 1.0F};
        for (int layer = 0; layer < widthMul.length; layer++) {
            boolean isCore = layer == widthMul.length - 1;
            float w = width * widthMul[layer];
            float a = baseAlpha * alphaMul[layer];
            // The prev* values carry the previous sample's centre, width and colour between
            // iterations. seg 0 only records them; each later iteration emits the strip between
            // samples seg − 1 and seg.
            float prevX = 0, prevY = 0, prevZ = 0, prevW = 0;
            float prevCR = 0, prevCG = 0, prevCB = 0;
            for (int seg = 0; seg <= NEEDLE_SEG; seg++) {
                float t = seg / (float) NEEDLE_SEG;
                // Spindle profile: sin(PI * t)^NEEDLE_SPINDLE_POWER, zero width at both ends.
                float sMid = w * (float) Math.pow(Math.sin(Math.PI * t),
                    NEEDLE_SPINDLE_POWER);
                // The bend follows the same sin(πt) arch along up, displacing the middle by
                // curveAmount while both ends stay on the line from start to start + dir × length.
                // dir is not normalised here, so its length also scales the needle.
                float cur = curveAmount * (float) Math.sin(Math.PI * t);
                Vec3 center = start
                    .m_82549_(dir.m_82490_(length * t))
                    .m_82549_(up.m_82490_(cur));
                float cR = Mth.m_14179_(t, rootR, tipR);
                float cG = Mth.m_14179_(t, rootG, tipG);
                float cB = Mth.m_14179_(t, rootB, tipB);
                if (seg > 0) {
                    // The strip runs from the centre line outward along up by the sampled width,
                    // so the needle is one-sided rather than centred on its axis. The same quad is
                    // then written again in reverse order, giving both windings so it shows from
                    // either side when back faces are culled.
                    writeNeedleVert(consumer, pose, cameraPos,
                        new Vec3(prevX, prevY, prevZ), u, v, prevCR, prevCG, prevCB, a, renderTwoFace);
                    writeNeedleVert(consumer, pose, cameraPos, center, u, v, cR, cG, cB, a, renderTwoFace);
                    writeNeedleVert(consumer, pose, cameraPos, center.m_82549_(up.m_82490_(sMid)), u, v, cR, cG, cB, a, renderTwoFace);
                    writeNeedleVert(consumer, pose, cameraPos,
                        new Vec3(prevX, prevY, prevZ).m_82549_(up.m_82490_(prevW)), u, v, prevCR, prevCG, prevCB, a, renderTwoFace);
                    writeNeedleVert(consumer, pose, cameraPos,
                        new Vec3(prevX, prevY, prevZ).m_82549_(up.m_82490_(prevW)), u, v, prevCR, prevCG, prevCB, a, renderTwoFace);
                    writeNeedleVert(consumer, pose, cameraPos, center.m_82549_(up.m_82490_(sMid)), u, v, cR, cG, cB, a, renderTwoFace);
                    writeNeedleVert(consumer, pose, cameraPos, center, u, v, cR, cG, cB, a, renderTwoFace);
                    writeNeedleVert(consumer, pose, cameraPos,
                        new Vec3(prevX, prevY, prevZ), u, v, prevCR, prevCG, prevCB, a, renderTwoFace);
                }
                prevX = (float) center.f_82479_;
                prevY = (float) center.f_82480_;
                prevZ = (float) center.f_82481_;
                prevW = sMid; prevCR = cR; prevCG = cG; prevCB = cB;
            }
        }
    }

    /** 剑光半宽（长度的 NEEDLE_WIDTH_TO_LENGTH * 0.5）。 */
    public static float needleHalfWidth(float length) {
        // Example: length 2 gives 2 × 0.10 × 0.5 = 0.1.
        return length * NEEDLE_WIDTH_TO_LENGTH * 0.5F;
    }

    /**
     * The flag selects between two attribute sequences, so it has to match the consumer's vertex
     * format. The particle sequence writes the uv pair before the colour and has no overlay or
     * normal. The other sequence writes colour, uv, the OverlayTexture constant and a fixed
     * (0,1,0) normal.
     */
    private static void writeNeedleVert(VertexConsumer c, Matrix4f pose, Vec3 cam, Vec3 pos,
                                         float u, float v, float r, float g, float b, float a,
                                         boolean particle) {
        float x = (float) (pos.f_82479_ - cam.f_82479_);
        float y = (float) (pos.f_82480_ - cam.f_82480_);
        float z = (float) (pos.f_82481_ - cam.f_82481_);
        if (particle) {
            c.m_252986_(pose, x, y, z)
                .m_7421_(u, v).m_85950_(r, g, b, a).m_85969_(15728880).m_5752_();
        } else {
            c.m_252986_(pose, x, y, z)
                .m_85950_(r, g, b, a).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0, 1, 0).m_5752_();
        }
    }

    /**
     * Uses the same camera-relative position and non-particle attribute sequence as
     * writeNeedleVert; renderTubeGrad writes every tube vertex through it.
     */
    public static void writeVert(VertexConsumer consumer, Matrix4f pose, Vec3 cameraPos, Vec3 p, float u, float v, float r, float g, float b, float a) {
        consumer.m_252986_(pose, (float) (p.f_82479_ - cameraPos.f_82479_),
                                (float) (p.f_82480_ - cameraPos.f_82480_),
                                (float) (p.f_82481_ - cameraPos.f_82481_))
                .m_85950_(r, g, b, a).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
    }
}
