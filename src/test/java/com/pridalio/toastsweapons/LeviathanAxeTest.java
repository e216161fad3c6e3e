/*
 * Drives the Leviathan Axe through a scripted host with clicks, holds, keys and ticks, then checks
 * the combo stage, thrown-axe state, frost meter, buff flags, spawned entities and target health.
 * Server-side frost lives in a private static map of combo objects keyed by player id; combo() and
 * frostField() read and write it by reflection. Each test starts from a new host with the client
 * frost HUD zeroed and the keys released, since client statics outlive worlds in one JVM. ticks()
 * advances one tick at a time and records each stage change in seen, so short stages are not
 * missed.
 */
package com.pridalio.toastsweapons;

import static org.junit.jupiter.api.Assertions.*;

import com.pridalio.toastsweapons.client.LeviathanAxeClientHandler;
import com.pridalio.toastsweapons.client.LeviathanFrostHudRenderer;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.LeviathanAxeThrowEntity;
import com.pridalio.toastsweapons.item.LeviathanAxeItem;
import com.pridalio.toastsweapons.networking.LeviathanDoubleSpinPacket;
import com.pridalio.toastsweapons.networking.ModNetwork;
import java.lang.reflect.*;
import java.nio.file.Path;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.*;
import standin.Host;

/** The Leviathan Axe played through standin.Host: clicks, holds and keys as a player gives them. */
class LeviathanAxeTest {
    /**
     * The current host, replaced by start(), which one test also calls mid-test.
     */
    Host h;

    @BeforeEach
    void start() {
        h = Host.start(Path.of("target", "test-game"));
        LeviathanFrostHudRenderer.sync(0, 0, 0); // the client's frost HUD (and the keys) outlive worlds in this JVM
        // Releases any keys or buttons an earlier test left down, gives the axe and lets 20 ticks
        // pass.
        run("key W up", "key S up", "release", "give leviathanaxe", "tick 20");
    }

    String run(String... cmds) {
        StringBuilder b = new StringBuilder();
        for (String c : cmds) b.append(h.run(c));
        return b.toString();
    }

    /** The stages the combo moved through during the last ticks(n), as ",1,2,". */
    String seen;

    /** Tick by tick, so that short-lived entities show in the output too; notes each stage in seen. */
    String ticks(int n) {
        StringBuilder b = new StringBuilder();
        // seen starts as a lone comma so every entry is bracketed by commas; stages 1, 1, 2 give
        // ",1,2,".
        seen = ",";
        for (int i = 0; i < n; i++) {
            b.append(run("tick"));
            // Appends only when the stage differs from the last one recorded, so a stage left and
            // re-entered shows twice, as in ",1,2,3,4,1,".
            if (!seen.endsWith("," + stage() + ",")) seen += stage() + ",";
        }
        return b.toString();
    }

    /**
     * Counts occurrences of "+ toastsweapons:<type>#"; with limit -1, trailing empty pieces are
     * kept, so n occurrences give n + 1 pieces even at the end of the text.
     */
    static int spawned(String out, String type) { return out.split("\\+ toastsweapons:" + type + "#", -1).length - 1; }

    int stage() { return LeviathanAxeItem.currentStage(h.player); }

    boolean thrown() { return LeviathanAxeItem.hasThrownAxe(h.player); }

    boolean buffOn() { return LeviathanAxeItem.isFrostBuffActive(h.player); }

    LeviathanAxeThrowEntity axe() { return (LeviathanAxeThrowEntity) h.level.data.entities.stream().filter(e -> e instanceof LeviathanAxeThrowEntity).findFirst().orElseThrow(); }

    Mob zombie(double dz, float hp) {
        run("spawn zombie 0 0 " + dz);
        // The newest entity is taken as the spawned zombie, so this must run right after the
        // spawn.
        Mob m = (Mob) h.level.data.entities.get(h.level.data.entities.size() - 1);
        m.m_21051_(Attributes.f_22276_).m_22100_(hp);
        m.m_21153_(hp);
        return m;
    }

