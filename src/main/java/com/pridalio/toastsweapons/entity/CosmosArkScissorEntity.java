/*
 * Drives a scissor entity with two modes. In guard mode it stays at its owner's waist and removes
 * itself when its animation length runs out. Once startTear is called, a server-side phase machine
 * runs in order: fly, close, then dash or return, then the split, ghost and tighten stages, and
 * finally it scatters particles and removes itself. Phase, phase tick count, owner id, animation
 * length and the cut endpoints are kept in synched entity data so clients can read them.
 * Direction, charges, the hit set and the dash-input flags exist only on the server instance.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.core.CoreRituals;
import com.pridalio.toastsweapons.item.CosmosArkItem;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.AnimSpeed;
import com.pridalio.toastsweapons.util.DamageUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * コズミック・アークのはさみ。通常は持ち主の腰に追従し、〈平裁〉では
 * 飛行→閉→降下または帰還→収束の各フェーズを順に進める。
 */
public class CosmosArkScissorEntity extends Entity {

    /** モデルの描画倍率。 */
    public static final float MODEL_SIZE = 0.5f;

    /** 待機——持ち主の腰に追従する。 */
    public static final int PHASE_GUARD = 0;
    /** 平裁—飛——はさみが直進し、通り道の敵に傷を与える。 */
    public static final int PHASE_TEAR_FLY = 1;
    /** 平裁—閉——斬線に沿って雷を放つ。 */
    public static final int PHASE_TEAR_CLOSE = 2;
    /** 平裁—降——プレイヤーを斬線の終点まで移動させる。 */
    public static final int PHASE_TEAR_DASH = 3;
    /** 帰還——はさみが持ち主の腰へ戻る。 */
    public static final int PHASE_TEAR_RETURN = 4;
    /** 収束・分岐。 */
    public static final int PHASE_SPINDLE_SPLIT = 5;
    /** 収束・残像。 */
    public static final int PHASE_SPINDLE_GHOST = 6;
    /** 収束・締め——斬線の範囲に毎 tick ダメージを与え、終了時に粒子を撒いて消える。 */
    public static final int PHASE_SPINDLE_TIGHTEN = 7;

    // ── （平裁）調律 ──────────────────────────────────────────────
    /** 1 tick あたりの移動距離（ブロック）。 */
    private static final double TEAR_SPEED = 10.0;
    /** 飛行の最大 tick 数。 */
    private static final int TEAR_FLY_TICKS = 6;
    /** 飛行の最大距離（ブロック）。 */
    private static final double TEAR_MAX_DISTANCE = 60.0;
    /** 雷の狙い点を斬線の終点から先へ延ばす距離（ブロック）。 */
    private static final double TEAR_PARALLEL_LOOKAHEAD = 64.0;
    /** ブロックに当たったとき、その手前で止まる余裕（ブロック）。 */
    private static final double TEAR_STOP_MARGIN = 0.6;
    /** 閉フェーズの tick 数。 */
    private static final int TEAR_CLOSE_TICKS = 1;
    /** 帰還フェーズの最大 tick 数。 */
    private static final int TEAR_MAX_CHASE_TICKS = 60;

    /** 斬線の当たり判定の半幅。 */
    private static final double TEAR_BOX_HALF = 3.5;

    /** 斬線ダメージの係数。 */
    private static final float TEAR_DAMAGE_FACTOR = 0.5f;

    /** 斬線の分割数（雷は内側の分割点に出す）。 */
    private static final int TEAR_CHAIN_PARTS = 7;

    /** 収束フェーズの基準 tick 数（AnimSpeed で換算する）。 */
    private static final int SPINDLE_MOVE_TICKS = 16;
    /**
     * Base length of the ghost stage; spindlePhaseTicks converts it through AnimSpeed, and the
     * split and tighten stages use SPINDLE_MOVE_TICKS instead.
     */
    private static final int SPINDLE_GHOST_TICKS = 8;
    /** 締めフェーズで毎 tick 与えるダメージの割合。 */
    private static final float TIGHTEN_DAMAGE_PER_TICK = 0.05f;

