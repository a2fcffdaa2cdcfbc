// Stand-in for Minecraft's NbtIo: reads and writes compound tags in the NBT binary layout; the compressed form is gzip with a named root, as in structure files.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import javax.annotation.Nullable;

public class NbtIo {
    /**
     * Only the compound's payload is written, with no leading type byte or root name. Minecraft's
     * NbtIo.write puts a compound type byte and an empty name first, so the two layouts differ.
     */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        tag.write(out);
    }

    /**
     * This reads the same header-less layout that write produces. It applies no size or depth
     * limits, unlike Minecraft's reads, which count bytes through an NbtAccounter.
     */
    public static CompoundTag read(DataInput in) throws IOException {
        return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in);
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (DataOutputStream out = new DataOutputStream(new java.io.BufferedOutputStream(Files.newOutputStream(file)))) {
            write(tag, out);
        }
    }

    @Nullable
    public static CompoundTag read(Path file) throws IOException {
        if (!Files.exists(file)) return null;
        try (DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(Files.newInputStream(file)))) {
            return read(in);
        }
    }

    /** Reads a gzip-compressed file holding one named root compound (structure templates). */
    public static CompoundTag readCompressed(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(new java.io.BufferedInputStream(new GZIPInputStream(in)));
        if (data.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        data.readUTF();
        return read(data);
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new java.io.BufferedOutputStream(new GZIPOutputStream(out)));
        data.writeByte(Tag.TAG_COMPOUND);
        data.writeUTF("");
        write(tag, data);
        data.close();
    }

    static Tag readPayload(byte id, DataInput in) throws IOException {
        switch (id) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                ListTag l = new ListTag();
                for (int i = in.readInt(); i > 0; i--) l.add(readPayload(type, in));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    c.put(key, readPayload(t, in));
                }
                return c;
            }
            // This stub does not handle short, byte-array or long-array tags, so they end the read
            // here, whereas Minecraft reads them.
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}