    /** The player's frost, kept in the server's private combo state (-1 with none). */
    int frost() throws Exception { Object c = combo(false); return c == null ? -1 : frostField().getInt(c); }

    /**
     * Creates the combo entry when missing, so frost can be set before the player has one.
     */
    void frost(int v) throws Exception { frostField().setInt(combo(true), v); }

    /**
     * The binary name of the nested Combo class, with $, as Class.forName expects.
     */
    static final String COMBO = LeviathanAxeItem.class.getName() + "$Combo";

    Object combo(boolean make) throws Exception {
        Field f = LeviathanAxeItem.class.getDeclaredField("COMBOS");
        f.setAccessible(true);
        @SuppressWarnings("unchecked") Map<Object, Object> m = (Map<Object, Object>) f.get(null);
        Constructor<?> k = Class.forName(COMBO).getDeclaredConstructor();
        k.setAccessible(true);
        // With make true, a new Combo built by its no-argument constructor goes under the player's
        // id; with make false a missing entry gives null, which frost() reports as -1.
        if (make && !m.containsKey(h.player.m_20148_())) m.put(h.player.m_20148_(), k.newInstance());
        return m.get(h.player.m_20148_());
    }

    static Field frostField() throws Exception {
        Field f = Class.forName(COMBO).getDeclaredField("frostValue");
        f.setAccessible(true);
        return f;
    }

    /** Both buttons pressed together (the frost gesture), then let go. */
    void gesture(boolean sneak) { run("sneak " + (sneak ? "on" : "off"), "hold 1 attack", "hold 1", "release", "sneak off", "tick 3"); }

    void buff() throws Exception {
        frost(70);
        gesture(true);
        // Fails early if the gesture did not buy the buff, so every buff test starts from a known
        // state.
        assertTrue(buffOn());
    }

    /** Sprint + left + S: a backdash, and the axe flies. */
    String backdashThrow() { return run("sprint on", "key S down", "hold 1 attack", "tick 2", "release", "key S up", "sprint off"); }

    /** A double right click aimed at the floor: the axe lands there. */
    void doubleThrow() { run("look 0 10", "hold 1", "release", "hold 1", "release", "tick 20"); }

    // ---- one test per move ----

    @Test
    void leftClickInAirOrOnEntityAndHeldRunsTheCombo() {
        run("attack");
        assertEquals(1, stage()); // the air click reached the server
        // A left click on a block is posted straight to the Forge bus; the axe must cancel it.
        var block = new PlayerInteractEvent.LeftClickBlock(h.player, BlockPos.f_121853_, Direction.UP, PlayerInteractEvent.LeftClickBlock.Action.START);
        MinecraftForge.EVENT_BUS.post(block);
        assertTrue(block.isCanceled()); // never mines
        Mob z = zombie(2.5, 500);
        run("tick 15", "attack", "tick 10");
        assertTrue(z.m_21223_() < 500);
        // Holds left down and ticks 70 times one by one to catch every stage.
        String out = run("key MOUSE_BUTTON_LEFT down") + ticks(70);
        assertEquals(",1,2,3,4,1,", seen); // slash 4 wraps to 1
        assertEquals(1, spawned(out, "leviathan_qi")); // slash 4's Qi wave
    }

    @Test
    void plainRightClickStartsStage5AndHeldRightRuns6And7() {
        Mob z = zombie(2.5, 500);
        // A one-tick right hold starts at RIGHT_FIRST_STAGE at once.
        run("hold 1");
        assertEquals(LeviathanAxeItem.RIGHT_FIRST_STAGE, stage());
        ticks(40);
        assertEquals(",5,6,7,", seen);
        assertTrue(z.m_21223_() < 500);
    }

    @Test
    void sneakingHeldLeftRunsTheSneakChainWithItsOrbitAxes() {
        zombie(2.5, 5000);
        String out = run("sneak on", "hold 1 attack") + ticks(100);
        // Only the tail is checked, since stages before the sneak chain may also appear.
        assertTrue(seen.endsWith(",11,12,13,14,"), seen);
        assertEquals(3, spawned(out, "leviathan_orbit_axe"));
    }

