// Stand-in for Minecraft's packet buffer; not the game's code. Written values are read back in the
// same order.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class class_9129 {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private final DataInputStream in;

    /**
     * A buffer made this way has no input, so any read fails; Minecraft's buffer reads back what
     * was written to it.
     */
    public class_9129() {
        this.in = null;
    }

    public class_9129(byte[] data) {
        this.in = new DataInputStream(new ByteArrayInputStream(data));
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    private interface Io<T> {
        T run() throws IOException;
    }

    private static <T> T io(Io<T> action) {
        try {
            return action.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeBoolean(boolean value) {
        io(() -> { out.writeBoolean(value); return null; });
    }

    public boolean readBoolean() {
        return io(in::readBoolean);
    }

    public void writeInt(int value) {
        io(() -> { out.writeInt(value); return null; });
    }

    public int readInt() {
        return io(in::readInt);
    }

    public void writeLong(long value) {
        io(() -> { out.writeLong(value); return null; });
    }

    public long readLong() {
        return io(in::readLong);
    }

    public void writeDouble(double value) {
        io(() -> { out.writeDouble(value); return null; });
    }

    public double readDouble() {
        return io(in::readDouble);
    }

    /**
     * Writes a four-byte length with no limit; Minecraft writes a VarInt length and limits string
     * size.
     */
    public void writeString(String value) {
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        writeInt(data.length);
        io(() -> { out.write(data); return null; });
    }

    public String readString() {
        byte[] data = new byte[readInt()];
        io(() -> { in.readFully(data); return null; });
        return new String(data, StandardCharsets.UTF_8);
    }
}
