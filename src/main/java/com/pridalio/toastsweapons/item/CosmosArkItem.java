/*
 * Runs a weapon's combat on the server: left clicks drive a five-stage combo in which stages 1 to
 * 4 slash an area and fire projectiles and stage 5 throws the blade, while right clicks open a
 * short guard, spawn a scissor entity and strike what is in front. Per-player state lives in
 * static UUID-keyed maps shared by every instance. The item hooks (triggerAttack, onRightClick,
 * tryParry) write that state, and serverTick, syncChargeVisuals and tickScissorReadyBell walk the
 * server's player list to advance held or queued combos, push charge changes to each client and
 * announce cooldown ends. Charges are filled by a guard that hits or parries a frontal blow, spent
 * one per empowered slash, or spent all at once by a quick double right click that starts a cosmic
 * tear. Combo times use each player's f_19797_ counter while guard, cooldown and click times use
 * the server's m_129921_() count, so values from the two clocks must never be compared.
 */
package com.pridalio.toastsweapons.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.pridalio.toastsweapons.client.CosmosArkItemRenderer;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.core.CosmosScourgeRitual;
import com.pridalio.toastsweapons.entity.CosmosArkScissorEntity;
import com.pridalio.toastsweapons.entity.CosmosArkThrownEntity;
import com.pridalio.toastsweapons.entity.CosmosNeedleEntity;
import com.pridalio.toastsweapons.entity.CosmosThunderEntity;
import com.pridalio.toastsweapons.networking.CosmosArkAnimPacket;
import com.pridalio.toastsweapons.networking.CosmosArkChargePacket;
import com.pridalio.toastsweapons.networking.ModNetwork;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.AnimSpeed;
import com.pridalio.toastsweapons.util.AttackSpeed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.network.PacketDistributor;

public class CosmosArkItem extends SwordItem {

    /**
     * Number of combo stages; a chained attack after stage 5 wraps back to stage 1.
     */
    public static final int STAGES = 5;
    /**
     * Stages 1 to SLASH_STAGES slash, fire a needle and may spend a charge; the only stage above
     * it, 5, throws the blade instead.
     */
    public static final int SLASH_STAGES = 4;

    /**
     * Base animation length in seconds per stage, indexed by stage minus one; stageSeconds scales
     * it by config and attack speed.
     */
    public static final float[] STAGE_SECONDS = {0.35F, 0.30F, 0.35F, 0.30F, 0.55F};

    /**
     * Grace period after an animation ends during which a queued click still fires; after it
     * serverTick drops the click.
     */
    public static final int CHAIN_WINDOW_TICKS = AnimSpeed.ticks(6);
    /**
     * Idle time since the last hit after which the next attack restarts at stage 1 instead of
     * chaining.
     */
    public static final int COMBO_RESET_TICKS = AnimSpeed.ticks(30);

    /**
     * Read from config on every call, so a changed radius applies to the next swing.
     */
    private static double hitRadius() {
        return ToastsWeaponsConfig.COSMOS_ARK_SLASH_RADIUS.get();
    }

    /**
     * Fixed so every call to m_7167_ builds the reach modifier with the same id.
     */
    private static final UUID REACH_MODIFIER_UUID = UUID.fromString("c05a05a7-1234-4abc-8def-0123456789ab");

    /**
     * Server tick until which a right-click guard can parry; tryParry removes the entry once it
     * expires or parries.
     */
    private static final Map<UUID, Integer> SCISSOR_GUARD_END = new HashMap<>();

    /**
     * Server tick when the scissor may be used again; tickScissorReadyBell removes the entry and
     * plays a cue once it passes.
     */
    private static final Map<UUID, Integer> SCISSOR_COOLDOWN_END = new HashMap<>();

    /**
     * Current charges per player; a missing entry reads as zero through charges(UUID).
     */
    private static final Map<UUID, Integer> CHARGES = new HashMap<>();

    /**
     * Most server ticks between two right clicks for the second one to start a cosmic tear.
     */
    public static final int TEAR_WINDOW_TICKS = 4;

    /**
     * Server tick of each player's latest right click, used to spot the double click.
     */
    private static final Map<UUID, Integer> LAST_RIGHT_CLICK = new HashMap<>();

    /**
     * Entity id of the last scissor spawned, so a tear can reuse it instead of spawning another.
     */
    private static final Map<UUID, Integer> LAST_SCISSOR = new HashMap<>();

