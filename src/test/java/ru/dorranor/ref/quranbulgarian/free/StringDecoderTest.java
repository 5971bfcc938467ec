/*
 * Checks StringDecoder.decodeText on data built the way the decoder expects: padded blocks decode
 * back to their concatenated UTF-8 text, malformed bytes become U+FFFD, and with an identity
 * shuffle each byte is undone through both xor tables.
 */
package ru.dorranor.ref.quranbulgarian.free;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class StringDecoderTest {

    // With the tables as shipped a block's last byte comes first, so a block padded with '#'
    // is one '#', the text, then the 23 other '#'.
    private static byte[] block(byte[] text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('#');
        out.write(text, 0, text.length);
        for (int i = 0; i < 23; i++) {
            out.write('#');
        }
        return out.toByteArray();
    }

    @Test
    public void decodesFullAndShortBlock() {
        // 500 copies of a two-byte UTF-8 character give 1000 bytes, so this is the full block and
        // the short greeting is the tail block.
        String first = new String(new char[500]).replace('\0', 'ж');
        String second = "Привет, мир";
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] full = block(first.getBytes(StandardCharsets.UTF_8));
        data.write(full, 0, full.length);
        byte[] tail = block(second.getBytes(StandardCharsets.UTF_8));
        data.write(tail, 0, tail.length);
        assertEquals(first + second, new StringDecoder().decodeText(data.toByteArray()));
    }

    @Test
    public void replacesMalformedUtf8() {
        // 0xFF never occurs in valid UTF-8, so it becomes one replacement character between 'a'
        // and 'b'.
        assertEquals("a\uFFFDb", new StringDecoder().decodeText(block(new byte[] {'a', (byte) 0xFF, 'b'})));
    }

    @Test
    public void appliesTables() {
        StringDecoder decoder = new StringDecoder();
        // With an identity shuffle, only the two xor tables change the byte.
        for (int n = 0; n < 1024; n++) {
            decoder.shuffleIndices[n] = n;
        }
        decoder.preXorTable[1] = 0x15;
        decoder.xorTable[1] = 0x2A;
        // 25 bytes, the length block() gives for one byte of text.
        byte[] data = new byte[25];
        data[0] = 'A' ^ 0x15 ^ 0x2A;
        assertEquals("A", decoder.decodeText(data));
    }
}
