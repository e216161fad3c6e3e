/*
 * Plays Feather Shards, Excalibur, Calamitous Collapse, Cosmos Ark and Angel Wings through Host
 * commands, checking output lines, entity and player health, cooldowns and item state. n counts
 * the output lines holding a marker such as "+ toastsweapons:feather#" or "sound ...", which is
 * how the tests count spawns and sounds. Some tests call start() again partway through, which
 * replaces the host field with a freshly started game for a second scenario.
 */
package com.pridalio.toastsweapons;

import static com.pridalio.toastsweapons.config.ToastsWeaponsConfig.*;
import static com.pridalio.toastsweapons.toastsweapons.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pridalio.toastsweapons.entity.CalamitousProjectileEntity;
import com.pridalio.toastsweapons.item.*;
import java.nio.file.Path;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Feather Shards, Excalibur, Calamitous Collapse, Cosmos Ark, Angel Wings, played through standin.Host. */
class WeaponsMoreTest {
    Host host;

    @BeforeEach
    void start() { host = Host.start(Path.of("target", "test-game")); }

    String run(String... cmds) {
        StringBuilder b = new StringBuilder();
        for (String c : cmds) b.append(host.run(c));
        return b.toString();
    }

    /**
     * Lines are counted, not occurrences, so one line that holds the marker twice still counts as
     * 1.
     */
    static long n(String out, String what) { return out.lines().filter(l -> l.contains(what)).count(); }

    Mob zombie(String at) { // 1000 health, to live through the big hits; no armour: a hit's damage shows as dealt
        run("spawn zombie " + at);
        // Unlike the Monster filter in the systems tests, this simply takes the last entity in the
        // list, whatever its type.
        Mob m = (Mob) host.level.data.entities.get(host.level.data.entities.size() - 1);
        m.m_21051_(Attributes.f_22284_).m_22100_(0);
        m.m_21051_(Attributes.f_22276_).m_22100_(1000);
        m.m_21153_(1000);
        return m;
    }

    float hp() { return host.player.m_21223_(); }
    /**
     * Several expectations scale with this value, so they follow whatever the held weapon gives
     * the player.
     */
    float dmg() { return (float) host.player.m_21133_(Attributes.f_22281_); }

    @Test
    void featherShardsAndMolt() {
        Mob target = zombie("0 0 2"), behind = zombie("0 0 4");
        assertEquals(1, n(run("give feather_shards", "tick 2", "attack"), "+ toastsweapons:feather#"));
        assertTrue(target.m_21223_() < 1000 && behind.m_21223_() < 1000, "melee and the half circle behind the target");
        assertTrue(host.player.m_36335_().m_41519_(FEATHER_SHARDS.get()));
        // Worked numbers: a 3-second recharge at attack speed 1.5 gives 20 x 3 / 1.5 = 40 ticks;
        // the int cast drops any fraction.
        run("tick " + (int) (20 * FEATHER_RECHARGE_SECONDS_BASE.get() / FEATHER_SHARDS_ATTACK_SPEED.get()), "look 180 0");
        assertEquals(1, FeatherShardsItem.getCharges(host.player.m_21205_()));
        // Attacking into the air fires at least the base number of tracers and spends the single
        // charge.
        assertTrue(n(run("attack"), "+ toastsweapons:feather_tracer#") >= FEATHER_SUMMON_BASE.get()); // in the air
        assertEquals(0, FeatherShardsItem.getCharges(host.player.m_21205_()));
        run("tick 20", "enchant feather_molt 1", "use");
        assertTrue(host.player.m_21023_(FEATHER_MOLT_EFFECT.get()) && host.player.m_21023_(FEATHER_COOLDOWN_EFFECT.get()));
        // Under Molt the enhanced attack fires exactly the base number of tracers and spends no
        // charge.
        assertEquals((long) FEATHER_SUMMON_BASE.get(), n(run("attack"), "+ toastsweapons:feather_tracer#"), "Molt: enhanced, no charge");
    }

    @Test
    void featherCooldownChargeAndMoltRules() {
        String out = run("give feather_shards", "attack", "attack");
        // Both clicks land in the same tick, so the second falls inside the first one's cooldown.
        assertEquals(1, n(out, "+ toastsweapons:feather#"), "the second click falls in the cooldown");
        assertEquals(0, n(out, "feather_tracer"), "no charge: no enhanced attack");
        run("enchant feather_molt 1", "tick 140");
        assertEquals(0, FeatherShardsItem.getCharges(host.player.m_21205_()), "no charges with Molt");
        // With Molt enchanted but its effect not active, an attack prints nothing at all.
        assertEquals("", run("attack").trim(), "Molt not active: no feather");
        run("tick 20", "use");
        String molt = host.player.m_21124_(FEATHER_MOLT_EFFECT.get()).toString();
        assertFalse(run("use").contains("sound"), "a harmless mistake: Molt again while it cools down");
        assertNotEquals(molt, host.player.m_21124_(FEATHER_MOLT_EFFECT.get()).toString(), "not refreshed");
    }

