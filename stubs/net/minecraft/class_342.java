// Stand-in for Minecraft's text field; not the game's code.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends Widget {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height);
    }

    /**
     * Only stores the limit; Minecraft's text field also cuts text already longer than it.
     */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    /** Sets the text, cut to the max length, and runs the change listener. */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (changedListener != null) {
            changedListener.accept(this.text);
        }
    }

    public String method_1882() {
        return text;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.record("<" + (text.isEmpty() && placeholder != null ? "(" + placeholder + ")" : text) + ">");
    }
}
