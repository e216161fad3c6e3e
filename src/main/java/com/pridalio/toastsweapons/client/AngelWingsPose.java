package com.pridalio.toastsweapons.client;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Static pose math for the Angel Wings armor model.
 *
 * When not spread, the lower wing bones are held in a closed pose. When spread, the lower wing
 * bones return to their rest rotations and the upper fan bones splay open slightly. When flapping,
 * the first lower and upper wing bones are rotated about world Y and their offsets are moved so the
 * base stays anchored; otherwise their rest offsets and rotations are restored.
 *
 * Rest values are captured once from the first model passed in. All rotations are radians.
 */
public final class AngelWingsPose {

    private AngelWingsPose() {}

    /** Per-index lower-wing Z angle (degrees) used while the wings are closed. */
    private static final float[] LOWER_CLOSED_Z = { -182.5F, 145F, -120F, 0F, 0F, 0F, 0F };

    // Splay applied to the upper fan bones while spread (degrees, about Z).
    private static final float UPPER_FAN_DEG = 9.0F;
    // Flap amplitude in degrees.
    private static final float FLAP_DEG = 20.0F;
    private static final float UPPER_BEAT_SIGN = -1.0F;
    private static final float LOWER_PIVOT_X = 3.0F;
    private static final float LOWER_PIVOT_Y = 15F;
    private static final float LOWER_PIVOT_Z = 8F;

    // Captured rest state.
    private static boolean captured;
    private static ModelPart[] wingL, wingR;
    private static float[] restWingL, restWingR; // wing_1..wing_7 rest Z
    private static float restWing1YL, restWing1YR, restUpper1YL, restUpper1YR; // wing_1 / upper_1 rest Y
    private static float restUpper1XL, restUpper1XR; // upper_1 rest X
    private static float restWing1XL, restWing1XR; // wing_1 rest X
    private static float restPhiL, restPhiR, restPhiUL, restPhiUR; // wing_1 / upper_1 rest Z
    private static float[] restOffW1L = new float[3], restOffW1R = new float[3], restOffU1L = new float[3],
                          restOffU1R = new float[3]; // wing_1 / upper_1 rest offsets (XYZ)
    private static float restUpper2ZL, restUpper2ZR; // upper_2 rest Z
    private static ModelPart[] fanL, fanR;
    private static float[] restFanL, restFanR;

    /**
     * Runs once per JVM. Later calls return at once, so the part arrays and every rest value come
     * from the first model passed in.
     */
    private static void capture(AngelWingsModel model) {
        if (captured) {
            return;
        }
        captured = true;
        wingL = new ModelPart[] { model.left_wing_1, model.left_wing_2, model.left_wing_3, model.left_wing_4, model.left_wing_5, model.left_wing_6, model.left_wing_7 };
        wingR = new ModelPart[] { model.right_wing_1, model.right_wing_2, model.right_wing_3, model.right_wing_4, model.right_wing_5, model.right_wing_6, model.right_wing_7 };
        restWingL = new float[wingL.length];
        restWingR = new float[wingR.length];
        for (int i = 0; i < wingL.length; i++) {
            restWingL[i] = wingL[i].f_104205_;
            restWingR[i] = wingR[i].f_104205_;
        }
        restWing1YL = model.left_wing_1.f_104204_;
        restWing1YR = model.right_wing_1.f_104204_;
        restUpper1YL = model.left_upper_1.f_104204_;
        restUpper1YR = model.right_upper_1.f_104204_;
        restUpper1XL = model.left_upper_1.f_104203_;
        restUpper1XR = model.right_upper_1.f_104203_;
        restWing1XL = model.left_wing_1.f_104203_;
        restWing1XR = model.right_wing_1.f_104203_;
        restPhiL = model.left_wing_1.f_104205_;
        restPhiR = model.right_wing_1.f_104205_;
        restPhiUL = model.left_upper_1.f_104205_;
        restPhiUR = model.right_upper_1.f_104205_;
        saveOff(restOffW1L, model.left_wing_1);
        saveOff(restOffW1R, model.right_wing_1);
        saveOff(restOffU1L, model.left_upper_1);
        saveOff(restOffU1R, model.right_upper_1);
        restUpper2ZL = model.left_upper_2.f_104205_;
        restUpper2ZR = model.right_upper_2.f_104205_;
        fanL = new ModelPart[] { model.left_upper_3, model.left_upper_4, model.left_upper_5, model.left_upper_6, model.left_upper_7, model.left_upper_8, model.left_upper_9 };
        fanR = new ModelPart[] { model.right_upper_3, model.right_upper_4, model.right_upper_5, model.right_upper_6, model.right_upper_7, model.right_upper_8, model.right_upper_9 };
        restFanL = new float[fanL.length];
        restFanR = new float[fanR.length];
        for (int i = 0; i < fanL.length; i++) {
            restFanL[i] = fanL[i].f_104205_;
            restFanR[i] = fanR[i].f_104205_;
        }
    }

