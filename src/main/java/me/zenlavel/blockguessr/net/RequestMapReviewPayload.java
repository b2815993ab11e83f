/*
 * Empty request payload under the id built from blockguessr and request_map_review that writes no
 * bytes. Decoding always hands back the shared INSTANCE, so receivers get the same object every
 * time.
 */
package me.zenlavel.blockguessr.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestMapReviewPayload() implements class_8710 {
  public static final RequestMapReviewPayload INSTANCE = new RequestMapReviewPayload();
  public static final class_8710.class_9154<RequestMapReviewPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "request_map_review"));
  public static final class_9139<class_2540, RequestMapReviewPayload> CODEC = class_9139.method_56437(
      (buf, p) -> {},
      buf -> INSTANCE
  );

  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
