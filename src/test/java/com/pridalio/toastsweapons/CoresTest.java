/*
 * Drives a scripted game host through text commands to check each core's carried effect and the
 * kill ritual that drops it. Results are read from command output, the entity list, client handler
 * state and advancement progress. Every test starts from a fresh host made in start(). Config
 * changes go through edited(), which rewrites a TOML file under the game directory, reloads
 * config, runs the body, and restores the original text even when the body throws. rage() layers a
 * fast rage fill on top of edited(), and the ritual tests end on assertRitual(), built from
 * granted() and cores().
 */
package com.pridalio.toastsweapons;

import static org.junit.jupiter.api.Assertions.*;

import com.pridalio.toastsweapons.client.AngelsRingClientHandler;
import com.pridalio.toastsweapons.client.CalamitySeedClientHandler;
import com.pridalio.toastsweapons.client.CosmosScourgeClientHandler;
import com.pridalio.toastsweapons.client.HellTearsClientHandler;
import com.pridalio.toastsweapons.config.CalamitySeedConfig;
import com.pridalio.toastsweapons.config.CosmosScourgeConfig;
import com.pridalio.toastsweapons.config.CyberwareConfig;
import com.pridalio.toastsweapons.config.EternalSunConfig;
import com.pridalio.toastsweapons.config.FrenzyBladeConfig;
import com.pridalio.toastsweapons.config.HellTearsConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.advancements.Advancement;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The nine cores: what each does while carried, and the ritual that drops each, played through standin.Host. */
class CoresTest {
    /**
     * Game directory shared by every host started here; the config files that edited() rewrites
     * live under it.
     */
    static final Path GAME = Path.of("target", "test-game");
    Host host;

    /**
     * Unlike Runnable it may throw checked exceptions, which lets edited() and rage() nest bodies
     * that themselves call edited() or do file I/O.
     */
    interface Body { void run() throws Exception; }

    @BeforeEach
    void start() { host = Host.start(GAME); }

    /**
     * Runs the commands in order and joins their outputs, so a count over the result spans every
     * command; with no commands it returns an empty string.
     */
    String run(String... commands) {
        StringBuilder out = new StringBuilder();
        for (String c : commands) out.append(host.run(c));
        return out.toString();
    }

    /** Runs body with a config file of config/ToastsWeapons edited ("old", "new" pairs), then puts it back. */
    void edited(String file, Body body, String... swaps) throws Exception {
        Path p = GAME.resolve("config/ToastsWeapons/" + file);
        String original = Files.readString(p), s = original;
        // Each swap must match a whole tab-indented line ending in a newline; the assert fails at
        // once and names the old text, instead of leaving the file silently unchanged.
        for (int i = 0; i < swaps.length; i += 2) {
            assertTrue(s.contains("\t" + swaps[i] + "\n"), swaps[i]);
            // replace changes every matching line, and later pairs see the text left by earlier
            // ones.
            s = s.replace("\t" + swaps[i] + "\n", "\t" + swaps[i + 1] + "\n");
        }
        Files.writeString(p, s);
        // The config command makes the host reload the edited file before the body runs.
        host.run("config");
        // The finally block restores the original text and reloads again even when an assertion in
        // the body fails, so later tests see the default values.
        try { body.run(); } finally { Files.writeString(p, original); host.run("config"); }
    }

    /** Rage filled (fast: full in a second near a zombie), then switched on with key M if asked. */
    void rage(boolean activate, Body body) throws Exception {
        // With ragePassivePerSecond raised from 0.01 to 1.0, the 25 ticks below (just over a
        // second at 20 ticks each) leave the bar full.
        edited("toastsweapons-rippers.toml", () -> {
            run("spawn zombie 0 0 5", "tick 25");
            // The key M output must name rage_activate; otherwise the body would test a rage
            // effect with rage off.
            if (activate) assertTrue(run("key M").contains("rage_activate"));
            body.run();
        }, "ragePassivePerSecond = 0.01", "ragePassivePerSecond = 1.0");
    }

    boolean granted(String core) {
        Advancement a = host.server.m_129889_().m_136041_(Host.id("cores/" + core));
        // A null lookup counts as not granted instead of throwing.
        return a != null && host.player.m_8960_().m_135996_(a).m_8193_();
    }

