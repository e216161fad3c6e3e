// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.resources.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.renderer.FaceInfo;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A model baked from its JSON under assets/<ns>/models: the parent chain is followed (the game's
 * item/generated and item/handheld make two flat quads per layer, builtin/entity a custom renderer),
 * elements become one quad per face (element rotation applied), "display" gives the item transforms.
 */
public class SimpleBakedModel implements BakedModel {
    private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
    private final List<BakedQuad> unculled = new ArrayList<>();
    private final JsonObject display = new JsonObject();
    private boolean customRenderer;

    /** Null when the JSON (or a parent in a mod's namespace) is not in the resources; the caller reports it. */
    static SimpleBakedModel load(ResourceLocation loc) {
        boolean item = loc instanceof ModelResourceLocation m && "inventory".equals(m.m_119448_());
        JsonObject json = read(loc.m_135827_(), (item ? "item/" : "") + loc.m_135815_());
        return json == null ? null : bake(json);
    }

    static SimpleBakedModel missing() {
        return bake(JsonParser.parseString("{textures:{all:'minecraft:missingno'},elements:[{from:[0,0,0],to:[16,16,16],faces:{"
                + "down:{texture:'#all'},up:{texture:'#all'},north:{texture:'#all'},south:{texture:'#all'},west:{texture:'#all'},east:{texture:'#all'}}}]}").getAsJsonObject());
    }

