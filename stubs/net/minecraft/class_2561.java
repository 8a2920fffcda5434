// Stand-in for Minecraft's text; not the game's code.
package net.minecraft;

public class class_2561 {
    private final String text;
    private class_124 formatting;

    private class_2561(String text) {
        this.text = text;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    public String getString() {
        return text;
    }

    public class_2561 method_27692(class_124 formatting) {
        this.formatting = formatting;
        return this;
    }

    /** The text as the console shows it: colour codes dropped, a formatting named after it. */
    @Override
    public String toString() {
        String plain = text.replaceAll("\u00a7.", "");
        return formatting == null ? plain : plain + " (" + formatting.colour + ")";
    }
}
