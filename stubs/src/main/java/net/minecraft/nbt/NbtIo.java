// Stand-in for Minecraft's NbtIo: reads a gzip-compressed binary NBT file into a CompoundTag, and writes one.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * readCompressed un-gzips the stream, requires a compound root, skips the root's name and hands
 * off to readPayload. readPayload recurses into lists and compounds with depth plus one and
 * charges the accounter for each tag it reads. writeCompressed mirrors this layout: a root type
 * byte and an empty name, then writePayload, which recurses the same way and closes each compound
 * with an end byte. Nesting deeper than 512 and unknown tag ids end in an IOException.
 */
public class NbtIo {
    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        byte type = data.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        data.readUTF();
        return (CompoundTag) readPayload(data, type, accounter, 0);
    }

    /** Writes the tag as a gzip-compressed binary NBT file: a root compound with an empty name. */
    public static void writeCompressed(CompoundTag tag, java.nio.file.Path file) throws IOException {
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.BufferedOutputStream(
                new java.util.zip.GZIPOutputStream(java.nio.file.Files.newOutputStream(file))))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            writePayload(out, tag);
        }
    }

    private static void writePayload(java.io.DataOutput out, Tag tag) throws IOException {
        switch (tag.getId()) {
            case Tag.TAG_BYTE -> out.writeByte(((NumericTag) tag).getAsByte());
            case Tag.TAG_SHORT -> out.writeShort(((NumericTag) tag).getAsNumber().shortValue());
            case Tag.TAG_INT -> out.writeInt(((NumericTag) tag).getAsInt());
            case Tag.TAG_LONG -> out.writeLong(((NumericTag) tag).getAsLong());
            case Tag.TAG_FLOAT -> out.writeFloat(((NumericTag) tag).getAsFloat());
            case Tag.TAG_DOUBLE -> out.writeDouble(((NumericTag) tag).getAsDouble());
            case Tag.TAG_BYTE_ARRAY -> {
                byte[] a = ((ByteArrayTag) tag).getAsArray();
                out.writeInt(a.length);
                out.write(a);
            }
            case Tag.TAG_STRING -> out.writeUTF(tag.getAsString());
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                out.writeByte(list.isEmpty() ? Tag.TAG_END : list.getElementType());
                out.writeInt(list.size());
                for (Tag element : list) writePayload(out, element);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = (CompoundTag) tag;
                for (String key : compound.getAllKeys()) {
                    Tag value = compound.get(key);
                    out.writeByte(value.getId());
                    out.writeUTF(key);
                    writePayload(out, value);
                }
                out.writeByte(Tag.TAG_END);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] a = ((IntArrayTag) tag).getAsArray();
                out.writeInt(a.length);
                for (int v : a) out.writeInt(v);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] a = ((LongArrayTag) tag).getAsArray();
                out.writeInt(a.length);
                for (long v : a) out.writeLong(v);
            }
            default -> throw new IOException("Invalid tag id: " + tag.getId());
        }
    }

    private static Tag readPayload(DataInput in, byte type, NbtAccounter acc, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_BYTE: acc.accountBytes(9); return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: acc.accountBytes(10); return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: acc.accountBytes(12); return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: acc.accountBytes(16); return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: acc.accountBytes(12); return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: acc.accountBytes(16); return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[in.readInt()];
                acc.accountBytes(24 + a.length);
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_STRING: {
                String s = in.readUTF();
                acc.accountBytes(36 + 2L * s.length());
                return StringTag.valueOf(s);
            }
            case Tag.TAG_LIST: {
                byte elem = in.readByte();
                int n = in.readInt();
                acc.accountBytes(37 + 4L * n);
                List<Tag> list = new ArrayList<>(Math.max(n, 0));
                for (int i = 0; i < n; i++) list.add(readPayload(in, elem, acc, depth + 1));
                return new ListTag(list, n == 0 ? Tag.TAG_END : elem);
            }
            case Tag.TAG_COMPOUND: {
                acc.accountBytes(48);
                CompoundTag tag = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String name = in.readUTF();
                    acc.accountBytes(28 + 2L * name.length());
                    tag.put(name, readPayload(in, t, acc, depth + 1));
                }
                return tag;
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                acc.accountBytes(24 + 4L * a.length);
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[in.readInt()];
                acc.accountBytes(24 + 8L * a.length);
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            default:
                throw new IOException("Invalid tag id: " + type);
        }
    }
}