    /** How many of this core lie on the ground or are in the player's inventory. */
    int cores(String core) {
        // Sums stack sizes, not entries: ground item entities for which m_213877_() is false, plus
        // every inventory slot holding the same item as a fresh one-count stack of the core.
        int n = 0;
        for (Entity e : host.level.data.entities)
            if (e instanceof ItemEntity ie && !e.m_213877_() && ie.m_32055_().m_41720_() == host.stack(core, 1).m_41720_()) n += ie.m_32055_().m_41613_();
        for (int i = 0; i < host.player.m_150109_().m_6643_(); i++)
            if (host.player.m_150109_().m_8020_(i).m_41720_() == host.stack(core, 1).m_41720_()) n += host.player.m_150109_().m_8020_(i).m_41613_();
        return n;
    }

    void assertRitual(String core) {
        assertTrue(granted(core), "advancement cores/" + core);
        // Exactly one, so a ritual that drops twice fails, and so does a drop counted both on the
        // ground and in the inventory.
        assertEquals(1, cores(core), core + " dropped");
    }

    LivingEntity mob(int index) {
        // Living entities other than the player, in list order, so index 0 is the earliest still
        // in the list; this throws when fewer than index + 1 exist.
        return (LivingEntity) host.level.data.entities.stream().filter(e -> e instanceof LivingEntity && e != host.player).skip(index).findFirst().orElseThrow();
    }

    /** The last spawned boss, worn down to 20 health beforehand: a few hits of one weapon finish it. */
    void wornDown() { mob((int) host.level.data.entities.stream().filter(e -> e instanceof LivingEntity && e != host.player).count() - 1).m_21153_(20); }

    /**
     * Counts spawn lines, meaning output lines that start with "+ " and mention the name; three
     * such thunder lines give 3.
     */
    static long count(String out, String what) { return out.lines().filter(l -> l.startsWith("+ ") && l.contains(what)).count(); }

    // ---- passives ----

    @Test
    void calamitySeedMarksTheFoeThatLaterExplodes() {
        run("give calamity_seed", "spawn zombie 0 0 2", "tick 5");
        assertEquals(1, count(run("attack"), "calamity_seed_mark"));
        // Tolerance of one tick: with CHARGE_SECONDS at 3.0 the handler should show 60, and 59 or
        // 61 also pass.
        assertEquals(Math.round(CalamitySeedConfig.CHARGE_SECONDS.get() * 20), CalamitySeedClientHandler.remainingTicks(), 1);
        // Health is read after the hit, so any later drop comes from the explosion alone.
        float afterHit = mob(0).m_21223_();
        run("tick 80");
        assertTrue(mob(0).m_21223_() < afterHit, "the mark exploded on the zombie");
    }

    @Test
    void cosmosScourgeFiresAThunderRingThenNoneWhileCoolingDown() {
        run("give cosmos_scourge", "spawn zombie 0 0 2", "tick 5");
        String out = run("attack");
        // One thunder projectile per configured THUNDER_COUNT, counted from this single attack's
        // output.
        assertEquals((long) CosmosScourgeConfig.THUNDER_COUNT.get(), count(out, "cosmosthunder_projectile"));
        assertTrue(out.contains("phantom_phoenix"));
        assertEquals(CosmosScourgeConfig.COOLDOWN_SECONDS.get() * 20, CosmosScourgeClientHandler.remainingTicks(), 1);
        run("tick 20");
        // A fresh zombie hit 40 ticks after the first attack calls no thunder, so this passes only
        // while COOLDOWN_SECONDS exceeds about two seconds.
        assertEquals(0, count(run("spawn zombie 0 0 2", "tick 20", "attack"), "cosmosthunder_projectile"));
        assertTrue(CosmosScourgeClientHandler.remainingTicks() > 0);
    }

    @Test
    void everstarCallsAStarOnlyAtNight() {
        run("give everstar", "spawn zombie 0 0 2", "tick 20");
        assertEquals(0, count(run("attack"), "starry_sub"));
        // Time 18000 makes it night; the daytime attack above must have called no star.
        run("time 18000", "spawn zombie 0 0 2", "tick 20");
        assertEquals(1, count(run("attack"), "starry_sub"));
    }

