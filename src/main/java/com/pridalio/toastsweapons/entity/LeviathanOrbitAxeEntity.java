/*
 * A thrown axe that, on the server, circles its owner in a plane set by the throw view, hits each
 * nearby living entity at most once per full circle, then flies back and vanishes on reaching the
 * owner. Each tick first enforces the lifetime cap and a living owner, then either runs the return
 * leg or places the axe on the orbit and strikes around it. The first orbit tick records the
 * starting angle and distance from the owner's mid-height, and the radius then eases to 3 blocks.
 * The struck set, clearedCircles and returning are the state shared by the orbit step,
 * strikeNearby and tickReturn.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.item.LeviathanAxeItem;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LeviathanOrbitAxeEntity extends LeviathanAxeThrowEntity {

    private static final int ENTER_TICKS = 4;

    /**
     * At 18 degrees per tick, one full circle takes 20 ticks.
     */
    private static final double OMEGA_DEGREES_PER_TICK = 18.0;

    private static final double START_RADIUS = 1.0;

    private static final double RETURN_SPEED = 1.6;

    private static final double CATCH_DISTANCE = 1.3;

    /**
     * This is a hard limit covering orbit and return together; 400 ticks of orbit would be 7200
     * degrees.
     */
    private static final int MAX_LIFE_TICKS = 400;

    private static final double STRIKE_RADIUS = 1.0;

    private float orbitDamage;

    private boolean returning;
    private int orbitTicks;

    /**
     * Holds the UUIDs already hit in the current circle; it is cleared each time another full 360
     * degrees is completed.
     */
    private final Set<UUID> struck = new HashSet<>();
    
    private final int totalSpinDegrees;
    private final boolean counterclockwise;
    private double startThetaDeg;
    private double startRadius;
    private boolean startCaptured;
    private int clearedCircles;

    public LeviathanOrbitAxeEntity(EntityType<? extends LeviathanAxeThrowEntity> type, Level level) {
        super(type, level);
        // These defaults apply when the entity is built from its type alone: one counterclockwise
        // circle.
        this.totalSpinDegrees = 360;
        this.counterclockwise = true;
    }

    public LeviathanOrbitAxeEntity(Level level, Player owner, Vec3 spawnPos, float damage,
                                   int totalSpinDegrees, boolean counterclockwise) {
        super(toastsweapons.LEVIATHAN_ORBIT_AXE.get(), level);
        this.m_5602_(owner);
        this.orbitDamage = damage;
        // Spin is floored at 90 degrees, so zero or negative input still gives a quarter turn.
        this.totalSpinDegrees = Math.max(90, totalSpinDegrees);
        this.counterclockwise = counterclockwise;
        this.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        this.m_20242_(true);
        // Called once at spawn; each tick rebuilds the orbit plane from getThrowYaw and
        // getThrowPitch.
        this.captureThrowView(owner);
    }

    private LivingEntity ownerEntity() {
        return this.m_19749_() instanceof LivingEntity living ? living : null;
    }

    public void m_8119_() {
        // Runs only the base entity tick; the inherited tick override is not called, so motion is
        // decided entirely below.
        this.m_6075_();
        if(this.m_9236_().f_46443_) {
            return;
        }

        // The counter is incremented before use, so the first orbit tick already counts 18 degrees
        // traveled.
        if(++this.orbitTicks > MAX_LIFE_TICKS) {
            this.m_146870_();
            return;
        }

        LivingEntity owner = this.ownerEntity();
        if(owner == null || !owner.m_6084_()) {
            this.m_146870_();
            return;
        }

        if(this.returning) {
            this.tickReturn(owner);
            return;
        }

        double yawRad = Math.toRadians(this.getThrowYaw());
        double pitchRad = Math.toRadians(this.getThrowPitch());

        // Orbit plane follows the view at throw time, tilted by its pitch
        Vec3 leftAxis = new Vec3(Math.cos(yawRad), 0.0, Math.sin(yawRad));
        // Rotating a vector that lies on the rotation axis leaves it unchanged, so right is always
        // the horizontal opposite of leftAxis and only forward tilts with pitch.
        Vec3 right = rotateAbout(leftAxis.m_82490_(-1.0), leftAxis, pitchRad);
        Vec3 forward = rotateAbout(new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad)), leftAxis, pitchRad);
        Vec3 center = owner.m_20182_().m_82520_(0.0, owner.m_20206_() * 0.5, 0.0);
        
        // Captured on the first orbit tick from the spawn position, so the orbit starts at the
        // axe's real bearing and distance instead of snapping to a fixed angle.
        if(!this.startCaptured) {
            Vec3 d0 = this.m_20182_().m_82546_(center);
            this.startRadius = d0.m_82553_();
            this.startThetaDeg = Math.toDegrees(Math.atan2(d0.m_82526_(forward), d0.m_82526_(right)));
            this.startCaptured = true;
        }
        
        double traveled = this.orbitTicks * OMEGA_DEGREES_PER_TICK;
        double thetaDeg = this.startThetaDeg + (this.counterclockwise ? traveled : -traveled);
        double thetaRad = Math.toRadians(thetaDeg);
        // The radius blends linearly to 3 over ENTER_TICKS; from a start of 1 it is 1.5, 2, 2.5
        // and 3 at ticks 1 to 4, then stays at 3.
        double radius = this.startRadius + (3.0 - this.startRadius) * Math.min(1.0, this.orbitTicks / (double) ENTER_TICKS);

        Vec3 dir = right.m_82490_(Math.cos(thetaRad)).m_82549_(forward.m_82490_(Math.sin(thetaRad)));
        Vec3 targetPos = center.m_82549_(dir.m_82490_(radius));

        // Velocity is set to the step being taken, then the position is set directly, so the axe
        // lands exactly on the circle while still reporting its motion.
        Vec3 motion = targetPos.m_82546_(this.m_20182_());
        this.m_20256_(motion);
        this.m_6034_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);

        this.strikeNearby(owner);

        // For a 720-degree spin, the struck set clears at tick 20; at tick 40 traveled reaches
        // 720, so the axe switches to returning instead of clearing again.
        if(traveled >= this.totalSpinDegrees) {
            this.returning = true;
        } else {
            // Each completed circle may hit the same targets again
            int circlesDone = (int) (traveled / 360.0);
            if(circlesDone > this.clearedCircles) {
                this.clearedCircles = circlesDone;
                this.struck.clear();
            }
        }
    }

    // Rotates vec around a unit axis (Rodrigues' formula)
    private static Vec3 rotateAbout(Vec3 vec, Vec3 axis, double radians) {
        double c = Math.cos(radians);
        double s = Math.sin(radians);
        Vec3 cross = axis.m_82537_(vec);
        double dot = axis.m_82526_(vec);
        return vec.m_82490_(c).m_82549_(cross.m_82490_(s)).m_82549_(axis.m_82490_(dot * (1.0 - c)));
    }

    private void strikeNearby(LivingEntity owner) {
        // Skips the owner, dead entities, spectators, anything allied with the owner and anything
        // already struck this circle.
        for(LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(STRIKE_RADIUS),
                e -> e != this.m_19749_() && e.m_6084_() && !e.m_5833_() && !e.m_7307_(this.m_19749_()) && !this.struck.contains(e.m_20148_()))) {
            // The target is recorded before damage is dealt, so it is hit once per circle even if
            // it stays in reach for several ticks.
            this.struck.add(target.m_20148_());
            target.f_19802_ = 0;
            // A player owner deals player-attack damage; otherwise the axe uses another source
            // taken from its own damage sources.
            target.m_6469_(this.m_19749_() instanceof Player player ? this.m_269291_().m_269075_(player) : this.m_269291_().m_269425_(), this.orbitDamage);
            if(this.m_19749_() instanceof Player ownerPlayer) {
                // Each hit passes 2 to LeviathanAxeItem.addFrostFromThrow when the owner is a
                // player.
                LeviathanAxeItem.addFrostFromThrow(ownerPlayer, 2);
            }
        }
    }

    private void tickReturn(LivingEntity owner) {
        // Aims at the owner's mid-height, the same centre the orbit used.
        Vec3 to = owner.m_20182_().m_82520_(0.0, owner.m_20206_() * 0.5, 0.0).m_82546_(this.m_20182_());
        double dist = to.m_82553_();
        if(dist < CATCH_DISTANCE) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    toastsweapons.SWORD_SOUND.get(), SoundSource.PLAYERS, 0.5F, 1.3F);
            this.m_146870_();
            return;
        }

        // The step is capped at the remaining distance, so the axe never overshoots: at 5 blocks
        // it moves 1.6, and at 1.4 it moves 1.4, which brings it within catch distance on the next
        // tick.
        Vec3 motion = to.m_82541_().m_82490_(Math.min(RETURN_SPEED, dist));
        this.m_20256_(motion);
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
    }
}