    /**
     * Bit flags packed into MOVE_INPUT; both keys held gives 3.
     */
    private static final int INPUT_FORWARD = 1;
    private static final int INPUT_JUMP = 2;

    /**
     * Last movement keys reported for each player as a bit mask; no entry means nothing held.
     */
    private static final Map<UUID, Integer> MOVE_INPUT = new HashMap<>();

    /**
     * Overwrites the mask on each call: forward alone stores 1, jump alone 2, both 3.
     */
    public static void setMoveInput(ServerPlayer player, boolean forward, boolean jump) {
        MOVE_INPUT.put(player.m_20148_(), (forward ? INPUT_FORWARD : 0) | (jump ? INPUT_JUMP : 0));
    }

    // A dash needs forward and jump held together.
    public static boolean isDashInput(Player player) {
        int bits = MOVE_INPUT.getOrDefault(player.m_20148_(), 0);
        return (bits & (INPUT_FORWARD | INPUT_JUMP)) == (INPUT_FORWARD | INPUT_JUMP);
    }

    /**
     * Per-player combo state: stage is 0 when idle and 1 to STAGES otherwise, both ticks are in
     * the player's f_19797_ count, holding means the attack input is held, and queued means a
     * click arrived during an animation.
     */
    private static final class Combo {
        int stage;
        int animEndTick;
        int lastHitTick;
        boolean holding;
        boolean queued;
    }

    /**
     * Only players with a live combo or held input have an entry; serverTick skips its loop when
     * this map and ACTIVE_THROWN are both empty.
     */
    private static final Map<UUID, Combo> COMBOS = new HashMap<>();

    /**
     * Entity id of the blade thrown at stage 5; while that entity is alive no new attack starts.
     */
    private static final Map<UUID, Integer> ACTIVE_THROWN = new HashMap<>();