    @Test
    void hellTearsChargesThenEmpowersOneHitAtACost() {
        run("give hell_tears", "spawn zombie 0 0 2");
        mob(0).m_21051_(Attributes.f_22284_).m_22100_(0); // no armour: the hit's damage shows as dealt
        // Ticks exactly the charge time; a CHARGE_SECONDS of 2.5 rounds to 50 ticks.
        run("tick " + Math.round(HellTearsConfig.CHARGE_SECONDS.get() * 20));
        assertTrue(HellTearsClientHandler.ready());
        assertTrue(run("attack").contains("meaty_slash"));
        // A base hit of 1 scaled by 1 + CHARGED_DAMAGE_BONUS and taken from 20; a bonus of 0.5
        // leaves 18.5.
        assertEquals(20 - 1 * (1 + HellTearsConfig.CHARGED_DAMAGE_BONUS.get()), mob(0).m_21223_(), 1e-3);
        // The player pays HEALTH_COST_RATIO of 20 health; a ratio of 0.1 leaves 18.
        assertEquals(20 - 20 * HellTearsConfig.HEALTH_COST_RATIO.get(), host.player.m_21223_(), 1e-3);
        // The charge is back to zero once spent.
        assertEquals(0, HellTearsClientHandler.progressSeconds());
    }

    @Test
    void cyberwareLessensDamageTakenInRage() throws Exception {
        run("give cyberware");
        rage(true, () -> {
            run("mobhit 10");
            // Ten damage cut by RAGE_DAMAGE_REDUCTION; a reduction of 0.3 takes 7 and leaves 13.
            assertEquals(20 - 10 * (1 - CyberwareConfig.RAGE_DAMAGE_REDUCTION.get()), host.player.m_21223_(), 1e-3);
        });
    }

    @Test
    void frenzyBladeSpeedsAttacksInRage() throws Exception {
        run("give frenzy_blade");
        rage(true, () -> {
            // A tick passes before the attribute is read, giving the rage bonus a tick to apply.
            run("tick");
            // A base speed of 4 raised by RAGE_ATTACK_SPEED_BONUS; a bonus of 0.25 gives 5.
            assertEquals(4 * (1 + FrenzyBladeConfig.RAGE_ATTACK_SPEED_BONUS.get()), host.player.m_21133_(Attributes.f_22283_), 1e-6);
        });
    }

    @Test
    void leviathanWrathLengthensRage() throws Exception {
        run("give leviathan_wrath");
        rage(true, () -> {
            // 9 s of rage by default, a fifth longer with the core
            assertFalse(run("tick 200").contains("rage_end"));
            assertTrue(run("tick 20").contains("rage_end"));
        });
    }

    @Test
    void eternalSunRefillsAdrenalineWhenRageEnds() throws Exception {
        run("give eternal_sun");
        rage(true, () -> {
            // Without a lengthening core, rage ends within 185 ticks of activation, just past the
            // 180 ticks of the default 9 s.
            assertTrue(run("tick 185").contains("rage_end"));
            // Adrenaline is read right after rage ends and must equal ADRENALINE_ON_RAGE_END.
            assertEquals(EternalSunConfig.ADRENALINE_ON_RAGE_END.get(), RageAdrenalineHandler.adrenalineFraction(host.player), 1e-6);
        });
    }

    @Test
    void angelsRingTurnsALethalHitIntoAHealOncePerCooldown() throws Exception {
        run("give angels_ring");
        // Rage is filled but not switched on, so the ring has full bars to spend.
        rage(false, () -> {
            // Takes the player from 20 to 5 health, so the next 100-damage hit is lethal.
            run("mobhit 15");
            assertTrue(run("mobhit 100").contains("f_12513_"), "totem sound");
            // 5 + 20 * 0.1 = 7: the 5 left after the first hit, plus a tenth of 20.
            assertEquals(5 + 20 * 0.1, host.player.m_21223_(), 1e-3);
            assertTrue(RageAdrenalineHandler.rageFraction(host.player) < 0.1, "the bars were spent");
            assertTrue(AngelsRingClientHandler.remainingTicks() > 0);
            // Only 15 ticks later the ring is still cooling down, so this lethal hit lands and
            // health reaches 0.
            run("tick 15", "mobhit 100");
            assertEquals(0, host.player.m_21223_(), "the ring is cooling down");
        });
    }

