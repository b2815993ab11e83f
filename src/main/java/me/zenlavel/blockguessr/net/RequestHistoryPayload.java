/*
 * Empty request payload under the id built from blockguessr and request_history; encoding writes
 * nothing and decoding returns the shared INSTANCE.
 */
package me.zenlavel.blockguessr.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestHistoryPayload() implements class_8710 {
  /**
   * One instance suffices because a record with no components carries no state.
   */
  public static final RequestHistoryPayload INSTANCE = new RequestHistoryPayload();
  public static final class_8710.class_9154<RequestHistoryPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "request_history"));
  public static final class_9139<class_2540, RequestHistoryPayload> CODEC = class_9139.method_56437(
      (buf, p) -> {},
      buf -> INSTANCE
  );

  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
