// Stand-in for Minecraft's basic packet codecs; not the game's code.
package net.minecraft;

public final class class_9135 {
    public static final class_9139<class_9129, Boolean> field_48547 = class_9139.of(class_9129::writeBoolean, class_9129::readBoolean);
    /**
     * No length limit; Minecraft's string codec caps strings at 32767 characters.
     */
    public static final class_9139<class_9129, String> field_48554 = class_9139.of(class_9129::writeString, class_9129::readString);
    public static final class_9139<class_9129, Double> field_48553 = class_9139.of(class_9129::writeDouble, class_9129::readDouble);
    public static final class_9139<class_9129, Integer> field_49675 = class_9139.of(class_9129::writeInt, class_9129::readInt);

    private class_9135() {
    }
}