    /** 消滅時に撒く粒子の1点あたりの数と広がり・速さ。 */
    private static final int TEAR_ORB_PER_BLOCK = 5;
    /**
     * The same value is passed as the x, y and z spread and as the speed in a single particle
     * call.
     */
    private static final double TEAR_ORB_SPEED = 0.35;

    /**
     * The phase and its tick counter are synched so both sides agree on the current stage; the six
     * float accessors below carry the cut endpoints, narrowed from double to float.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(CosmosArkScissorEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PHASE_TICKS = SynchedEntityData.m_135353_(CosmosArkScissorEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_TEAR_START_X = SynchedEntityData.m_135353_(CosmosArkScissorEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TEAR_START_Y = SynchedEntityData.m_135353_(CosmosArkScissorEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TEAR_START_Z = SynchedEntityData.m_135353_(CosmosArkScissorEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TEAR_END_X = SynchedEntityData.m_135353_(CosmosArkScissorEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TEAR_END_Y = SynchedEntityData.m_135353_(CosmosArkScissorEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TEAR_END_Z = SynchedEntityData.m_135353_(CosmosArkScissorEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Unit direction of flight, set by startTear; the fly phase reads it each tick.
     */
    private Vec3 tearDir = Vec3.f_82478_;
    /**
     * Clamped to zero or more in startTear; damage scales linearly with it, and zero turns off the
     * sweep damage and makes tighten damage zero.
     */
    private int tearCharges;
    /**
     * Server copies of the cut endpoints at full precision; getTearStart and getTearEnd read the
     * float synched values instead.
     */
    private Vec3 tearStart = Vec3.f_82478_;
    private Vec3 tearEnd = Vec3.f_82478_;
    /**
     * Distance from tearStart to the current landing point, checked against TEAR_MAX_DISTANCE.
     */
    private double tearDistance;
    /**
     * Fly ticks done so far, checked against TEAR_FLY_TICKS.
     */
    private int flyTicks = 1;
    /**
     * Number of ticks the dash takes, computed when the close phase ends.
     */
    private int dashTicks = 1;
    /**
     * UUIDs already hit by the sweep during this tear, cleared in startTear; tighten damage does
     * not consult this set.
     */
    private final Set<UUID> tearHitIds = new HashSet<>();
    /**
     * Together with dashInputReleased, this records a press followed by a release; after a release
     * the close phase will not dash, even if the input is pressed again.
     */
    private boolean sawDashInput;
    private boolean dashInputReleased;

    /**
     * Holds the owner's numeric entity id, not its UUID, and is resolved again every tick; -1
     * means no owner.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER_ID = SynchedEntityData.m_135353_(CosmosArkScissorEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ANIM_TICKS = SynchedEntityData.m_135353_(CosmosArkScissorEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Leaves every synched field at the defaults from m_8097_.
     */
    public CosmosArkScissorEntity(EntityType<? extends CosmosArkScissorEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Sets the owner and animation length and places the scissor at the owner's waist before it is
     * added to the level.
     */
    public CosmosArkScissorEntity(Level level, Player owner, int animTicks) {
        super(toastsweapons.COSMOS_ARK_SCISSOR.get(), level);
        setOwnerId(owner.m_19879_());
        setAnimTicks(animTicks);
        m_146884_(waistOf(owner));
        this.m_20242_(true);
        this.f_19794_ = true;
    }

    public int getOwnerId() { return this.f_19804_.m_135370_(DATA_OWNER_ID); }

    private void setOwnerId(int id) { this.f_19804_.m_135381_(DATA_OWNER_ID, id); }

    /**
     * Clamped to at least 1, so progress never divides by zero and a stored 0 or negative value
     * reads as 1.
     */
    public int getAnimTicks() { return Math.max(1, this.f_19804_.m_135370_(DATA_ANIM_TICKS)); }

    private void setAnimTicks(int ticks) { this.f_19804_.m_135381_(DATA_ANIM_TICKS, ticks); }

    /** アニメーションの進行度（0〜1）。 */
    public float progress(float partialTick) {
        // Example: age 5, partialTick 0.5 and 10 animation ticks give 0.55; past the end it stays
        // at 1.
        return Mth.m_14036_((this.f_19797_ + partialTick) / getAnimTicks(), 0f, 1f);
    }

    private static Vec3 waistOf(Entity entity) {
        // Centre of the entity's height, at its x and z.
        return new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_());
    }

