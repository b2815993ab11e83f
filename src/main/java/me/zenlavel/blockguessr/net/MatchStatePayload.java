/*
 * Carries a single boolean flag under the id built from blockguessr and match_state; the encoder
 * writes it and the decoder reads it back as the only field.
 */
package me.zenlavel.blockguessr.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record MatchStatePayload(boolean active) implements class_8710 {
  public static final class_8710.class_9154<MatchStatePayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "match_state"));
  public static final class_9139<class_2540, MatchStatePayload> CODEC = class_9139.method_56437(
      (buf, p) -> buf.method_52964(p.active),
      buf -> new MatchStatePayload(buf.readBoolean())
  );

  /**
   * Returns the static TYPE, tying every instance to that one id.
   */
  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