    @Test
    void excalibur() {
        Mob z = zombie("0 0 2");
        run("give excalibur", "tick 2", "use");
        // The zombie has no armour, so the use hit takes exactly twice the player's attack damage
        // off its 1000 health.
        assertEquals(1000 - 2 * dmg(), z.m_21223_(), 0.01);
        for (String click : new String[] {"attack", "look 180 0;tick 20;attack"}) { // on the zombie, in the air
            String out = run(click.split(";"));
            // Each click fires between 2 and 4 determination lines and exactly one pledge
            // projectile.
            assertTrue(n(out, "+ toastsweapons:determination_projectile#") >= 2 && n(out, "determination") <= 4, out);
            assertEquals(1, n(out, "+ toastsweapons:pledge_projectile#"));
        }
        // Two pledges were fired, and the layers end two below EXCALIBUR_LAYERS_PER_SUCCESS.
        assertEquals(EXCALIBUR_LAYERS_PER_SUCCESS.get() - 2, ExcaliburItem.getLayers(host.player.m_21205_()));
    }

    @Test
    void excaliburBlockWindowAndPledge() {
        zombie("0 0 5");
        assertEquals(0, n(run("give excalibur", "tick 2", "attack"), "pledge"), "no Pledge layer: no pledge");
        assertTrue(run("use", "mobhit 5").contains("toastsweapons:defended"));
        // A 5-point hit inside the window leaves the full 20 health.
        assertEquals(20, hp(), "hit inside the block window");
        assertEquals(EXCALIBUR_LAYERS_PER_SUCCESS.get(), ExcaliburItem.getLayers(host.player.m_21205_()));
        assertEquals("", run("use").trim(), "right-click cooldown: no window");
        run("tick 20", "mobhit 5");
        // Outside a window the same hit lands in full: 20 - 5 = 15.
        assertEquals(15, hp());
        start();
        zombie("0 0 5");
        // Worked numbers: a 1.5-second window is 30 ticks, so waiting 31 puts the hit one tick
        // after it closes.
        run("give excalibur", "use", "tick " + (int) (20 * EXCALIBUR_BLOCK_DURATION_SECONDS.get() + 1), "mobhit 5");
        assertEquals(15, hp(), "the window has closed");
        assertEquals(0, ExcaliburItem.getLayers(host.player.m_21205_()));
    }

    @Test
    void calamitousCollapse() {
        Mob z = zombie("0 0 4");
        assertEquals(1, n(run("give calamitous_collapse", "tick 2", "mobhit 5", "attack", "tick 5"), "+ toastsweapons:calamitous_projectile#"));
        assertEquals(1, CalamitousProjectileEntity.getStuckCount(z));
        float zhp = z.m_21223_();
        assertEquals(1, n(run("use"), "+ toastsweapons:calamitous_slash#"));
        assertTrue(run("attack", "tick 30").contains("sound toastsweapons:swordhit1"));
        assertTrue(hp() > 15, "a sweep hit heals");
        assertEquals(0, CalamitousProjectileEntity.getStuckCount(z), "the stuck spear flew off");
        // The total drop must exceed the sweep ratio times attack damage, which the stuck-spear
        // bonus accounts for.
        assertTrue(zhp - z.m_21223_() > dmg() * CALAMITOUS_SLASH_DAMAGE_RATIO.get(), "sweep + stuck-spear bonus");
        // the stuck target refreshed the phantom: a second sweep (in the air) ends it with a mark
        assertEquals(1, n(run("attack", "tick 30"), "+ toastsweapons:calamitous_mark#"));
    }

    @Test
    void calamitousCooldowns() {
        // The second attack falls in the throw cooldown, so only one projectile appears.
        assertEquals(1, n(run("give calamitous_collapse", "tick 2", "attack", "attack"), "+ toastsweapons:calamitous_projectile#"));
        assertEquals(1, n(run("use", "use"), "+ toastsweapons:calamitous_slash#"), "one phantom at a time");
        String out = run("tick 30", "attack", "tick 30", "use", "tick 5");
        assertEquals(0, n(out, "calamitous_mark"), "nothing hit: no mark");
        assertEquals(0, n(out, "calamitous_slash#"), "summon cooldown after the sweep");
    }

