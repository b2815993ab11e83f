/*
 * Serializes a list of match entries, each holding an index, a long time value, a multiplayer
 * flag, round and radius settings, and a list of name/score results. On the wire this is a count
 * prefix, then each match's fields, then that match's own count-prefixed result list. The decoder
 * mirrors this nesting exactly, so any added field must be written and read at the same position
 * in both lambdas.
 */
package me.zenlavel.blockguessr.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record OpenHistoryPayload(List<HistoryMatch> matches) implements class_8710 {
  public static final class_8710.class_9154<OpenHistoryPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "open_history"));
  public static final class_9139<class_2540, OpenHistoryPayload> CODEC = class_9139.method_56437(
      (buf, p) -> {
        buf.method_10804(p.matches.size());
        for (HistoryMatch m : p.matches) {
          buf.method_53002(m.index());
          buf.method_52974(m.time());
          buf.method_52964(m.multiplayer());
          buf.method_10804(m.rounds());
          buf.method_10804(m.radius());
          buf.method_10804(m.results().size());
          for (HistoryEntry e : m.results()) { buf.method_10814(e.name()); buf.method_53002(e.score()); }
        }
      },
      buf -> {
        // The outer count also sizes the ArrayList up front; an empty list encodes as just a count
        // of 0.
        int n = buf.method_10816();
        List<HistoryMatch> matches = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
          int index = buf.readInt();
          long time = buf.readLong();
          boolean mp = buf.readBoolean();
          int rounds = buf.method_10816();
          int radius = buf.method_10816();
          int rn = buf.method_10816();
          List<HistoryEntry> results = new ArrayList<>(rn);
          for (int j = 0; j < rn; j++) results.add(new HistoryEntry(buf.method_19772(), buf.readInt()));
          matches.add(new HistoryMatch(index, time, mp, rounds, radius, results));
        }
        return new OpenHistoryPayload(matches);
      }
  );

  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
