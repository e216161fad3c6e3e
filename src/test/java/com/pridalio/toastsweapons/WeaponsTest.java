/*
 * Drives each weapon of the toastsweapons mod through a fresh Host game per test, stored under
 * target/test-game. Each test issues text commands such as give, attack, use, tick and hold, then
 * checks items, spawned entities, cooldowns, effects and stack data against ToastsWeaponsConfig
 * values. Two static Forge event-bus listeners feed shared lists: JOINED collects entities joining
 * a level and is cleared at the start of each run(...) call. HITS collects hurt amounts whose
 * source's m_7639_() is a Player. spawned(...) reads JOINED, so a step being counted must go
 * through run rather than host.run.
 */
package com.pridalio.toastsweapons;

import static com.pridalio.toastsweapons.config.ToastsWeaponsConfig.*;
import static com.pridalio.toastsweapons.toastsweapons.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pridalio.toastsweapons.entity.*;
import com.pridalio.toastsweapons.item.AdamSmasherItem;
import com.pridalio.toastsweapons.item.RainyDaysItem;
import com.pridalio.toastsweapons.item.ShadowCleaverItem;
import com.pridalio.toastsweapons.networking.ModNetwork;
import com.pridalio.toastsweapons.networking.RecordPacket;
import com.pridalio.toastsweapons.networking.TransformPacket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The weapons of jobs/items.md (Mad Axe to Adam Smasher), played through standin.Host. */
class WeaponsTest {
    /**
     * Recreated by start() before every test, so player, level and item state never carries
     * between tests; the static JOINED and HITS lists do.
     */
    Host host;

    @BeforeEach
    void start() { host = Host.start(Path.of("target", "test-game")); }

    /** Runs the commands; spawned(run(...), type) counts what joined the level meanwhile. */
    String run(String... commands) {
        // Clearing first means spawned(...) counts the entities joined during this call and during
        // any host.run calls made after it, because host.run on its own never clears the list.
        JOINED.clear();
        StringBuilder out = new StringBuilder();
        // Outputs are joined in command order; with no commands the result is an empty string, but
        // JOINED is still cleared.
        for (String c : commands) out.append(host.run(c));
        return out.toString();
    }

