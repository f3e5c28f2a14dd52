// Stand-in for the Walle channel reader: reads the channel JSON (id 0x71777777) from the installed APK's signing block.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final byte[] SIGNING_BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;

    /** The "channel" value, or null when the APK, its signing block or the value is missing. */
    public static String getChannel(Context context) {
        try {
            String path = context.getApplicationInfo().sourceDir;
            if (path == null) {
                return null;
            }
            byte[] value;
            try (RandomAccessFile apk = new RandomAccessFile(path, "r")) {
                value = findSigningBlockValue(apk, CHANNEL_BLOCK_ID);
            }
            if (value == null) {
                return null;
            }
            JSONObject json = new JSONObject(new String(value, StandardCharsets.UTF_8));
            return json.has("channel") ? json.getString("channel") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The APK Signing Block sits right before the ZIP central directory:
     * size (uint64), ID-value pairs (each: length uint64, id uint32, value), size again (uint64),
     * magic (16 bytes). Both size fields count the block without the first one.
     */
    private static byte[] findSigningBlockValue(RandomAccessFile apk, int id) throws IOException {
        long centralDirectory = centralDirectoryOffset(apk);
        if (centralDirectory < 32) {
            return null;
        }
        ByteBuffer footer = read(apk, centralDirectory - 24, 24);
        byte[] magic = Arrays.copyOfRange(footer.array(), 8, 24);
        if (!Arrays.equals(magic, SIGNING_BLOCK_MAGIC)) {
            return null;
        }
        long blockSize = footer.getLong(0);
        long blockStart = centralDirectory - blockSize - 8;
        if (blockSize < 24 || blockStart < 0 || blockSize - 24 > Integer.MAX_VALUE) {
            return null;
        }
        if (read(apk, blockStart, 8).getLong(0) != blockSize) {
            return null;
        }
        ByteBuffer pairs = read(apk, blockStart + 8, (int) (blockSize - 24));
        int position = 0;
        while (pairs.capacity() - position >= 12) {
            long length = pairs.getLong(position);
            if (length < 4 || length > pairs.capacity() - position - 8) {
                return null;
            }
            int pairId = pairs.getInt(position + 8);
            int valueStart = position + 12;
            int valueEnd = position + 8 + (int) length;
            if (pairId == id) {
                return Arrays.copyOfRange(pairs.array(), valueStart, valueEnd);
            }
            position = valueEnd;
        }
        return null;
    }

    /** From the End of Central Directory record at the end of the file (before a comment of up to 65535 bytes). */
    private static long centralDirectoryOffset(RandomAccessFile apk) throws IOException {
        long fileLength = apk.length();
        if (fileLength < EOCD_SIZE) {
            return -1;
        }
        int maxComment = (int) Math.min(0xFFFF, fileLength - EOCD_SIZE);
        ByteBuffer tail = read(apk, fileLength - EOCD_SIZE - maxComment, EOCD_SIZE + maxComment);
        for (int comment = 0; comment <= maxComment; comment++) {
            int record = maxComment - comment;
            if (tail.getInt(record) == EOCD_SIGNATURE && (tail.getShort(record + 20) & 0xFFFF) == comment) {
                return tail.getInt(record + 16) & 0xFFFFFFFFL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