    @Test
    void crouchedDoubleRightThrowsAChargedAxe() {
        run("sneak on", "hold 1", "release", "hold 1", "release");
        assertTrue(LeviathanAxeClientHandler.chargeProgress() >= 0); // the client shows the windup
        run("tick 3");
        assertTrue(thrown() && axe().isChargedMode());
    }

    @Test
    void rightClickAfterSlash3ChopsAndSprintRightWChops() {
        // Thirty ticks of held left reach slash 3 before the release.
        run("key MOUSE_BUTTON_LEFT down", "tick 30", "release");
        assertEquals(3, stage());
        String out = run("hold 1", "release") + ticks(12);
        assertEquals(9, stage());
        out += ticks(15) + run("hold 1", "release") + ticks(25);
        assertEquals(2, spawned(out, "leviathan_ice_spike")); // one line of spikes per chop
        // After 20 ticks, sprint + W + right click also chops, which puts the combo at stage 9.
        run("tick 20", "sprint on", "key W down", "hold 1", "tick 3");
        assertEquals(9, stage());
    }

    @Test
    void sprintLeftSBackdashThrowsAndCrouchRightThrows() {
        double z0 = h.player.m_20189_();
        assertTrue(backdashThrow().contains("+ toastsweapons:leviathan_axe_thrown"));
        assertTrue(h.player.m_20189_() < z0 - 2); // dashed back
        // 80 ticks exceed a free flight of about 70, so the axe is back.
        run("tick 80");
        assertFalse(thrown()); // back again
        // A 12-tick crouched right hold makes the low throw.
        run("sneak on", "hold 12");
        assertEquals(LeviathanAxeItem.CROUCH_R_THROW_LOW, stage());
        assertTrue(thrown());
    }

    @Test
    void doubleLeftSpinsAndDoubleRightThrows() {
        Mob z = zombie(3, 500);
        run("hold 1 attack", "release", "hold 1 attack", "release");
        assertEquals(LeviathanAxeItem.DOUBLE_SPIN_STAGE, stage());
        run("tick 25");
        assertTrue(z.m_21223_() < 500);
        run("hold 1", "release", "hold 1", "release");
        assertTrue(thrown() && axe().isStuckMode());
        // A fresh world, so the spin below is reached through the packet alone, without the double
        // click.
        start();
        run("attack"); // slash 1; the client's double-click packet then reaches the server on the next tick
        ModNetwork.CHANNEL.sendToServer(new LeviathanDoubleSpinPacket());
        assertEquals(LeviathanAxeItem.DOUBLE_SPIN_STAGE, stage());
    }

    @Test
    void leftClickRecallsALandedAxeThenChops() {
        doubleThrow();
        assertTrue(axe().isLandedStuck());
        run("attack", "tick 3");
        assertFalse(thrown());
        run("tick 10");
        assertEquals(LeviathanAxeItem.SPRINT_CHOP_STAGE, stage()); // the recall chop
    }

    @Test
    void bothButtonsOpenTheIceWindowWhereLeftIsAnEmpoweredSpin() throws Exception {
        frost(30);
        gesture(false);
        // The window costs FROST_DERIVE_COST; from 30, a cost of 20 would leave 10.
        assertEquals(30 - LeviathanAxeItem.FROST_DERIVE_COST, frost());
        assertTrue(LeviathanFrostHudRenderer.isDeriveActive());
        Mob z = zombie(3, 500);
        // The first left click in the window spawns a frost ring and jumps to the double-spin
        // stage.
        assertTrue(run("attack").contains("+ toastsweapons:leviathan_frost_ring"));
        assertEquals(LeviathanAxeItem.DOUBLE_SPIN_STAGE, stage());
        run("tick 8");
        assertTrue(z.m_21525_()); // frozen by the empowered spin
        assertFalse(LeviathanFrostHudRenderer.isDeriveActive()); // the window is spent
    }

