/*
 * Serializes map bounds (minX, minZ, size, res), a flat pixel array, the round position, a
 * structures array and a freeMap flag. Each int array is sent as a length prefix followed by one
 * int per element. The decoder rebuilds arrays of exactly that length, so array lengths travel on
 * the wire rather than being derived from size or res.
 */
package me.zenlavel.blockguessr.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record OpenMapPayload(int minX, int minZ, int size, int res, int[] pixels, int round, int totalRounds, int[] structures, boolean freeMap) implements class_8710 {
  public static final class_8710.class_9154<OpenMapPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "open_map"));
  public static final class_9139<class_2540, OpenMapPayload> CODEC = class_9139.method_56437(
      (buf, p) -> {
        buf.method_53002(p.minX);
        buf.method_53002(p.minZ);
        buf.method_53002(p.size);
        buf.method_53002(p.res);
        // For example, a 3-element pixel array becomes the prefix 3 followed by three ints, while
        // an empty array sends only the prefix.
        buf.method_10804(p.pixels.length);
        for (int v : p.pixels) buf.method_53002(v);
        buf.method_53002(p.round);
        buf.method_53002(p.totalRounds);
        buf.method_10804(p.structures.length);
        for (int v : p.structures) buf.method_53002(v);
        buf.method_52964(p.freeMap);
      },
      buf -> {
        int minX = buf.readInt(), minZ = buf.readInt(), size = buf.readInt(), res = buf.readInt();
        int n = buf.method_10816();
        int[] px = new int[n];
        for (int i = 0; i < n; i++) px[i] = buf.readInt();
        int round = buf.readInt();
        int totalRounds = buf.readInt();
        int sn = buf.method_10816();
        int[] structures = new int[sn];
        for (int i = 0; i < sn; i++) structures[i] = buf.readInt();
        boolean freeMap = buf.readBoolean();
        return new OpenMapPayload(minX, minZ, size, res, px, round, totalRounds, structures, freeMap);
      }
  );

  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
