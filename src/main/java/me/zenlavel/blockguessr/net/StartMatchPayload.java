/*
 * Serializes match settings as three ints (radius, seconds, rounds) followed by four booleans
 * (canMove, blindness, night, teleport). The decoder passes its reads straight in as constructor
 * arguments and relies on Java's left-to-right evaluation, so the booleans arrive in the order
 * they were written. Swapping two booleans in only one lambda would silently assign the flags to
 * the wrong fields.
 */
package me.zenlavel.blockguessr.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record StartMatchPayload(int radius, int seconds, int rounds, boolean canMove, boolean blindness, boolean night, boolean teleport) implements class_8710 {
  public static final class_8710.class_9154<StartMatchPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "start_match"));
  public static final class_9139<class_2540, StartMatchPayload> CODEC = class_9139.method_56437(
      (buf, p) -> {
        buf.method_53002(p.radius);
        buf.method_53002(p.seconds);
        buf.method_53002(p.rounds);
        buf.method_52964(p.canMove);
        buf.method_52964(p.blindness);
        buf.method_52964(p.night);
        buf.method_52964(p.teleport);
      },
      buf -> new StartMatchPayload(buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean())
  );

  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
