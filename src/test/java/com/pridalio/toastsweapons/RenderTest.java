/*
 * Checks what the client draws by running semicolon-separated command scripts through a scripted
 * host and reading the text it prints for each frame. play() starts a new host, and run() fails on
 * any step whose output mentions a render error or a missing resource, so every test also checks
 * for those. by() sums the vertex counts from "drawn by" lines; tests compare these across frames
 * to see a held item hidden, plain, or glowing at double the count. toClient() sends a packet from
 * the server to this player to set client state directly.
 */
package com.pridalio.toastsweapons;

import static org.junit.jupiter.api.Assertions.*;

import com.pridalio.toastsweapons.core.ModCores;
import com.pridalio.toastsweapons.entity.*;
import com.pridalio.toastsweapons.networking.*;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Collectors;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;
import standin.Host;

/** What the client draws: entity and world-space renderers, item hooks, wings, particles, core marks, the box screen. */
class RenderTest {
    Host host;

    /** A fresh world, then the commands; the output of every frame is checked for render errors and missing resources. */
    String play(String script) {
        host = Host.start(Path.of("target", "test-game"));
        return run(script);
    }

    String run(String script) {
        StringBuilder out = new StringBuilder();
        // Splits on ";" only, so no single command can contain a semicolon.
        for (String c : script.split(";")) out.append(host.run(c));
        // (?s) lets the dot cross newlines, so the pattern covers the whole output and not just
        // its first line.
        assertFalse(out.toString().matches("(?s).*(render error|missing ).*"), out.toString());
        return out.toString();
    }

    /** Vertices drawn by an entity type, a level stage or the first-person hands in a frame (0 when absent). */
    static int by(String frame, String who) {
        // Lines read "drawn by <who> x<n>"; the number after the last x is summed, so repeated
        // lines in one frame add up, and no matching line gives 0.
        return frame.lines().filter(l -> l.startsWith("drawn by " + who + " x")).mapToInt(l -> Integer.parseInt(l.substring(l.lastIndexOf('x') + 1))).sum();
    }

