// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.nbt;

import net.minecraft.network.FriendlyByteBuf;

public interface Tag {
    byte TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6, TAG_STRING = 8, TAG_LIST = 9,
         TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_ANY_NUMERIC = 99;

    /** getId */
    byte m_7060_();
    /** copy */
    Tag m_6426_();
    /** binary form, used by FriendlyByteBuf */
    void write(FriendlyByteBuf buf);

    static Tag read(byte id, FriendlyByteBuf buf) {
        return switch (id) {
            case TAG_COMPOUND -> CompoundTag.readBody(buf);
            case TAG_LIST -> ListTag.readBody(buf);
            default -> ValueTag.readBody(id, buf);
        };
    }
}
