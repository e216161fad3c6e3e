/*
 * Tests the client side against a running game: each test issues text commands through host.run,
 * sends server packets to the local player over ModNetwork.CHANNEL, and checks the printed render,
 * sound and tooltip lines or the state read back from the client handlers. A new host is started
 * from StartTest.GAME before every test and all key mappings are released after it, so no test
 * inherits keys held by the previous one. Commands run in the order given, and frame() renders
 * twice, some time apart, before HUDs that fade by wall-clock time are checked.
 */
package com.pridalio.toastsweapons;

import static org.junit.jupiter.api.Assertions.*;

import com.pridalio.toastsweapons.client.*;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.item.CosmosArkItem;
import com.pridalio.toastsweapons.item.LeviathanAxeItem;
import com.pridalio.toastsweapons.networking.*;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Client side: keys, input handlers to their server handlers, server packets to their receivers, HUDs, camera, mixin. */
class ClientTest {
    /**
     * Set again before every test; every command and the player targeted by send go through it.
     */
    Host host;

    @BeforeEach
    void start() { host = Host.start(StartTest.GAME); }

    @AfterEach
    void letGoOfKeys() { KeyMapping.releaseAll(); }

    /**
     * Joins the outputs of all commands in order, so a contains or count check sees lines printed
     * by any command in the batch, not only the last one.
     */
    String run(String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String l : lines) sb.append(host.run(l));
        return sb.toString();
    }

    /** Two frames apart in time, so the HUDs' wall-clock fades settle. */
    String frame() throws InterruptedException {
        // The first render's output is thrown away; only the second render, about 120 ms later, is
        // returned, after fades driven by real time have moved.
        host.run("render");
        Thread.sleep(120);
        return host.run("render");
    }

    /**
     * Counts lines, not matches: a line naming s twice counts once, so "> 8" means more than eight
     * separate draw lines.
     */
    static long count(String out, String s) { return out.lines().filter(l -> l.contains(s)).count(); }

    /**
     * Goes out through PacketDistributor.PLAYER to host.player, so each packet runs the receiving
     * side of its handle method rather than being handled directly.
     */
    void send(Object packet) { ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> host.player), packet); }

    @Test
    void rageKeysAndTheSyncedGaugeLightTheHud() {
        send(new RageAdrenalineSyncPacket(1, 0, false, false, false));
        String hud = run("render");
        assertEquals(1, count(hud, "rage_bar_border.png"));
        assertEquals(1, count(hud, "rage_full.png")); // full gauge glows, no edge arcs yet
        // Only the third flag changes here, and it adds the screen-edge arcs that raise the
        // rage_full count from 1 to above 8.
        send(new RageAdrenalineSyncPacket(1, 0, true, false, false));
        assertTrue(count(run("render"), "rage_full.png") > 8); // screen-edge arcs
        // A hit of 100 kills the player, after which nothing under rippers/ is drawn.
        run("spawn zombie 0 0 3", "mobhit 100", "tick");
        assertEquals(0, count(run("render"), "rippers/"), "hidden when dead");
    }

    @Test
    void rageHudOffWhenDisabledAndLitByABoss() throws Exception {
        Path file = StartTest.GAME.resolve("config/ToastsWeapons/toastsweapons-rippers.toml");
        String original = Files.readString(file);
        // The config file is edited on disk and reloaded with "config"; finally writes it back and
        // reloads even if an assertion fails, so later tests see the original settings.
        try {
            Files.writeString(file, original.replace("rageAdrenalineEnabled = true", "rageAdrenalineEnabled = false"));
            run("config");
            assertEquals(0, count(run("render"), "rippers/"));
        } finally {
            Files.writeString(file, original);
            run("config");
        }
        String hud = run("render");
        // With no boss there are two bar borders and a dimmed alpha of 0.35; the wither spawned
        // below removes the dimming.
        assertTrue(count(hud, "_bar_border.png") == 2 && hud.contains("alpha=0.35")); // no boss: adrenaline dimmed
        run("spawn wither 0 0 6", "tick 11");
        assertFalse(run("render").contains("alpha=0.35"));
    }

    @Test
    void cosmosArkHoldAndMoveKeysAnimationAndChargeGlow() {
        run("give cosmosark", "tick 2");
        send(new CosmosArkChargePacket(0));
        assertTrue(run("render").contains("first-person hands x8")); // the Ark alone
        // The count goes from 0 to the configured maximum, so chargeRatio reaches 1 and the
        // first-person draw count doubles from x8 to x16.
        send(new CosmosArkChargePacket(ToastsWeaponsConfig.COSMOS_ARK_CHARGE_MAX.get()));
        assertEquals(1F, CosmosArkClientHandler.chargeRatio());
        assertTrue(run("render").contains("first-person hands x16")); // and its flowing glow
        String out = run("hold 2 attack");
        assertTrue(out.contains("cosmosneedle_projectile"), out); // held: the server combo swings
        assertEquals(1, CosmosArkClientHandler.currentStage()); // CosmosArkAnimPacket started stage 1
        String frame = run("render");
        assertFalse(frame.contains("drawn by first-person hands"), frame); // the held Ark hides while the slash plays
        // Holding w and space together makes isDashInput true; releasing space and the held attack
        // clears it.
        run("key w down", "key space down");
        assertTrue(CosmosArkItem.isDashInput(host.player));
        run("key space up", "release");
        assertFalse(CosmosArkItem.isDashInput(host.player));
    }

    @Test
    void leviathanSlashAndSprintDashStagesReachTheClient() {
        run("give leviathanaxe", "tick 2", "hold 1 attack", "release");
        assertEquals(1, LeviathanAxeClientHandler.lastStage()); // LeviathanSlashPacket
        // The 40 ticks let the first swing end before the sprinting dash is tested.
        run("tick 40", "sprint on", "key w down", "hold 1 attack", "tick 3"); // LeviathanHoldPacket(dash)
        assertEquals(LeviathanAxeItem.DASH_STAGE, LeviathanAxeClientHandler.lastStage());
    }

    @Test
    void leviathanFrostGestureAndFrostHud() throws Exception {
        run("give leviathanaxe", "tick 2");
        for (int i = 0; i < 5; i++) run("spawn zombie 0 0 2", "hold 1 attack", "release", "tick 15"); // hits gain frost
        assertEquals(1, count(frame(), "text=10,")); // LeviathanFrostPacket -> counter by the crosshair
        assertFalse(LeviathanFrostHudRenderer.isDeriveActive());
        // Both buttons together open the ice-derive window, which is heard as a sound at vol 0.70
        // and pitch 1.60.
        String out = run("hold 1 attack", "hold 1"); // both buttons: the ice-derive window opens
        assertTrue(out.contains("f_144243_ PLAYERS vol=0.70 pitch=1.60"), out);
        // Waits exactly the window length, so it closes unused and the HUD flag is cleared again.
        run("release", "tick " + LeviathanAxeItem.ICE_DERIVE_WINDOW_TICKS);
        assertFalse(LeviathanFrostHudRenderer.isDeriveActive()); // unused, it closes: synced again
        run("select 1");
        assertEquals(0, count(frame(), "kind=text")); // no axe in hand: no counter
    }

    @Test
    void angelWingsFlightHitPushAndFlightHud() throws Exception {
        LocalPlayer lp = host.mc.f_91074_;
        run("equip chest angels_wings", "spawn zombie 0 0 3", "jump", "key space down", "tick 10");
        assertTrue(AngelWingsClientHandler.shouldSpreadWings(lp));
        assertTrue(host.mc.m_91106_().playing.stream().anyMatch(s -> s.m_7904_().toString().equals("toastsweapons:flying")));
        assertTrue(count(frame(), "flying_ui.png") > 0); // time spent: feathers shown
        run("mobhit 1"); // airborne knockback: WingHitPushPacket -> a shove away from the zombie
        // The zombie stands at z 3, so a z velocity below -0.3 shows the shove pushed the player
        // away from it.
        assertTrue(lp.m_20184_().f_82481_ < -0.3, "" + lp.m_20184_());
        // A fraction of 1.0 refills the whole flight time, so remaining equals total and the
        // feathers are hidden.
        send(new FlightRecoverPacket(1.0));
        assertEquals(AngelWingsClientHandler.getClientTotalHalf(), AngelWingsClientHandler.getClientRemainingHalf());
        assertEquals(0, count(frame(), "flying")); // full time: no feathers
        run("key space up", "tick 60");
        assertFalse(AngelWingsClientHandler.shouldSpreadWings(lp));
        assertTrue(host.mc.m_91106_().playing.isEmpty());
    }

    @Test
    void calamitousClicksThrowThenPredictThePhantom() throws Exception {
        run("give calamitous_collapse", "tick 2");
        assertTrue(run("attack").contains("+ toastsweapons:calamitous_projectile")); // vanilla action packet -> throw
        assertTrue(CalamitousCollapseClientHandler.isThrowCoolingDown()); // PhantomLeftClickGuard
        run("render"); // CameraShakePacket: shake and FOV punch
        // A raised FOV and a camera yaw that differs from the player's yaw show the shake and
        // punch were applied.
        assertTrue(host.mc.fov > host.mc.f_91066_.fov);
        assertNotEquals(host.mc.f_91074_.m_146908_(), host.mc.f_91063_.m_109153_().getYRot());
        run("tick 40", "use", "tick 3"); // the phantom
        String hud = frame();
        assertTrue(count(hud, "calamity_veins.png") > 8 && hud.contains("kind=text, texture=null, text=1,"), hud);
        run("spawn zombie 0 0 2");
        assertTrue(run("attack").contains("[client] local sound toastsweapons:sword")); // predicted sweep
        run("tick 60");
        assertFalse(CalamitousCollapseClientHandler.isCalamityReady()); // CalamityReadyPacket: summon cooldown
        assertFalse(frame().contains("kind=text, texture=null, text=1,")); // the edge overlay is gone (its veins share the ice crack's texture)
    }

    @Test
    void sneakingWithLeviathanAxeKeepsFullSpeed() {
        LocalPlayer lp = host.mc.f_91074_;
        run("give leviathanaxe", "sneak on", "key w down", "tick 5");
        // With the axe, f_108567_ stays at 1 while sneaking; after select 1 moves to another slot
        // it drops to 0.3.
        assertEquals(1F, lp.f_108618_.f_108567_);
        double z = lp.m_20189_();
        run("select 1", "tick 5");
        assertEquals(0.3F, lp.f_108618_.f_108567_, 1e-6);
        // The distance covered in the second 5 ticks is compared with the position reached in the
        // first stretch, minus 0.5.
        assertTrue(lp.m_20189_() - z < z - 0.5, "sneaking without the axe is slower");
    }

    @Test
    void tooltipReceivers() {
        // Each expected text follows from the second packet value at 20 ticks per second: 60 gives
        // 3 s, 40 of 200 gives 2/10 s, 40 gives 2 s, and a seed charge of 30 gives 1.5 s.
        String[][] cases = {{"cosmos_scourge", "Cooldown: 3 s"}, {"hell_tears", "Charge: 2/10 s"}, {"angels_ring", "Cooldown: 2 s"}, {"calamity_seed", "Charging: 1.5 s"}};
        send(new CosmosScourgeCooldownPacket(100, 60));
        send(new HellTearsChargePacket(40, 200));
        send(new AngelsRingCooldownPacket(100, 40));
        send(new CalamitySeedChargePacket(30));
        for (int i = 0; i < cases.length; i++)
            assertTrue(run("give " + cases[i][0], "select " + i, "tooltip").contains("tooltip " + cases[i][1]), cases[i][0]);
    }

    @Test
    void leviathanImpactFrostBuffAndIceCrackReceivers() throws Exception {
        run("give leviathanaxe", "tick 2", "hold 1 attack", "release");
        float before = LeviathanAxeClientHandler.animationProgress(0F);
        // A hold of 3 pauses the swing clock, so progress read at the same partial tick ends up
        // lower than before.
        send(new LeviathanImpactPacket(3)); // hitstop: the swing clock pauses
        assertTrue(LeviathanAxeClientHandler.animationProgress(0F) < before);
        run("tick 30"); // the held swing and its lock run out (client state outlives the world)
        send(new LeviathanFrostPacket(50, 100, 0)); // frost buff: seconds and the crystal frame
        String hud = frame();
        assertTrue(hud.contains("text=5,") && count(hud, "frost_crystals.png") > 8, hud);
        send(new LeviathanFrostPacket(0, 0, 0));
        assertFalse(frame().contains("frost_crystals"));
        send(new IceCrackPacket());
        assertTrue(count(frame(), "calamity_veins.png") > 8);
        // Waits past the length of the burst, after which no vein lines are drawn.
        Thread.sleep(1900); // the burst lasts about 1.9 s
        assertEquals(0, count(frame(), "calamity_veins.png"));
    }
}
