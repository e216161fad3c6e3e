// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.advancements;

// A criterion as read from the advancement's JSON: its trigger id.
public record Criterion(String trigger) {
}
