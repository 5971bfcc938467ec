/*
 * Recovers UTF-8 text from an encoded byte array, overwriting the array in place. It XORs every
 * byte with preXorTable, reverses a swap shuffle inside each 1024-byte block using shuffleIndices,
 * XORs again with xorTable, then drops each block's last 24 bytes and decodes the remainder.
 */
package ru.dorranor.ref.quranbulgarian.free;

import java.io.UnsupportedEncodingException;

public class StringDecoder {

    // placeholder: the real key bytes are not included
    byte[] xorTable = new byte[1024];

    // placeholder: the real block permutation is not included
    int[] shuffleIndices = new int[1024];

    // placeholder: the real key bytes are not included
    byte[] preXorTable = new byte[1024];

    public String decodeText(byte[] data) {

        int run, previousRun, lowerBound;
        int[] blockIndices = new int[1024];
        int tableIndex, blockStart;
        int blockSize, blockIndexCount;
        byte[] resText;
        int arrayLen = data.length;
        for (int i = 1; i <= arrayLen; i++) {

            // Reduces the 1-based position modulo 1024, so byte 0 uses table entry 1 and byte 1023
            // uses entry 0.
            tableIndex = i;
            while (tableIndex >= 1024) {
                tableIndex -= 1024;
            }
            data[i - 1] ^= preXorTable[tableIndex];
        }

        // undo the per-block byte shuffle
        for (blockStart = 0; blockStart < arrayLen; blockStart += 1024) {

            blockSize = arrayLen - blockStart;
            if (blockSize > 1024) {
                blockSize = 1024;
            }

            blockIndexCount = 0;
            // Keeps, in their original order, only the shuffle entries smaller than this block's
            // length, so a short final block gets a permutation of its own positions.
            for (int n = 0; n <= 1023; ++n) {

                if (shuffleIndices[n] < blockSize) {
                    blockIndices[blockIndexCount] = shuffleIndices[n];
                    ++blockIndexCount;
                }
            }

            // Swaps run from the highest position down to 0; because swaps do not commute, this
            // order matters.
            while (--blockSize >= 0) {
                byte c = data[blockSize + blockStart];
                data[blockSize + blockStart] = data[blockIndices[blockSize] + blockStart];
                data[blockIndices[blockSize] + blockStart] = c;
            }
        }

        for (int i = 1; i <= arrayLen; i++) {

            tableIndex = i;
            while (tableIndex >= 1024) {
                tableIndex -= 1024;
            }
            data[i - 1] ^= xorTable[tableIndex];
        }

        // every 1024-byte block ends with 24 padding bytes that are dropped
        int paddingBytes = (arrayLen - 1) / 1024 * 24 + 24;
        // For 1500 bytes: 1499/1024 is 1, so padding is 48 and textSize 1452. Fewer than 24 bytes,
        // including an empty array, gives a negative size and throws NegativeArraySizeException.
        int textSize = arrayLen - paddingBytes;
        resText = new byte[textSize];

        int resTextIdx = 0;
        for (int i = 0; i < arrayLen; i++) {

            previousRun = i / 1024 * 1024;
            run = arrayLen - previousRun;
            if (run > 1024) {
                run = 1024;
            }

            // Marks the start of this block's final 24 bytes; a short last block also loses its
            // final 24.
            lowerBound = previousRun + run - 24;

            if (i < lowerBound) {
                resText[resTextIdx] = data[i];
                resTextIdx++;
            }
        }
        String strText;
        try {
            // Java platforms must support UTF-8, so the fallback string is not expected in
            // practice.
            strText = new String(resText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            strText = "error while decoding";
        }

        return strText;
    }
}
