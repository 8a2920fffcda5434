// Stand-in for Minecraft's button; not the game's code.
package net.minecraft;

public class class_4185 extends Widget implements class_6379 {
    public boolean field_22763 = true;
    private class_2561 message;
    private final class_4241 onPress;

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(this);
        }
    }

    private class_4185(class_7840 builder) {
        super(builder.x, builder.y, builder.width, builder.height);
        this.message = builder.message;
        this.onPress = builder.onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    /** Presses the button, as a click does when it is active. */
    public void method_25306() {
        onPress.onPress(this);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Records the label and active flag as text; Minecraft draws the button's texture and
        // label within its bounds.
        context.record("[" + message + "]" + (field_22763 ? "" : " (inactive)"));
    }
}
