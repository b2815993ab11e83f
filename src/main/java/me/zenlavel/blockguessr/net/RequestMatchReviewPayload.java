/*
 * Sends one int index under the id built from blockguessr and request_match_review. The index
 * passes through encoding and decoding unchanged, negative values included.
 */
package me.zenlavel.blockguessr.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestMatchReviewPayload(int index) implements class_8710 {
  public static final class_8710.class_9154<RequestMatchReviewPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "request_match_review"));
  public static final class_9139<class_2540, RequestMatchReviewPayload> CODEC = class_9139.method_56437(
      (buf, p) -> buf.method_53002(p.index),
      buf -> new RequestMatchReviewPayload(buf.readInt())
  );

  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
