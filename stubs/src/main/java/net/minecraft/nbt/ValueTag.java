// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.nbt;

import net.minecraft.network.FriendlyByteBuf;

/** The leaf tags (byte, int, long, float, double, string, int array) in one class. */
public final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(byte id, Object value) { this.id = id; this.value = value; }

    @Override public byte m_7060_() { return id; }
    @Override public Tag m_6426_() { return value instanceof int[] a ? new ValueTag(id, a.clone()) : this; }
    Number number() { return value instanceof Number n ? n : 0; }

    @Override public void write(FriendlyByteBuf buf) {
        switch (id) {
            case TAG_BYTE -> buf.writeByte((Byte) value);
            // Shorts take four bytes here, written and read back as an int; the game's ShortTag
            // writes two.
            case TAG_SHORT -> buf.writeInt((Short) value);
            case TAG_INT -> buf.writeInt((Integer) value);
            case TAG_LONG -> buf.writeLong((Long) value);
            case TAG_FLOAT -> buf.writeFloat((Float) value);
            case TAG_DOUBLE -> buf.writeDouble((Double) value);
            case TAG_STRING -> buf.m_130070_((String) value);
            default -> { int[] a = (int[]) value; buf.writeInt(a.length); for (int v : a) buf.writeInt(v); }
        }
    }

    static ValueTag readBody(byte id, FriendlyByteBuf buf) {
        return new ValueTag(id, switch (id) {
            case TAG_BYTE -> buf.readByte();
            case TAG_SHORT -> (short) buf.readInt();
            case TAG_INT -> buf.readInt();
            case TAG_LONG -> buf.readLong();
            case TAG_FLOAT -> buf.readFloat();
            case TAG_DOUBLE -> buf.readDouble();
            case TAG_STRING -> buf.m_130277_();
            default -> { int[] a = new int[buf.readInt()]; for (int i = 0; i < a.length; i++) a[i] = buf.readInt(); yield a; }
        });
    }

    @Override public boolean equals(Object o) {
        return o instanceof ValueTag t && t.id == id && (value instanceof int[] a ? java.util.Arrays.equals(a, (int[]) t.value) : value.equals(t.value));
    }
    @Override public int hashCode() { return value instanceof int[] a ? java.util.Arrays.hashCode(a) : value.hashCode(); }
    @Override public String toString() {
        return switch (id) {
            case TAG_BYTE -> value + "b"; case TAG_SHORT -> value + "s"; case TAG_LONG -> value + "L"; case TAG_FLOAT -> value + "f"; case TAG_DOUBLE -> value + "d";
            case TAG_STRING -> '"' + ((String) value).replace("\"", "\\\"") + '"';
            // Elements come out separated by a comma and a space, as "[I;1, 2]"; the game prints
            // int arrays with no spaces, as "[I;1,2]".
            case TAG_INT_ARRAY -> java.util.Arrays.toString((int[]) value).replace("[", "[I;");
            default -> String.valueOf(value);
        };
    }
}
