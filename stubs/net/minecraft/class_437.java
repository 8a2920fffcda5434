// Stand-in for Minecraft's screen; not the game's code. It draws its added children, then what
// the screen itself draws.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    protected int field_22789;
    protected int field_22790;
    private final List<Widget> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Sizes the screen to the window and builds it anew. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends Widget> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public List<Widget> children() {
        return children;
    }

    public class_2561 getTitle() {
        return field_22785;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (Widget child : children) {
            child.method_25394(context, mouseX, mouseY, delta);
        }
    }

    public void method_25393() {
    }

    /** Called when another screen replaces this one. */
    public void method_25432() {
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }
}
