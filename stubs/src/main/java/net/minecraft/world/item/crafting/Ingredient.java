// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/** Accepts a stack whose item is one of the listed stacks' items or is in one of the tags (NBT is not compared, as in the game). */
public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(List.of(), List.of());
    private final List<ItemStack> stacks;
    private final List<TagKey<Item>> tags;

    private Ingredient(List<ItemStack> stacks, List<TagKey<Item>> tags) { this.stacks = stacks; this.tags = tags; }

    public static Ingredient m_43929_(ItemLike... items) {
        List<ItemStack> list = new ArrayList<>();
        for (ItemLike i : items) list.add(new ItemStack(i));
        return m_43927_(list.toArray(new ItemStack[0]));
    }

    public static Ingredient m_43927_(ItemStack... stacks) {
        List<ItemStack> list = new ArrayList<>();
        for (ItemStack s : stacks) if (!s.m_41619_()) list.add(s);
        return list.isEmpty() ? f_43901_ : new Ingredient(list, List.of());
    }

    public boolean m_43947_() { return stacks.isEmpty() && tags.isEmpty(); }

    @Override public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (m_43947_()) return stack.m_41619_();
        for (ItemStack s : stacks) if (stack.m_150930_(s.m_41720_())) return true;
        for (TagKey<Item> t : tags) if (stack.m_204117_(t)) return true;
        return false;
    }

    /** The listed stacks, with each tag resolved to the registered items in it. */
    public ItemStack[] m_43908_() {
        List<ItemStack> all = new ArrayList<>(stacks);
        for (TagKey<Item> t : tags)
            for (Item i : ForgeRegistries.ITEMS) if (t.contains(i)) all.add(new ItemStack(i));
        return all.toArray(new ItemStack[0]);
    }

    /** {"item": id}, {"tag": id}, or an array of those. */
    public static Ingredient m_43917_(@Nullable JsonElement json) {
        if (json == null || json.isJsonNull()) throw new JsonSyntaxException("Item cannot be null");
        List<ItemStack> stacks = new ArrayList<>();
        List<TagKey<Item>> tags = new ArrayList<>();
        for (JsonElement e : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
            // Forge also reads custom ingredients named by a type key; here an entry with a type
            // but without tag or item throws.
            JsonObject o = e.getAsJsonObject();
            // The game rejects an entry that has both tag and item; here the tag is taken and the
            // item ignored.
            if (o.has("tag")) tags.add(ItemTags.create(ResourceLocation.m_135820_(o.get("tag").getAsString())));
            else if (o.has("item")) stacks.add(new ItemStack(item(o.get("item").getAsString())));
            else throw new JsonSyntaxException("Expected item or tag in " + o);
        }
        return stacks.isEmpty() && tags.isEmpty() ? f_43901_ : new Ingredient(stacks, tags);
    }

    static Item item(String id) {
        Item item = ItemStack.byId(id);
        if (item == Items.f_41852_) throw new JsonSyntaxException("Unknown item '" + id + "'");
        return item;
    }

    public void m_43923_(FriendlyByteBuf buf) {
        ItemStack[] items = m_43908_();
        buf.m_130130_(items.length);
        for (ItemStack s : items) buf.m_130055_(s);
    }

    public static Ingredient m_43940_(FriendlyByteBuf buf) {
        ItemStack[] items = new ItemStack[buf.m_130242_()];
        for (int i = 0; i < items.length; i++) items[i] = buf.m_130267_();
        return m_43927_(items);
    }
}
