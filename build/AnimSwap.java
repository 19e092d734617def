// Swaps two resource type ids of package 0x7f in a built resource apk, so that a type that Debian's
// aapt v1 must build at a free id (anim: aapt v1 insists that type 0x01 is attr) ends at the id that
// the committed R.java gives it. Usage: java build/AnimSwap.java in.ap_ out.ap_ 0x01 0xKK
import java.io.*;
import java.nio.*;
import java.util.zip.*;

public class AnimSwap {
    /**
     * The two type ids being exchanged. main sets them once before any entry is parsed, and
     * swapId, pkg and entries read them; b << 16 and the index a - 1 assume both lie in 1..0xff.
     */
    static int a, b;

    public static void main(String[] args) throws Exception {
        a = Integer.decode(args[2]);
        b = Integer.decode(args[3]);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                // buf wraps data without copying it, so table and xml patch the same bytes that
                // are written to the new entry below.
                ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                // Only resources.arsc and .xml entries whose first short is 0x0003 are patched,
                // and every other entry passes through unchanged. The length check keeps the
                // header read in xml inside the data.
                if (e.getName().equals("resources.arsc")) table(buf);
                else if (e.getName().endsWith(".xml") && data.length > 8 && buf.getShort(0) == 0x0003) xml(buf, 0, data.length);
                ZipEntry o = new ZipEntry(e.getName());
                o.setMethod(e.getMethod());
                // ZipOutputStream needs the size, compressed size and CRC of a STORED entry before
                // the entry is put, so they are computed here from the patched bytes.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    o.setSize(data.length);
                    o.setCompressedSize(data.length);
                    o.setCrc(crc.getValue());
                }
                out.putNextEntry(o);
                out.write(data);
                out.closeEntry();
            }
        }
        // This runs only after both zip streams have closed, so the central directory is complete
        // and the input file is released; the output path may therefore be the input path.
        try (FileOutputStream f = new FileOutputStream(args[1])) { bytes.writeTo(f); }
    }

    /**
     * With a = 0x01 and b = 0x0c, 0x7f010004 becomes 0x7f0c0004 and back again. 0x01010004, or a
     * zero parent id, is returned as is because its top byte is not 0x7f.
     */
    static int swapId(int id) {
        if ((id >>> 24) != 0x7f) return id;
        int t = (id >>> 16) & 0xff;
        if (t == a) return (id & 0xff00ffff) | (b << 16);
        if (t == b) return (id & 0xff00ffff) | (a << 16);
        return id;
    }

    /** A Res_value at p: references and attribute references carry resource ids. */
    static void value(ByteBuffer buf, int p) {
        // Byte 3 holds the data type and the next four bytes hold the data. A value of any other
        // type keeps its data, even when that data looks like an id.
        int type = buf.get(p + 3) & 0xff;
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) buf.putInt(p + 4, swapId(buf.getInt(p + 4)));
    }

    static void table(ByteBuffer buf) {
        int end = buf.getInt(4);
        // Steps through the top-level chunks by the size stored at offset 4 of each chunk; only
        // the package chunk with id 0x7f is patched.
        for (int p = buf.getShort(2) & 0xffff; p < end; p += buf.getInt(p + 4)) {
            if (buf.getShort(p) == 0x0200 && buf.getInt(p + 8) == 0x7f) pkg(buf, p);
        }
    }

    static void pkg(ByteBuffer buf, int start) {
        int header = buf.getShort(start + 2) & 0xffff, size = buf.getInt(start + 4);
        int typeStrings = start + buf.getInt(start + 268);
        // Swap the two names in the type string pool's offset array (index = type id - 1).
        int offsets = typeStrings + (buf.getShort(typeStrings + 2) & 0xffff);
        // For a = 0x01 and b = 0x0c the two slots are offsets + 0 and offsets + 44.
        int oa = offsets + 4 * (a - 1), ob = offsets + 4 * (b - 1);
        int tmp = buf.getInt(oa);
        buf.putInt(oa, buf.getInt(ob));
        buf.putInt(ob, tmp);
        for (int p = start + header; p < start + size; p += buf.getInt(p + 4)) {
            int type = buf.getShort(p) & 0xffff;
            // Chunks of both kinds store their type id in byte 8, so both get the new number; only
            // 0x0201 chunks carry entries.
            if (type == 0x0202 || type == 0x0201) {
                int id = buf.get(p + 8) & 0xff;
                if (id == a) buf.put(p + 8, (byte) b);
                else if (id == b) buf.put(p + 8, (byte) a);
            }
            if (type == 0x0201) entries(buf, p);
        }
    }

    static void entries(ByteBuffer buf, int p) {
        int header = buf.getShort(p + 2) & 0xffff, count = buf.getInt(p + 12), entriesStart = p + buf.getInt(p + 16);
        boolean sparse = (buf.get(p + 9) & 0x01) != 0;
        for (int i = 0; i < count; i++) {
            int off = buf.getInt(p + header + 4 * i);
            // A sparse element keeps the offset, in 4-byte units, in its high 16 bits, so
            // 0x00030005 gives 12. Dense elements hold byte offsets, with -1 for an absent entry.
            if (sparse) off = (off >>> 16) * 4;
            else if (off == -1) continue;
            int e = entriesStart + off;
            int esize = buf.getShort(e) & 0xffff, flags = buf.getShort(e + 2) & 0xffff;
            // A map entry holds its parent id at e + 8 and its pair count at e + 12, followed
            // after the header by 12-byte pairs of attribute id and value.
            if ((flags & 0x0001) != 0) {
                buf.putInt(e + 8, swapId(buf.getInt(e + 8)));
                int n = buf.getInt(e + 12);
                for (int m = e + esize, k = 0; k < n; k++, m += 12) {
                    buf.putInt(m, swapId(buf.getInt(m)));
                    value(buf, m + 4);
                }
            } else {
                value(buf, e + esize);
            }
        }
    }

    static void xml(ByteBuffer buf, int start, int end) {
        for (int p = start + (buf.getShort(start + 2) & 0xffff); p < end; p += buf.getInt(p + 4)) {
            int type = buf.getShort(p) & 0xffff, header = buf.getShort(p + 2) & 0xffff, size = buf.getInt(p + 4);
            if (type == 0x0180) {
                // Each word after the header is an attribute id.
                for (int q = p + header; q < p + size; q += 4) buf.putInt(q, swapId(buf.getInt(q)));
            } else if (type == 0x0102) {
                int ext = p + header;
                int attrStart = buf.getShort(ext + 8) & 0xffff, attrSize = buf.getShort(ext + 10) & 0xffff;
                int n = buf.getShort(ext + 12) & 0xffff;
                // The attribute start and stride come from the element's own fields; each record's
                // typed value lies 12 bytes in.
                for (int k = 0; k < n; k++) value(buf, ext + attrStart + k * attrSize + 12);
            } else if (type == 0x0104) {
                value(buf, p + header + 4);
            }
        }
    }
}