    private static JsonObject read(String namespace, String path) {
        InputStream in = SimpleBakedModel.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/models/" + path + ".json");
        if (in == null) return null;
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("bad model json " + namespace + ":" + path, e);
        }
    }

    private static SimpleBakedModel bake(JsonObject json) {
        SimpleBakedModel model = new SimpleBakedModel();
        Map<String, String> textures = new HashMap<>();
        JsonArray elements = null;
        boolean generated = false;
        for (JsonObject m = json; m != null; ) {
            if (m.has("textures")) m.getAsJsonObject("textures").entrySet().forEach(e -> textures.putIfAbsent(e.getKey(), e.getValue().getAsString()));
            if (m.has("display")) m.getAsJsonObject("display").entrySet().forEach(e -> { if (!model.display.has(e.getKey())) model.display.add(e.getKey(), e.getValue()); });
            if (elements == null && m.has("elements")) elements = m.getAsJsonArray("elements");
            if (!m.has("parent")) break;
            ResourceLocation parent = parse(m.get("parent").getAsString());
            String p = parent.m_135815_();
            if (p.equals("builtin/entity")) { model.customRenderer = true; break; }
            if (p.equals("item/generated") || p.equals("item/handheld") || p.equals("builtin/generated")) { generated = elements == null; break; }
            m = read(parent.m_135827_(), p);
            // A missing parent in the minecraft namespace ends the chain with what was gathered so
            // far; the game would load it from its own assets.
            if (m == null && !"minecraft".equals(parent.m_135827_())) {
                ModelManager.MISSING.add(parent);
                return null;
            }
        }
        if (elements != null) {
            for (JsonElement el : elements) model.addElement(el.getAsJsonObject(), textures);
        } else if (generated) {
            for (int i = 0; textures.containsKey("layer" + i); i++) {
                TextureAtlasSprite sprite = sprite(textures, "#layer" + i);
                // Each layer gets only a front and a back quad; the game's item/generated also
                // adds edge quads along the sprite's opaque pixels.
                float[] min = {0F, 0F, 7.5F / 16F}, max = {1F, 1F, 8.5F / 16F}, uv = {0F, 0F, 16F, 16F};
                model.unculled.add(quad(Direction.SOUTH, min, max, uv, sprite, null, null, i));
                model.unculled.add(quad(Direction.NORTH, min, max, uv, sprite, null, null, i));
            }
        }
        return model;
    }

    private void addElement(JsonObject el, Map<String, String> textures) {
        float[] min = vec(el, "from", 0F), max = vec(el, "to", 0F);
        for (int i = 0; i < 3; i++) { min[i] /= 16F; max[i] /= 16F; }
        Quaternionf rot = null;
        float[] origin = null;
        if (el.has("rotation")) {
            JsonObject r = el.getAsJsonObject("rotation");
            float a = (float) Math.toRadians(r.get("angle").getAsFloat());
            String axis = r.get("axis").getAsString();
            // The rotation's "rescale" flag is ignored here; the game stretches the rotated faces
            // back to the block's width when it is set.
            rot = axis.equals("x") ? new Quaternionf().rotationX(a) : axis.equals("y") ? new Quaternionf().rotationY(a) : new Quaternionf().rotationZ(a);
            origin = vec(r, "origin", 8F);
            for (int i = 0; i < 3; i++) origin[i] /= 16F;
        }
        for (Map.Entry<String, JsonElement> f : el.getAsJsonObject("faces").entrySet()) {
            JsonObject face = f.getValue().getAsJsonObject();
            Direction side = Direction.valueOf(f.getKey().toUpperCase(Locale.ROOT));
            // A face's own "rotation" is not read, and a face without "uv" spans the whole sprite;
            // the game derives default UVs from the element's bounds.
            float[] uv = face.has("uv") ? vec(face, "uv", 0F) : new float[] {0F, 0F, 16F, 16F};
            int tint = face.has("tintindex") ? face.get("tintindex").getAsInt() : -1;
            BakedQuad q = quad(side, min, max, uv, sprite(textures, face.get("texture").getAsString()), rot, origin, tint);
            if (face.has("cullface")) culled.computeIfAbsent(Direction.valueOf(face.get("cullface").getAsString().toUpperCase(Locale.ROOT)), d -> new ArrayList<>()).add(q);
            else unculled.add(q);
        }
    }

    private static BakedQuad quad(Direction side, float[] min, float[] max, float[] uv, TextureAtlasSprite sprite, Quaternionf rot, float[] o, int tint) {
        float[][] c = FaceInfo.corners(side, min, max);
        Vector3f n = new Vector3f(side.m_122429_(), side.m_122430_(), side.m_122431_());
        if (rot != null) n.rotate(rot);
        int[] v = new int[32];
        for (int i = 0; i < 4; i++) {
            Vector3f p = new Vector3f(c[i][0], c[i][1], c[i][2]);
            if (rot != null) p.sub(o[0], o[1], o[2]).rotate(rot).add(o[0], o[1], o[2]);
            int k = i * 8;
            v[k] = Float.floatToRawIntBits(p.x); v[k + 1] = Float.floatToRawIntBits(p.y); v[k + 2] = Float.floatToRawIntBits(p.z);
            v[k + 3] = -1;
            v[k + 4] = Float.floatToRawIntBits(sprite.m_118367_(i < 2 ? uv[0] : uv[2]));
            v[k + 5] = Float.floatToRawIntBits(sprite.m_118393_(i == 0 || i == 3 ? uv[1] : uv[3]));
            v[k + 7] = ((int) (n.x * 127F) & 0xFF) | ((int) (n.y * 127F) & 0xFF) << 8 | ((int) (n.z * 127F) & 0xFF) << 16;
        }
        // Shading is always on; the game takes it from the element's "shade", which defaults to
        // true.
        return new BakedQuad(v, tint, side, sprite, true);
    }

    private static TextureAtlasSprite sprite(Map<String, String> textures, String ref) {
        for (int guard = 0; ref.startsWith("#") && guard < 16; guard++) ref = textures.getOrDefault(ref.substring(1), "minecraft:missingno");
        return new TextureAtlasSprite(InventoryMenu.f_39692_, parse(ref));
    }

    private static ResourceLocation parse(String s) {
        int i = s.indexOf(':');
        return i < 0 ? new ResourceLocation("minecraft", s) : new ResourceLocation(s.substring(0, i), s.substring(i + 1));
    }

    private static float[] vec(JsonObject o, String key, float dflt) {
        if (!o.has(key)) return new float[] {dflt, dflt, dflt};
        JsonArray a = o.getAsJsonArray(key);
        float[] out = new float[a.size()];
        for (int i = 0; i < out.length; i++) out[i] = a.get(i).getAsFloat();
        return out;
    }

    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
        return side == null ? unculled : culled.getOrDefault(side, List.of());
    }

    @Override
    public boolean m_7521_() { return customRenderer; }

    /**
     * Always the empty overrides, so item "overrides" in the JSON have no effect; the game keeps
     * the ones baked from the model.
     */
    @Override
    public ItemOverrides m_7343_() { return ItemOverrides.f_111734_; }

    /** Applies the JSON's "display" transform for the context (a left hand mirrors the right one's). */
    @Override
    public BakedModel applyTransform(ItemDisplayContext context, PoseStack pose, boolean leftHand) {
        String key = context.name().toLowerCase(Locale.ROOT).replace("_person_", "person_").replace("_hand", "hand");
        if (!display.has(key)) key = key.replace("left", "right");
        if (!display.has(key)) return this;
        JsonObject t = display.getAsJsonObject(key);
        float[] tr = vec(t, "translation", 0F), r = vec(t, "rotation", 0F), s = vec(t, "scale", 1F);
        float m = leftHand ? -1F : 1F;
        pose.m_252880_(m * tr[0] / 16F, tr[1] / 16F, tr[2] / 16F);
        pose.m_252781_(new Quaternionf().rotationXYZ((float) Math.toRadians(r[0]), (float) Math.toRadians(m * r[1]), (float) Math.toRadians(m * r[2])));
        pose.m_85841_(s[0], s[1], s[2]);
        return this;
    }
}