    @Test
    void crouchedBothButtonsBuyTheFrostBuff() throws Exception {
        frost(LeviathanAxeItem.FROST_GESTURE_BUFF_COST + 1); // it takes more than the cost
        gesture(true);
        assertTrue(buffOn());
        // Cost + 1, less the cost, leaves exactly 1.
        assertEquals(1, frost());
        assertTrue(LeviathanFrostHudRenderer.isBuffActive());
        run("tick " + LeviathanAxeItem.FROST_BUFF_TICKS);
        assertFalse(buffOn());
    }

    @Test
    void buffCrouchedRightLeapsAndSlams() throws Exception {
        buff();
        run("sneak on", "hold 12");
        double top = 0;
        String out = "";
        // Tracks the highest y over 40 ticks; the leap must go above 1.5.
        for (int i = 0; i < 40; i++) { out += run("tick"); top = Math.max(top, h.player.m_20186_()); }
        assertTrue(top > 1.5, "leapt to " + top);
        assertEquals(6, spawned(out, "leviathan_ice_spike"));
        assertFalse(buffOn()); // the pullout ends the buff
    }

    @Test
    void buffRightSpinsSevenCirclesAndAFinisher() throws Exception {
        buff();
        Mob z = zombie(2, 5000);
        String out = run("hold 1", "release") + ticks(45);
        // Seven circles of at least 20 each: health must fall below 5000 - 140 = 4860.
        assertTrue(z.m_21223_() < 5000 - 7 * 20);
        assertEquals(6, spawned(out, "leviathan_frost_ring")); // windup, circles 1/3/5/7, finisher
        assertFalse(buffOn());
    }

    @Test
    void buffCrouchedHeldLeftMarksTargetsThenThrowsAtThem() throws Exception {
        buff();
        Mob z = zombie(6, 500);
        run("sneak on", "hold 25 attack");
        // Clears earlier text so only this frame's marks are searched.
        h.mc.f_91062_.drawn.clear();
        run("render");
        // Three marks show as text containing ×3.
        assertTrue(h.mc.f_91062_.drawn.stream().anyMatch(t -> t.toString().contains("\u00D73")), "three marks shown");
        assertTrue(run("release").contains("+ toastsweapons:leviathan_axe_thrown"));
        run("tick 20");
        assertTrue(z.m_21223_() < 500);
        assertFalse(buffOn());
    }

    @Test
    void buffHeldLeftFiresTheBeamWithItsIceCrack() throws Exception {
        buff();
        Mob z = zombie(6, 500);
        assertTrue(run("hold 32 attack").contains("+ toastsweapons:leviathan_beam"));
        assertTrue(z.m_21223_() < 500);
        run("render"); // the overlay fades in by the clock between frames
        Thread.sleep(20);
        assertTrue(run("render").contains("calamity_veins.png")); // IceCrackPacket's overlay
        run("release", "tick");
        // After release, the beam must be gone both from the item's state and from the status
        // output.
        assertFalse(LeviathanAxeItem.isBeamActive(h.player) || run("status").contains("leviathan_beam"));
    }

    @Test
    void iceDeriveStrikeRaisesAGeyserAndServerTickThawsAndReleases() throws Exception {
        frost(30);
        gesture(false);
        Mob z = zombie(3, 500);
        String out = run("hold 1", "release");
        // Ticks until the zombie first loses health, at most 20, so the checks below run at the
        // moment of impact.
        for (int i = 0; i < 20 && z.m_21223_() == 500; i++) out += run("tick"); // till the ice-derive strike lands
        assertEquals(LeviathanAxeItem.ICE_DERIVE_STAGE, stage());
        assertTrue(z.m_21525_()); // frozen
        assertEquals(0, z.m_21133_(Attributes.f_22279_)); // held by the impact
        double z0 = z.m_20189_();
        // Ticks past the configured freeze, plus 3 for slack, so the thaw and the launch have
        // happened.
        out += ticks(ToastsWeaponsConfig.LEVIATHAN_AXE_ICE_DERIVE_FREEZE_TICKS.get() + 3);
        assertEquals(1, spawned(out, "leviathan_frost_geyser"));
        assertFalse(z.m_21525_());
        // Launched: z has grown by more than a block since the impact.
        assertTrue(z.m_21133_(Attributes.f_22279_) > 0 && z.m_20189_() > z0 + 1); // then launched
    }

