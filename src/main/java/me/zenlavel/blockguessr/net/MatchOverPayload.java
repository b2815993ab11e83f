/*
 * Serializes a summary record holding a round count, a standings list, a record flag with a name
 * and score, and a match count. The encoder writes the fields in declaration order and the decoder
 * reads them back in that same order, so the two lambdas must always be changed together.
 */
package me.zenlavel.blockguessr.net;

import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record MatchOverPayload(int totalRounds, List<Standing> standings, boolean newRecord, String recordName, int recordScore, int matchCount) implements class_8710 {
  public static final class_8710.class_9154<MatchOverPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "match_over"));
  public static final class_9139<class_2540, MatchOverPayload> CODEC = class_9139.method_56437(
      (buf, p) -> {
        buf.method_53002(p.totalRounds);
        // Standings go through ShowResultPayload's shared helpers, so their wire layout stays
        // identical in both payloads.
        ShowResultPayload.writeStandings(buf, p.standings);
        buf.method_52964(p.newRecord);
        buf.method_10814(p.recordName);
        buf.method_53002(p.recordScore);
        buf.method_53002(p.matchCount);
      },
      buf -> new MatchOverPayload(buf.readInt(), ShowResultPayload.readStandings(buf), buf.readBoolean(), buf.method_19772(), buf.readInt(), buf.readInt())
  );

  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