    /** サーバ側でのみ進める。待機中は持ち主の腰に追従して寿命で消え、〈平裁〉中は現在のフェーズを進める。 */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        if (isTearing()) {
            // A tear needs a living player as owner; if the id doesn't resolve to one, the scissor
            // is removed at once.
            if (!(this.m_9236_().m_6815_(getOwnerId()) instanceof Player player) || !player.m_6084_()) {
                m_146870_();
                return;
            }
            // Marks the technique on every tear tick while the owner is a server player.
            if (player instanceof ServerPlayer serverPlayer) CoreRituals.markTechnique(serverPlayer, "cosmos_tear");
            // Input is tracked before the phase step, so the close phase sees this tick's release.
            trackDashInput(player);
            switch (getPhase()) {
                case PHASE_TEAR_FLY -> tickTearFly(player);
                case PHASE_TEAR_CLOSE -> tickTearClose(player);
                case PHASE_TEAR_DASH -> tickTearDash(player);
                case PHASE_TEAR_RETURN -> tickTearReturn(player);
                case PHASE_SPINDLE_SPLIT, PHASE_SPINDLE_GHOST, PHASE_SPINDLE_TIGHTEN -> tickSpindle();
                // An unknown phase value ends the entity.
                default -> m_146870_();
            }
            return;
        }
        // In guard mode a missing owner only stops the following; the age-based removal below
        // still applies.
        Entity owner = this.m_9236_().m_6815_(getOwnerId());
        if (owner != null) this.m_146884_(waistOf(owner));
        // Example: with 10 animation ticks the scissor is removed once its age exceeds 11.
        if (this.f_19797_ > getAnimTicks() + 1) this.m_146870_();
    }

    /** 〈平裁〉を開始する。方向が無効なら +Z 方向に飛ぶ。 */
    public void startTear(Vec3 dir, int charges) {
        // A null direction or one with squared length under 1e-6 falls back to +Z; any other
        // direction is normalised.
        this.tearDir = dir == null || dir.m_82556_() < 1.0e-6 ? new Vec3(0.0, 0.0, 1.0) : dir.m_82541_();
        this.tearCharges = Math.max(0, charges);
        this.tearDistance = 0.0;
        // Both counters start at the close-phase count of 1 and are recomputed later, in the fly
        // and close phases.
        this.flyTicks = TEAR_CLOSE_TICKS;
        this.dashTicks = TEAR_CLOSE_TICKS;
        this.tearHitIds.clear();
        this.sawDashInput = false;
        this.dashInputReleased = false;
        // Start and end both sit at the current position, so the cut has zero length until the
        // first fly tick.
        setTearStart(this.m_20182_());
        setTearEnd(this.m_20182_());
        // Any non-guard phase makes isTearing true, so the next tick takes the tear path.
        enterPhase(PHASE_TEAR_FLY);
    }

    private void enterPhase(int phase) {
        // Every transition resets the tick counter, so each phase counts from 0.
        setPhase(phase);
        setPhaseTicks(0);
    }

    /** 突進入力が一度押された後に離されたかを記録する。 */
    private void trackDashInput(Player player) {
        // A release only counts after at least one press has been seen.
        if (CosmosArkItem.isDashInput(player)) this.sawDashInput = true;
        else if (this.sawDashInput) this.dashInputReleased = true;
    }

    /** 1 tick 分直進し、通過した範囲の敵に傷を与える。ブロック・最大距離・最大 tick で閉フェーズへ移る。 */
    private void tickTearFly(Player player) {
        // The flight is stepped by a block ray cast from the current position toward a point 10
        // blocks ahead.
        Vec3 start = this.m_20182_();
        Vec3 landing = start.m_82549_(this.tearDir.m_82490_(TEAR_SPEED));
        BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(start, landing,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        boolean blocked = hit.m_6662_() != HitResult.Type.MISS;
        // On a hit the scissor stops 0.6 short of the hit point, and never goes back past start; a
        // hit 4 blocks away moves it 3.4.
        if (blocked) landing = start.m_82549_(this.tearDir.m_82490_(
                Math.max(0.0, start.m_82554_(hit.m_82450_()) - TEAR_STOP_MARGIN)));
        // Damage covers the box spanning start and landing before the move, so entities passed
        // over within a single tick are still hit.
        sweepTearDamage(player, start, landing);
        this.m_6034_(landing.f_82479_, landing.f_82480_, landing.f_82481_);
        setTearEnd(landing);
        this.tearDistance = this.tearStart.m_82554_(landing);
        this.flyTicks = getPhaseTicks() + 1;
        // Unblocked, each tick adds 10 blocks, so the 60-block limit and the 6-tick limit both
        // trip on the sixth tick.
        if (blocked || this.tearDistance >= TEAR_MAX_DISTANCE || this.flyTicks >= TEAR_FLY_TICKS) {
            enterPhase(PHASE_TEAR_CLOSE);
        } else setPhaseTicks(getPhaseTicks() + 1);
    }

    /** 音を鳴らして雷を放ち、突進入力が押し続けられていれば降下、そうでなければ帰還へ移る。 */
    private void tickTearClose(Player player) {
        // TEAR_CLOSE_TICKS is 1, so this branch runs on the first close tick.
        if (getPhaseTicks() + 1 >= TEAR_CLOSE_TICKS) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), toastsweapons.SWIFT_SLICE_SOUND.get(),
                    SoundSource.PLAYERS, ToastsWeaponsConfig.COSMOS_ARK_SWIFT_SLICE_SOUND_VOLUME.get().floatValue(), 1.0f);
            spawnChainThunders(player);
            // Ticks needed to cover the player's distance to the cut end at 10 blocks a tick, for
            // example 23 blocks gives ceil(2.3) = 3.
            this.dashTicks = Math.max(1, (int) Math.ceil(player.m_20182_().m_82554_(this.tearEnd) / TEAR_SPEED));
            // 一度離した入力では突進しない
            boolean dash = !this.dashInputReleased && CosmosArkItem.isDashInput(player);
            enterPhase(dash ? PHASE_TEAR_DASH : PHASE_TEAR_RETURN);
        } else setPhaseTicks(getPhaseTicks() + 1);
    }

    /** 残り tick で割った速度でプレイヤーを斬線の終点へ運び、最後の tick で終点に移して収束へ移る。 */
    private void tickTearDash(Player player) {
        Vec3 target = this.tearEnd;
        // Velocity is the remaining offset divided by the ticks left, so each tick covers an equal
        // share; with 23 blocks over 3 ticks the first step is about 7.67.
        int remaining = Math.max(1, this.dashTicks - getPhaseTicks());
        player.m_20256_(target.m_82546_(player.m_20182_()).m_82490_(1.0 / remaining));
        player.f_19864_ = true;
        player.f_19812_ = true;
        player.m_183634_();
        // On the final tick the player is set exactly on the end and velocity is zeroed, so any
        // shortfall left by the velocity steps is removed.
        if (getPhaseTicks() + 1 >= this.dashTicks) {
            player.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);
            player.m_20256_(Vec3.f_82478_);
            player.f_19864_ = true;
            enterPhase(PHASE_SPINDLE_SPLIT);
        } else setPhaseTicks(getPhaseTicks() + 1);
    }

    /** はさみを持ち主の腰へ等速で戻す。着くか最大 tick に達したら収束へ移る。 */
    private void tickTearReturn(Player player) {
        // The target is recomputed each tick, so the scissor follows an owner who is moving.
        Vec3 target = waistOf(player);
        Vec3 position = this.m_20182_();
        Vec3 delta = target.m_82546_(position);
        // Within 10 blocks it lands on the target; otherwise it moves 10 blocks toward it.
        Vec3 moved = delta.m_82553_() <= TEAR_SPEED ? target
                : position.m_82549_(delta.m_82541_().m_82490_(TEAR_SPEED));
        this.m_6034_(moved.f_82479_, moved.f_82480_, moved.f_82481_);
        // Ends when within 0.5 blocks of the target, or after 60 ticks even if it never arrives.
        if (moved.m_82554_(target) < 0.5 || getPhaseTicks() + 1 >= TEAR_MAX_CHASE_TICKS) {
            enterPhase(PHASE_SPINDLE_SPLIT);
        } else setPhaseTicks(getPhaseTicks() + 1);
    }

    /**
     * Split and tighten use the base 16 ticks and ghost uses 8, each converted by AnimSpeed.ticks.
     */
    public static int spindlePhaseTicks(int phase) {
        return AnimSpeed.ticks(phase == PHASE_SPINDLE_GHOST ? SPINDLE_GHOST_TICKS : SPINDLE_MOVE_TICKS);
    }

    /** 分岐→残像→締めの順に進め、締めの終わりで粒子を撒いて消える。 */
    private void tickSpindle() {
        // Damage is applied before the length check, so tighten also deals damage on its last
        // tick.
        if (getPhase() == PHASE_SPINDLE_TIGHTEN) tightenDamagePerTick();
        if (getPhaseTicks() + 1 >= spindlePhaseTicks(getPhase())) {
            int next = switch (getPhase()) {
                case PHASE_SPINDLE_SPLIT -> PHASE_SPINDLE_GHOST;
                case PHASE_SPINDLE_GHOST -> PHASE_SPINDLE_TIGHTEN;
                // Only tighten reaches -1, which ends the sequence.
                default -> -1;
            };
            if (next < 0) {
                burstTearOrbs();
                m_146870_();
            } else enterPhase(next);
        } else setPhaseTicks(getPhaseTicks() + 1);
    }

    /** 斬線の範囲内の敵に、斬線ダメージの {@link #TIGHTEN_DAMAGE_PER_TICK} 倍を無敵時間なしで与える。 */
    private void tightenDamagePerTick() {
        // If the owner can't be resolved, that tick deals no damage, but the stage still advances.
        if (!(this.m_9236_().m_6815_(getOwnerId()) instanceof Player player)) return;
        // Example: a tear damage of 20 gives 1 per tick.
        float perTick = tearHitDamage(player) * TIGHTEN_DAMAGE_PER_TICK;
        if (perTick <= 0.0f) return;
        for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, tearBox(),
                e -> e.m_6084_() && e != player)) {
            // Reset before each hit so that a hit can land on every tick.
            target.f_19802_ = 0;
            DamageUtil.hurt(target, player.m_269291_().m_269075_(player), perTick, 1.0);
        }
    }

    private float tearHitDamage(Player player) {
        // Main-hand weapon damage times the config ratio times charges times 0.5; for example 10 ×
        // 1.0 × 2 × 0.5 = 10.
        return CosmosArkItem.weaponDamage(player, player.m_21205_())
                * ToastsWeaponsConfig.COSMOS_ARK_SCISSOR_GUARD_DAMAGE_RATIO.get().floatValue() * this.tearCharges
                * TEAR_DAMAGE_FACTOR;
    }

    private AABB tearBox() {
        // Bounding box of the 7-block cubes around both endpoints, so a diagonal cut covers more
        // area than the line itself.
        return boxAt(this.tearStart).m_82367_(boxAt(this.tearEnd));
    }

    /** 斬線に沿って1ブロックごとに粒子を撒く。 */
    private void burstTearOrbs() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        double remaining = this.tearStart.m_82554_(this.tearEnd);
        // Cuts shorter than half a block produce no particles.
        if (remaining < 0.5) return;
        // One point per block, both ends included; a 12.3-block cut gives 13 steps and 14 points,
        // each with 5 particles.
        int steps = (int) Math.ceil(remaining);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = this.tearStart.m_165921_(this.tearEnd, (double) i / steps);
            serverLevel.m_8767_(toastsweapons.TEAR_ORB.get(), p.f_82479_, p.f_82480_, p.f_82481_,
                    TEAR_ORB_PER_BLOCK, TEAR_ORB_SPEED, TEAR_ORB_SPEED, TEAR_ORB_SPEED, TEAR_ORB_SPEED);
        }
    }

    /** 通過範囲の敵に傷を与える。同じ敵には1回の〈平裁〉で一度だけ当たる。 */
    private void sweepTearDamage(Player player, Vec3 from, Vec3 to) {
        // With no charges the fly phase still moves the scissor but hurts nothing.
        if (this.tearCharges <= 0) return;
        AABB box = boxAt(from).m_82367_(boxAt(to));
        float damage = tearHitDamage(player);
        for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != player && !this.tearHitIds.contains(e.m_20148_()))) {
            this.tearHitIds.add(target.m_20148_());
            DamageUtil.hurt(target, player.m_269291_().m_269075_(player), damage, 1.0);
        }
    }

    private static AABB boxAt(Vec3 center) {
        return new AABB(center.f_82479_ - TEAR_BOX_HALF, center.f_82480_ - TEAR_BOX_HALF, center.f_82481_ - TEAR_BOX_HALF,
                center.f_82479_ + TEAR_BOX_HALF, center.f_82480_ + TEAR_BOX_HALF, center.f_82481_ + TEAR_BOX_HALF);
    }

    /** 斬線の内側の分割点ごとに雷を出し、斬線の終点の先を狙わせる。 */
    private void spawnChainThunders(Player player) {
        Vec3 axis = this.tearEnd.m_82546_(this.tearStart);
        // A zero-length cut, for example one blocked right at launch, spawns no thunder.
        if (axis.m_82556_() < 1.0e-6) return;
        Vec3 axisDir = axis.m_82541_();
        int parts = TEAR_CHAIN_PARTS;
        // All thunders aim at one shared point, 64 blocks beyond the cut end along the cut's
        // direction.
        Vec3 parallelAim = this.tearEnd.m_82549_(axisDir.m_82490_(TEAR_PARALLEL_LOOKAHEAD));
        // With 7 parts this runs i from 1 to 6, giving six thunders at 1/7 to 6/7 of the cut; the
        // endpoints get none.
        for (int i = 1; i < parts; i++) {
            Vec3 point = this.tearStart.m_165921_(this.tearEnd, (double) i / parts);
            CosmosThunderEntity thunder = new CosmosThunderEntity(this.m_9236_(), player, point,
                    randomPerpendicular(axisDir));
            thunder.setItem(new ItemStack(toastsweapons.COSMOS_THUNDER_ITEM.get()));
            thunder.setForcedAimPoint(parallelAim);
            thunder.setForcedAimDelayTicks(1);
            this.m_9236_().m_7967_(thunder);
        }
    }

    /** 軸に垂直なランダムな単位ベクトル。 */
    private static Vec3 randomPerpendicular(Vec3 axis) {
        // The reference is chosen so it is never nearly parallel to the axis, which keeps the
        // cross product from becoming zero.
        Vec3 reference = Math.abs(axis.f_82480_) > 0.99 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 p1 = axis.m_82537_(reference).m_82541_();
        // p1 and p2 form a unit basis of the plane normal to the axis, and a random angle phi
        // mixes them.
        Vec3 p2 = axis.m_82537_(p1).m_82541_();
        double phi = Math.random() * Math.PI * 2.0;
        return p1.m_82490_(Math.cos(phi)).m_82549_(p2.m_82490_(Math.sin(phi))).m_82541_();
    }

    @Override
    protected void m_8097_() {
        // Defaults are owner -1, animation length 1, the guard phase and a zero cut.
        this.f_19804_.m_135372_(DATA_OWNER_ID, -1);
        this.f_19804_.m_135372_(DATA_ANIM_TICKS, 1);
        this.f_19804_.m_135372_(DATA_PHASE, PHASE_GUARD);
        this.f_19804_.m_135372_(DATA_PHASE_TICKS, 0);
        this.f_19804_.m_135372_(DATA_TEAR_START_X, 0f);
        this.f_19804_.m_135372_(DATA_TEAR_START_Y, 0f);
        this.f_19804_.m_135372_(DATA_TEAR_START_Z, 0f);
        this.f_19804_.m_135372_(DATA_TEAR_END_X, 0f);
        this.f_19804_.m_135372_(DATA_TEAR_END_Y, 0f);
        this.f_19804_.m_135372_(DATA_TEAR_END_Z, 0f);
    }

    public int getPhase() { return this.f_19804_.m_135370_(DATA_PHASE); }

    private void setPhase(int phase) { this.f_19804_.m_135381_(DATA_PHASE, phase); }

    public int getPhaseTicks() { return this.f_19804_.m_135370_(DATA_PHASE_TICKS); }

    /**
     * Negative tick counts are stored as 0.
     */
    private void setPhaseTicks(int ticks) { this.f_19804_.m_135381_(DATA_PHASE_TICKS, Math.max(0, ticks)); }

    /**
     * True for every stage from fly through tighten.
     */
    public boolean isTearing() { return getPhase() != PHASE_GUARD; }

    /** 同期された斬線の始点（クライアントでも読める）。 */
    public Vec3 getTearStart() {
        // Values come back at float precision, so they can differ slightly from the server's
        // tearStart.
        return new Vec3(this.f_19804_.m_135370_(DATA_TEAR_START_X), this.f_19804_.m_135370_(DATA_TEAR_START_Y),
                this.f_19804_.m_135370_(DATA_TEAR_START_Z));
    }

    public Vec3 getTearEnd() {
        return new Vec3(this.f_19804_.m_135370_(DATA_TEAR_END_X), this.f_19804_.m_135370_(DATA_TEAR_END_Y),
                this.f_19804_.m_135370_(DATA_TEAR_END_Z));
    }

    private void setTearStart(Vec3 pos) {
        this.tearStart = pos;
        this.f_19804_.m_135381_(DATA_TEAR_START_X, (float) pos.f_82479_);
        this.f_19804_.m_135381_(DATA_TEAR_START_Y, (float) pos.f_82480_);
        this.f_19804_.m_135381_(DATA_TEAR_START_Z, (float) pos.f_82481_);
    }

    private void setTearEnd(Vec3 pos) {
        this.tearEnd = pos;
        this.f_19804_.m_135381_(DATA_TEAR_END_X, (float) pos.f_82479_);
        this.f_19804_.m_135381_(DATA_TEAR_END_Y, (float) pos.f_82480_);
        this.f_19804_.m_135381_(DATA_TEAR_END_Z, (float) pos.f_82481_);
    }

    /**
     * Reading and writing saved data are both empty, so no tear state is stored here.
     */
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6783_(double distance) { return distance < 10000.0; }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet lets the client create this entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
