// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.particle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistries;

// Keeps the registered providers and the live particles; ticks and draws them.
public class ParticleEngine {
    private static final ResourceLocation PARTICLE_ATLAS = new ResourceLocation("minecraft", "textures/atlas/particles.png");
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    public final List<Particle> particles = new ArrayList<>();

    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        // Sprites are read from the particle definition lazily, on the first pick, rather than
        // being filled in on a resource reload as the game does.
        providers.put(type, registration.m_107419_(new MutableSpriteSet(ForgeRegistries.PARTICLE_TYPES.getKey(type))));
    }

    // addParticle of the client level ends here; null when no provider is registered for the type
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle m_107370_(T options, double x, double y, double z,
                                                         double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        Minecraft mc = Minecraft.m_91087_();
        if (provider == null || mc.f_91073_ == null) return null;
        Particle p = provider.m_6966_(options, mc.f_91073_, x, y, z, xSpeed, ySpeed, zSpeed);
        if (p != null) {
            p.sync();
            particles.add(p);
        }
        return p;
    }

    public void tick() {
        for (Particle p : new ArrayList<>(particles)) {
            p.m_5989_();
            p.sync();
        }
        // One unbounded list is ticked here, while the game keeps a queue for each render type
        // capped at 16384 particles that drops the oldest.
        particles.removeIf(p -> !p.m_107276_());
    }

    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        for (Particle p : particles) {
            p.sync();
            p.m_5744_(buffer, camera, partialTick);
        }
    }

    // The sprites named by assets/<ns>/particles/<name>.json, read when first asked for.
    static class MutableSpriteSet implements SpriteSet {
        private final ResourceLocation id;
        private List<TextureAtlasSprite> sprites;

        MutableSpriteSet(ResourceLocation id) { this.id = id; }

        private List<TextureAtlasSprite> sprites() {
            if (sprites != null) return sprites;
            sprites = new ArrayList<>();
            ResourceLocation json = new ResourceLocation(id.m_135827_(), "particles/" + id.m_135815_() + ".json");
            try (InputStream in = Minecraft.openResource(json)) {
                if (in == null) return sprites;
                JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (var t : o.getAsJsonArray("textures")) {
                    ResourceLocation name = ResourceLocation.m_135820_(t.getAsString());
                    sprites.add(new TextureAtlasSprite(PARTICLE_ATLAS, new ResourceLocation(name.m_135827_(), "particle/" + name.m_135815_())));
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException("bad particle definition " + json, e);
            }
            return sprites;
        }

        @Override
        public TextureAtlasSprite m_213979_(RandomSource random) {
            List<TextureAtlasSprite> s = sprites();
            // An empty set gives null here, unlike the game's set, which picks with
            // random.nextInt(size) and so throws when empty.
            return s.isEmpty() ? null : s.get(random.m_188503_(s.size()));
        }
    }
}
