package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.toastsweapons;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders the Blade of Cosmos as two separate blade sprites, one per side, each in its
 * own local frame so every transform acts on that blade alone.
 * <p>
 * The two sprites have different sizes, so each uses its own placement constants
 * ({@code *_SPRITE_DEGREES}, {@code *_HANDLE_X/Y}, {@code *_SCALE_X/Y}): the sprite is
 * rotated about the item centre, then scaled with the handle point pinned in place.
 */
@OnlyIn(Dist.CLIENT)
public final class CosmosBladeRenderer {

    // =========================================================================
    //  Sprite-specific placement constants.
    //  SPRITE_DEGREES → which way the blade points (rotation about the item centre).
    //  HANDLE_X/Y     → the point that stays fixed while the blade is scaled.
    //  SCALE_X/Y      → stretch applied to the blade length.
    // =========================================================================

    /** RIGHT blade sprite. */
    public static final float RIGHT_SPRITE_DEGREES = -43.9F;
    public static final float RIGHT_HANDLE_X = -0.5F;
    public static final float RIGHT_HANDLE_Y = -0.3507F;
    public static final float RIGHT_SCALE_X  = 0.7265F;
    public static final float RIGHT_SCALE_Y  = 0.8693F;

    /** LEFT blade sprite. */
    public static final float LEFT_SPRITE_DEGREES = -90.0F;
    public static final float LEFT_HANDLE_X = 0.0F;
    public static final float LEFT_HANDLE_Y = -0.5F;
    public static final float LEFT_SCALE_X  = 0.1744186F;
    public static final float LEFT_SCALE_Y  = 1.0F;

    /**
     * Natural blade thickness (model units); the requested thickness in
     * {@link #pushBladePose} is divided by this to get the Z scale.
     */
    public static final float MODEL_THICKNESS = 0.0625F;

    /** Sprite dimensions in pixels. */
    private static final float RIGHT_PIXELS_W = 112f;
    private static final float RIGHT_PIXELS_H = 134f;
    private static final float LEFT_PIXELS_W  = 30f;
    private static final float LEFT_PIXELS_H  = 172f;

    /**
     * Both stacks are built on first request and then reused by every later call, so one ItemStack
     * per side is shared by all blades drawn.
     */
    private static ItemStack rightStack;
    private static ItemStack leftStack;

    private CosmosBladeRenderer() {}

    public static ItemStack stack(boolean left) {
        if (left) {
            if (leftStack == null) leftStack = new ItemStack(toastsweapons.COSMOS_LEFT_ITEM.get());
            return leftStack;
        }
        if (rightStack == null) rightStack = new ItemStack(toastsweapons.COSMOS_RIGHT_ITEM.get());
        return rightStack;
    }

    /** The resolved model for one blade sprite. */
    public static BakedModel model(boolean left) {
        Minecraft mc = Minecraft.m_91087_();
        // The model is resolved with no level or entity and seed 0, so each call gets the same
        // model for a side.
        return mc.m_91291_().m_174264_(stack(left), null, null, 0);
    }

    /**
     * Pushes a pose that aims a blade along {@code bladeDir}, with {@code planeNormal}
     * fixing its twist. {@code len} and {@code grow} scale the blade length,
     * {@code thickness} sets its Z thickness, and {@code mirror} flips the blade plane.
     */
    public static void pushBladePose(PoseStack pose, Vec3 bladeDir, Vec3 planeNormal,
                                     boolean left, float len, float thickness, float grow, boolean mirror) {
        Vec3 d = bladeDir.m_82541_();
        Vec3 n = planeNormal.m_82541_();
        // Both d and n are placed straight into the basis without re-orthogonalising. planeNormal
        // must already be perpendicular to bladeDir, and must not be parallel to it, or side
        // collapses and the basis is no rotation.
        Vec3 side = n.m_82537_(d).m_82541_();

        float deg = left ? LEFT_SPRITE_DEGREES : RIGHT_SPRITE_DEGREES;
        float handleX = left ? LEFT_HANDLE_X : RIGHT_HANDLE_X;
        float handleY = left ? LEFT_HANDLE_Y : RIGHT_HANDLE_Y;
        // Length scale per axis, for example the left blade with len=1 and grow=1 gives sx=0.1744,
        // sy=1.0, and the right blade with len=2 and grow=0.5 gives sx=0.7265, sy=0.8693.
        float sx = len * (left ? LEFT_SCALE_X : RIGHT_SCALE_X) * grow;
        float sy = len * (left ? LEFT_SCALE_Y : RIGHT_SCALE_Y) * grow;
        // A thickness of 0.0625 gives sz=1 and 0.125 gives sz=2.
        float sz = thickness / MODEL_THICKNESS;

        // This pose is left pushed; the caller must pop it after emitting, or the stack stays
        // unbalanced.
        pose.m_85836_();
        pose.m_252781_(basis(d, side, n));     // world → aim frame
        // The side axis is negated before the sprite rotation, reflecting the blade across the
        // bladeDir/planeNormal plane.
        if (mirror) pose.m_85841_(1f, -1f, 1f);
        pose.m_252781_(Axis.f_252403_.m_252977_(deg));
        // This moves the scaled handle onto the origin. For the right blade at len=grow=1, handle
        // X -0.5 scales to -0.36325, and this adds +0.36325. The sprite rotation above therefore
        // turns the blade about its handle.
        pose.m_252880_(-sx * handleX, -sy * handleY, 0f); // re-pin the handle point
        pose.m_85841_(sx, sy, sz);
        // The last transform acts first on vertices. It shifts the 0..1 cell to -0.5..0.5, so the
        // handle constants are measured from the cell centre.
        pose.m_252880_(-0.5f, -0.5f, -0.5f); // centre the model cell on the origin
    }

    /** Emits the baked blade quads into {@code vc} using the given pose. */
    public static void emitQuads(VertexConsumer vc, PoseStack.Pose pose, boolean left,
                                 float alpha, int light, int overlay) {
        ModelQuadEmitter.emit(vc, pose, model(left), alpha, light, overlay,
                left ? LEFT_PIXELS_W : RIGHT_PIXELS_W, left ? LEFT_PIXELS_H : RIGHT_PIXELS_H);
    }

    /** Rotation for the orthonormal basis with columns a (→ +X), b (→ +Y), c (→ +Z). */
    private static Quaternionf basis(Vec3 a, Vec3 b, Vec3 c) {
        // The vectors are the matrix columns. setFromNormalized expects an orthonormal matrix, and
        // anything else gives a meaningless quaternion.
        Matrix3f m = new Matrix3f(
                new Vector3f((float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_),
                new Vector3f((float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_),
                new Vector3f((float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_));
        return new Quaternionf().setFromNormalized(m);
    }
}
