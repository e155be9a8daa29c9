package com.miroria.api.utils;

public class HashString {

    private static final String[] strings = {
            "\u0008%\u000C?`8(\"&\u0017!oYX$,\u0005av\u0011.bB`1&\",1*.!}f\u0007\u0011!aA&cn~\u0006t8Z",
            "-1\u0016\u0011\u0019z\u0000\u001E\u0009j\u0008Svk|'\u0007v\u0008'va&~m@\u0000",
            "\u0008\u0014\u0009jMhA3"
    };

    private static int[] messageIndex = {};
    private static int[] rotations = {};
    private static long[] constants = { 0L, 1329931785L, 1961659147L };

    public static int[] hashString(String text) {
        int[] resultHash = new int[] { 0, 0, 0 };

        long[] bufferA = new long[] {};
        long[] bufferB = new long[] {};
        long[] bufferC = new long[] {};

        char[] charBuffer = new char[64];

        int messageLength = text == null ? 0 : text.length();
        if (messageLength > 64) messageLength = 64;

        // the rest of the 64-char block is filled from a different padding string for each of the three hashes
        int padding = 64 - messageLength;
        for (int i = 0; i < messageLength; i++) charBuffer[i] = text.charAt(i);

        if (padding > 0) for (int j = 0; j < padding; j++) charBuffer[messageLength + j] = strings[0].charAt(j);
        resultHash[0] = hashChunk(charBuffer, bufferA) + 0x3A98;

        if (padding > 0) for (int j = 0; j < padding; j++) charBuffer[messageLength + j] = strings[2].charAt(j);
        resultHash[1] = hashChunk(charBuffer, bufferB) + 0x7530;

        if (resultHash[1] == resultHash[0]) {
            resultHash[1] += 13;
        }

        if (padding > 0) for (int j = 0; j < padding; j++) charBuffer[messageLength + j] = strings[1].charAt(j);
        resultHash[2] = hashChunk(charBuffer, bufferC) + 0xAFC8;

        while (resultHash[2] == resultHash[0] || resultHash[2] == resultHash[1]) {
            resultHash[2] = resultHash[2] + 13;
        }

        return resultHash;
    }

    private static int hashChunk(char[] batch, long[] state) {
        long[] block = new long[16];

        for (int i = 0; i < 16; i++) {
            block[i] = 0L;
        }

        for (int i = 0; i < 16; i++) {
            block[i] = (batch[i * 4] & 0xFFL) +
                    ((batch[i * 4 + 1] & 0xFFL) << 8) +
                    ((batch[i * 4 + 2] & 0xFFL) << 16) +
                    ((batch[i * 4 + 3] & 0xFFL) << 24);
        }

        mixBlock(state, block);

        long sum = state[0] + state[1] + state[2] + state[3];

        return (int) (sum % 15000);
    }

    private static long roundF(long b, long c, long d) {
        return ((b & c) | ((~b & 0xFFFFFFFFL) & d)) & 0xFFFFFFFFL;
    }

    private static long roundG(long b, long c, long d) {
        return ((b & c) | (b & d) | (c & d)) & 0xFFFFFFFFL;
    }

    private static long roundH(long b, long c, long d) {
        return (b ^ c ^ d) & 0xFFFFFFFFL;
    }

    private static long rotateLeft(long value, int shift) {
        return (((value << shift) & 0xFFFFFFFFL) |
                ((value & 0xFFFFFFFFL) >>> (32 - shift))) & 0xFFFFFFFFL;
    }

    private static void mixBlock(long[] state, long[] block) {
        long[] temp = new long[4];

        for (int i = 0; i < 4; i++) {
            temp[i] = state[i];
        }

        for (int j = 0; j < 16; j++) {
            long f = temp[j % 4] + roundF(temp[(j + 1) % 4], temp[(j + 2) % 4], temp[(j + 3) % 4]);
            temp[j % 4] = rotateLeft(f + block[messageIndex[0 + j]] + constants[0], rotations[0 + j % 4]);
        }

        for (int j = 0; j < 16; j++) {
            long g = temp[j % 4] + roundG(temp[(j + 1) % 4], temp[(j + 2) % 4], temp[(j + 3) % 4]);
            temp[j % 4] = rotateLeft(g + block[messageIndex[16 + j]] + constants[1], rotations[4 + j % 4]);
        }

        for (int j = 0; j < 16; j++) {
            long h = temp[j % 4] + roundH(temp[(j + 1) % 4], temp[(j + 2) % 4], temp[(j + 3) % 4]);
            temp[j % 4] = rotateLeft(h + block[messageIndex[32 + j]] + constants[2], rotations[8 + j % 4]);
        }

        for (int i = 0; i < 4; i++) {
            state[i] += temp[i];
        }
    }
}
