// Stand-in for Minecraft's draw context; not the game's code. It records what is drawn, in order,
// as lines of text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final List<String> lines = new ArrayList<>();

    public void record(String line) {
        lines.add(line);
    }

    public List<String> lines() {
        return lines;
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        record(text.toString());
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        record(text);
    }

    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        record(text.toString());
    }

    public void method_25303(class_327 renderer, String text, int x, int y, int color) {
        record(text);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        record("item: " + stack);
    }

    public void method_51446(class_327 renderer, class_1799 stack, int x, int y) {
        record("tooltip: " + stack);
    }

    /**
     * Draws and records nothing; Minecraft's fill paints a colored rectangle.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }
}
