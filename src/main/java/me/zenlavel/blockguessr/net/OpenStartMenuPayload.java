/*
 * Empty signal payload under the id built from blockguessr and open_start_menu. It writes no
 * bytes, and each decode builds a new empty record instead of reusing one; this is equivalent
 * because all such records are equal.
 */
package me.zenlavel.blockguessr.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record OpenStartMenuPayload() implements class_8710 {
  public static final class_8710.class_9154<OpenStartMenuPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "open_start_menu"));
  public static final class_9139<class_2540, OpenStartMenuPayload> CODEC = class_9139.method_56437(
      (buf, p) -> {},
      buf -> new OpenStartMenuPayload()
  );

  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