    @Test
    void cosmosArk() {
        String out = run("give cosmosark", "tick 2", "hold 60 attack");
        // Holding the attack for 60 ticks gives four sword sounds, one phoenix sound and one
        // thrown blade.
        assertEquals(4, n(out, "sound toastsweapons:sword "));
        assertEquals(1, n(out, "sound toastsweapons:phantom_phoenix"));
        assertEquals(1, n(out, "+ toastsweapons:cosmosark_thrown#"));
        // The thunder count is doubled, so twice COSMOS_ARK_THUNDER_COUNT projectiles must appear.
        assertEquals(2L * COSMOS_ARK_THUNDER_COUNT.get(), n(out, "+ toastsweapons:cosmosthunder_projectile#"));
        assertEquals(0, n(run("release", "attack"), "sound"), "the combo waits for the blade");
        run("tick 100");
        Mob z = zombie("0 0 2");
        assertEquals(1, n(run("use"), "+ toastsweapons:cosmosark_scissor#"));
        assertTrue(z.m_21223_() < 1000);
        // A scissor hit on the zombie fills the charges to COSMOS_ARK_CHARGE_MAX.
        assertEquals(COSMOS_ARK_CHARGE_MAX.get(), CosmosArkItem.charges(host.player));
        float before = z.m_21223_();
        run("attack");
        assertTrue(z.m_21223_() < before);
        assertEquals(COSMOS_ARK_CHARGE_MAX.get() - 1, CosmosArkItem.charges(host.player), "an empowered slash spends one");
        assertTrue(run("tick 10", "use", "use").contains("sound toastsweapons:meaty_slash"), "double right-click: tear");
        assertEquals(0, CosmosArkItem.charges(host.player));
        start();
        // Two clicks in the same tick give two swing sounds once 20 ticks have passed, so the
        // second click was queued.
        assertEquals(2, n(run("give cosmosark", "tick 2", "attack", "attack", "tick 20"), "sound toastsweapons:sword "), "a click during a swing is queued");
    }

    @Test
    void cosmosArkAndCalamitousTakeOverALeftClickOnAMob() {
        for (String weapon : new String[] {"cosmosark", "calamitous_collapse"}) {
            start();
            zombie("0 0 2");
            run("give " + weapon, "tick 30", "attack");
            // An attack strength of 1 after the click shows that the vanilla hit did not run.
            assertEquals(1F, host.player.m_36403_(0F), weapon + ": no vanilla hit, which would spend the attack strength");
        }
    }

    @Test
    void cosmosArkParryAndMissingCharge() {
        zombie("0 0 10");
        String out = run("give cosmosark", "tick 2", "use", "mobhit 4");
        // A 4-point hit from the front in the guard window leaves 20 health and fills the charges.
        assertEquals(20, hp(), "a frontal hit in the guard window is parried");
        assertTrue(out.contains("toastsweapons:defended") && out.contains("toastsweapons:scissor_snap"));
        assertEquals(COSMOS_ARK_CHARGE_MAX.get(), CosmosArkItem.charges(host.player));
        start();
        zombie("0 0 -10");
        assertFalse(run("give cosmosark", "tick 2", "use", "mobhit 4", "use").contains("meaty_slash"), "no charge: no tear");
        // From behind the hit is not parried: 20 - 4 = 16, and with no charge the second use makes
        // no tear.
        assertEquals(16, hp(), "a hit from behind is not parried");
        assertEquals(0, CosmosArkItem.charges(host.player));
    }

    @Test
    void angelWings() {
        run("give angels_wings", "use", "give angels_wings", "use");
        assertTrue(host.player.m_6844_(EquipmentSlot.CHEST).m_150930_(ANGELS_WINGS.get()));
        // With the chest slot taken, the second use leaves its pair in the hand.
        assertTrue(host.player.m_21205_().m_150930_(ANGELS_WINGS.get()), "chest taken: the second pair stays in hand");
        run("jump", "key space down", "tick 8");
        // Holding space for 8 ticks after the jump must lift the player above y = 4.
        assertTrue(host.player.m_20186_() > 4, "flight");
        run("key space up", "tick 40");
        assertTrue(host.player.m_20096_());
        // After 40 ticks the player is back on the ground with the full 20 health.
        assertEquals(20, hp(), "no fall damage");
    }
}
