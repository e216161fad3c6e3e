package com.pridalio.toastsweapons.client;

import com.pridalio.toastsweapons.entity.CosmosArkScissorEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Tiny reusable camera-shake utility for dramatic beats. Purely visual: it
 * offsets yaw/pitch/roll in the camera-angle event, it never yanks the view or
 * touches look input. Call {@link #start} from anywhere — it decays on its own.
 */
@OnlyIn(Dist.CLIENT)
public final class CameraShake {

    /** Shake when a star tear closes (degrees). */
    private static final float TEAR_CLOSE_STRENGTH = 1.6F;
    private static final int TEAR_CLOSE_TICKS = 12;
    /** Only tears within this range of the player are tracked. */
    private static final double TEAR_SCAN_RANGE = 80.0D;

    /**
     * remaining and total are in ticks, strength in degrees. FOV punches use a separate set.
     */
    private static float remaining;
    private static float total;
    private static float strength;
    private static float fovRemaining;
    private static float fovTotal;
    private static float fovAmount;

    /** Tearing star tears at phase 7 or later seen last scan — a tear leaving this set is a tear closing. */
    private static final Set<Integer> tighteningTears = new HashSet<>();

    private CameraShake() {
    }

    /** Shake from now for {@code ticks}, peaking at {@code strengthDegrees} (decays to 0). */
    public static void start(float strengthDegrees, int ticks) {
        strength = strengthDegrees;
        // Floored at 1 tick so the fade ratio never divides by zero.
        total = Math.max(1.0F, ticks);
        remaining = total;
    }

    /** Like {@link #start} but never replaces a running shake that is at least as strong. */
    public static void startMax(float strengthDegrees, int ticks) {
        // An expired shake is always replaced. A running one gives way only to a stronger one.
        if (remaining > 0.0F && strength >= strengthDegrees) {
            return;
        }
        start(strengthDegrees, ticks);
    }

    /**
     * A one-shot FOV "punch": the field of view widens by {@code degrees} and eases
     * back to normal over {@code ticks}.
     */
    public static void punchFov(float degrees, int ticks) {
        if (degrees <= 0.0F) {
            return;
        }
        // never replace a running punch that is at least as strong
        if (fovRemaining > 0.0F && fovAmount >= degrees) {
            return;
        }
        fovAmount = degrees;
        fovTotal = Math.max(1.0F, ticks);
        fovRemaining = fovTotal;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (remaining > 0.0F) {
            remaining -= 1.0F;
        }
        if (fovRemaining > 0.0F) {
            fovRemaining -= 1.0F;
        }
        // a star tear that drops out of the late tearing phases gets a short shake
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            // Cleared with no world, so tears from a world just left cannot count as closing
            // later.
            tighteningTears.clear();
            return;
        }
        List<CosmosArkScissorEntity> tears = mc.level.getEntitiesOfClass(
                CosmosArkScissorEntity.class,
                mc.player.getBoundingBox().inflate(TEAR_SCAN_RANGE),
                e -> e.isTearing() && e.getPhase() >= 7);
        Set<Integer> now = new HashSet<>();
        for (CosmosArkScissorEntity tear : tears) {
            now.add(tear.getId());
        }
        // Any tear missing from this scan counts as closing: it finished, left the 80-block range
        // or dropped below phase 7. The first scan starts from an empty set, so it never shakes.
        for (int oldId : tighteningTears) {
            if (!now.contains(oldId)) {
                start(TEAR_CLOSE_STRENGTH, TEAR_CLOSE_TICKS);
                break; // one shake per scan, however many tears closed
            }
        }
        tighteningTears.clear();
        tighteningTears.addAll(now);
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (remaining <= 0.0F) {
            return;
        }
        // Example: halfway through a tear-close shake, fade is 0.5 and amp is 1.6 * 0.25 = 0.4
        // degrees.
        float fade = remaining / total;        // 1 -> 0
        float amp = strength * fade * fade;    // ease-out: strong at first, settles gently
        // Uses wall-clock time, so the wobble stays smooth between ticks. Each axis uses a
        // different frequency and phase, so the motion does not repeat along one line.
        double t = System.currentTimeMillis() / 1000.0D;
        event.setYaw(event.getYaw() + (float) (Math.sin(t * 45.0D) * amp));
        event.setPitch(event.getPitch() + (float) (Math.sin(t * 61.0D + 1.1D) * amp * 0.75D));
        event.setRoll(event.getRoll() + (float) (Math.sin(t * 37.0D + 2.2D) * amp * 0.5D));
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        if (fovRemaining <= 0.0F) {
            return;
        }
        // Example: a 10-degree punch over 8 ticks adds 2.5 degrees after 4 ticks.
        float fade = fovRemaining / fovTotal;      // 1 -> 0
        float boost = fovAmount * fade * fade;     // ease-out: snaps out, settles in
        event.setFOV(event.getFOV() + boost);
    }
}
