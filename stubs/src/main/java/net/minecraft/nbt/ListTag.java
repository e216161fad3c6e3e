// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;

/** A list of tags of one type. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {}

    @Override public byte m_7060_() { return TAG_LIST; }
    /** getElementType */
    public int m_7264_() { return type; }
    @Override public ListTag m_6426_() { ListTag l = new ListTag(); l.type = type; for (Tag t : list) l.list.add(t.m_6426_()); return l; }

    private void check(Tag t, int others) {
        if (others > 0 && t.m_7060_() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        type = t.m_7060_();
    }

    @Override public int size() { return list.size(); }
    @Override public Tag get(int i) { return list.get(i); }
    /**
     * Replacing the only element may change the list's type here; the game's ListTag refuses any
     * tag whose type differs from the list's, even then.
     */
    @Override public Tag set(int i, Tag t) { check(t, list.size() - 1); return list.set(i, t); }
    @Override public void add(int i, Tag t) { check(t, list.size()); list.add(i, t); }
    @Override public Tag remove(int i) { Tag t = list.remove(i); if (list.isEmpty()) type = 0; return t; }

    /** getCompound(i) */
    public CompoundTag m_128728_(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }

    @Override public void write(FriendlyByteBuf buf) {
        buf.writeByte(type);
        buf.writeInt(list.size());
        for (Tag t : list) t.write(buf);
    }
    static ListTag readBody(FriendlyByteBuf buf) {
        ListTag l = new ListTag();
        byte id = buf.readByte();
        for (int n = buf.readInt(); n > 0; n--) l.add(Tag.read(id, buf));
        return l;
    }
    @Override public String toString() { return list.toString(); }
}
