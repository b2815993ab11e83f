/*
 * Empty request payload under the id built from blockguessr and request_stop; it carries no data
 * and decoding returns the shared INSTANCE.
 */
package me.zenlavel.blockguessr.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestStopPayload() implements class_8710 {
  public static final RequestStopPayload INSTANCE = new RequestStopPayload();
  public static final class_8710.class_9154<RequestStopPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "request_stop"));
  public static final class_9139<class_2540, RequestStopPayload> CODEC = class_9139.method_56437(
      (buf, p) -> {},
      buf -> INSTANCE
  );

  /**
   * Returns TYPE, the id under which this payload and its CODEC are identified.
   */
  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
