/*
 * Field-less signal payload under the id built from blockguessr and next_round; encoding writes
 * nothing, and decoding returns the shared INSTANCE instead of allocating.
 */
package me.zenlavel.blockguessr.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record NextRoundPayload() implements class_8710 {
  /**
   * Records with no components are all equal, so one shared instance serves every decode.
   */
  public static final NextRoundPayload INSTANCE = new NextRoundPayload();
  public static final class_8710.class_9154<NextRoundPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "next_round"));
  public static final class_9139<class_2540, NextRoundPayload> CODEC = class_9139.method_56437(
      (buf, p) -> {},
      buf -> INSTANCE
  );

  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