    void toClient(Object packet) { ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> host.player), packet); }

    @Test
    void everyEntityTypeIsDrawnWhenInTheWorld() {
        Set<String> drawn = new TreeSet<>();
        // Each script runs in a fresh world and ends with a render; the third word of every "drawn
        // by" line with a nonzero count names a type that was drawn.
        for (String s : new String[] {"give madaxe;use", "spawn zombie 0 0 2;give sunblaze;attack", "spawn zombie 0 0 2;give broken_sunblaze;attack",
                "spawn zombie 0 0 2;give shadow_cleaver;attack;tick 2;use", "give anima_greatsword;attack", "spawn zombie 0 0 4;give bleeding_hellfire;attack;tick 4",
                "spawn zombie 0 0 3;give starry_night;attack;render;tick 8", "give heavens_vault;use", "give adam_smasher;use",
                "give feather_shards;tick 130;spawn zombie 0 0 2;attack", "spawn zombie 0 0 2;give excalibur;use;attack",
                "give calamitous_collapse;attack;render;spawn zombie 0 0 3;use;tick 1;attack;tick 2",
                "spawn zombie 0 0 2;offhand calamity_seed;give netherite_sword;attack", "give cosmosark;hold 30 attack;release;use;tick 2"})
            play(s + ";render").lines().filter(l -> l.startsWith("drawn by") && !l.endsWith(" x0")).forEach(l -> drawn.add(l.split(" ")[2]));
        // the other star colour, and what the Leviathan Axe and a finished slash chain make, added as their code adds them
        play("give leviathanaxe;spawn zombie 0 0 6");
        var p = host.player; var l = host.level;
        Vec3 look = p.m_20154_(), o = p.m_146892_().m_82549_(look), ahead = p.m_20182_().m_82549_(look.m_82490_(3));
        // Spawns the star colour the scripts did not produce: light when no starry_light was
        // drawn, dark otherwise.
        boolean light = !drawn.contains("toastsweapons:starry_light");
        StarryProjectileEntity star = new StarryProjectileEntity(l, p, light);
        star.setItem(new ItemStack((light ? toastsweapons.STARRY_LIGHT_ITEM : toastsweapons.STARRY_DARK_ITEM).get()));
        l.m_7967_(star);
        l.m_7967_(new LeviathanAxeThrowEntity(l, p, o, look, 5F));
        l.m_7967_(new LeviathanOrbitAxeEntity(l, p, o, 5F, 360, false));
        l.m_7967_(new LeviathanFrostGeyserEntity(l, ahead.f_82479_, ahead.f_82480_, ahead.f_82481_));
        l.m_7967_(new LeviathanFrostRingEntity(l, ahead.f_82479_, ahead.f_82480_, ahead.f_82481_));
        l.m_7967_(new LeviathanQiEntity(l, p, o, look, new Vec3(1, 0, 0), 5F));
        l.m_7967_(new LeviathanIceSpikeEntity(l, p, ahead, p.m_146908_(), 5F, 4.0));
        l.m_7967_(new LeviathanBeamEntity(l, p));
        l.m_7967_(new LeviathanIceOrbEntity(l, p, o, look, 5F));
        l.m_7967_(new CalamitousMarkEntity(l, ahead.m_82520_(0, 1.5, 0), p.m_20148_()));
        // Renders after 0, 1 and 15 further ticks, so entities are seen both new and slightly
        // aged.
        run("render;tick 1;render;tick 14;render").lines().filter(s -> s.startsWith("drawn by") && !s.endsWith(" x0")).forEach(s -> drawn.add(s.split(" ")[2]));
        // Every registered entity type in the toastsweapons namespace, as strings.
        Set<String> types = ForgeRegistries.ENTITY_TYPES.getKeys().stream().filter(k -> k.m_135827_().equals("toastsweapons")).map(String::valueOf).collect(Collectors.toCollection(TreeSet::new));
        // Pinned at 34, so a newly registered type fails here until a script above draws it.
        assertEquals(34, types.size());
        types.removeAll(drawn);
        // Whatever remains was registered but never drawn.
        assertEquals(Set.of(), types, "registered types never drawn");
    }

    @Test
    void cosmosArkSlashTrailChainsAndTearAreDrawnInTheWorld() throws Exception {
        String f = play("give cosmosark;hold 3 attack;render");
        assertTrue(by(f, "stage AFTER_ENTITIES") > 0, f); // the 180° slash with its ghosts
        run("tick 1");
        Thread.sleep(20);
        f = run("render");
        assertTrue(f.contains("(toastsweapons:textures/vfx/circle.png)") && !f.contains("cosmosark_thrown"), f); // needle/thunder trails
        f = run("hold 30 attack;render;release");
        assertTrue(by(f, "toastsweapons:cosmosark_thrown") > 0 && by(f, "stage AFTER_ENTITIES") > 0, f); // star chain to the thrown blade
        f = play("spawn zombie 0 0 2;give cosmosark;use;tick 30;use;use;tick 20;render");
        assertTrue(by(f, "stage AFTER_CUTOUT_BLOCKS") > 0 && f.contains("(toastsweapons:textures/item/thestars.png)"), f); // the tear spindle
    }

    @Test
    void leviathanSweepArcAndLockMarksAreDrawnInTheWorld() {
        play("give leviathanaxe;spawn zombie 0 0 6");
        int zombie = host.level.data.entities.get(host.level.data.entities.size() - 1).m_19879_();
        // Sends a lock of 2 on the zombie; the frame must show the text ×2, and an empty map
        // clears it.
        toClient(new LeviathanLockPacket(Map.of(zombie, 2)));
        assertTrue(run("render").contains("world text ×2"));
        toClient(new LeviathanLockPacket(Map.of()));
        assertFalse(run("render").contains("world text"));
        String f = run("hold 3 attack;render;release;tick 20");
        assertTrue(by(f, "stage AFTER_ENTITIES") > 0, f);
    }

    boolean customRenderer(String item) {
        return host.mc.m_91304_().m_119422_(new ModelResourceLocation(Host.id(item), "inventory")).m_7521_();
    }

    @Test
    void calamitousCollapseHeldSwordGlowsWhenReadyAndHidesWhileThePhantomPlays() {
        int ready = by(play("give calamitous_collapse;tick 1;render"), "first-person hands");
        assertTrue(customRenderer("calamitous_collapse"));
        String idle = run("use;tick 1;render"); // an idle phantom: the sword stays, the phantom draws nothing yet
        assertTrue(idle.contains("drawn by toastsweapons:calamitous_slash x0") && by(idle, "first-person hands") == ready, idle);
        assertEquals(0, by(run("attack;render"), "first-person hands"));
        int plain = by(run("tick 40;render"), "first-person hands"); // summon cooldown: calamity not ready, no glow
        // The glow doubles the hand vertices: ready must be exactly twice plain, for example 48
        // against 24.
        assertTrue(plain > 0 && ready == 2 * plain, ready + " / " + plain);
        assertEquals(0, by(run("attack;tick 1;render"), "first-person hands")); // throw cooldown, no phantom
    }

    @Test
    void cosmosArkHeldBladeHidesWhileItsScissorIsOutAndGlowsWithCharges() {
        assertEquals(0, by(play("spawn zombie 0 0 2;give cosmosark;use;tick 2;render"), "first-person hands"));
        assertTrue(customRenderer("cosmosark"));
        int charged = by(run("tick 40;render"), "first-person hands"); // the strike hit: full charges
        int spent = by(run("use;use;tick 60;render"), "first-person hands"); // the tear spent them
        // Full charges draw twice the vertices of spent ones, the same doubling as the sword's
        // glow.
        assertTrue(spent > 0 && charged == 2 * spent, charged + " / " + spent);
    }

    @Test
    void leviathanAxeGlowsWhileDeriveRunsAndHidesWhileChopping() {
        int plain = by(play("give leviathanaxe;tick 1;render"), "first-person hands");
        assertTrue(customRenderer("leviathanaxe"));
        // A third value of 100 makes the next frame draw more hand vertices with the additive
        // overlay; 0 switches this off before the frame after.
        toClient(new LeviathanFrostPacket(0, 0, 100));
        String f = run("render");
        toClient(new LeviathanFrostPacket(0, 0, 0));
        assertTrue(by(f, "first-person hands") > plain && f.contains("toastsweapons_entity_additive_emissive_overlay"), f);
        assertEquals(plain, by(run("render"), "first-person hands"));
        assertEquals(0, by(run("hold 3 attack;render;release;tick 20"), "first-person hands"));
    }

    @Test
    void angelWingsAreDrawnOnThePlayerWhoWearsThem() {
        String wings = "entity_cutout_no_cull(toastsweapons:textures/entity/angels_wings.png)";
        assertFalse(play("render").contains(wings));
        assertTrue(run("equip chest angels_wings;tick 10;render").contains(wings));
        // Wings worn in a curio slot, in a new world, are drawn too.
        assertTrue(play("curio angels_wings;tick 1;render").contains(wings));
    }

    @Test
    void everyParticleTypeIsMadeByItsProviderWithItsSprites() {
        play("tick 1");
        for (RegistryObject<SimpleParticleType> t : List.of(toastsweapons.RAGE_SPARK, toastsweapons.ADRENALINE_SPARK, toastsweapons.TEAR_ORB, toastsweapons.CALAMITY_ORB,
                toastsweapons.LEVIATHAN_SPARK, toastsweapons.CALAMITY_FLASH, toastsweapons.CALAMITY_SIGIL, toastsweapons.LEVIATHAN_SHARD))
            host.level.m_8767_(t.get(), 0.5, 2.5, 3, 1, 0, 0, 0, 0);
        // Eight simple particle types plus one arc particle with its own options make nine
        // particles, all at one spot.
        host.level.m_8767_(new com.pridalio.toastsweapons.particle.CalamityArcParticleOptions(new Vec3(1, 0, 0), 2F, 1F, 0.25F, 0.6F), 0.5, 2.5, 3, 1, 0, 0, 0, 0);
        assertEquals(9, host.mc.particleEngine.particles.size());
        // Only five distinct classes among the nine, so some providers share a particle class.
        assertEquals(5, host.mc.particleEngine.particles.stream().map(Object::getClass).distinct().count());
        assertTrue(run("render").contains("world entity_translucent(minecraft:textures/atlas/particles.png)"));
    }

    @Test
    void carriedCoresGetGoldCornersOnTheHotbar() {
        String f = play("give madaxe;give frenzy_blade;render");
        List<String> gui = f.lines().filter(l -> l.startsWith("gui Draw[kind=")).toList();
        // The core at x 145 is tinted NORMAL_ICON_TINT, while the plain weapon draws with color
        // -1.
        assertTrue(gui.stream().anyMatch(l -> l.contains("text=toastsweapons:frenzy_blade, x=145.0") && l.contains("color=" + ModCores.NORMAL_ICON_TINT)), f);
        assertTrue(gui.stream().anyMatch(l -> l.contains("text=toastsweapons:madaxe") && l.contains("color=-1")), f);
        List<String> fills = gui.stream().filter(l -> l.contains("kind=fill")).toList();
        assertEquals(8, fills.size(), f); // four corner brackets, on the core's slot only
        // All eight fills sit at x 145, 156 or 160, within the core's slot.
        assertTrue(fills.stream().allMatch(l -> l.matches(".*x=1(45|56|60)\\.0.*")), f);
    }

    @Test
    void boxScreenTogglesACoreOnRightClickAndGreysIt() {
        String f = play("give hundred_weapons_box;give frenzy_blade;use;render");
        assertTrue(f.contains("gui Draw[kind=blit, texture=toastsweapons:textures/gui/container/hundred_weapons_box.png") && f.contains("width=256, height=256"), f);
        run("click 91;click 0");
        // A right click on the box slot toggles the core and leaves the cursor empty.
        assertTrue(run("click 0 right").contains("carried empty"));
        f = run("tick 1;render");
        // The toggled core draws greyed with DISABLED_ICON_TINT at 117, 29, and its slot gets no
        // gold fill.
        assertTrue(f.contains("text=toastsweapons:frenzy_blade, x=117.0, y=29.0, width=16, height=16, color=" + ModCores.DISABLED_ICON_TINT), f);
        assertFalse(f.contains("kind=fill, texture=null, text=null, x=117.0"), f);
        assertTrue(run("click 1 right").contains("carried empty")); // an empty box slot: nothing to toggle or take
    }
}
