/*
 * Serializes one round's outcome: target and guess coordinates, a double distance, the round score
 * and totals, a lastRound flag, a standings list and a list of every ReviewGuess. The encoder
 * writes the scalars first, then the standings through writeStandings, then a count-prefixed guess
 * list, and the decoder reads in that same order. The static writeStandings/readStandings pair is
 * package-visible so MatchOverPayload can share the same standings layout.
 */
package me.zenlavel.blockguessr.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ShowResultPayload(int realX, int realZ, int guessX, int guessZ, double distance, int score, int round, int totalRounds, int totalScore, boolean lastRound, List<Standing> standings, List<ReviewGuess> allGuesses) implements class_8710 {
  public static final class_8710.class_9154<ShowResultPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "show_result"));
  public static final class_9139<class_2540, ShowResultPayload> CODEC = class_9139.method_56437(
      (buf, p) -> {
        buf.method_53002(p.realX);
        buf.method_53002(p.realZ);
        buf.method_53002(p.guessX);
        buf.method_53002(p.guessZ);
        buf.method_52940(p.distance);
        buf.method_53002(p.score);
        buf.method_53002(p.round);
        buf.method_53002(p.totalRounds);
        buf.method_53002(p.totalScore);
        buf.method_52964(p.lastRound);
        writeStandings(buf, p.standings);
        buf.method_10804(p.allGuesses.size());
        for (ReviewGuess gu : p.allGuesses) {
          buf.method_10814(gu.name());
          buf.method_53002(gu.gx());
          buf.method_53002(gu.gz());
        }
      },
      buf -> {
        int realX = buf.readInt();
        int realZ = buf.readInt();
        int guessX = buf.readInt();
        int guessZ = buf.readInt();
        double distance = buf.readDouble();
        int score = buf.readInt();
        int round = buf.readInt();
        int totalRounds = buf.readInt();
        int totalScore = buf.readInt();
        boolean lastRound = buf.readBoolean();
        List<Standing> standings = readStandings(buf);
        int gn = buf.method_10816();
        List<ReviewGuess> allGuesses = new ArrayList<>(gn);
        // Each guess reads name, then gx, then gz, matching the encoder's per-entry order; the
        // ReviewGuess constructor's left-to-right argument evaluation keeps that order.
        for (int i = 0; i < gn; i++) allGuesses.add(new ReviewGuess(buf.method_19772(), buf.readInt(), buf.readInt()));
        return new ShowResultPayload(realX, realZ, guessX, guessZ, distance, score, round, totalRounds, totalScore, lastRound, standings, allGuesses);
      }
  );

  /**
   * Writes a count, then the name, score and self flag for each standing; readStandings must
   * consume the fields in exactly this order.
   */
  static void writeStandings(class_2540 buf, List<Standing> standings) {
    buf.method_10804(standings.size());
    for (Standing s : standings) { buf.method_10814(s.name()); buf.method_53002(s.score()); buf.method_52964(s.self()); }
  }

  static List<Standing> readStandings(class_2540 buf) {
    int n = buf.method_10816();
    List<Standing> out = new ArrayList<>(n);
    // An empty list is encoded as a count of 0 and decodes to an empty ArrayList.
    for (int i = 0; i < n; i++) out.add(new Standing(buf.method_19772(), buf.readInt(), buf.readBoolean()));
    return out;
  }

  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
