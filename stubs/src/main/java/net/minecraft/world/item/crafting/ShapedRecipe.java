// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final int width, height;
    private final NonNullList<Ingredient> recipeItems;
    private final ItemStack result;
    private final boolean showNotification;

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
                        NonNullList<Ingredient> recipeItems, ItemStack result, boolean showNotification) {
        this.id = id; this.group = group; this.category = category; this.width = width; this.height = height;
        this.recipeItems = recipeItems; this.result = result; this.showNotification = showNotification;
    }

    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return RecipeSerializer.f_44076_; }
    public String m_6076_() { return group; }
    @Override public CraftingBookCategory m_245232_() { return category; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public NonNullList<Ingredient> m_7527_() { return recipeItems; }
    public boolean m_271738_() { return showNotification; }
    public int m_44220_() { return width; }
    public int m_44221_() { return height; }
    @Override public boolean m_8004_(int w, int h) { return w >= width && h >= height; }

    @Override public boolean matches(CraftingContainer c, Level level) { return m_5818_(c, level); }
    @Override public ItemStack assemble(CraftingContainer c, RegistryAccess access) { return m_5874_(c, access); }

    /** The pattern fits at some offset, plain or mirrored, and every cell outside it is empty. */
    @Override public boolean m_5818_(CraftingContainer c, Level level) {
        for (int x = 0; x <= c.m_39347_() - width; x++)
            for (int y = 0; y <= c.m_39346_() - height; y++)
                if (fits(c, x, y, true) || fits(c, x, y, false)) return true;
        return false;
    }

    private boolean fits(CraftingContainer c, int ox, int oy, boolean mirror) {
        for (int x = 0; x < c.m_39347_(); x++)
            for (int y = 0; y < c.m_39346_(); y++) {
                int px = x - ox, py = y - oy;
                Ingredient ing = Ingredient.f_43901_;
                if (px >= 0 && py >= 0 && px < width && py < height)
                    ing = recipeItems.get((mirror ? width - px - 1 : px) + py * width);
                if (!ing.test(c.m_8020_(x + y * c.m_39347_()))) return false;
            }
        return true;
    }

    @Override public ItemStack m_5874_(CraftingContainer c, RegistryAccess access) { return result.m_41777_(); }

    /** {"item": id, "count": n}. */
    public static ItemStack m_151274_(JsonObject json) {
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        if (count < 1) throw new JsonSyntaxException("Invalid output count: " + count);
        // Forge also reads an nbt entry of the result into the stack's tag; this stub ignores it.
        return new ItemStack(Ingredient.item(json.get("item").getAsString()), count);
    }

    /** Reads the vanilla "minecraft:crafting_shaped" JSON: group, category, key, pattern, result, show_notification. */
    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        @Override public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            String group = json.has("group") ? json.get("group").getAsString() : "";
            // The game falls back to MISC for an unknown category name; here valueOf throws
            // IllegalArgumentException for one.
            CraftingBookCategory category = json.has("category")
                    ? CraftingBookCategory.valueOf(json.get("category").getAsString().toUpperCase(Locale.ROOT)) : CraftingBookCategory.MISC;
            Map<Character, Ingredient> key = new HashMap<>();
            // The game also rejects key symbols that the pattern never uses; this stub accepts
            // them.
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("key").entrySet()) {
                if (e.getKey().length() != 1 || e.getKey().equals(" ")) throw new JsonSyntaxException("Invalid key entry: '" + e.getKey() + "'");
                key.put(e.getKey().charAt(0), Ingredient.m_43917_(e.getValue()));
            }
            String[] rows = json.getAsJsonArray("pattern").asList().stream().map(JsonElement::getAsString).toArray(String[]::new);
            if (rows.length == 0 || rows.length > 3) throw new JsonSyntaxException("Invalid pattern size");
            // The game also limits rows to 3 columns; this stub checks only that rows share a
            // width, so wider patterns load here.
            for (String row : rows) if (row.length() != rows[0].length()) throw new JsonSyntaxException("Pattern rows must be the same width");
            // Blank outer rows and columns are cut off, so the shape may sit anywhere in the grid.
            int x0 = Integer.MAX_VALUE, x1 = -1, y0 = Integer.MAX_VALUE, y1 = -1;
            for (int y = 0; y < rows.length; y++)
                for (int x = 0; x < rows[y].length(); x++)
                    if (rows[y].charAt(x) != ' ') { x0 = Math.min(x0, x); x1 = Math.max(x1, x); y0 = Math.min(y0, y); y1 = Math.max(y1, y); }
            if (x1 < 0) throw new JsonSyntaxException("Empty pattern");
            int w = x1 - x0 + 1, h = y1 - y0 + 1;
            NonNullList<Ingredient> items = NonNullList.m_122779_();
            for (int y = y0; y <= y1; y++) {
                for (char ch : rows[y].substring(x0, x1 + 1).toCharArray()) {
                    Ingredient ing = ch == ' ' ? Ingredient.f_43901_ : key.get(ch);
                    if (ing == null) throw new JsonSyntaxException("Pattern references symbol '" + ch + "' but it's not defined in the key");
                    items.add(ing);
                }
            }
            ItemStack result = m_151274_(json.getAsJsonObject("result"));
            boolean notify = !json.has("show_notification") || json.get("show_notification").getAsBoolean();
            return new ShapedRecipe(id, group, category, w, h, items, result, notify);
        }

        @Override public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            int w = buf.m_130242_(), h = buf.m_130242_();
            String group = buf.m_130277_();
            CraftingBookCategory category = CraftingBookCategory.values()[buf.m_130242_()];
            NonNullList<Ingredient> items = NonNullList.m_122779_();
            for (int i = 0; i < w * h; i++) items.add(Ingredient.m_43940_(buf));
            ItemStack result = buf.m_130267_();
            return new ShapedRecipe(id, group, category, w, h, items, result, buf.readBoolean());
        }

        @Override public void m_6178_(FriendlyByteBuf buf, ShapedRecipe r) {
            buf.m_130130_(r.width);
            buf.m_130130_(r.height);
            buf.m_130070_(r.group);
            buf.m_130130_(r.category.ordinal());
            for (Ingredient ing : r.recipeItems) ing.m_43923_(buf);
            buf.m_130055_(r.result);
            buf.writeBoolean(r.showNotification);
        }
    }
}
