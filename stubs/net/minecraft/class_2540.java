// Stand-in for the game's packet byte buffer, for running the mod here.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

/** Bytes go to a netty buffer; var-int and string framing are this stand-in's own. */
public class class_2540 {
    private final ByteBuf buf = Unpooled.buffer();

    public void method_53002(int v) { buf.writeInt(v); }
    public void method_52974(long v) { buf.writeLong(v); }
    public void method_52964(boolean v) { buf.writeBoolean(v); }
    public void method_52940(double v) { buf.writeDouble(v); }

    /** Var-int: seven bits a byte, low bits first, high bit set while more follow. */
    public void method_10804(int v) {
        while ((v & ~0x7F) != 0) {
            buf.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }

    /** UTF-8 string behind its var-int byte length. */
    public void method_10814(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        method_10804(b.length);
        buf.writeBytes(b);
    }

    public int readInt() { return buf.readInt(); }
    public long readLong() { return buf.readLong(); }
    public boolean readBoolean() { return buf.readBoolean(); }
    public double readDouble() { return buf.readDouble(); }

    public int method_10816() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("var-int too long");
            byte b = buf.readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    public String method_19772() {
        byte[] b = new byte[method_10816()];
        buf.readBytes(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public int readableBytes() { return buf.readableBytes(); }
}