    @Test
    void aThrownAxeIsTheNewPlayersAfterRelogging() {
        doubleThrow();
        // After a relog and one tick, the thrown axe must be kept, with its owner id equal to the
        // new player entity's id.
        run("relog", "tick");
        assertTrue(thrown());
        assertEquals(h.player.m_19879_(), axe().getOwnerId());
        assertTrue(LeviathanAxeClientHandler.isThrownOut());
    }

    @Test
    void logoutAndDeathDropTheAxeState() throws Exception {
        frost(30);
        run("relog");
        // Logging out removes the combo entry, read back as -1.
        assertEquals(-1, frost());
        frost(30);
        zombie(1, 20);
        // The hit of 100 kills the player, and death removes the entry too.
        run("mobhit 100");
        assertEquals(-1, frost());
    }

    // ---- the rules the moves rest on ----

    @Test
    void frostGainsFullOnTheFirstTargetHalfOnOthersAndDecaysAfterTheDelay() throws Exception {
        // Two zombies close together so one attack hits both: 2 frost for the first target plus 1,
        // half as much, for the second.
        run("spawn zombie -0.6 0 3", "spawn zombie 0.6 0 3", "attack", "tick 15");
        assertEquals(2 + 1, frost());
        // Since the attack, 15 + (FROST_DECAY_DELAY_TICKS - 60) ticks have passed, still inside
        // the delay; the next 60 go past it, and frost is gone by then.
        run("tick " + (LeviathanAxeItem.FROST_DECAY_DELAY_TICKS - 60));
        assertEquals(3, frost());
        run("tick 60");
        assertEquals(0, frost());
    }

    @Test
    void frostGesturesNeedTheirCostAndATooSmallMeterSpendsNothing() throws Exception {
        frost(LeviathanAxeItem.FROST_DERIVE_COST - 1);
        gesture(false);
        // One short of the cost, the gesture leaves frost untouched and opens no window.
        assertEquals(LeviathanAxeItem.FROST_DERIVE_COST - 1, frost());
        assertFalse(LeviathanFrostHudRenderer.isDeriveActive());
        frost(LeviathanAxeItem.FROST_GESTURE_BUFF_COST);
        gesture(true);
        // Exactly the cost is not enough for the buff.
        assertFalse(buffOn()); // needs more than the cost
    }

    @Test
    void aDoubleClickInsideTheSpinCooldownOnlySlashes() {
        run("hold 1 attack", "release", "hold 1 attack", "release", "tick 15");
        // Stage 10 is the spin made by the two quick clicks.
        assertEquals(10, stage());
        run("hold 1 attack", "release", "hold 1 attack", "release");
        assertEquals(1, stage()); // SPIN_COOLDOWN_TICKS after the spin's end have not passed
        // After 20 more ticks the cooldown is over, and the same clicks spin again.
        run("tick 20", "hold 1 attack", "release", "hold 1 attack", "release");
        assertEquals(10, stage());
    }

    @Test
    void aFlyingAxeComesBackOnHeldLeftALandedOneByItselfAndRightWaits() {
        backdashThrow();
        // Holding left after five ticks of flight brings the axe back within 15 ticks.
        run("tick 5", "key MOUSE_BUTTON_LEFT down", "tick 15");
        assertFalse(thrown()); // called back early: a free flight takes ~70 ticks
        run("tick 12");
        assertEquals(LeviathanAxeItem.EMPTY_STAGE_1, stage()); // the bare-handed chain it queued
        run("release", "tick 20");
        doubleThrow();
        run("hold 1", "release", "tick 20");
        // Stage 0 means no combo stage is running.
        assertEquals(0, stage()); // a right click does nothing while the axe is out
        assertTrue(axe().isLandedStuck());
        // Left alone, the landed axe returns by itself within 160 ticks.
        run("tick 160");
        assertFalse(thrown());
    }
}
