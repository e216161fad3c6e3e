/*
 * Runs a thrown blade through a server-side state machine kept in the synced mode value, with one
 * tick handler per mode. After a window it reads CosmosArkItem.isHolding. The held path flies,
 * spins, then follows the thrower's view or homes on an aimed enemy, cutting on a timer until the
 * key is released or time runs out. The released path flies, spins, then spawns a partner from the
 * thrower's waist and blasts an area once it arrives. Both paths normally end in MODE_RETURN.
 * Flight steps hurt each nearby target once, and synced data lets clients render the server's
 * choices.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.item.CosmosArkItem;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.AnimSpeed;
import com.pridalio.toastsweapons.util.DamageUtil;
import com.pridalio.toastsweapons.util.ProjectileTrackingUtil;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** 코스모스 낫 투척체 — 키를 계속 누르고 있는지에 따라 시선을 따라 회전하며 자르거나,
 *  날아간 뒤 짝 구름과 합쳐져 주변에 피해를 주고 투척자에게 돌아온다. */
public class CosmosArkThrownEntity extends ClientSimulatedProjectile {

    public static final float MODEL_SIZE = 4.0F;
    /**
     * Within this class it only feeds CLIENT_TRACKING_RANGE (40 + 10 = 50 blocks); the actual
     * flight limits come from the config values read in m_8119_.
     */
    public static final int MAX_FLIGHT_DISTANCE = 40;
    public static final int TRACKING_MARGIN = 10;
    /** 클라이언트 추적 거리(블록). */
    public static final int CLIENT_TRACKING_RANGE = MAX_FLIGHT_DISTANCE + TRACKING_MARGIN;

    /** 투척 직후, 키를 누르고 있는지 판단 대기 중. */
    public static final int MODE_PENDING = 0;
    /** 키를 누른 채 날아가는 중. */
    public static final int MODE_FLY_HOLD = 1;
    /** 시선을 따라가며(또는 겨냥한 적에게 다가가며) 주변을 자르는 구간. 키를 떼거나 시간이 다하면 복귀. */
    public static final int MODE_ORBIT = 2;
    /** 키를 뗀 뒤 날아가는 중. */
    public static final int MODE_FLY_RELEASE = 3;
    /** 투척자에게로 되돌아온다. */
    public static final int MODE_RETURN = 4;
    /** 멈춘 자리에서 잠시 회전하며 자르는 구간. 끝나면 {@link #MODE_ORBIT} 또는 {@link #MODE_MERGE} 로 넘어간다. */
    public static final int MODE_SPIN_CUT = 5;
    /** 짝 구름({@link #MODE_MERGE_PARTNER})이 도착하길 기다렸다가 합쳐져 범위 피해를 주는 구간. */
    public static final int MODE_MERGE = 6;
    /** {@link #MODE_MERGE} 구름에게로 날아가는 짝 구름. */
    public static final int MODE_MERGE_PARTNER = 7;