    // ---- rituals ----

    @Test
    void calamitySeedRitualFourKillsByOneMarkDetonation() throws Exception {
        edited("toastsweapons.toml", () -> {
            run("give calamitous_collapse");
            // Four zombies on one spot, so a single detonation can reach all of them.
            for (int i = 0; i < 4; i++) run("spawn zombie 0 0 3");
            run("tick 5", "use", "tick 5", "attack", "tick 80");
            assertRitual("calamity_seed");
        }, "slashDamageRatio = 3.0", "slashDamageRatio = 0.01"); // the slash must leave them alive for the mark
    }

    @Test
    void cosmosScourgeRitualElevenKillsInACosmicTear() {
        run("give cosmosark", "spawn zombie 0 0 2");
        // One zombie close by and eleven at 12 blocks out; the ritual needs eleven kills.
        for (int i = 0; i < 11; i++) run("spawn zombie 0 0 12");
        run("tick 5", "use", "use", "tick 10");
        assertRitual("cosmos_scourge");
    }

    @Test
    void leviathanWrathRitualWitherKilledByIceSpikes() throws Exception {
        edited("toastsweapons.toml", () -> {
            // a sprinting chop on the zombie raises a line of ice spikes that runs on into the wither
            run("give leviathanaxe", "spawn zombie 0 0 12", "spawn wither 0 0 16");
            // Wears the wither, the last living entity spawned, down to 20 health.
            wornDown();
            // A 40-tick hold while sprinting forward with W makes the sprinting chop.
            run("tick 5", "sprint on", "key W down", "hold 40", "release", "key W up");
            assertRitual("leviathan_wrath");
        }, "iceSpikeDamageRatio = 0.2", "iceSpikeDamageRatio = 0.5"); // spikes that kill at once
    }

    @Test
    void frenzyBladeRitualWitherKilledByTheMadAxeAlone() {
        run("give madaxe", "spawn wither 0 0 4");
        wornDown();
        // Three uses 40 ticks apart, with only the mad axe doing damage.
        for (int i = 0; i < 3; i++) run("use", "tick 40");
        assertRitual("frenzy_blade");
    }

    @Test
    void everstarRitualDragonKilledByStarryNightAloneFirstDropsThenByChance() throws Exception {
        // Each call spawns a fresh dragon, wears it to 20 health and lands one attack; run() reads
        // the host field when it is called, so the lambda follows a host restarted later.
        Runnable kill = () -> { run("spawn ender_dragon 0 0 12"); wornDown(); run("tick 20", "attack", "tick 20"); };
        run("give starry_night");
        kill.run();
        // The first kill under default config grants the advancement and drops exactly one core.
        assertRitual("everstar");
        edited("toastsweapons-cores.toml", () -> {
            kill.run();
            // cores() still counts the first drop, so 1 means nothing new fell.
            assertEquals(1, cores("everstar"), "a repeat at chance 0 drops nothing");
        }, "dropChanceAfterFirst = 0.1", "dropChanceAfterFirst = 0.0");
        edited("toastsweapons-cores.toml", () -> {
            kill.run();
            // Two is the first drop plus this one.
            assertEquals(2, cores("everstar"), "a repeat at chance 1 drops");
        }, "dropChanceAfterFirst = 0.1", "dropChanceAfterFirst = 1.0");
        edited("toastsweapons-cores.toml", () -> {
            // A new host, so this kill is again a first kill.
            host = Host.start(GAME);
            run("give starry_night");
            kill.run();
            assertTrue(granted("everstar"));
            // The advancement is still granted, but no core is counted.
            assertEquals(0, cores("everstar"), "no drop guaranteed");
        }, "firstDropGuaranteed = true", "firstDropGuaranteed = false");
    }

    @Test
    void hellTearsRitualFourKunaiOfOneVolleyEachKill() throws Exception {
        edited("toastsweapons.toml", () -> {
            // Five zombies spread around the player, a single attack for one volley, and 40 ticks
            // for the kunai to land.
            run("give bleeding_hellfire", "spawn zombie 0 0 5", "spawn zombie 3 0 5", "spawn zombie -3 0 5", "spawn zombie 0 0 8", "spawn zombie 0 0 2.5", "tick 5", "attack", "tick 40");
            assertRitual("hell_tears");
        }, "cuttingDamageRatio = 0.3", "cuttingDamageRatio = 10.0"); // kunai that kill at once
    }

