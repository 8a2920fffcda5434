// Stand-in for Minecraft's item stack; not the game's code. equals stays identity, as in the game.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", "air")), 0);

    /** Writes the item id and the count. */
    public static final class_9139<class_9129, class_1799> field_48349 = class_9139.of(
            (buf, stack) -> {
                // The game's stack codec also carries the stack's components, which this stub
                // leaves out.
                buf.writeString(class_7923.field_41178.method_10221(stack.item).toString());
                buf.writeInt(stack.count);
            },
            buf -> new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654(buf.readString())), buf.readInt()));

    private final class_1792 item;
    private int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() {
        return item;
    }

    public int method_7947() {
        return count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public void method_7934(int amount) {
        this.count -= amount;
    }

    public boolean method_7960() {
        return count <= 0 || item == field_8037.item;
    }

    public int method_7914() {
        return item.getMaxCount();
    }

    public class_1799 method_7972() {
        return new class_1799(item, count);
    }

    public class_2561 method_7964() {
        return item.method_63680();
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.item == b.item;
    }

    @Override
    public String toString() {
        return method_7964().getString() + " x" + count;
    }
}
