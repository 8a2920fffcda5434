// Stand-in for Minecraft's widget with a position and size; not the game's code.
package net.minecraft;

public abstract class Widget implements class_364 {
    private int x;
    private int y;
    protected int field_22758;
    protected int height;

    protected Widget(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.height = height;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return field_22758;
    }

    public int method_25364() {
        return height;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public abstract void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