    /**
     * Static so the listener added once at class load can reach it; LOWEST priority with
     * receiveCanceled false means a join cancelled by any earlier listener is not recorded.
     */
    static final List<Entity> JOINED = new ArrayList<>();
    static { MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityJoinLevelEvent.class, e -> JOINED.add(e.getEntity())); }

    /**
     * HIGHEST priority takes the amount before other listeners on the bus can change it; only the
     * Rainy Days skill test clears it, right before its measured use.
     */
    static final List<Float> HITS = new ArrayList<>(); // player hits on the way in (LivingHurtEvent)
    static { MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, LivingHurtEvent.class, e -> { if (e.getSource().m_7639_() instanceof Player) HITS.add(e.getAmount()); }); }

    /**
     * Counts from JOINED, not from the returned text, comparing the id with String.valueOf of each
     * entity's m_6095_().
     */
    static long spawned(String out, String type) {
        // For example, "madaxe_projectile" becomes "toastsweapons:madaxe_projectile", while
        // "minecraft:lightning_bolt" already has a colon and is kept as is.
        String id = type.contains(":") ? type : "toastsweapons:" + type;
        return JOINED.stream().filter(e -> String.valueOf(e.m_6095_()).equals(id)).count();
    }

    Monster zombie(String at, float hp) {
        host.run("spawn zombie " + at);
        // Takes the last Monster in the level's entity list as the new zombie, so it relies on the
        // spawn command appending to that list.
        Monster m = all(Monster.class).get(all(Monster.class).size() - 1);
        m.m_21051_(Attributes.f_22284_).m_22100_(0); // no armour: a hit's damage shows as dealt
        // Both the f_22276_ attribute and the value set through m_21153_ take hp, so damage checks
        // start from a known 100 or 1000.
        m.m_21051_(Attributes.f_22276_).m_22100_(hp);
        m.m_21153_(hp);
        return m;
    }

    <T> List<T> all(Class<T> c) { return host.level.data.entities.stream().filter(c::isInstance).map(c::cast).toList(); }

    /**
     * Read anew on every call, so after a transform or hold(...) it gives the stack now in hand
     * rather than an earlier one.
     */
    ItemStack main() { return host.player.m_21205_(); }

    /**
     * Asks by Item rather than by stack, so two stacks of one weapon, one per hand, give the same
     * answer.
     */
    boolean cooling(RegistryObject<Item> item) { return host.player.m_36335_().m_41519_(item.get()); }

    double attr(net.minecraft.world.entity.ai.attributes.Attribute a) { return host.player.m_21133_(a); }

    /** A Rain-enchanted Sunblaze held for 60 ticks while sneaking in the rain becomes Rainy Days. */
    void rainyDays() {
        // Rain is enchanted and sneaking and rain are switched on before the 60-tick hold; rain
        // and sneaking are switched off only after the release.
        run("give sunblaze", "enchant rain 1", "sneak on", "rain on", "hold 60", "release", "rain off", "sneak off");
        assertTrue(main().m_150930_(RAINY_DAYS.get()), "Rainy Days from the transform");
    }

    // ---- one test per job

    @Test
    void madAxeIsThrownAlongTheLookAndComesBack() {
        // Three blocks ahead, so the thrown axe reaches it within the 5 ticks run later.
        Monster z = zombie("0 0 3", 100);
        String out = run("give madaxe", "use");
        assertEquals(1, spawned(out, "madaxe_projectile"));
        // A throw leaves m_41773_ at 1; the repeat check after the rejected use expects the same
        // 1, so that use cost nothing.
        assertEquals(1, main().m_41773_());
        assertTrue(cooling(MAD_AXE));
        assertEquals(0, spawned(run("use"), "madaxe_projectile")); // a harmless mistake: used again while cooling
        assertEquals(1, main().m_41773_());
        host.run("tick 5");
        // Expects exactly one thrown hit: e.g. a base damage of 10 with a ratio of 0.8 leaves 100
        // - 8 = 92, within 1e-3.
        assertEquals(100 - MADAXE_BASE_DAMAGE.get() * MADAXE_THROWN_DAMAGE_RATIO.get(), z.m_21223_(), 1e-3);
    }

    @Test
    void sunblazeThrowsABurningSunbadgeOnAHitAndInTheAir() {
        Monster z = zombie("0 0 2", 100);
        assertEquals(1, spawned(run("give sunblaze", "tick 25", "attack"), "sunbadge"));
        assertTrue(cooling(SUNBLAZE));
        host.run("tick 5");
        assertTrue(z.m_21023_(SUNBURN.get()));
        // Turned 180 degrees away from the zombie, this is the in-the-air throw; a second sunbadge
        // spawning 25 ticks after the first shows the cooldown has ended.
        assertEquals(1, spawned(run("look 180 0", "tick 20", "attack"), "sunbadge"));
    }

    @Test
    void brokenSunblazeThrowsShiningOnAHitAndStrikesInTheAir() {
        Monster z = zombie("0 0 2", 100);
        assertEquals(1, spawned(run("give broken_sunblaze", "tick 25", "attack"), "sunblaze_shining"));
        // The swing's 1 plus the Shining's damage: e.g. a damage of 6 leaves 100 - 1 - 6 = 93.
        assertEquals(100 - 1 - BROKEN_SUNBLAZE_DAMAGE.get(), z.m_21223_(), 1e-3, "the melee hit lands too");
        float hp = z.m_21223_();
        Monster near = zombie("0 0 1", 100); // the first is knocked out of the 2.0 reach
        assertEquals(0, spawned(run("attack"), "sunblaze_shining"), "cooling: no second throw");
        // The near zombie lost hp while the far one kept its reading, so the swing hit by reach,
        // with no projectile spawned.
        assertTrue(near.m_21223_() < 100 && z.m_21223_() == hp, "the swing itself still lands, within reach");
        Monster behind = zombie("0 0 -4", 100);
        assertEquals(1, spawned(run("tick 20", "look 180 0", "attack"), "sunblaze_shining"));
        // Exactly BROKEN_SUNBLAZE_DAMAGE with no extra 1, since nothing is in melee reach behind
        // the player.
        assertEquals(100 - BROKEN_SUNBLAZE_DAMAGE.get(), behind.m_21223_(), 1e-3, "the instant hit within 4.5 blocks");
    }

    @Test
    void longinusDashesThroughTakingLessDamage() {
        Monster z = zombie("0 0 4", 100);
        run("give sunblaze_longinus", "tick 2", "use");
        // m_20068_ reads true during the dash and false at the last check, after it ends.
        assertTrue(cooling(SUNBLAZE_LONGINUS) && host.player.m_20068_());
        host.run("mobhit 10");
        // The player starts at 20; e.g. a reduction of 0.4 turns mobhit 10 into 6, leaving 14.
        assertEquals(20 - 10 * (1 - SUNBLAZE_LONGINUS_DASH_DAMAGE_REDUCTION.get()), host.player.m_21223_(), 1e-3);
        host.run("tick 10");
        // The zombie was placed at third coordinate 4, so a reading beyond 5 puts the player past
        // it.
        assertTrue(host.player.m_20189_() > 5, "dashed past the zombie");
        // A single dash hit: e.g. a damage of 10 with a ratio of 1.5 leaves 85.
        assertEquals(100 - SUNBLAZE_LONGINUS_DAMAGE.get() * SUNBLAZE_LONGINUS_DASH_DAMAGE_RATIO.get(), z.m_21223_(), 1e-3, "hit once");
        assertFalse(host.player.m_20068_());
    }

    @Test
    void balancePullsThenBurstsAndGrantsBalance() {
        Monster a = zombie("0 0 5", 100);
        run("give sunblaze_balance", "tick 2", "use", "tick 3");
        // The zombie started at 5 on that axis, so below 5 after 3 ticks means it moved toward the
        // player.
        assertTrue(a.m_20189_() < 5, "pulled in");
        host.run("mobhit 5");
        // e.g. an immunity of 0.5 makes mobhit 5 cost 2.5, leaving 17.5.
        assertEquals(20 - 5 * (1 - SUNBLAZE_BALANCE_DAMAGE_IMMUNITY.get()), host.player.m_21223_(), 1e-3);
        host.run("tick 10");
        // A base of 1 is added to the weapon damage, as the attack-damage attribute check in the
        // Rainy Days test shows; e.g. a damage of 7 with a ratio of 2 gives 16, so the zombie ends
        // at 84.
        double burst = (1 + SUNBLAZE_BALANCE_DAMAGE.get()) * SUNBLAZE_BALANCE_BURST_DAMAGE_RATIO.get();
        assertEquals(100 - burst, a.m_21223_(), 1e-3);
        assertTrue(host.player.m_21023_(BALANCE.get()) && cooling(SUNBLAZE_BALANCE));
    }

    @Test
    void sneakHoldingUseTransformsToTheFormOfTheTimeOfDay() {
        run("give sunblaze", "enchant sharpness 2");
        // Sharpness 2 and an m_41773_ value of 7 are set before the transform so the checks after
        // it show both carried over to Longinus.
        main().m_41721_(7);
        // Time 13000 selects Longinus; the time-range test maps 2000 and 22000 to broken_sunblaze,
        // 6000 to sunblaze and 20000 to sunblaze_balance.
        String out = run("sneak on", "time 13000", "hold 60");
        assertTrue(main().m_150930_(SUNBLAZE_LONGINUS.get()));
        assertEquals(2, main().getEnchantmentLevel(Enchantments.f_44977_));
        assertEquals(7, main().m_41773_());
        // Three bolts spawn per transform, yet the player's reading stays at 20.
        assertEquals(3, spawned(out, "minecraft:lightning_bolt"));
        assertEquals(20, host.player.m_21223_(), 1e-3, "the bolts are only for show");
    }

    @Test
    void rainyDaysFiresItsStoredFormsAndRecordsTheTimeOfDay() {
        rainyDays();
        Monster z = zombie("0 0 2", 100);
        String out = run("tick 25", "attack");
        assertEquals(1, spawned(out, "sunblaze_shining")); // broken_sunblaze, the old form
        assertEquals(1, spawned(out, "sunbadge"));         // sunblaze, the new form
        // The projectiles carry the Rainy Days items ITSSTILLRAINS and RAINDROPS, not the items of
        // the forms' own shots.
        assertTrue(all(SunblazeShiningProjectileEntity.class).get(0).getItem().m_150930_(ITSSTILLRAINS.get()));
        assertTrue(all(SunbadgeProjectileEntity.class).get(0).getItem().m_150930_(RAINDROPS.get()));
        assertTrue(cooling(RAINY_DAYS));
        host.run("tick 5");
        assertTrue(z.m_21023_(RAIN_EROSION.get()));
        out = run("tick 20", "look 180 0", "attack");
        // Two in total, one shot per stored form.
        assertEquals(2, spawned(out, "sunblaze_shining") + spawned(out, "sunbadge"), "in the air as well");
        // Recording Longinus at 13000 shifts the forms: broken_sunblaze drops out, sunblaze moves
        // first and Longinus is appended, still two entries.
        run("sneak on", "time 13000", "hold 60", "release", "sneak off");
        assertArrayEquals(new String[] {"sunblaze", "sunblaze_longinus"}, RainyDaysItem.getForms(main()));
        // 1 plus the mean damage of the two forms: e.g. 6 and 10 give 9.
        assertEquals(1 + (SUNBLAZE_DAMAGE.get() + SUNBLAZE_LONGINUS_DAMAGE.get()) / 2.0, attr(Attributes.f_22281_), 1e-6);
        // Attack speed is the plain mean with no base added: e.g. -2.4 and -3.0 give -2.7.
        assertEquals((SUNBLAZE_ATTACK_SPEED.get() + SUNBLAZE_LONGINUS_ATTACK_SPEED.get()) / 2, attr(Attributes.f_22283_), 1e-6);
    }

    @Test
    void shadowCleaverChargesOnHitsAndSpendsThemOnCutters() {
        // 1.5 blocks away, inside the 2.0 reach that the next test establishes.
        Monster z = zombie("0 0 1.5", 100);
        run("give shadow_cleaver", "tick 25", "attack");
        // One hit raises the charges from zero to exactly SHADOW_CLEAVER_HIT_CHARGES, and each use
        // then spends one.
        assertEquals(SHADOW_CLEAVER_HIT_CHARGES.get(), ShadowCleaverItem.getCharges(main()));
        assertEquals(1, spawned(run("use"), "shadow_cutter"));
        assertEquals(SHADOW_CLEAVER_HIT_CHARGES.get() - 1, ShadowCleaverItem.getCharges(main()));
        host.run("tick 3");
        assertTrue(z.m_21023_(SHADOW_ROTTING.get()));
    }

    @Test
    void shadowCleaverReachesTwoBlocksAndOneMoreWithShadowSwallow() {
        // At 2.5 it is outside the 2.0 reach but inside the 3.0 reach once Shadow Swallow adds 1.
        Monster z = zombie("0 0 2.5", 100);
        run("give shadow_cleaver", "tick 25", "attack");
        assertEquals(100, z.m_21223_(), "out of the 2.0 reach");
        run("enchant shadow_swallow 1", "tick 25", "attack");
        assertTrue(z.m_21223_() < 100, "Shadow Swallow: +1 reach");
    }

    @Test
    void animaGreatswordDropsPollutionAndFiresPollutingOnAHitAndInTheAir() {
        Monster z = zombie("0 0 2", 100);
        String out = run("give anima_greatsword", "tick 25", "attack");
        // A hit yields one of each: a pollution drop and a polluting projectile.
        assertEquals(1, spawned(out, "anima_pollution"));
        assertEquals(1, spawned(out, "anima_polluting"));
        assertTrue(cooling(ANIMA_GREATSWORD));
        host.run("tick 15");
        assertTrue(z.m_21023_(ANIMA_POLLUTING.get()));
        out = run("tick 25", "look 180 0", "attack");
        // In the air both still spawn, two in total.
        assertEquals(2, spawned(out, "anima_pollution") + spawned(out, "anima_polluting"));
    }

    @Test
    void bleedingHellfireCutterBurnsAndSplitsOnAHitAndFliesInTheAir() {
        Monster z = zombie("0 0 2", 100);
        assertEquals(1, spawned(run("give bleeding_hellfire", "tick 25", "attack"), "hellfire_cutter"));
        assertTrue(cooling(BLEEDING_HELLFIRE));
        // run clears JOINED, so this counts only the four hellfire_cutting entities the cutter
        // splits into within 5 ticks.
        assertEquals(4, spawned(run("tick 5"), "hellfire_cutting"));
        assertTrue(z.m_21023_(HELLFIRE_BURNING.get()));
        assertEquals(1, spawned(run("tick 25", "look 180 0", "attack"), "hellfire_cutter"));
    }

    @Test
    void starryNightThrowsALightOrDarkStarOnAHitAndInTheAir() {
        Monster z = zombie("0 0 2", 100);
        String out = run("give starry_night", "tick 25", "attack");
        // Exactly one star, light or dark, per hit; isLight() of the first star then picks which
        // effect to expect.
        assertEquals(1, spawned(out, "starry_light") + spawned(out, "starry_dark"));
        StarryProjectileEntity star = all(StarryProjectileEntity.class).get(0);
        host.run("tick 15");
        assertTrue(z.m_21023_((star.isLight() ? STARRY_LIGHT_EFFECT : STARRY_DARK_EFFECT).get()));
        out = run("tick 25", "look 180 0", "attack");
        assertEquals(1, spawned(out, "starry_light") + spawned(out, "starry_dark"));
    }

    @Test
    void heavensVaultShootsFourDistinctVirtuesAndMaybeHumility() {
        Monster z = zombie("0 0 3", 100);
        run("give heavens_vault", "use");
        List<HeavensKnifeProjectileEntity> knives = all(HeavensKnifeProjectileEntity.class);
        // The knives other than Humility hold four different Items.
        assertEquals(4, knives.stream().filter(k -> !k.isHumility()).map(k -> k.getItem().m_41720_()).distinct().count());
        // Passes when there are exactly four knives or when the one at index 4 holds
        // HUMILITY_KNIFE_ITEM.
        assertTrue(knives.size() == 4 || knives.get(4).getItem().m_150930_(HUMILITY_KNIFE_ITEM.get()));
        assertTrue(cooling(HEAVENS_VAULT));
        host.run("tick 5");
        // Either effect is accepted, since which knives hit is not fixed.
        assertTrue(z.m_21223_() < 100 && (z.m_21023_(HEAVENS_ABLUTION_EFFECT.get()) || z.m_21023_(MODEST_EFFECT.get())));
    }

    @Test
    void adamSmasherFiresAHammerThatCountsItsHits() {
        Monster z = zombie("0 0 6", 100);
        String out = run("give adam_smasher", "use");
        assertEquals(1, spawned(out, "adam_smasher_projectile"));
        assertEquals(1, main().m_41773_());
        assertTrue(cooling(ADAM_SMASHER));
        host.run("tick 5");
        assertTrue(z.m_21223_() < 100);
        // The stack's counter reads 1 after the single hit.
        assertEquals(1, AdamSmasherItem.getHitCounter(main()));
    }

    // ---- the rules and branches these jobs rest on

    void hold(String item) { host.player.m_21008_(InteractionHand.MAIN_HAND, host.stack(item, 1)); }

    /**
     * Takes the registry key of the stack's Item and returns its m_135815_(), which the tests
     * compare with bare ids such as broken_sunblaze.
     */
    String id(ItemStack s) { return ForgeRegistries.ITEMS.getKey(s.m_41720_()).m_135815_(); }

    @Test
    void hurtRulesResetInvulnerabilityAndASwallowCutterStacksOnTheThrower() {
        // 1000 so repeated hits in this test never kill it.
        Monster a = zombie("0 0 1.5", 1000);
        run("give shadow_cleaver", "tick 25", "attack");
        float hp = a.m_21223_();
        host.run("attack"); // a weak second swing still lands: the cleaver resets the target's invulnerability
        assertTrue(a.m_21223_() < hp);
        hold("madaxe");
        // Put back at a fixed spot in front of the player before each check, so knockback from
        // earlier hits cannot carry it out of reach.
        a.m_6034_(0.5, 1, 2);
        run("tick 25", "attack");
        hp = a.m_21223_();
        host.run("attack"); // the Mad Axe is not on the list
        // An equal reading shows the quick second Mad Axe swing dealt nothing.
        assertEquals(hp, a.m_21223_());
        hold("shadow_cleaver");
        // One charge is enough for the single cutter fired below.
        ShadowCleaverItem.setCharges(main(), 1);
        a.m_6034_(0.5, 1, 2);
        run("enchant shadow_swallow 1", "use", "tick 5"); // the cutter stacks Shadow Swallow on the thrower instead of rotting
        assertTrue(host.player.m_21023_(SHADOW_SWALLOW_EFFECT.get()) && !a.m_21023_(SHADOW_ROTTING.get()));
    }

    @Test
    void transformFollowsEachTimeRangeOnlyOnAnUnbrokenSneakingHold() {
        run("give sunblaze", "sneak on");
        // Each pair is a time and the id expected after a full 60-tick sneaking hold; 22000 maps
        // back to broken_sunblaze, like 2000.
        String[][] steps = {{"2000", "broken_sunblaze"}, {"6000", "sunblaze"}, {"20000", "sunblaze_balance"}, {"22000", "broken_sunblaze"}};
        for (String[] step : steps) {
            run("time " + step[0], "hold 60", "release");
            assertEquals(step[1], id(main()));
        }
        // Two 59-tick holds do not add up to 60, and a 60-tick hold after sneak off changes
        // nothing, so the stack stays the broken_sunblaze from the last step.
        run("time 13000", "hold 59", "release", "hold 59", "release", "sneak off", "hold 60", "release");
        assertEquals("broken_sunblaze", id(main()), "a broken hold starts over; standing does nothing");
        // Packets naming a form are ignored here: rainy_days lacks the Rain enchantment and rain,
        // and sunblaze_balance is not the form for time 13000.
        ModNetwork.CHANNEL.sendToServer(new TransformPacket("rainy_days"));
        ModNetwork.CHANNEL.sendToServer(new TransformPacket("sunblaze_balance"));
        assertEquals("broken_sunblaze", id(main()), "no Rainy Days without Rain and rain, no form but the time's");
        run("sneak on", "enchant rain 1", "hold 60", "release");
        assertEquals("sunblaze_longinus", id(main()), "Rain without rain follows the time of day");
        // Holding again while already Longinus at the same time spawns no bolts.
        assertEquals(0, spawned(run("hold 60", "release"), "minecraft:lightning_bolt"), "the form held already: no bolts");
    }

    @Test
    void rainyDaysSkillsFollowItsFormsAndItRevertsWithoutRain() {
        rainyDays();
        // With broken_sunblaze and sunblaze stored, use starts no cooldown.
        host.run("use");
        assertFalse(cooling(RAINY_DAYS), "broken + sunblaze: no right-click skill");
        // Recordings at 13000 and 19000 push out both old forms, leaving Longinus and then
        // Balance.
        run("sneak on", "time 13000", "hold 60", "release", "time 19000", "hold 60", "release", "sneak off");
        // A RecordPacket naming broken_sunblaze changes nothing, since only the current time's
        // form is recorded.
        ModNetwork.CHANNEL.sendToServer(new RecordPacket("broken_sunblaze"));
        assertArrayEquals(new String[] {"sunblaze_longinus", "sunblaze_balance"}, RainyDaysItem.getForms(main()), "only the time's form");
        String out = run("tick 25", "attack");
        assertEquals(0, spawned(out, "sunblaze_shining") + spawned(out, "sunbadge"));
        assertFalse(cooling(RAINY_DAYS), "neither form shoots on a left click");
        zombie("0 0 4", 100);
        zombie("2 0 7", 100);
        // Cleared right before the use, so index 0 holds the skill's first player hit and the last
        // index its final one.
        HITS.clear();
        host.run("use"); // both: a rainy dash, then the burst and Balance
        assertTrue(cooling(RAINY_DAYS) && host.player.m_20068_());
        host.run("tick 10");
        // 1 plus the mean damage of the two forms: e.g. 10 and 8 give 10, so ratios of 1.5 and 2
        // expect 15 and 20.
        float dmg = 1 + (SUNBLAZE_LONGINUS_DAMAGE.get() + SUNBLAZE_BALANCE_DAMAGE.get()) / 2F;
        assertEquals(dmg * RAINY_LONGINUS_DASH_DAMAGE_RATIO.get().floatValue(), HITS.get(0), 1e-3, "the dash hit");
        assertEquals(dmg * RAINY_BALANCE_BURST_DAMAGE_RATIO.get().floatValue(), HITS.get(HITS.size() - 1), 1e-3, "the burst");
        assertTrue(host.player.m_21023_(BALANCE.get()));
        run("enchant sharpness 1");
        main().m_41721_(100);
        // The grindstone turns Rainy Days into one broken_sunblaze that keeps Sharpness 1 and the
        // Damage of 100 set by m_41721_.
        assertEquals("grindstone -> 1 broken_sunblaze {Enchantments:[{id:\"minecraft:sharpness\",lvl:1s}],Damage:100}", host.run("grindstone hand").trim());
        // The off-hand Rainy Days is a fresh one without Rain, and a single tick is enough for it
        // to revert.
        run("offhand rainy_days", "tick");
        assertEquals("broken_sunblaze", id(host.player.m_21206_()), "a Rainy Days without Rain reverts");
    }

    @Test
    void shadowCleaverNeedsAChargeCapsItAndChargesTheOffHandToo() {
        host.run("give shadow_cleaver");
        // A fresh cleaver has no charges, so no cutter spawns and no cooldown starts.
        assertEquals(0, spawned(run("use"), "shadow_cutter"));
        assertFalse(cooling(SHADOW_CLEAVER), "no charge, no shot");
        host.run("offhand shadow_cleaver");
        int max = SHADOW_CLEAVER_MAX_CHARGES.get(), hit = SHADOW_CLEAVER_HIT_CHARGES.get();
        // One short of the cap, so the hit shows the clamp: e.g. with max 5 and hit 3, the count
        // ends at 5, not 7.
        ShadowCleaverItem.setCharges(main(), max - 1);
        zombie("0 0 1.5", 100);
        run("tick 25", "attack");
        assertEquals(max, ShadowCleaverItem.getCharges(main()));
        // The off-hand cleaver was not swung yet still gains the hit charges.
        assertEquals(hit, ShadowCleaverItem.getCharges(host.player.m_21206_()));
        // One cutter per hand, each spending one charge from its own stack.
        assertEquals(2, spawned(run("use"), "shadow_cutter"), "one per hand");
        assertEquals(max - 1, ShadowCleaverItem.getCharges(main()));
        assertEquals(hit - 1, ShadowCleaverItem.getCharges(host.player.m_21206_()));
    }

    @Test
    void leftClickEnchantmentsChangeTheShot() {
        zombie("0 0 2", 1000);
        run("give anima_greatsword", "enchant spirit_slayer 1", "tick 25");
        String out = run("attack");
        // Spirit Slayer turns the hit into four pollution drops and no polluting projectile.
        assertEquals(4, spawned(out, "anima_pollution"));
        assertEquals(0, spawned(out, "anima_polluting"));
        hold("starry_night");
        run("enchant polaris 1", "tick 25");
        zombie("0 0 4", 1000);
        out = run("attack", "tick 15");
        // A Polaris hit spawns STARRY_POLARIS_SUB_COUNT sub-projectiles within the attack and the
        // 15 ticks after it.
        assertEquals((long) STARRY_POLARIS_SUB_COUNT.get(), spawned(out, "starry_sub"));
        assertTrue(all(StarryProjectileEntity.class).isEmpty(), "a Polaris star is spent on impact");
        hold("bleeding_hellfire");
        run("enchant dante_symphony 1", "tick 25");
        zombie("0 0 4", 1000);
        host.run("attack");
        // The first cutter carries the Dante flag, and 15 ticks later no cutter remains.
        assertTrue(all(HellfireCutterProjectileEntity.class).get(0).isDanteSymphony());
        host.run("tick 15");
        assertTrue(all(HellfireCutterProjectileEntity.class).isEmpty(), "a Dante cutter stops at its first hit");
    }

    @Test
    void whirlwindAxeSticksAndAriaKnivesHeal() {
        Monster z = zombie("0 0 3", 1000);
        run("give madaxe", "enchant whirlwind 1", "use", "tick 20");
        double impact = MADAXE_BASE_DAMAGE.get() * MADAXE_THROWN_DAMAGE_RATIO.get();
        // Expects more than the impact plus one tick of cutting: e.g. an impact of 8 with a
        // per-tick ratio of 0.25 needs a reading below 990.
        assertTrue(z.m_21223_() < 1000 - impact - impact * MADAXE_WHIRLWIND_DAMAGE_PER_TICK.get() + 1e-3, "cuts on while stuck");
        // The axe's m_20185_ equals the zombie's within 1e-6, so it stays stuck to it.
        assertEquals(z.m_20185_(), all(MadAxeProjectileEntity.class).get(0).m_20185_(), 1e-6);
        hold("heavens_vault");
        // Lowered to 10 so any healing from the Aria knives shows as a rise.
        host.player.m_21153_(10);
        run("enchant aria 1", "use", "tick 5");
        assertTrue(host.player.m_21223_() > 10);
        // Aria knives apply neither effect to the zombie.
        assertFalse(z.m_21023_(HEAVENS_ABLUTION_EFFECT.get()) || z.m_21023_(MODEST_EFFECT.get()));
    }

    @Test
    void adamSmasherRagesAfterEnoughHitsGutsCountsShotsAndTheOffHandPasses() {
        host.run("give adam_smasher");
        // Writes the required hit count straight into the stack's tag under HIT_COUNT_TAG, so the
        // next use fires the rage shot.
        main().m_41784_().m_128405_(AdamSmasherItem.HIT_COUNT_TAG, ADAM_SMASHER_RAGE_REQUIRED_HITS.get());
        host.run("use");
        AdamSmasherProjectileEntity rage = all(AdamSmasherProjectileEntity.class).get(0);
        // A rage shot has mode 1 and carries ADAMS_RAGE_ITEM; firing it resets the counter to 0.
        assertTrue(rage.getMode() == 1 && rage.getItem().m_150930_(ADAMS_RAGE_ITEM.get()));
        assertEquals(0, AdamSmasherItem.getHitCounter(main()));
        // The 30 ticks let the cooldown end before the Guts shot.
        run("tick 30", "enchant guts 1", "use");
        assertEquals(1, AdamSmasherItem.getHitCounter(main()), "a normal Guts shot counts itself");
        // Emptying the main hand leaves only the off-hand hammer, whose use then spawns nothing.
        host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        run("tick 30", "offhand adam_smasher");
        assertEquals(0, spawned(run("use"), "adam_smasher_projectile"));
    }
}
