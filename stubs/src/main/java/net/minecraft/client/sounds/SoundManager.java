// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

// No audio: keeps the sounds that are playing.
public class SoundManager {
    public final List<SoundInstance> playing = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        if (!playing.contains(sound)) playing.add(sound);
    }

    public void m_120399_(SoundInstance sound) { playing.remove(sound); }
}