    /**
     * Applies the wing pose. {@code spread} opens the wings; {@code flap} animates the flap using
     * the {@code ageInTicks + partialTick} clock. All rotations radians.
     */
    public static void apply(AngelWingsModel model, boolean spread, boolean flap, float ageInTicks, float partialTick) {
        capture(model);
        float time = ageInTicks + partialTick;

        // Every lower wing bone: closed pose or held open at rest (mirrored).
        for (int i = 0; i < wingL.length; i++) {
            if (spread) {
                wingL[i].f_104205_ = restWingL[i];
                wingR[i].f_104205_ = restWingR[i];
            } else {
                float closedZ = LOWER_CLOSED_Z[i];
                wingL[i].f_104205_ = (float) Math.toRadians(-closedZ);
                wingR[i].f_104205_ = (float) Math.toRadians( closedZ);
            }
        }

        // theta swings between -20 and 20 degrees (about ±0.349 rad), with a period of 2π/0.6,
        // about 10.5 ticks. The right side gets -theta so the two sides mirror.
        if (flap) {
            // World-Y flap: theta = -sin(t*0.6)*FLAP_DEG, mirrored between the sides.
            float theta = (float) Math.toRadians(-Math.sin(time * 0.6F) * FLAP_DEG);
            // The offsets passed here are fixed values, not the captured rest offsets. The wing_1
            // bones pass a zero pivot distance, so their offset stays at (±3, 2, 6) throughout.
            flapWorldY(model.left_wing_1,  restPhiL,  theta,  3.0F, 2.0F, 6.0F, 0, 0, 0);
            flapWorldY(model.right_wing_1, restPhiR, -theta, -3.0F, 2.0F, 6.0F, 0, 0, 0);
            flapWorldY(model.left_upper_1,  restPhiUL,  theta,  2.0F, 2.0F, 2.0F, -1.0F, -13.0F, -6.0F);
            flapWorldY(model.right_upper_1, restPhiUR, -theta, -2.0F, 2.0F, 2.0F, 1.0F, -13.0F, -6.0F);
        } else {
            // Flapping overwrites these offsets and rotations, so they are restored here. Otherwise
            // the last flap position would stay after flapping stops.
            restoreOff(model.left_wing_1, restOffW1L);
            restoreOff(model.right_wing_1, restOffW1R);
            restoreOff(model.left_upper_1, restOffU1L);
            restoreOff(model.right_upper_1, restOffU1R);
            model.left_wing_1.f_104203_ = restWing1XL;
            model.right_wing_1.f_104203_ = restWing1XR;
            model.left_wing_1.f_104204_ = restWing1YL;
            model.right_wing_1.f_104204_ = restWing1YR;
            model.left_upper_1.f_104203_ = restUpper1XL;
            model.right_upper_1.f_104203_ = restUpper1XR;
            model.left_upper_1.f_104204_ = restUpper1YL;
            model.right_upper_1.f_104204_ = restUpper1YR;
            model.left_upper_1.f_104205_ = restPhiUL;
            model.right_upper_1.f_104205_ = restPhiUR;
        }

        // Splay the upper fan bones about Z while spread, relative to their rest angles (mirrored).
        float open = spread ? (float) Math.toRadians(UPPER_FAN_DEG) : 0.0F;
        for (int i = 0; i < fanL.length; i++) {
            fanL[i].f_104205_ = restFanL[i] - open;
            fanR[i].f_104205_ = restFanR[i] + open;
        }
        // upper_2 is held at its rest Z on every call, whatever the spread and flap state.
        model.left_upper_2.f_104205_ = restUpper2ZL;
        model.right_upper_2.f_104205_ = restUpper2ZR;
    }

    /** Rotates an arm with rest Z angle {@code phi} by {@code theta} about world Y, writing the
     *  resulting X/Y/Z angles, and places it at offset (ox,oy,oz) shifted by the rotation of the
     *  pivot distance (dxL,dzL) in the horizontal plane. */
    private static void flapWorldY(ModelPart part, float phi, float theta,
                                   float ox, float oy, float oz, float dxL, float dyL, float dzL) {
        // With theta = 0 this writes Y = 0, X = 0 and Z = phi, and the offset is exactly (ox, oy,
        // oz).
        float cph = (float) Math.cos(phi), sph = (float) Math.sin(phi);
        float ct = (float) Math.cos(theta), st = (float) Math.sin(theta);
        // Clamp before asin to guard against rounding outside [-1, 1].
        float sy = st * cph; if (sy > 1.0F) sy = 1.0F; if (sy < -1.0F) sy = -1.0F;
        part.f_104204_ = (float) Math.asin(sy);
        part.f_104203_ = (float) Math.atan2(st * sph, ct);
        part.f_104205_ = (float) Math.atan2(sph, ct * cph);
        // The pivot distance is rotated in the horizontal plane. For dxL=-1, dzL=-6 and
        // theta=0.349 (st 0.342, ct 0.940), x = ox - 1.99 and z = oz + 0.70.
        part.f_104200_ = ox + (ct - 1.0F) * dxL + st * dzL;
        part.f_104201_ = oy;
        part.f_104202_ = oz - st * dxL + (ct - 1.0F) * dzL;
    }

    /**
     * Writes x, y, z into dst[0..2], so dst needs at least three slots.
     */
    private static void saveOff(float[] dst, ModelPart part) {
        dst[0] = part.f_104200_; dst[1] = part.f_104201_; dst[2] = part.f_104202_;
    }

    private static void restoreOff(ModelPart part, float[] src) {
        part.f_104200_ = src[0]; part.f_104201_ = src[1]; part.f_104202_ = src[2];
    }
}
