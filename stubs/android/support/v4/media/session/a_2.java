// Stand-in for the emoji metadata reader: keeps the font's bytes.
package android.support.v4.media.session;

import java.nio.ByteBuffer;

public class a_2 {
    public final byte[] bytes;

    private a_2(byte[] bytes) {
        this.bytes = bytes;
    }

    public static a_2 B(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return new a_2(bytes);
    }
}
