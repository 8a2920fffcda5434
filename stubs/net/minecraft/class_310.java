// Stand-in for the Minecraft client; not the game's code.
package net.minecraft;

public class class_310 extends GameThreadExecutor {
    private static final class_310 INSTANCE = new class_310();
    /** The scaled window size that screens are laid out in. */
    private static final int WIDTH = 427;
    private static final int HEIGHT = 240;

    public class_746 field_1724;
    public World field_1687;
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, WIDTH, HEIGHT);
        }
    }
}
