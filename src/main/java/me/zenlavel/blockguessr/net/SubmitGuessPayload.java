/*
 * Sends one guess position as two ints, gx then gz, under the id built from blockguessr and
 * submit_guess.
 */
package me.zenlavel.blockguessr.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SubmitGuessPayload(int gx, int gz) implements class_8710 {
  public static final class_8710.class_9154<SubmitGuessPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "submit_guess"));
  public static final class_9139<class_2540, SubmitGuessPayload> CODEC = class_9139.method_56437(
      (buf, p) -> { buf.method_53002(p.gx); buf.method_53002(p.gz); },
      buf -> new SubmitGuessPayload(buf.readInt(), buf.readInt())
  );

  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