    @Test
    void cyberwareRitualElevenKillsByOneSlam() {
        run("give adam_smasher", "enchant guts 1", "tick 5", "look 180 0");
        for (int i = 0; i < 6; i++) run("use", "tick 27"); // guts shots into the air charge the rage shot
        run("look 0 0");
        // Eleven zombies on one spot, for a single slam to kill together.
        for (int i = 0; i < 11; i++) run("spawn zombie 0 0 5");
        run("use", "tick 20");
        assertRitual("cyberware");
    }

    @Test
    void eternalSunRitualWardenKilledByTheLonginusDashInBalance() {
        run("give sunblaze_balance", "give sunblaze_longinus", "spawn warden 0 0 8");
        wornDown();
        // The balance is used first; then select 1 switches slots, and the Longinus use finishes
        // the worn-down warden.
        run("tick 5", "use", "tick 12", "select 1", "tick 5", "use", "tick 10");
        assertRitual("eternal_sun");
    }

    @Test
    void angelsRingRitualTwentyHealthOfAriaLifestealInFiveSeconds() throws Exception {
        edited("toastsweapons.toml", () -> {
            // With ariaHealRatio at 1.0, two lifesteal uses after 19 damage each make up the 20
            // health; the sequence lasts 22 ticks, well inside five seconds.
            run("give heavens_vault", "enchant aria 3", "spawn zombie 0 0 3", "spawn zombie 0 0 3", "tick 5",
                    "mobhit 19", "use", "tick 12", "mobhit 19", "use", "tick 5");
            assertRitual("angels_ring");
        }, "ariaHealRatio = 0.05", "ariaHealRatio = 1.0");
    }

    // ---- the rules they rest on ----

    /** Hell Tears charges each tick it counts as carried: in the inventory, off hand, a curio slot or the box. */
    @Test
    void aCoreCountsWhereverCarriedButNotLooseWhenOnlyBoxCoresCount() throws Exception {
        // Opens the box with use, moves the core into it with two clicks, then closes it.
        String[] box = {"give hundred_weapons_box", "give hell_tears", "use", "click 91", "click 0", "close"};
        // Two whole seconds of charge from the 40 ticks that charged() runs.
        assertEquals(2, charged("give hell_tears"));
        assertEquals(2, charged("offhand hell_tears"));
        assertEquals(2, charged("curio hell_tears"));
        assertEquals(2, charged(box));
        // A non-core item charges nothing.
        assertEquals(0, charged("give madaxe"));
        edited("toastsweapons-cores.toml", () -> {
            // With onlyBoxCores on, a loose core no longer charges but a boxed one still does.
            assertEquals(0, charged("give hell_tears"));
            assertEquals(2, charged(box));
        }, "onlyBoxCores = false", "onlyBoxCores = true");
    }

    /**
     * It replaces the shared host field, so the config reload in edited() runs on whichever host
     * was started last.
     */
    int charged(String... setup) {
        host = Host.start(GAME);
        run(setup);
        run("tick 40");
        return HellTearsClientHandler.progressSeconds();
    }

    @Test
    void ritualsAndTheirAdvancementsAreOffWhenDisabled() throws Exception {
        edited("toastsweapons-cores.toml", () -> {
            // Restarted so the host loads with rituals off from the start; the advancement lookup
            // must then give null.
            host = Host.start(GAME);
            assertNull(host.server.m_129889_().m_136041_(Host.id("cores/everstar")), "core_rituals_enabled fails");
            run("give starry_night", "spawn ender_dragon 0 0 12");
            wornDown();
            run("tick 20");
            // The dragon is held by reference before the kill, so its death can be checked
            // afterwards.
            LivingEntity dragon = mob(0);
            run("attack", "tick 20");
            assertTrue(dragon.m_21224_());
            // The dragon died, but no core dropped.
            assertEquals(0, cores("everstar"));
        }, "enableCoreRituals = true", "enableCoreRituals = false");
        // Once the finally block restores the config, a new host has the advancement again.
        assertNotNull(Host.start(GAME).server.m_129889_().m_136041_(Host.id("cores/everstar")));
    }
}