    /**
     * Holds one of the MODE_* constants; m_8119_ dispatches on it every server tick, and any other
     * value falls to the default branch.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.m_135353_(
            CosmosArkThrownEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.m_135353_(
            CosmosArkThrownEntity.class, EntityDataSerializers.f_135033_);
    /** 투척자 엔티티 id. */
    private static final EntityDataAccessor<Integer> DATA_OWNER_ID = SynchedEntityData.m_135353_(
            CosmosArkThrownEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Visual tilt fixed once in the thrown constructor from the entity id; nothing else in this
     * class changes it.
     */
    private static final EntityDataAccessor<Float> DATA_TILT = SynchedEntityData.m_135353_(
            CosmosArkThrownEntity.class, EntityDataSerializers.f_135029_);
    /** {@link #holdVersion} 을 클라이언트에 동기화한다. */
    private static final EntityDataAccessor<Boolean> DATA_HOLD_VERSION = SynchedEntityData.m_135353_(
            CosmosArkThrownEntity.class, EntityDataSerializers.f_135035_);

    /** "계속 누름 / 떼고 날아감" 판단 창(틱) — config 초를 틱으로 변환해 애니 속도에 맞춘다. */
    private static int decideTicks() {
        // Seconds times 20, rounded, floored at 1, then passed through AnimSpeed.ticks. For
        // example, 0.5 s gives 10 before AnimSpeed.ticks, and 0.01 s gives 0.2, which rounds to 0
        // and is clamped to 1.
        return AnimSpeed.ticks(Math.max(1,
                (int) Math.round(ToastsWeaponsConfig.COSMOS_ARK_THROW_HOLD_SECONDS.get() * 20.0)));
    }

    /** 회전 구간 최대 길이(틱) — config 초를 틱으로 변환해 애니 속도에 맞춘다. */
    private static int maxOrbitTicks() {
        return AnimSpeed.ticks(Math.max(1,
                (int) Math.round(ToastsWeaponsConfig.COSMOS_ARK_ORBIT_SECONDS.get() * 20.0)));
    }

    /**
     * Compared with f_19797_ in m_8119_; past it the entity ends whatever its mode.
     */
    private static final int MAX_LIFETIME_TICKS = AnimSpeed.ticks(600);
    /** 복귀 "닿음" 최소 거리(블록). */
    private static final double RETURN_REACH = 1.0;
    /**
     * Half-size of the cube around the foot position that galaxyDamage searches.
     */
    private static final double GALAXY_RADIUS = 2.1;
    private static final int SPIN_CUT_TICKS = AnimSpeed.ticks(10);
    /** 짝 구름이 도착한 뒤 합쳐지기까지의 최소 시간(틱). */
    private static final int MERGE_TICKS = AnimSpeed.ticks(4);
    /** 짝 구름이 맞닿았다고 볼 거리(블록). */
    private static final double MERGE_PARTNER_REACH = 1.0;
    /** 짝 구름 출발 지점을 허리 높이에서 추가로 낮추는 거리(블록). */
    private static final double MERGE_PARTNER_SPAWN_DROP = 0.3;
    /** 짝 구름의 최대 수명(틱) — 넘기면 사라진다. */
    private static final int MERGE_PARTNER_TIMEOUT = AnimSpeed.ticks(300);
    /** 짝 구름이 도착하지 않을 때 기다리는 최대 시간(틱) — 넘기면 혼자 합쳐진다. */
    private static final int MERGE_WAIT_TIMEOUT = AnimSpeed.ticks(300);

    /** 시선 방향 적 겨냥 판정 거리(블록). */
    private static final double ORBIT_AIM_RANGE = 40.0;

    /**
     * Written to and read from the tag; m_8119_ refills it from the thrower when it is still null.
     */
    private UUID throwerUUID;
    /**
     * Sum of the motion lengths added by moveAlongPath, including ticks that end on a block or an
     * entity; tickPending and tickFly compare it with the config maximum.
     */
    private double distanceTraveled;
    /** 키를 누르고 있는 버전인지 — {@link #DATA_HOLD_VERSION} 으로 동기화된다. */
    private boolean holdVersion;
    /** {@link #holdVersion} 이 이미 결정되었는지. */
    private boolean versionDecided;
    /** 첫 타격 엔티티 id. */
    private int firstHitId = -1;
    /** 회전 중 투척자 시점과 유지할 거리. */
    private double orbitDistance;
    /**
     * Counted up in tickSpinCut and reset by enterSpinCut.
     */
    private int spinCutTicks;
    /**
     * Ticks spent in MODE_MERGE; drives both the MERGE_TICKS delay and the MERGE_WAIT_TIMEOUT.
     */
    private int mergeTicks;
    /** 짝 구름({@link #MODE_MERGE_PARTNER}) id. */
    private int partnerId = -1;
    /** 짝 구름 쪽에서 본 {@link #MODE_MERGE} 구름의 id. */
    private int parentId = -1;
    /**
     * Ticks spent in MODE_ORBIT, checked against maxOrbitTicks().
     */
    private int orbitTicks;
    /**
     * Countdown shared by spin cut and orbit: a cut fires when it is at or below zero, and the
     * timer is then reloaded with the interval.
     */
    private int orbitDamageTimer;
    /**
     * Set once the merge blast fires and saved in the tag, so a reloaded merged blade does not
     * blast again.
     */
    private boolean merged;
    /** 비행 중 주변 피해를 이미 입힌 엔티티 — 중복 피해 방지. */
    private final Set<UUID> galaxyHit = new HashSet<>();

    /**
     * Registry constructor; mode and synced data keep the defaults from m_8097_.
     */
    public CosmosArkThrownEntity(EntityType<? extends CosmosArkThrownEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Throw constructor, also used by enterMerge to spawn the partner, which then overrides the
     * mode, the item and the hold flag.
     */
    public CosmosArkThrownEntity(Level level, LivingEntity thrower, Vec3 from, Vec3 dir) {
        super(toastsweapons.COSMOS_ARK_THROWN.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        this.m_20242_(true);
        this.setMode(MODE_PENDING);
        this.f_19804_.m_135381_(DATA_OWNER_ID, thrower.m_19879_());
        // Computes id times 37, modulo 61, minus 30, so tilts spread from -30 to 30 while the
        // product stays non-negative. For example, id 100 gives 3700 % 61 = 40, minus 30, for a
        // tilt of 10.
        this.setTilt((this.m_19879_() * 37 % 61) - 30);
        double speed = AnimSpeed.projectileSpeedPerTick(ToastsWeaponsConfig.COSMOS_ARK_THROW_SPEED.get());
        // A near-zero direction falls back to +Z so normalizing never divides by zero; the length
        // is the config throw speed converted by AnimSpeed.projectileSpeedPerTick.
        Vec3 d = dir.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : dir.m_82541_();
        this.m_20256_(d.m_82490_(speed));
    }

    public int getMode() {
        return this.f_19804_.m_135370_(DATA_MODE);
    }

    public boolean isHoldVersion() {
        return this.f_19804_.m_135370_(DATA_HOLD_VERSION);
    }

    private void setMode(int mode) {
        this.f_19804_.m_135381_(DATA_MODE, mode);
    }

    /** 렌더링할 아이템. */
    public ItemStack getItem() {
        return this.f_19804_.m_135370_(DATA_ITEM);
    }

    public int getOwnerId() {
        return this.f_19804_.m_135370_(DATA_OWNER_ID);
    }

    public void setItem(ItemStack stack) {
        this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_());
    }

    public float getTilt() {
        return this.f_19804_.m_135370_(DATA_TILT);
    }

    private void setTilt(float tilt) {
        this.f_19804_.m_135381_(DATA_TILT, tilt);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every synced key needs a default before use. An owner id of -1 means no thrower is set
        // yet, and hold stays false until it is decided.
        this.f_19804_.m_135372_(DATA_MODE, MODE_PENDING);
        this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_TILT, 0.0F);
        this.f_19804_.m_135372_(DATA_OWNER_ID, -1);
        this.f_19804_.m_135372_(DATA_HOLD_VERSION, false);
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    private float ratio(double serverRatio) { return (float) serverRatio; }

    /**
     * Returns (the thrower's attribute f_22281_ plus the held item's enchantment bonus against
     * MobType.f_21640_) times serverRatio. For example, attribute 8, bonus 1.25 and ratio 0.4 give
     * 3.85.
     */
    private float damageOf(Player thrower, double serverRatio) {
        ItemStack weapon = thrower.m_21205_();
        float attr = (float) thrower.m_21133_(Attributes.f_22281_);
        float ench = EnchantmentHelper.m_44833_(weapon, MobType.f_21640_);
        return (attr + ench) * ratio(serverRatio);
    }

    /** 투척자의 공격속도를 config 기준 공격속도로 나눈 피해 배율(최소 0.05). */
    private static float attackSpeedMultiplier(Player thrower) {
        // Both the divisor and the result are floored at 0.05, so a zero config cannot divide by
        // zero and a slow thrower still deals some damage. For example, speed 2.0 over config 1.6
        // gives 1.25, and speed 0 gives 0.05.
        double configured = Math.max(0.05,
                ToastsWeaponsConfig.COSMOS_ARK_ATTACK_SPEED.get());
        double speed = thrower.m_21133_(Attributes.f_22283_);
        return (float) Math.max(0.05, speed / configured);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Mode logic runs only on the server; clients just render the synced data. A fading entity
        // skips it too.
        if (this.m_9236_().f_46443_) return;
        if (this.isFading()) return;
        // Reads back the owner set by m_5602_ in the constructor. A missing owner, a non-Player
        // owner or a false m_6084_ ends the entity, and partners share the same owner, so they end
        // the same way.
        Player thrower = this.m_19749_() instanceof Player p ? p : null;
        if (thrower == null || !thrower.m_6084_()) {
            this.m_146870_();
            return;
        }
        // Needed after loading a tag that had no Thrower entry.
        if (this.throwerUUID == null) this.throwerUUID = thrower.m_20148_();
        if (this.f_19797_ > MAX_LIFETIME_TICKS) {
            this.m_146870_();
            return;
        }

        switch (this.getMode()) {
            case MODE_PENDING -> tickPending(thrower);
            case MODE_FLY_HOLD -> tickFly(thrower, ToastsWeaponsConfig.COSMOS_ARK_THROW_MAX_DISTANCE.get(), true);
            case MODE_ORBIT -> tickOrbit(thrower);
            // The release limit is cast to int, dropping any fraction.
            case MODE_FLY_RELEASE -> tickFly(thrower, (int) ((double) ToastsWeaponsConfig.COSMOS_ARK_RELEASE_MAX_DISTANCE.get()), false);
            case MODE_RETURN -> tickReturn(thrower);
            case MODE_SPIN_CUT -> tickSpinCut(thrower);
            case MODE_MERGE -> tickMerge(thrower);
            case MODE_MERGE_PARTNER -> tickMergePartner();
            default -> this.m_146870_();
        }
    }

    // ── 대기: 계속 누름 / 떼고 날아감 판별 ────────────────────────────

    private void tickPending(Player thrower) {
        // With stopOnBlock false, a block hit keeps the blade in place and returns false, so only
        // an entity hit ends pending early; the hold choice is then left to tickSpinCut.
        if (moveAlongPath(thrower, false)) {
            this.enterSpinCut(thrower);
            return;
        }
        if (this.f_19797_ >= decideTicks()) {
            this.decideHoldVersion(thrower);
            if (this.holdVersion) {
                // Held, but already past the held-flight limit during the window, so it skips
                // MODE_FLY_HOLD and cuts right away.
                if (this.distanceTraveled >= ToastsWeaponsConfig.COSMOS_ARK_THROW_MAX_DISTANCE.get()) {
                    this.enterSpinCut(thrower);
                } else {
                    this.setMode(MODE_FLY_HOLD);
                }
            } else {
                this.setMode(MODE_FLY_RELEASE);
            }
        }
    }

    /** 키를 계속 누르고 있었는지 판정해 {@link #holdVersion}를 확정한다. */
    private void decideHoldVersion(Player thrower) {
        // Writing the synced key lets clients see the choice; versionDecided stops tickSpinCut
        // from asking again.
        this.holdVersion = CosmosArkItem.isHolding(thrower);
        this.f_19804_.m_135381_(DATA_HOLD_VERSION, this.holdVersion);
        this.versionDecided = true;
    }

    // ── 비행: 블록·엔티티에 막히거나 최대 거리에 닿으면 회전 자르기로 ───────────────

    private void tickFly(Player thrower, int maxDistance, boolean hold) {
        // Re-asserts the hold flag from the mode every tick, so after pending the mode, not the
        // current key state, defines the version.
        this.holdVersion = hold;
        this.f_19804_.m_135381_(DATA_HOLD_VERSION, hold);
        this.versionDecided = true;
        // Here the blade always stops on blocks, unlike in pending.
        boolean blocked = moveAlongPath(thrower, true);
        if (blocked || this.distanceTraveled >= maxDistance) {
            this.enterSpinCut(thrower);
        }
    }

    /** 블록·엔티티 충돌을 함께 고려해 한 틱 전진한다.
     *  @param stopOnBlock 블록에 막히면 멈추는지 여부. false이고 {@link #MODE_FLY_RELEASE} 가 아니면
     *                     블록에 막힐 때 제자리에 머문다.
     *  @return 블록이나 엔티티에 막혀 멈춘 경우 true. */
    private boolean moveAlongPath(Player thrower, boolean stopOnBlock) {
        Vec3 motion = this.m_20184_();
        // 블록 충돌은 모델 중심 기준으로 판정한다.
        double half = this.m_20206_() * 0.5;
        Vec3 centerFrom = this.m_20182_().m_82520_(0, half, 0);
        Vec3 centerTo = centerFrom.m_82549_(motion);
        // Added before any collision test, so a blocked tick still counts its full motion length.
        this.distanceTraveled += motion.m_82553_();

        BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(centerFrom, centerTo,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            // When called from tickPending, this branch puts the foot back at its start and still
            // deals galaxy damage, so the blade hovers against the wall instead of stopping.
            if (!stopOnBlock && this.getMode() != MODE_FLY_RELEASE) {
                this.m_6034_(centerFrom.f_82479_, centerFrom.f_82480_ - half, centerFrom.f_82481_);
                galaxyDamage(thrower);
                return false;
            }
            // 충돌점은 모델 중심 좌표이므로 "발" 기준으로 되돌려 놓는다.
            Vec3 p = blockHit.m_82450_();
            this.m_6034_(p.f_82479_, p.f_82480_ - half, p.f_82481_);
            return true;
        }

        // Reached only when no block was hit this step; galaxyHit keeps each target to a single
        // hit.
        galaxyDamage(thrower);

        Vec3 bottomFrom = this.m_20182_();
        Vec3 bottomTo = bottomFrom.m_82549_(motion);
        // The entity sweep uses foot positions, while the block test above used the model center.
        EntityHitResult hit = findHitEntity(bottomFrom, bottomTo);
        if (hit != null && hit.m_82443_() instanceof LivingEntity living) {
            // Only the first entity stopped on is recorded; tickOrbit later keeps the blade at
            // that entity's distance.
            if (this.firstHitId < 0) this.firstHitId = living.m_19879_();
            Vec3 p = hit.m_82450_();
            // Unlike the block case, the hit point becomes the foot position without subtracting
            // half the height.
            this.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
            return true;
        }
        // Clear path, so the foot moves by the full motion.
        this.m_6034_(centerTo.f_82479_, centerTo.f_82480_ - half, centerTo.f_82481_);
        return false;
    }

    // ── 회전 자르기 ──────────────────

    private void enterSpinCut(Player thrower) {
        this.setMode(MODE_SPIN_CUT);
        this.spinCutTicks = 0;
        // The distance from the eye, at least 1, lets followView keep the blade where it stopped
        // instead of snapping it toward the eye.
        this.orbitDistance = Math.max(1.0, this.m_20182_().m_82554_(thrower.m_146892_()));
        this.m_20256_(Vec3.f_82478_);
    }

    private void tickSpinCut(Player thrower) {
        // The blade stays still; only the held version repositions it, through followView.
        this.m_20256_(Vec3.f_82478_);
        this.spinCutTicks++;
        if (this.holdVersion) {
            followView(thrower);
        }
        int interval = AnimSpeed.ticks(Math.max(1, ToastsWeaponsConfig.COSMOS_ARK_ORBIT_TICK_INTERVAL.get()));
        // With an interval of 5, it cuts on the first tick (timer 0 becomes 5, then 4) and counts
        // down 3, 2, 1, 0. It cuts again on tick 6, giving one cut per interval ticks. Spin cut
        // passes knockback 1.0.
        if (this.orbitDamageTimer <= 0) {
            this.orbitDamageTimer = interval;
            cutAround(thrower, ToastsWeaponsConfig.COSMOS_ARK_ORBIT_DAMAGE_RATIO.get(), 1.0);
        }
        this.orbitDamageTimer--;
        if (this.spinCutTicks >= SPIN_CUT_TICKS) {
            // Covers a pending phase cut short by an entity hit before decideTicks, when no
            // version was chosen yet.
            if (!this.versionDecided) this.decideHoldVersion(thrower);
            if (this.holdVersion) {
                this.enterOrbit(thrower);
            } else {
                this.enterMerge(thrower);
            }
        }
    }

    private void followView(Player thrower) {
        Vec3 pos = thrower.m_146892_().m_82549_(thrower.m_20154_().m_82490_(this.orbitDistance));
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        this.m_20256_(Vec3.f_82478_);
    }

    /** 투척자 시선 위에서 블록보다 가까운 가장 가까운 적을 돌려준다. 없으면 null. */
    private LivingEntity aimedEntity(Player thrower) {
        Vec3 eye = thrower.m_146892_();
        Vec3 look = thrower.m_20154_();
        // A near-zero look vector means no aim; otherwise it is normalized so that ORBIT_AIM_RANGE
        // is measured in blocks.
        if (look.m_82556_() < 1.0E-6) return null;
        look = look.m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(ORBIT_AIM_RANGE));
        BlockHitResult block = this.m_9236_().m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, thrower));
        // Starting from the block distance means any entity behind the first wall loses; with no
        // block hit, every entity on the ray can win.
        double bestDist = block.m_6662_() == HitResult.Type.MISS
                ? Double.MAX_VALUE : eye.m_82554_(block.m_82450_());
        LivingEntity best = null;
        for (Entity e : this.m_9236_().m_6249_(thrower,
                new AABB(eye, end).m_82400_(0.5),
                candidate -> candidate instanceof LivingEntity && ProjectileTrackingUtil.isHittable(candidate, thrower)
                        && candidate.m_6087_() && candidate != thrower)) {
            // The broad search box spans the whole ray, grown by 0.5. Here the ray is clipped
            // against each box grown by 0.2, and the nearest entry point is kept.
            AABB box = e.m_20191_().m_82400_(0.2);
            Optional<Vec3> point = box.m_82371_(eye, end);
            if (point.isEmpty()) continue;
            double dist = eye.m_82554_(point.get());
            if (dist < bestDist) {
                bestDist = dist;
                best = (LivingEntity) e;
            }
        }
        return best;
    }

    // ── 회전: 시선을 따라가거나 겨냥한 적에게 다가가며 주기적으로 자른다 ──────────────────

    private void enterOrbit(Player thrower) {
        this.setMode(MODE_ORBIT);
        // The distance from the eye, clamped between 1 and the config held-flight limit.
        this.orbitDistance = Math.max(1.0, Math.min(this.m_20182_().m_82554_(thrower.m_146892_()),
                ToastsWeaponsConfig.COSMOS_ARK_THROW_MAX_DISTANCE.get()));
        this.orbitTicks = 0;
        // Reset so that the first orbit tick cuts at once.
        this.orbitDamageTimer = 0;
        this.m_20256_(Vec3.f_82478_);
    }

    private void tickOrbit(Player thrower) {
        // 첫 타격 대상이 아직 유효하면 그 거리를 유지한다.
        int firstId = this.firstHitId;
        // firstHitId is looked up by id every tick; if the entity is gone or fails isHittable, the
        // last orbitDistance is kept.
        Entity first = firstId < 0 ? null : this.m_9236_().m_6815_(firstId);
        if (first instanceof LivingEntity living && ProjectileTrackingUtil.isHittable(living, thrower)) {
            this.orbitDistance = Math.max(1.0, living.m_20191_().m_82399_().m_82554_(thrower.m_146892_()));
        }
        LivingEntity aimed = aimedEntity(thrower);
        // An aimed enemy other than the first hit pulls the blade toward its center by one
        // throw-speed step per tick, snapping onto it when it is closer than a step. For example,
        // a step of 1.5 with 4 blocks to go leaves 2.5.
        if (aimed != null && aimed.m_19879_() != firstId) {
            Vec3 target = aimed.m_20191_().m_82399_();
            Vec3 center = this.m_20191_().m_82399_();
            Vec3 to = target.m_82546_(center);
            double step = AnimSpeed.projectileSpeedPerTick(ToastsWeaponsConfig.COSMOS_ARK_THROW_SPEED.get());
            center = to.m_82553_() > step ? center.m_82549_(to.m_82541_().m_82490_(step)) : target;
            this.m_6034_(center.f_82479_, center.f_82480_ - this.m_20206_() * 0.5, center.f_82481_);
            // Updated so that, once the aim is lost, followView continues from the blade's current
            // depth.
            this.orbitDistance = Math.max(1.0, this.m_20182_().m_82554_(thrower.m_146892_()));
            this.m_20256_(Vec3.f_82478_);
        } else {
            followView(thrower);
        }
        this.orbitTicks++;
        int interval = AnimSpeed.ticks(Math.max(1, ToastsWeaponsConfig.COSMOS_ARK_ORBIT_TICK_INTERVAL.get()));
        if (this.orbitDamageTimer <= 0) {
            this.orbitDamageTimer = interval;
            // Orbit cuts pass knockback 0, unlike the 1.0 used in spin cut.
            cutAround(thrower, ToastsWeaponsConfig.COSMOS_ARK_ORBIT_DAMAGE_RATIO.get(), 0.0);
        }
        this.orbitDamageTimer--;
        // 키를 떼거나 최대 회전 시간이 지나면 복귀한다.
        if (!CosmosArkItem.isHolding(thrower) || this.orbitTicks >= maxOrbitTicks()) {
            this.setMode(MODE_RETURN);
        }
    }

    /** 구름 히트박스 안의 적을 자른다. 중심이 블록 안이면 아무것도 하지 않는다.
     *
     * @param knockbackScale {@link DamageUtil#hurt} 에 넘기는 넉백 배율 */
    private void cutAround(Player thrower, double serverRatio, double knockbackScale) {
        if (centerInsideBlock()) return;
        // Damage per cut is damageOf scaled by attackSpeedMultiplier. Every entity in the blade's
        // own hitbox, except the thrower, passing m_6084_ takes it through DamageUtil.hurt.
        float damage = damageOf(thrower, serverRatio) * attackSpeedMultiplier(thrower);
        for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_(),
                e -> e.m_6084_() && e != thrower)) {
            DamageUtil.hurt(target, thrower.m_269291_().m_269075_(thrower), damage, knockbackScale);
        }
    }

    // ── 합체: 짝 구름을 투척자 쪽에서 날려 보내고, 도착하면 범위 피해 후 복귀 ──────────────────────

    private void enterMerge(Player thrower) {
        this.setMode(MODE_MERGE);
        this.mergeTicks = 0;
        this.m_20256_(Vec3.f_82478_);
        // 짝 구름은 허리 높이에서 모델 절반 + MERGE_PARTNER_SPAWN_DROP 만큼 아래에서 출발한다.
        double drop = this.m_20206_() * 0.5 + MERGE_PARTNER_SPAWN_DROP;
        Vec3 from = waistOf(thrower).m_82520_(0, -drop, 0);
        Vec3 toBlade = this.m_20182_().m_82546_(from);
        // If the blade sits exactly at the spawn point, the thrower's look vector supplies the
        // direction.
        if (toBlade.m_82556_() < 1.0E-6) toBlade = thrower.m_20154_();
        toBlade = toBlade.m_82541_();
        CosmosArkThrownEntity partner = new CosmosArkThrownEntity(this.m_9236_(), thrower, from, toBlade);
        partner.setItem(new ItemStack(toastsweapons.COSMOS_LEFT_ITEM.get()));
        // The constructor sets MODE_PENDING, so the mode must be overwritten before the partner is
        // added; otherwise the partner would run the throw logic.
        partner.setMode(MODE_MERGE_PARTNER);
        partner.holdVersion = false;
        // The link runs both ways: the partner finds this blade through parentId, and this blade
        // finds the partner through partnerId, which is read after the partner is added to the
        // level.
        partner.parentId = this.m_19879_();
        this.m_9236_().m_7967_(partner);
        this.partnerId = partner.m_19879_();
    }

    private static Vec3 waistOf(Player player) {
        // The foot position raised by half the player's height.
        return new Vec3(player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_());
    }

    private void tickMerge(Player thrower) {
        this.m_20256_(Vec3.f_82478_);
        this.mergeTicks++;
        // There are two waits. Without the partner, it waits up to MERGE_WAIT_TIMEOUT; once the
        // partner has arrived, it waits until mergeTicks reaches MERGE_TICKS. Because mergeTicks
        // counts from the start of the merge, a late partner triggers the blast on the first tick
        // it is seen close.
        if (!partnerArrived()) {
            // 짝 구름이 아직 오는 중 — 대기 시간이 다할 때까지 기다린다.
            if (this.mergeTicks < MERGE_WAIT_TIMEOUT) return;
        } else if (this.mergeTicks < MERGE_TICKS) {
            return;
        }
        if (!merged) {
            merged = true;
            this.setItem(new ItemStack(toastsweapons.COSMOS_ARK.get()));
            double radius = ToastsWeaponsConfig.COSMOS_ARK_RELEASE_RADIUS.get();
            float damage = damageOf(thrower, ToastsWeaponsConfig.COSMOS_ARK_RELEASE_DAMAGE_RATIO.get())
                    * attackSpeedMultiplier(thrower);
            Vec3 center = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0);
            // The search box has a half-size of radius around the center, so targets in the cube's
            // corners beyond the radius are hit too. For example, radius 3 reaches about 5.2
            // blocks diagonally.
            for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class,
                    new AABB(center, center).m_82400_(radius),
                    e -> e.m_6084_() && e != thrower)) {
                // 무적 시간을 초기화해 피해가 반드시 들어가게 한다.
                target.f_19802_ = 0;
                target.m_6469_(thrower.m_269291_().m_269075_(thrower), damage);
            }
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    toastsweapons.SCISSOR_SNAP_SOUND.get(), SoundSource.PLAYERS,
                    1.3F * ToastsWeaponsConfig.COSMOS_ARK_SCISSOR_SNAP_SOUND_VOLUME.get().floatValue(), 1.0F);
            // The partner is ended right after the blast; setMode below runs whenever the waits
            // end, whether or not this blade has merged.
            removePartner();
        }
        this.setMode(MODE_RETURN);
    }

    /** 부모 구름에게로 날아간다 — 부모가 없거나 시간이 다하면 사라진다. */
    private void tickMergePartner() {
        // parentId is not written to the tag, so a reloaded partner sees -1 and fades on its first
        // tick. It also fades if the parent is gone or after MERGE_PARTNER_TIMEOUT ticks.
        Entity parent = this.parentId < 0 ? null : this.m_9236_().m_6815_(this.parentId);
        if (parent == null || !parent.m_6084_()
                || this.f_19797_ > MERGE_PARTNER_TIMEOUT) {
            beginFade();
            return;
        }
        Vec3 want = parent.m_20191_().m_82399_().m_82546_(this.m_20191_().m_82399_());
        double gap = want.m_82553_();
        // Within MERGE_PARTNER_REACH it parks on the parent's center, which is the distance
        // partnerArrived checks from the other side.
        if (gap < MERGE_PARTNER_REACH) {
            // 충분히 가까우면 부모 중심에 겹쳐 놓는다.
            Vec3 target = parent.m_20191_().m_82399_();
            this.m_6034_(target.f_82479_, target.f_82480_ - this.m_20206_() * 0.5, target.f_82481_);
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        double speed = AnimSpeed.projectileSpeedPerTick(ToastsWeaponsConfig.COSMOS_ARK_THROW_SPEED.get());
        // The step length is min(speed, gap), and positions are set directly, so no block or
        // entity test is made and no galaxy damage is dealt.
        Vec3 motion = want.m_82541_().m_82490_(Math.min(speed, gap));
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
        this.m_20256_(motion);
    }

    /** 짝 구름이 도착했는지(없거나 사라졌으면 도착한 것으로 본다). */
    private boolean partnerArrived() {
        // A missing or ended partner counts as arrived, so the blast does not wait out
        // MERGE_WAIT_TIMEOUT. partnerId is not saved, so after a reload it is -1.
        if (this.partnerId < 0) return true;
        Entity partner = this.m_9236_().m_6815_(this.partnerId);
        if (partner == null || !partner.m_6084_()) return true;
        return partner.m_20191_().m_82399_().m_82554_(this.m_20191_().m_82399_()) < MERGE_PARTNER_REACH;
    }

    /** 짝 구름을 제거한다. */
    private void removePartner() {
        if (this.partnerId < 0) return;
        Entity partner = this.m_9236_().m_6815_(this.partnerId);
        if (partner != null) partner.m_146870_();
        // Once reset, partnerArrived treats the partner as arrived.
        this.partnerId = -1;
    }

    // ── 복귀: 투척자의 허리 높이를 향해 움직이다 닿으면 사라진다 ──────

    private void tickReturn(Player thrower) {
        Vec3 target = waistOf(thrower);
        Vec3 center = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0);
        Vec3 toThrower = target.m_82546_(center);
        double speed = AnimSpeed.projectileSpeedPerTick(ToastsWeaponsConfig.COSMOS_ARK_THROW_SPEED.get());
        // The reach is at least one speed step, so the blade ends instead of overshooting. For
        // example, speed 1.5 with 1.2 blocks left ends it here.
        double reach = Math.max(RETURN_REACH, speed);
        // It also ends when its hitbox, grown by 0.5, overlaps the thrower's, even while the waist
        // point is still farther away than reach.
        boolean touching = this.m_20191_().m_82400_(0.5).m_82381_(thrower.m_20191_());
        if (toThrower.m_82553_() <= reach || touching) {
            this.m_146870_();
            return;
        }
        Vec3 motion = toThrower.m_82541_().m_82490_(Math.min(speed, toThrower.m_82553_()));
        this.m_20256_(motion);
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
    }

    /** 비행 중 주변 적에게 한 번씩만 피해를 준다. */
    private void galaxyDamage(Player thrower) {
        // Uses the galaxy ratio without attackSpeedMultiplier, unlike cutAround and the merge
        // blast.
        float damage = damageOf(thrower, ToastsWeaponsConfig.COSMOS_ARK_GALAXY_DAMAGE_RATIO.get());
        Vec3 center = this.m_20182_();
        for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(GALAXY_RADIUS),
                e -> e.m_6084_() && e != thrower && !galaxyHit.contains(e.m_20148_()))) {
            // A UUID is recorded before its target is hurt. The set lives as long as this entity
            // and is not saved, so each target is hit at most once per throw, or once more after a
            // reload.
            galaxyHit.add(target.m_20148_());
            target.f_19802_ = 0;
            target.m_6469_(thrower.m_269291_().m_269075_(thrower), damage);
        }
    }

    private boolean centerInsideBlock() {
        Vec3 c = this.m_20191_().m_82399_();
        // Tests the block at the position of the hitbox center; a non-empty shape from m_60812_
        // counts as inside.
        BlockPos pos = BlockPos.m_274561_(c.f_82479_, c.f_82480_, c.f_82481_);
        return !this.m_9236_().m_8055_(pos).m_60812_(this.m_9236_(), pos).m_83281_();
    }

    private EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        // The sweep box, grown by 0.45, gathers candidates; the owner is excluded.
        AABB sweep = new AABB(from, to).m_82400_(0.45);
        EntityHitResult closest = null;
        double closestDistSqr = Double.MAX_VALUE;
        for (Entity entity : this.m_9236_().m_6249_(this, sweep,
                e -> e instanceof LivingEntity && e.m_6084_() && e.m_6087_() && e != this.m_19749_())) {
            AABB box = entity.m_20191_().m_82400_(0.25);
            // A candidate whose grown box already contains the start point is returned
            // immediately, before the remaining candidates are compared.
            if (box.m_82390_(from)) return new EntityHitResult(entity, from);
            Optional<Vec3> point = box.m_82371_(from, to);
            if (point.isPresent()) {
                // Otherwise the nearest entry point, by squared distance, wins.
                double distSqr = from.m_82557_(point.get());
                if (distSqr < closestDistSqr) {
                    closestDistSqr = distSqr;
                    closest = new EntityHitResult(entity, point.get());
                }
            }
        }
        return closest;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Returns true for every distance.
        return true;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saves the mode, the distance, the orbit values, merged and hold. firstHitId, partnerId,
        // parentId, the spin and merge counters, the damage timer and galaxyHit are not saved.
        if (this.throwerUUID != null) tag.m_128362_("Thrower", this.throwerUUID);
        tag.m_128405_("Mode", this.getMode());
        tag.m_128347_("Distance", this.distanceTraveled);
        tag.m_128347_("OrbitDistance", this.orbitDistance);
        tag.m_128405_("OrbitTicks", this.orbitTicks);
        tag.m_128379_("Merged", this.merged);
        tag.m_128379_("Hold", this.holdVersion);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Thrower")) this.throwerUUID = tag.m_128342_("Thrower");
        // setMode writes the synced key, so clients receive the loaded mode.
        this.setMode(tag.m_128451_("Mode"));
        this.distanceTraveled = tag.m_128459_("Distance");
        this.orbitDistance = tag.m_128459_("OrbitDistance");
        this.orbitTicks = tag.m_128451_("OrbitTicks");
        this.merged = tag.m_128471_("Merged");
        this.holdVersion = tag.m_128471_("Hold");
        // versionDecided is not restored, so a blade loaded during spin cut asks isHolding again
        // when spin cut ends.
        this.f_19804_.m_135381_(DATA_HOLD_VERSION, this.holdVersion);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
