/*
 * Decrypts a stream with the cipher that AESFunctionalBase sets up in decrypt mode. decrypt wraps
 * the input with getDecipherStream and copies it to the output in chunks, through a buffer that
 * belongs to the instance. The shared static flag is read once per call. When it is set, copying
 * stops after the first chunk, and the flag is toggled afterward when AResource.verbose is set.
 */
package com.miroria.api.utils.crypt;

import com.miroria.api.utils.AResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESDecrypter extends AESFunctionalBase {
    byte[] buffer = new byte[2048];
    private static final String algorithm;

    // Decodes the XOR-obfuscated literal
    static {
        char[] chars = "".toCharArray();
        // Each char is XORed with one of five keys chosen by its index mod 5; for example, index 7
        // gives 7 % 5 = 2, which picks key 11.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        algorithm = new String(chars).intern();
    }

    public AESDecrypter(SecretKey key) throws Exception {
        super(key, Cipher.DECRYPT_MODE);
    }

    public AESDecrypter(byte[] key) throws Exception {
        this(new SecretKeySpec(key, algorithm));
    }

    public CipherInputStream getDecipherStream(InputStream in) {
        CipherInputStream cin = new CipherInputStream(in, getCipher());
        return cin;
    }

    public void decrypt(InputStream in, OutputStream out) throws IOException {
        boolean e = flag;
        InputStream fin = getDecipherStream(in);
        int numRead;
        while (true) {
            // The output is closed only here, when the deciphered stream signals its end by
            // returning -1.
            if ((numRead = fin.read(buffer)) < 0) {
                out.close();
                break;
            }
            out.write(buffer, 0, numRead);
            if (e) break;
        }
        if (AResource.verbose) flag = !e;
    }
}
