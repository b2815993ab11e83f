// Stand-in for the game's pause screen, for running the mod here.
package net.minecraft;

/** Two of the game's own centred buttons; options are not part of this stand-in. */
public class class_433 extends class_437 {
    public class_433() { super(class_2561.method_43470("Game Menu")); }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 102, y = field_22790 / 4 + 8;
        method_37063(class_4185.method_46430(class_2561.method_43470("Back to Game"), b -> method_25419())
            .method_46434(x, y, 204, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Options..."), b -> {})
            .method_46434(x, y + 48, 204, 20).method_46431());
    }
}
