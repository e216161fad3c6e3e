/*
 * Starts the mod through Host on a game directory under target and checks what it registered and
 * which config files it wrote. It then edits the main config file on disk and follows the new
 * value through a config reload into the attack damage of a held weapon.
 */
package com.pridalio.toastsweapons;

import static org.junit.jupiter.api.Assertions.*;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The mod started as Forge starts it, through standin.Host. */
class StartTest {
    static final Path GAME = Path.of("target", "test-game");

    @Test
    void loadsAsAWhole() {
        Host host = Host.start(GAME);
        assertEquals(55, ForgeRegistries.ITEMS.getKeys().stream().filter(k -> k.m_135827_().equals("toastsweapons")).count());
        assertTrue(ForgeRegistries.ENTITY_TYPES.containsKey(new ResourceLocation("toastsweapons", "leviathan_axe_thrown")));
        assertTrue(ForgeRegistries.MOB_EFFECTS.containsKey(new ResourceLocation("toastsweapons", "sunburn")));
        assertEquals(10, ForgeRegistries.ENCHANTMENTS.getKeys().stream().filter(k -> k.m_135827_().equals("toastsweapons")).count());
        // Starting alone must create all three files under config/ToastsWeapons, because the test
        // never writes them itself.
        for (String f : new String[] {"toastsweapons.toml", "toastsweapons-rippers.toml", "toastsweapons-cores.toml"})
            assertTrue(Files.exists(GAME.resolve("config/ToastsWeapons/" + f)), f);
    }

    @Test
    void editedConfigValueIsReadBack() throws Exception {
        Host host = Host.start(GAME);
        Path file = GAME.resolve("config/ToastsWeapons/toastsweapons.toml");
        String original = Files.readString(file);
        // The exact tab-indented line is asserted first, so a changed default or layout fails here
        // instead of making the replace below a silent no-op.
        assertTrue(original.contains("\tbaseDamage = 12.0\n")); // the Mad Axe's
        try {
            Files.writeString(file, original.replace("\tbaseDamage = 12.0\n", "\tbaseDamage = 20.0\n"));
            host.run("config");
            assertEquals(20.0, ToastsWeaponsConfig.MADAXE_BASE_DAMAGE.get());
            host.run("give madaxe");
            host.run("tick");
            assertTrue(host.run("status").contains("damage=20.00")); // the held axe's attack damage
        } finally {
            // This runs even when an assertion fails, and "config" reloads the restored text, so
            // later tests that start from the same directory read 12.0 again.
            Files.writeString(file, original);
            host.run("config");
        }
    }
}