    public CosmosArkItem() {
        super(ModTiers.COSMOS_ARK_TIER, 0, -3.0F, new Item.Properties().m_41487_(1));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return CosmosArkItemRenderer.get();
            }
        });
    }

    /**
     * Swings only when the level flag f_46443_ is false; returning true tells Forge the click was
     * handled, so the vanilla attack is skipped and all damage comes from the combo.
     */
    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        if (!player.m_9236_().f_46443_) {
            triggerAttack(player, stack);
        }
        return true;
    }

    /**
     * Damage is the player's current value of Attributes.f_22281_, which includes this item's
     * main-hand modifier while held, plus the enchantment bonus for mob type f_21640_; slash and
     * scissor damage multiply this by a config ratio.
     */
    public static float weaponDamage(Player player, ItemStack stack) {
        double base = player.m_21133_(Attributes.f_22281_);
        float enchant = EnchantmentHelper.m_44833_(stack, MobType.f_21640_);
        return (float) base + enchant;
    }

    /**
     * The stage is clamped into the table, so stage 0 reads entry 0 and stage 9 reads entry 4.
     * Speed is floored at 0.05 to keep the division finite; stage 5 with anim speed 1.0 and capped
     * speed 1.1 gives 0.55 / 1.1 = 0.5 s, which attack rounds to 10 ticks.
     */
    public static float stageSeconds(Player player, int stage) {
        int index = Mth.m_14045_(stage - 1, 0, STAGE_SECONDS.length - 1);
        double speed = AttackSpeed.capped(player);
        if (speed <= 0.05) {
            speed = 0.05;
        }
        return (float) (STAGE_SECONDS[index] * 1.0F
            * ToastsWeaponsConfig.COSMOS_ARK_ANIM_SPEED.get() / speed);
    }

    public static int currentStage(Player player) {
        Combo combo = COMBOS.get(player.m_20148_());
        return combo == null ? 0 : combo.stage;
    }

    public static boolean isHolding(Player player) {
        Combo combo = COMBOS.get(player.m_20148_());
        return combo != null && combo.holding;
    }

    /**
     * Drops the combo and forgets the thrown blade; when f_46443_ is false the blade entity is
     * also discarded, so it cannot block a fresh combo.
     */
    public static void resetCombo(Player player) {
        COMBOS.remove(player.m_20148_());
        Integer id = ACTIVE_THROWN.remove(player.m_20148_());
        if (id != null && !player.m_9236_().f_46443_) {
            Entity blade = player.m_9236_().m_6815_(id);
            if (blade != null) {
                blade.m_146870_();
            }
        }
    }

    /**
     * Recorded so thrownActive holds back further attacks until this blade is gone.
     */
    public static void markThrown(ServerPlayer player, int entityId) {
        ACTIVE_THROWN.put(player.m_20148_(), entityId);
    }

    /**
     * Cleans up lazily: if the id no longer resolves to a living thrown blade, the entry is
     * removed so later calls miss at once.
     */
    private static boolean thrownActive(ServerPlayer player) {
        Integer id = ACTIVE_THROWN.get(player.m_20148_());
        if (id == null) {
            return false;
        }
        Entity blade = player.m_284548_().m_6815_(id);
        if (blade instanceof CosmosArkThrownEntity && blade.m_6084_()) {
            return true;
        }
        ACTIVE_THROWN.remove(player.m_20148_());
        return false;
    }

    /**
     * Creating the combo lets a held input start attacks from serverTick; releasing while idle at
     * stage 0 removes the entry again so the map stays small.
     */
    public static void setHolding(ServerPlayer player, boolean holding) {
        Combo combo = COMBOS.computeIfAbsent(player.m_20148_(), k -> new Combo());
        combo.holding = holding;
        if (!holding && combo.stage == 0) {
            COMBOS.remove(player.m_20148_());
        }
    }

    /**
     * Order matters: the double-click tear is checked before the cooldown, so a tear can fire
     * while the scissor is cooling down, and the click time is stored even when the cooldown then
     * rejects the scissor.
     */
    public static void onRightClick(Player player, ItemStack stack) {
        if (!(player instanceof ServerPlayer sp)) return;
        ServerLevel level = sp.m_284548_();
        int now = level.m_7654_().m_129921_();
        UUID uuid = sp.m_20148_();

        // A second right click within the tear window spends all charges on a cosmic tear.
        Integer lastClick = LAST_RIGHT_CLICK.get(uuid);
        // Clicks at ticks 100 and 103 with 2 charges start a tear; at 100 and 105 the gap of 5
        // exceeds the window and the second click is handled as a new scissor.
        int chargesNow = charges(uuid);
        if (lastClick != null && now - lastClick <= TEAR_WINDOW_TICKS
                && chargesNow > 0 && tryCosmicTear(sp, chargesNow)) {
            // Clearing the time stops a third quick click from chaining another tear off the same
            // first click.
            LAST_RIGHT_CLICK.remove(uuid);
            return;
        }
        LAST_RIGHT_CLICK.put(uuid, now);

        Integer cd = SCISSOR_COOLDOWN_END.get(uuid);
        // While cooling down nothing else happens: no guard, no scissor, no strike.
        if (cd != null && now < cd) return;
        // Seconds to ticks at 20 per second, truncated; 1.5 s gives 30 ticks, counted from this
        // click.
        int cdTicks = (int) (20.0 * ToastsWeaponsConfig.COSMOS_ARK_SCISSOR_COOLDOWN_SECONDS.get());
        SCISSOR_COOLDOWN_END.put(uuid, now + cdTicks);

        // At least one tick, so a zero setting still leaves a guard that tryParry accepts for this
        // tick and the next.
        int guardTicks = Math.max(1,
            (int) (20.0 * ToastsWeaponsConfig.COSMOS_ARK_SCISSOR_GUARD_SECONDS.get()));
        SCISSOR_GUARD_END.put(uuid, now + guardTicks);

        int animTicks = Math.max(1,
            (int) (20.0 * ToastsWeaponsConfig.COSMOS_ARK_SCISSOR_ANIM_SECONDS.get()));
        // The id is stored so a quick second click can turn this scissor into a tear.
        CosmosArkScissorEntity scissor = new CosmosArkScissorEntity(level, sp, animTicks);
        level.m_7967_(scissor);

        LAST_SCISSOR.put(uuid, scissor.m_19879_());

        // The strike lands at once on the click, apart from the entity's own life.
        scissorStrike(sp, stack);

        level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
            toastsweapons.SWORD_SOUND.get(), SoundSource.PLAYERS,
            0.3F * ToastsWeaponsConfig.COSMOS_ARK_SWORD_SOUND_VOLUME.get().floatValue(), 1.0F);
    }

    /**
     * Always returns true, so the double-click branch always ends the right click. The last
     * scissor is reused if alive and not already tearing; otherwise a one-tick scissor is spawned
     * and recorded to host the tear.
     */
    private static boolean tryCosmicTear(ServerPlayer player, int charges) {
        ServerLevel level = player.m_284548_();

        CosmosArkScissorEntity scissor = null;
        Integer id = LAST_SCISSOR.get(player.m_20148_());
        if (id != null) {
            Entity existing = level.m_6815_(id);
            if (existing instanceof CosmosArkScissorEntity candidate
                    && candidate.m_6084_() && !candidate.isTearing()) {
                scissor = candidate;
            }
        }
        if (scissor == null) {
            scissor = new CosmosArkScissorEntity(level, player, 1);
            level.m_7967_(scissor);
            LAST_SCISSOR.put(player.m_20148_(), scissor.m_19879_());
        }

        // Charges are zeroed before the tear starts and the tear receives the count read in
        // onRightClick, so all of them are spent at once.
        CHARGES.put(player.m_20148_(), 0);
        scissor.startTear(player.m_20154_(), charges);

        CosmosScourgeRitual.resetTearKills(player);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            toastsweapons.SWORD_SOUND.get(), SoundSource.PLAYERS,
            0.3F * ToastsWeaponsConfig.COSMOS_ARK_SWORD_SOUND_VOLUME.get().floatValue(), 1.0F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            toastsweapons.MEATY_SLASH_SOUND.get(), SoundSource.PLAYERS,
            0.5F * ToastsWeaponsConfig.COSMOS_ARK_MEATY_SLASH_SOUND_VOLUME.get().floatValue(), 0.5F);
        return true;
    }

    /**
     * Hits living entities other than the player for which m_7307_ is false, in the front half of
     * a sphere around the waist. A throw from one target's damage call is swallowed so the rest
     * are still hit. If at least one damage call succeeds the player gains full charges and parry
     * invulnerability; a miss only costs the cooldown.
     */
    private static void scissorStrike(ServerPlayer player, ItemStack stack) {
        ServerLevel level = player.m_284548_();
        double radius = ToastsWeaponsConfig.COSMOS_ARK_SCISSOR_GUARD_RADIUS.get();
        float damage = weaponDamage(player, stack)
            * ToastsWeaponsConfig.COSMOS_ARK_SCISSOR_GUARD_DAMAGE_RATIO.get().floatValue();
        Vec3 center = waist(player);
        Vec3 look = player.m_20154_();
        boolean hitAny = false;
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(radius),
                e -> e != player && e.m_6084_() && !player.m_7307_(e))) {
            Vec3 to = target.m_20191_().m_82399_().m_82546_(center);
            double dist = to.m_82553_();
            // Half the target's width is added so a large mob counts when its edge is inside;
            // radius 3 and width 2 accept a centre up to 4 blocks away.
            if (dist > radius + target.m_20205_() * 0.5) continue;
            // A negative dot product puts the target behind the look direction; targets almost at
            // the centre skip the test because their direction is unreliable.
            if (dist > 0.01 && look.m_82526_(to.m_82541_()) < 0.0) continue;
            try {
                // f_19802_ is the counter the parry raises with the invulnerability setting;
                // zeroing it lets this hit land even on a target struck moments earlier.
                target.f_19802_ = 0;
                if (target.m_6469_(player.m_269291_().m_269075_(player), damage)) {
                    hitAny = true;
                }
            } catch (Throwable ignored) {
            }
        }
        if (!hitAny) {
            return;
        }
        grantFullCharge(player);
        // Math.max keeps a longer existing value rather than shortening it.
        player.f_19802_ = Math.max(player.f_19802_,
            ToastsWeaponsConfig.COSMOS_ARK_PARRY_INVULNERABILITY_TICKS.get());
    }

    /**
     * Sets the maximum rather than adding, so repeated guards never push charges past it.
     */
    private static void grantFullCharge(Player player) {
        CHARGES.put(player.m_20148_(), ToastsWeaponsConfig.COSMOS_ARK_CHARGE_MAX.get());
    }

    /**
     * Works only when f_46443_ is false and the item is in the main hand. An expired guard, or a
     * missing server, removes the entry; the end tick itself still counts because the test is
     * strictly greater. A blow from behind leaves the guard in place for a later frontal one,
     * while a parry consumes it, so each guard parries once.
     */
    public static boolean tryParry(Player player, DamageSource source) {
        if (player.m_9236_().f_46443_) return false;
        if (!player.m_21205_().m_150930_(toastsweapons.COSMOS_ARK.get())) return false;
        UUID uuid = player.m_20148_();
        Integer end = SCISSOR_GUARD_END.get(uuid);
        if (end == null) return false;
        MinecraftServer server = player.m_9236_().m_7654_();
        if (server == null || server.m_129921_() > end) {
            SCISSOR_GUARD_END.remove(uuid);
            return false;
        }
        if (!isDamageFromFront(player, source)) return false;
        SCISSOR_GUARD_END.remove(uuid);
        grantFullCharge(player);
        player.f_19802_ = Math.max(player.f_19802_,
            ToastsWeaponsConfig.COSMOS_ARK_PARRY_INVULNERABILITY_TICKS.get());
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            toastsweapons.DEFENDED_SOUND.get(), SoundSource.PLAYERS,
            0.9F * ToastsWeaponsConfig.COSMOS_ARK_DEFENDED_SOUND_VOLUME.get().floatValue(), 1.5F);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            toastsweapons.SCISSOR_SNAP_SOUND.get(), SoundSource.PLAYERS,
            1.3F * ToastsWeaponsConfig.COSMOS_ARK_SCISSOR_SNAP_SOUND_VOLUME.get().floatValue(), 1.0F);
        return true;
    }

    // Damage without a source entity, or from straight above/below, counts as frontal.
    private static boolean isDamageFromFront(Player player, DamageSource source) {
        // The position comes from m_7640_, or m_7639_ when that is null.
        Entity origin = source.m_7640_();
        if (origin == null) {
            origin = source.m_7639_();
        }
        if (origin == null) return true;
        Vec3 toSource = origin.m_20182_().m_82546_(player.m_20182_());
        Vec3 horizontal = new Vec3(toSource.f_82479_, 0, toSource.f_82481_);
        if (horizontal.m_82556_() < 1.0E-6) return true;
        // Forward from yaw: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0); a dot of 0 or more
        // accepts sources up to 90 degrees either side.
        double yaw = Math.toRadians(player.m_146908_());
        Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        return forward.m_82526_(horizontal.m_82541_()) >= 0.0;
    }

    public static int charges(Player player) {
        return charges(player.m_20148_());
    }

    private static int charges(UUID uuid) {
        Integer c = CHARGES.get(uuid);
        return c == null ? 0 : c;
    }

    /**
     * Last charge count sent to each client; no entry means nothing sent yet.
     */
    private static final Map<UUID, Integer> CHARGE_SYNCED = new HashMap<>();

    /**
     * Sends only on change: with no record a count of 0 is not sent, going from 3 to 2 sends 2,
     * and staying at 2 sends nothing.
     */
    public static void syncChargeVisuals(MinecraftServer server) {
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            int current = charges(sp.m_20148_());
            Integer last = CHARGE_SYNCED.get(sp.m_20148_());
            if ((last != null && last == current) || (last == null && current == 0)) continue;
            CHARGE_SYNCED.put(sp.m_20148_(), current);
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new CosmosArkChargePacket(current));
        }
    }

    /**
     * Forgets what was sent, so the next sync resends any non-zero count.
     */
    public static void clearChargeSync(Player player) {
        CHARGE_SYNCED.remove(player.m_20148_());
    }

    /**
     * Each expired cooldown rings once, since the entry is removed as the cue plays; the removal
     * also lets onRightClick pass its null check.
     */
    public static void tickScissorReadyBell(MinecraftServer server) {
        int now = server.m_129921_();
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            Integer end = SCISSOR_COOLDOWN_END.get(sp.m_20148_());
            if (end != null && now >= end) {
                SCISSOR_COOLDOWN_END.remove(sp.m_20148_());
                sp.m_284548_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    SoundEvents.f_12210_.m_203334_(), SoundSource.PLAYERS, 0.7F, 1.6F);
            }
        }
    }

    /**
     * Switching away from the weapon resets the combo and discards the thrown blade.
     */
    public static void serverTick(MinecraftServer server) {
        if (COMBOS.isEmpty() && ACTIVE_THROWN.isEmpty()) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_21205_().m_150930_(toastsweapons.COSMOS_ARK.get())) {
                if (COMBOS.containsKey(player.m_20148_()) || ACTIVE_THROWN.containsKey(player.m_20148_())) {
                    resetCombo(player);
                }
                continue;
            }
            Combo combo = COMBOS.get(player.m_20148_());
            // Only a held or queued combo advances here. While holding, the next attack fires as soon as the
            // animation ends and no thrown blade is alive.
            if (combo == null || (!combo.holding && !combo.queued)) continue;
            int now = player.f_19797_;
            // A combo idle too long restarts at stage 0 and forgets any queued click; with a reset
            // of 30 and the last hit at 100, it clears at tick 131.
            if (combo.stage > 0 && now - combo.lastHitTick > COMBO_RESET_TICKS) {
                combo.stage = 0;
                combo.queued = false;
            }
            // Waits for the animation to end and for any thrown blade to die; the queued flag
            // survives this wait.
            if (now < combo.animEndTick || thrownActive(player)) {
                continue;
            }
            // A queued click expires once the chain window after the animation has passed:
            // animation end 120 and a window of 6 keep it through tick 126.
            if (combo.queued && now > combo.animEndTick + CHAIN_WINDOW_TICKS) {
                combo.queued = false;
            }
            if (!combo.holding && !combo.queued) continue;
            // Cleared before attacking so one click yields exactly one attack.
            combo.queued = false;
            attack(player, player.m_21205_());
        }
    }

    /**
     * Clicks during an animation are queued for serverTick, but clicks while the thrown blade is
     * alive are dropped rather than queued.
     */
    public static void triggerAttack(Player player, ItemStack stack) {
        if (!(player instanceof ServerPlayer sp)) return;
        Combo combo = COMBOS.computeIfAbsent(sp.m_20148_(), k -> new Combo());
        if (sp.f_19797_ < combo.animEndTick) {
            combo.queued = true;
            return;
        }
        if (thrownActive(sp)) {
            return;
        }
        attack(sp, stack);
    }

    /**
     * Picks the stage, stores its timing, applies that stage's effects, then tells the client
     * which animation to play and for how long.
     */
    private static void attack(ServerPlayer player, ItemStack stack) {
        Combo combo = COMBOS.computeIfAbsent(player.m_20148_(), k -> new Combo());
        int now = player.f_19797_;
        // Chains 1, 2, 3, 4, 5, then 1 again; a stage of 0 or a gap longer than COMBO_RESET_TICKS
        // restarts at 1.
        boolean chain = combo.stage > 0 && now - combo.lastHitTick <= COMBO_RESET_TICKS;
        int stage = chain ? (combo.stage < STAGES ? combo.stage + 1 : 1) : 1;

        // At least one tick, so animEndTick always lies after now.
        int ticks = Math.max(1, Math.round(stageSeconds(player, stage) * 20F));
        combo.stage = stage;
        combo.lastHitTick = now;
        combo.animEndTick = now + ticks;

        // Only slash stages spend a charge, one each; stage 5 never does. With 0 charges every
        // multiplier stays 1.0.
        boolean empowered = stage <= SLASH_STAGES && charges(player) > 0;
        if (empowered) CHARGES.put(player.m_20148_(), charges(player) - 1);
        double slashRadiusMult = empowered ? ToastsWeaponsConfig.COSMOS_ARK_CHARGE_SLASH_RADIUS_MULTIPLIER.get() : 1.0;
        double slashDamageMult = empowered ? ToastsWeaponsConfig.COSMOS_ARK_CHARGE_SLASH_DAMAGE_MULTIPLIER.get() : 1.0;
        double projectileMult = empowered ? ToastsWeaponsConfig.COSMOS_ARK_CHARGE_DAMAGE_MULTIPLIER.get() : 1.0;

        // Slash damage is weapon damage times the hit ratio times the charge multiplier, e.g. 20 ×
        // 0.5 × 1.5 = 15.
        if (stage <= SLASH_STAGES) {
            float damage = weaponDamage(player, stack)
                * ToastsWeaponsConfig.COSMOS_ARK_HIT_DAMAGE_RATIO.get().floatValue()
                * (float) slashDamageMult;
            hitArea(player.m_284548_(), player, stage, damage, hitRadius() * slashRadiusMult);
        }
        if (stage <= SLASH_STAGES) {
            spawnNeedle(player, projectileMult);
        }
        if (stage == 2 || stage == 4) {
            spawnThunders(player, projectileMult);
        }
        // The blade is tracked through markThrown, so attacks pause until it is gone.
        if (stage == STAGES) {
            spawnThrown(player);
        }

        // Matches only stage 5, since stage never exceeds STAGES.
        SoundEvent sound = (stage >= STAGES)
            ? toastsweapons.PHANTOM_PHOENIX_SOUND.get()
            : toastsweapons.SWORD_SOUND.get();
        float soundVolume = (stage >= STAGES)
            ? ToastsWeaponsConfig.COSMOS_ARK_PHANTOM_PHOENIX_SOUND_VOLUME.get().floatValue()
            : ToastsWeaponsConfig.COSMOS_ARK_SWORD_SOUND_VOLUME.get().floatValue();
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), sound,
            SoundSource.PLAYERS, soundVolume, 1.0F);
        // Stage and duration go to the client so its animation lasts as long as the server's lock.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new CosmosArkAnimPacket(stage, ticks));
    }

    /**
     * Position raised by half of m_20206_(); the origin of strikes and projectiles.
     */
    private static Vec3 waist(Player player) {
        return new Vec3(player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_());
    }

    /**
     * Starts 0.9 blocks ahead of the waist along the look vector, carrying the charge multiplier.
     */
    private static void spawnNeedle(ServerPlayer player, double damageMultiplier) {
        Vec3 dir = player.m_20154_();
        Vec3 from = waist(player).m_82549_(dir.m_82490_(0.9));
        CosmosNeedleEntity needle = new CosmosNeedleEntity(player.m_284548_(), player, from, dir);
        needle.setItem(new ItemStack(toastsweapons.COSMOS_NEEDLE_ITEM.get()));
        needle.setDamageMultiplier(damageMultiplier);
        player.m_284548_().m_7967_(needle);
    }

    private static void spawnThrown(ServerPlayer player) {
        Vec3 dir = player.m_20154_();
        Vec3 from = waist(player).m_82549_(dir.m_82490_(1.0));
        CosmosArkThrownEntity thrown = new CosmosArkThrownEntity(player.m_284548_(), player, from, dir);
        thrown.setItem(new ItemStack(toastsweapons.COSMOS_RIGHT_ITEM.get()));
        player.m_284548_().m_7967_(thrown);
        markThrown(player, thrown.m_19879_());
    }

    /**
     * Spreads count projectiles evenly round the player's yaw, tilted up by 0.12 and normalised to
     * unit length; count 4 gives yaw plus 0, 90, 180 and 270 degrees, and a count of zero or less
     * spawns none.
     */
    private static void spawnThunders(ServerPlayer player, double damageMultiplier) {
        int count = ToastsWeaponsConfig.COSMOS_ARK_THUNDER_COUNT.get();
        Vec3 origin = waist(player).m_82549_(player.m_20154_().m_82490_(0.5));
        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians(player.m_146908_() + 360.0 * i / count);
            Vec3 dir = new Vec3(-Math.sin(angle), 0.12, Math.cos(angle)).m_82541_();
            CosmosThunderEntity thunder = new CosmosThunderEntity(player.m_284548_(), player, origin, dir);
            thunder.setItem(new ItemStack(toastsweapons.COSMOS_THUNDER_ITEM.get()));
            thunder.setDamageMultiplier(damageMultiplier);
            player.m_284548_().m_7967_(thunder);
        }
    }

    /**
     * Stages 1 and 3 hit only the front half; stages 2 and 4 hit all round. The search box is one
     * block wider than the radius, and the exact check then adds half the target's width.
     */
    private static void hitArea(ServerLevel level, Player player, int stage, float damage, double radius) {
        Vec3 center = waist(player);
        Vec3 look = player.m_20154_();
        boolean hemisphere = (stage == 1 || stage == 3);
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
            player.m_20191_().m_82400_(radius + 1.0),
            e -> e != player && e.m_6084_() && !player.m_7307_(e))) {
            Vec3 to = target.m_20191_().m_82399_().m_82546_(center);
            double dist = to.m_82553_();
            if (dist > radius + target.m_20205_() * 0.5) continue;
            if (hemisphere && dist > 0.01 && look.m_82526_(to.m_82541_()) < 0.0) continue;
            target.f_19802_ = 0;
            target.m_6469_(player.m_269291_().m_269075_(player), damage);
        }
    }

    /**
     * Returns the configured damage as a float, read fresh on each call.
     */
    public float m_43299_() {
        return (float) (double) ToastsWeaponsConfig.COSMOS_ARK_DAMAGE.get();
    }

    /**
     * Only the main hand gets modifiers. Speed subtracts the player's base of 4.0 so the
     * configured number is the total: 1.6 becomes −2.4. Reach subtracts 3.0 in the same way, so
     * 5.0 adds 2.0.
     */
    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot != EquipmentSlot.MAINHAND) {
            return ImmutableMultimap.of();
        }
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        float damage = (float) (double) ToastsWeaponsConfig.COSMOS_ARK_DAMAGE.get();
        float speedModifier = (float) (double) ToastsWeaponsConfig.COSMOS_ARK_ATTACK_SPEED.get() - 4.0F;
        builder.put(Attributes.f_22281_, new AttributeModifier(
            f_41374_, "Weapon modifier", damage, AttributeModifier.Operation.ADDITION));
        builder.put(Attributes.f_22283_, new AttributeModifier(
            f_41375_, "Weapon modifier", speedModifier, AttributeModifier.Operation.ADDITION));
        double reach = ToastsWeaponsConfig.COSMOS_ARK_ENTITY_REACH.get() - 3.0;
        builder.put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(
            REACH_MODIFIER_UUID, "Weapon reach modifier", reach, AttributeModifier.Operation.ADDITION));
        return builder.build();
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    /**
     * The hue cycles every 6 seconds; 1500 ms into the cycle gives 0.25, passed with 0.55 and 1.0
     * to Mth.m_14169_ for the name's colour.
     */
    @Override
    public Component m_7626_(ItemStack stack) {
        float hue = (System.currentTimeMillis() % 6000L) / 6000.0F;
        int color = Mth.m_14169_(hue, 0.55F, 1.0F);
        return Component.m_237113_(super.m_7626_(stack).getString())
            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color)));
    }

    /**
     * Fixed colour of the eight keyed tooltip lines.
     */
    private static final int COSMOS_ARK_TOOLTIP_COLOR = 0xC7B6FF;
    /**
     * Period in milliseconds of the flavor line's hue scroll.
     */
    private static final long COSMOS_ARK_TOOLTIP_GRADIENT_MS = 4000L;
    private static final String[] COSMOS_ARK_TOOLTIP_LINES = {
        "item.toastsweapons.cosmosark.tooltip.1",
        "item.toastsweapons.cosmosark.tooltip.2",
        "item.toastsweapons.cosmosark.tooltip.3",
        "item.toastsweapons.cosmosark.tooltip.4",
        "item.toastsweapons.cosmosark.tooltip.5",
        "item.toastsweapons.cosmosark.tooltip.6",
        "item.toastsweapons.cosmosark.tooltip.7",
        "item.toastsweapons.cosmosark.tooltip.8"
    };

    /**
     * Eight keyed lines in a fixed colour, then the flavor line resolved to a string so
     * spectralLine can colour it character by character.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        for (String key : COSMOS_ARK_TOOLTIP_LINES) {
            tooltip.add(Component.m_237115_(key)
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(COSMOS_ARK_TOOLTIP_COLOR))));
        }
        tooltip.add(spectralLine(Component.m_237115_(
            "item.toastsweapons.cosmosark.tooltip.flavor").getString()));
    }

    // Colours each character with a hue that scrolls over time.
    private static Component spectralLine(String text) {
        MutableComponent line = Component.m_237119_();
        // At least 1 to avoid dividing by zero; empty text still yields an empty component because
        // the loop never runs.
        int chars = Math.max(1, text.length());
        float offset = (System.currentTimeMillis() % COSMOS_ARK_TOOLTIP_GRADIENT_MS)
            / (float) COSMOS_ARK_TOOLTIP_GRADIENT_MS;
        for (int i = 0; i < text.length(); i++) {
            // The line spans one full hue cycle shifted by time: 10 characters at offset 0.25 give
            // 0.25, 0.35 up to 0.95, then 0.05 and 0.15.
            float hue = (offset + (float) i / chars) % 1.0F;
            int color = Mth.m_14169_(hue, 0.75F, 1.0F);
            line.m_7220_(Component.m_237113_(String.valueOf(text.charAt(i)))
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color))));
        }
        return line;
    }
}
