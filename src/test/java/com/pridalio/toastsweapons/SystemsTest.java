/*
 * Drives Rage and Adrenaline, the Hundred Weapons Box, recipes, enchantments, effects and the
 * compat hooks through text commands to Host, on a game freshly started before each test. Helpers
 * spawn an armourless zombie, put an item in the main hand, run several commands while joining
 * their output, and rewrite one config file around a body. withConfig reloads with "config" after
 * writing and again after restoring, so the body sees the edit and later tests see the shipped
 * file. A static listener copies every LivingHurtEvent into HURTS, which the effect test clears
 * and reads back for each case.
 */
package com.pridalio.toastsweapons;

import static org.junit.jupiter.api.Assertions.*;

import com.pridalio.toastsweapons.client.RageAdrenalineClientHandler;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.core.CoreTrigger;
import com.pridalio.toastsweapons.entity.CalamitousProjectileEntity;
import com.pridalio.toastsweapons.item.HundredWeaponsBoxItem;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import mezz.jei.api.constants.RecipeTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

import static com.pridalio.toastsweapons.RageAdrenalineHandler.*;
import static com.pridalio.toastsweapons.config.RageAdrenalineConfig.*;

/** Rage/Adrenaline, the Hundred Weapons Box, recipes, enchantments, effects, configs and the compat hooks, played through standin.Host. */
class SystemsTest {
    static final Path GAME = Path.of("target", "test-game");
    /**
     * Each grid lists three rows split by " / ", with "-" for an empty slot; the LEVIATHAN centre
     * reads "hand", and every test sets the main-hand item before it runs that grid.
     */
    static final String COSMOS = "craft nether_star - nether_star / nether_star netherite_sword nether_star / nether_star - nether_star";
    static final String LEVIATHAN = "craft - nether_star - / nether_star hand nether_star / - nether_star -";
    /**
     * HURTS is static and its listener is added once when the class loads, so it collects hurts
     * from every test; readers must clear it first. At LOWEST priority the recorded amount comes
     * after other listeners have changed it, and the false flag leaves cancelled events out.
     */
    static final List<String> HURTS = new ArrayList<>();
    static { MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingHurtEvent.class,
            (LivingHurtEvent e) -> HURTS.add(e.getEntity().m_19879_() + " " + e.getSource() + " " + e.getAmount())); }
    Host host;

    @BeforeEach
    void start() { host = Host.start(GAME); }

    Monster zombie(String at) { // no armour: a hit's damage shows as dealt
        host.run("spawn zombie " + at);
        // reduce keeps the last Monster in the entity list, so this picks the zombie just spawned
        // only as long as "spawn" appends to that list.
        Monster z = (Monster) host.level.data.entities.stream().filter(e -> e instanceof Monster).reduce((a, b) -> b).orElseThrow();
        z.m_21051_(Attributes.f_22284_).m_22100_(0);
        return z;
    }

    void hold(String item) { host.player.m_21008_(InteractionHand.MAIN_HAND, host.stack(item, 1)); }

    /**
     * Each command's output is appended in order, so a caller can search the joined text for one
     * marker without knowing which command printed it.
     */
    String run(String... lines) { StringBuilder s = new StringBuilder(); for (String l : lines) s.append(host.run(l)); return s.toString(); }

    /** Edits one value of a file under config/ToastsWeapons/ as a player would, runs body, then puts the file back. */
    void withConfig(String file, String from, String to, Runnable body) throws IOException {
        Path f = GAME.resolve("config/ToastsWeapons/" + file);
        String original = Files.readString(f);
        // Without this check a missing "from" would leave replace writing the file unchanged, and
        // the body would quietly test the shipped value.
        assertTrue(original.contains(from), from);
        try {
            Files.writeString(f, original.replace(from, to));
            host.run("config");
            body.run();
        } finally {
            Files.writeString(f, original);
            host.run("config");
        }
    }

    // ---- Rage / Adrenaline

    @Test
    void rageFillsNearMonstersActivatesWithMAndResetsOnDeath() {
        Monster z = zombie("0 0 2");
        // Full at 0.01 per second takes 100 seconds, 2000 ticks; the extra 10 ticks give margin
        // before the bar is read as exactly 1.0.
        host.run("tick 2010"); // 0.01 per second near a monster
        assertEquals(1.0, rageFraction(host.player));
        // The client handler's value is checked as well, so the bar must have been synced to the
        // client during the same run.
        assertEquals(1.0, RageAdrenalineClientHandler.getRage()); // the sync packet
        assertTrue(host.run("key M").contains("rage_activate"));
        assertTrue(isRageActive(host.player) && RageAdrenalineClientHandler.isRageActive());
        host.run("tick 20");
        float hp = z.m_21223_();
        host.run("attack");
        // The player's bare attack is 1 and the zombie has no armour, so the health drop is 1 plus
        // the boost: with a boost of 0.5 it would read 1.5.
        assertEquals(1 + RAGE_DAMAGE_BOOST.get(), hp - z.m_21223_(), 1e-4);
        host.run("mobhit 100");
        assertFalse(isRageActive(host.player) || RageAdrenalineClientHandler.isRageActive());
        // Neither value can be negative, so a sum of 0 proves both the server bar and the synced
        // client bar were reset by the death.
        assertEquals(0.0, rageFraction(host.player) + RageAdrenalineClientHandler.getRage());
    }

    @Test
    void adrenalineFillsNearAWhitelistedBossShieldsOnceActivatesWithNAndDecays() throws IOException {
        // The whitelist ships empty, so the zombie is listed here to make it count as a boss for
        // filling Adrenaline.
        withConfig("toastsweapons-rippers.toml", "adrenalineBossWhitelist = []", "adrenalineBossWhitelist = [\"minecraft:zombie\"]", () -> {
            Monster z = zombie("0 0 2");
            host.run("key N"); // an empty bar does not activate
            assertFalse(isAdrenalineActive(host.player));
            assertTrue(host.run("tick 1210").contains("adrenaline_full"));
            assertEquals(1.0, adrenalineFraction(host.player));
            // faithful bar: a full unused bar halves the hit and is lost
            assertTrue(host.run("mobhit 4").contains("adrenaline_loss"));
            // Worked numbers: a 4-point hit on 20 health with a reduction of 0.5 leaves 20 - 4 x
            // 0.5 = 18.
            assertEquals(20 - 4 * (1 - ADRENALINE_FULL_DAMAGE_REDUCTION.get()), host.player.m_21223_(), 1e-4);
            assertTrue(adrenalineFraction(host.player) < 0.01);
            // The bar has to be refilled after the loss before N can activate it, which is why the
            // long tick runs first.
            run("tick 1210", "key N");
            assertTrue(isAdrenalineActive(host.player) && RageAdrenalineClientHandler.isAdrenalineActive());
            host.run("tick 20");
            float hp = z.m_21223_();
            host.run("attack");
            // Same arithmetic as the Rage hit: base 1 plus ADRENALINE_DAMAGE_BOOST, with no armour
            // on the zombie.
            assertEquals(1 + ADRENALINE_DAMAGE_BOOST.get(), hp - z.m_21223_(), 1e-4);
            z.m_146870_(); // out of combat: both bars run down
            host.run("tick 400");
            assertFalse(isAdrenalineActive(host.player));
            // Both fractions are checked at once; with no monster left, both bars must have
            // reached exactly 0 within 400 ticks, 20 seconds.
            assertEquals(0.0, adrenalineFraction(host.player) + rageFraction(host.player));
        });
    }

    @Test
    void rageFillsFromDamageTaken() {
        zombie("0 0 30"); // beyond the range where a nearby monster fills the bar
        host.run("mobhit 5");
        // Worked number: with a ratio of 0.01, a 5-point hit leaves Rage at 0.05; no nearby fill
        // can add to it at distance 30.
        assertEquals(5 * RAGE_FILL_ON_HIT_RATIO.get(), rageFraction(host.player), 1e-9);
    }

    // ---- Hundred Weapons Box

    @Test
    void boxStoresCoresOnlyAndTogglesThemFromTheScreen() {
        // In the open screen the given items sit at 90 (box), 91 (seed) and 92 (feather), while 0
        // is the box's first storage slot; clicking 91 then 0 carries the seed in.
        run("give hundred_weapons_box", "give calamity_seed", "give feather", "use", "click 91", "click 0");
        assertTrue(host.run("click 92").contains("feather"));
        // The feather stays on the cursor after clicking box slot 1, which shows that the box
        // refused it.
        assertTrue(host.run("click 1").contains("carried 1 feather")); // not a core: the box refuses it
        // Clicking 92 again sets the feather back in its own slot, so nothing is left carried when
        // the tick runs.
        run("click 92", "tick");
        ItemStack box = host.player.m_21205_();
        assertEquals("[1 calamity_seed]", HundredWeaponsBoxItem.contained(box).toString());
        assertTrue(CoreTrigger.isCarried(host.player, toastsweapons.CALAMITY_SEED.get()));
        // A right-click on box slot 0 flips the core's enabled state, and the tick lets
        // CoreTrigger see the change.
        run("click 0 right", "tick"); // the toggle packet: a disabled core does not count
        assertFalse(CoreTrigger.isCarried(host.player, toastsweapons.CALAMITY_SEED.get()));
        // The disabled state is written into the box stack's tag, which is why the check reads the
        // box and not the seed.
        assertTrue(box.m_41783_().toString().contains("CoreCaseEnabled:0b"));
        run("click 0 right", "tick");
        assertTrue(CoreTrigger.isCarried(host.player, toastsweapons.CALAMITY_SEED.get()));
        run("click 90", "tick"); // the box itself picked up: its screen closes, so no core goes into a stale stack
        assertTrue(host.run("click 91").contains("no open screen"));
        // findBoxes finds the box again after it was picked up and set down, and its contents are
        // unchanged.
        assertEquals("[1 calamity_seed]", HundredWeaponsBoxItem.contained(HundredWeaponsBoxItem.findBoxes(host.player).get(0)).toString());
    }

    @Test
    void shiftClicksMoveCoresInAndOutAndLooseCoresLoseTheirToggle() {
        // With shift held, one click moves each item toward the box, and only the seed is
        // accepted.
        run("give hundred_weapons_box", "give calamity_seed", "give feather", "use", "key LEFT_SHIFT down", "click 91", "click 92");
        ItemStack box = host.player.m_21205_();
        assertEquals("[1 calamity_seed]", HundredWeaponsBoxItem.contained(box).toString()); // the feather stays out
        // Right-click disables the seed first, and the shift-click then moves it back out of the
        // box.
        run("key LEFT_SHIFT up", "click 0 right", "key LEFT_SHIFT down", "click 0", "key LEFT_SHIFT up");
        ItemStack seed = host.player.m_150109_().m_8020_(8); // moved out to the last hotbar slot
        assertTrue(HundredWeaponsBoxItem.contained(box).isEmpty() && seed.m_150930_(toastsweapons.CALAMITY_SEED.get()));
        assertFalse(seed.m_41783_().m_128441_("CoreCaseEnabled")); // the toggle stays in the box
        seed.m_41784_().m_128379_("CoreCaseEnabled", false); // a loose core still flagged loses it when the box closes
        host.run("close");
        assertFalse(seed.m_41783_().m_128441_("CoreCaseEnabled"));
    }

    @Test
    void aBoxInACurioSlotCountsItsCores() {
        // Once "curio hand" moves the box to a curio slot the main hand is empty, so the following
        // checks see only the curio copy.
        run("give hundred_weapons_box", "give calamity_seed", "use", "click 91", "click 0", "close", "curio hand", "tick");
        assertTrue(host.player.m_21205_().m_41619_());
        assertTrue(CoreTrigger.isCarried(host.player, toastsweapons.CALAMITY_SEED.get()));
    }

    @Test
    void boxHoldsNoMoreThanTheConfiguredCapacity() throws IOException {
        // With a capacity of 1 the seed fills the box, and the everstar must stay on the cursor.
        withConfig("toastsweapons-cores.toml", "maxCores = 63", "maxCores = 1", () -> {
            run("give hundred_weapons_box", "give calamity_seed", "give everstar", "use", "click 91", "click 0", "click 92");
            assertTrue(host.run("click 1").contains("carried 1 everstar"));
            // The tooltip shows stored cores over capacity, here 1/1 under the edited config.
            assertTrue(host.run("tooltip").contains("Cores: 1/1"));
        });
    }

    @Test
    void threeCoresGrantTheBoxAndItsAdvancementOnce() {
        run("give calamity_seed", "offhand everstar");
        // A core in the off hand does not count toward the three, so only two count here and no
        // box is granted.
        assertFalse(host.run("tick 20").contains("hundred_weapons_box"), "two cores, one in the off hand");
        run("give cyberware");
        // A third core in the inventory grants the box together with its advancement.
        assertTrue(host.run("tick 20").contains("advancement toastsweapons:hundred_weapons_box done"));
        // The granted box's count is set to 0, so any box found after the relog would be a second
        // grant.
        host.player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(toastsweapons.HUNDRED_WEAPONS_BOX.get())).findFirst().orElseThrow().m_41764_(0);
        run("relog", "tick 40"); // granted once, across a relog too: no second box
        assertTrue(host.player.m_150109_().f_35974_.stream().noneMatch(s -> s.m_150930_(toastsweapons.HUNDRED_WEAPONS_BOX.get())));
    }

    // ---- recipes, JEI, the core condition

    @Test
    void shippedRecipesCraftOnTheGridAndTheSmithingTable() {
        // Output is trimmed before comparing, so only the result text matters and not trailing
        // whitespace.
        assertEquals("craft -> 1 cosmosark", host.run(COSMOS).trim());
        hold("netherite_axe");
        assertEquals("craft -> nothing", host.run(LEVIATHAN).trim()); // needs Sharpness V
        // Smithing refuses the unenchanted axe too, so both the grid and the table check the
        // enchantment.
        assertEquals("smith -> nothing", host.run("smith dragon_egg hand nether_star").trim());
        host.run("enchant sharpness 5");
        assertEquals("craft -> 1 leviathanaxe", host.run(LEVIATHAN).trim());
        assertEquals("smith -> 1 madaxe", host.run("smith dragon_egg hand nether_star").trim());
        hold("netherite_sword");
        host.run("enchant calamity_impending 5");
        // A netherite sword with Calamity Impending V turns into Calamitous Collapse on the same
        // table.
        assertEquals("smith -> 1 calamitous_collapse", host.run("smith dragon_egg hand nether_star").trim());
        // With a feather as the base the same template and addition give Feather Shards.
        assertEquals("smith -> 1 feather_shards", host.run("smith dragon_egg feather nether_star").trim());
    }

    @Test
    void disabledRecipesCraftNothingAndJeiShowsNothing() throws IOException {
        withConfig("toastsweapons.toml", "disableAllRecipes = false", "disableAllRecipes = true", () -> {
            assertEquals("craft -> nothing", host.run(COSMOS).trim());
            assertEquals("smith -> nothing", host.run("smith dragon_egg feather nether_star").trim());
            hold("netherite_axe");
            host.run("enchant sharpness 5");
            assertEquals("craft -> nothing", host.run(LEVIATHAN).trim());
            // The game is started again under the edited config, so the JEI recipe list read below
            // was built with disableAllRecipes = true.
            Host.start(GAME);
            assertTrue(host.jei.recipes.getOrDefault(RecipeTypes.SMITHING, List.of()).isEmpty());
        });
    }

    @Test
    void aStuckLimitOfOneKnocksTheOldSpearOutAndTracksTheNewOne() throws IOException {
        withConfig("toastsweapons.toml", "maxStuck = 3", "maxStuck = 1", () -> {
            // Health is raised to 1000 right after spawning so the zombie survives both spear hits
            // and can still carry a stuck spear.
            Monster z = zombie("0 0 4");
            z.m_21051_(Attributes.f_22276_).m_22100_(1000);
            z.m_21153_(1000);
            run("give calamitous_collapse", "tick 2", "attack", "tick 30", "attack", "tick 15"); // the first spear knocks it back
            assertTrue(z.m_21223_() < 950, "both spears hit");
            // With a limit of 1 the second spear replaces the first, so the count stays at 1 and
            // not 2.
            assertEquals(1, CalamitousProjectileEntity.getStuckCount(z));
        });
    }

    @Test
    void jeiShowsASmithingEntryForEachShippedSmithingRecipe() {
        List<Object> smithing = host.jei.recipes.get(RecipeTypes.SMITHING);
        // Eleven shipped smithing recipes are expected, and each shown entry is then matched by id
        // against the shipped recipe's result item.
        assertEquals(11, smithing.size());
        for (Object o : smithing) {
            var shown = (net.minecraft.world.item.crafting.Recipe<?>) o;
            var shipped = host.recipesById.get(shown.m_6423_());
            assertEquals(shipped.m_8043_(null).m_41720_(), shown.m_8043_(null).m_41720_(), shown.m_6423_().toString());
        }
    }

    // ---- enchantments

    @Test
    void calamityImpendingAddsDamageAndWearsTheBladeEverySecond() {
        hold("netherite_sword");
        // An empty reply means the enchantment was applied without complaint.
        assertTrue(host.run("enchant calamity_impending 3").isEmpty());
        assertTrue(host.run("enchant sharpness 1").startsWith("cannot enchant")); // incompatible
        host.run("tick 1");
        // The base is read after one tick, before the 20-tick second has passed and the bonus has
        // been added.
        double base = host.player.m_21133_(Attributes.f_22281_);
        host.run("tick 20");
        // Worked numbers: with 1.0 damage per level, level 3 adds 3.0; 20 ticks are one second, so
        // the wear is 3 times the per-second amount.
        assertEquals(base + 3 * ToastsWeaponsConfig.CALAMITY_IMPENDING_DAMAGE_PER_LEVEL.get(), host.player.m_21133_(Attributes.f_22281_), 1e-9);
        assertEquals(3 * ToastsWeaponsConfig.CALAMITY_IMPENDING_DURABILITY_PER_SECOND.get(), host.player.m_21205_().m_41773_());
        run("select 1", "tick 20"); // another hotbar slot: the bonus goes
        // With the enchanted sword out of the selected slot the attack attribute falls back to the
        // bare-hand 1.0.
        assertEquals(1.0, host.player.m_21133_(Attributes.f_22281_), 1e-9);
    }

    @Test
    void eachEnchantmentGoesOnItsWeaponOnlyAndTheTabHasItsBookWithATooltip() {
        Map.of("whirlwind", "madaxe", "aria", "heavens_vault", "shadow_swallow", "shadow_cleaver", "dante_symphony", "bleeding_hellfire",
                "spirit_slayer", "anima_greatsword", "guts", "adam_smasher", "polaris", "starry_night", "rain", "sunblaze",
                "calamity_impending", "excalibur", "feather_molt", "feather_shards").forEach((ench, weapon) -> {
            hold(weapon);
            assertEquals("", host.run("enchant " + ench + " 1"), ench);
            // Madaxe is the wrong weapon for every enchantment but whirlwind, whose own weapon is
            // madaxe, so whirlwind is tried on heavens_vault.
            hold(ench.equals("whirlwind") ? "heavens_vault" : "madaxe");
            assertTrue(host.run("enchant " + ench + " 1").startsWith("cannot enchant"), ench);
        });
        List<ItemStack> books = toastsweapons.TAB.get().getDisplayItems().stream().filter(s -> s.m_41720_() instanceof EnchantedBookItem).toList();
        // Ten books in the tab match the ten enchantments in the map above.
        assertEquals(10, books.size());
        for (ItemStack book : books) {
            String id = EnchantedBookItem.m_41163_(book).m_128728_(0).m_128461_("id");
            host.player.m_21008_(InteractionHand.MAIN_HAND, book);
            // The key is built from the book's id: "toastsweapons:guts" gives
            // "enchantment.toastsweapons.guts.tooltip", and its text must appear in the tooltip.
            String tip = net.minecraft.network.chat.MutableComponent.LANG.get("enchantment." + id.replace(':', '.') + ".tooltip");
            assertTrue(host.run("tooltip").contains(tip), id);
        }
    }

    // ---- effects

    @Test
    void damageOverTimeEffectsHurtWithTheirDamageTypes() {
        Map.of("anima_polluting", "anima", "heavens_ablution", "heaven", "modest", "heaven", "hellfire_burning", "hellfire",
                "shadow_rotting", "shadow", "starry_light", "starry", "starry_dark", "starry").forEach((effect, type) -> {
            Monster z = zombie("0 0 3");
            HURTS.clear();
            run("effect " + z.m_19879_() + " " + effect + " 2 1", "tick 20"); // amplifier 1: twice the configured 1.0
            // Only the first recorded hurt is compared, so the zombie's first damage tick must
            // carry the effect's own damage type and an amount of 2.0.
            assertTrue(HURTS.size() > 0 && HURTS.get(0).equals(z.m_19879_() + " DamageSource (toastsweapons." + type + "_damage) 2.0"), effect + " " + HURTS);
            // The zombie is removed so it does not linger while the next case spawns its own.
            z.m_146870_();
        });
    }

    @Test
    void balanceRainErosionSunburnAndShadowSwallowChangeStatsAndHits() {
        host.run("effect me balance 5");
        // Worked numbers: with a boost of 0.2 the base attack speed of 4 becomes 4 x 1.2 = 4.8.
        assertEquals(4 * (1 + ToastsWeaponsConfig.SUNBLAZE_BALANCE_ATTACK_SPEED_BOOST.get()), host.player.m_21133_(Attributes.f_22283_), 1e-9);
        Monster z = zombie("0 0 1");
        z.m_21051_(Attributes.f_22284_).m_22100_(10);
        host.run("effect " + z.m_19879_() + " rainerosion 5");
        // With 10 armour and a percentage of 0.3 the zombie keeps 10 x 0.7 = 7.
        assertEquals(10 * (1 - ToastsWeaponsConfig.RAIN_EROSION_ARMOR_PERCENT.get()), z.m_21133_(Attributes.f_22284_), 1e-9);
        // 100 ticks are the 5 seconds the effect lasts, so by then it has run out.
        host.run("tick 100");
        assertEquals(10, z.m_21133_(Attributes.f_22284_), 1e-9, "the armour comes back when the effect runs out");
        // Armour goes back to 0 so the next hit's damage reads as dealt.
        z.m_21051_(Attributes.f_22284_).m_22100_(0);
        run("effect " + z.m_19879_() + " sunburn 30", "effect me shadow_swallow 30 1", "tick 20");
        float hp = z.m_21223_();
        host.run("attack"); // (1 + 2 stacks) x 1.3, and the stacks are spent
        // Worked numbers: with 0.5 per stack, (1 + 2 x 0.5) x 1.3 = 2.6.
        assertEquals((1 + 2 * ToastsWeaponsConfig.SHADOW_SWALLOW_DAMAGE_PER_STACK.get()) * 1.3, hp - z.m_21223_(), 1e-4);
        assertFalse(host.player.m_21023_(toastsweapons.SHADOW_SWALLOW_EFFECT.get()));
    }

    @Test
    void f1HidesTheHudsEvenOverAnOpenScreen() {
        // "rippers/" in the frame marks the Rage and Adrenaline HUD textures.
        assertTrue(host.run("render").contains("rippers/"));
        run("key F1", "give hundred_weapons_box", "use");
        String frame = host.run("render");
        // After F1 the box screen is still drawn while the HUD textures are gone.
        assertTrue(frame.contains("hundred_weapons_box.png") && !frame.contains("rippers/"), frame);
        run("close", "key F1");
        assertTrue(host.run("render").contains("rippers/"));
    }

    // ---- Curios, Better Combat

    @Test
    void curioSlotsHoldTheWingsAndCores() {
        host.run("curio angels_wings");
        // The player is set 12 blocks up and the 40 ticks let the fall finish before health is
        // read.
        host.player.m_6034_(0.5, 12, 0.5);
        host.run("tick 40");
        assertEquals(20f, host.player.m_21223_()); // no fall damage with the wings on
        run("curio calamity_seed 1", "spawn zombie 0 0 2", "tick 20");
        // With the seed in curio slot 1, the attack's output must mention its mark.
        assertTrue(host.run("attack").contains("calamity_seed_mark"));
    }

    @Test
    void betterCombatBlacklistsAndUnregistersTheSelfAnimatedWeaponsAtServerStart() {
        // Two weapons are registered before start; afterwards only madaxe is left, and cosmosark
        // is also gone from the encoded form.
        Map<ResourceLocation, String> reg = net.bettercombat.logic.WeaponRegistry.registrations;
        reg.put(new ResourceLocation("toastsweapons", "cosmosark"), "{}");
        reg.put(new ResourceLocation("toastsweapons", "madaxe"), "{}");
        Host.start(GAME);
        assertEquals("[toastsweapons:madaxe]", reg.keySet().toString());
        assertFalse(net.bettercombat.logic.WeaponRegistry.encodedRegistrations.contains("cosmosark"));
        // Start appends the three self-animated weapon ids to the end of the fallback blacklist
        // regex.
        assertTrue(net.bettercombat.BetterCombat.fallbackConfig.value.blacklist_item_id_regex.endsWith("|leviathanaxe|cosmosark|calamitous_collapse"));
    }
}
