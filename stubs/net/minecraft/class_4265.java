// Stand-in for Minecraft's list of widget rows; not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_4265<E extends class_4265.class_4266<E>> extends Widget {
    private final List<E> entries = new ArrayList<>();
    private final int itemHeight;

    public class_4265(class_310 client, int width, int height, int y, int itemHeight) {
        super(0, y, width, height);
        this.itemHeight = itemHeight;
    }

    public int method_25322() {
        return 220;
    }

    public int method_55442() {
        return method_46426() + field_22758;
    }

    protected int method_65507() {
        return method_55442() - 6;
    }

    /**
     * Always returns null; Minecraft's list returns its focused child, if any.
     */
    public class_364 method_25336() {
        return null;
    }

    public void method_25314(Collection<E> newEntries) {
        entries.clear();
        entries.addAll(newEntries);
    }

    public List<E> method_25396() {
        return entries;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Draws every row unscrolled; Minecraft's list scrolls and draws only the rows in view.
        int rowWidth = method_25322();
        for (int i = 0; i < entries.size(); i++) {
            context.record("-- row " + (i + 1));
            E entry = entries.get(i);
            entry.setBounds(method_46426() + (field_22758 - rowWidth) / 2, method_46427() + i * itemHeight, rowWidth, itemHeight);
            entry.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** A row; the list gives it its bounds before drawing it. */
    public abstract static class class_4266<E extends class_4266<E>> extends Widget {
        protected class_4266() {
            super(0, 0, 0, 0);
        }

        void setBounds(int x, int y, int width, int height) {
            method_46421(x);
            method_46419(y);
            this.field_22758 = width;
            this.height = height;
        }

        public boolean method_25405(double mouseX, double mouseY) {
            return mouseX >= method_46426() && mouseX < method_46426() + field_22758 && mouseY >= method_46427() && mouseY < method_46427() + height;
        }

        @Override
        public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
            // Always passes false for hovered; Minecraft's list sets it from the mouse position.
            method_25343(context, mouseX, mouseY, false, delta);
        }

        public abstract void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float tickDelta);

        public abstract List<? extends class_364> method_25396();

        public abstract List<? extends class_6379> method_37025();
    }
}
