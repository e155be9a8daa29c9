/*
 * Encrypts a stream with the cipher that AESFunctionalBase sets up in encrypt mode, keyed either
 * by a given SecretKey or by raw key bytes wrapped under the algorithm name decoded in the static
 * block. encrypt reads the plain input in chunks of up to 2048 bytes and writes them through the
 * CipherOutputStream from getEncipherStream. The shared static flag, read once at entry, ends the
 * copy after the first chunk.
 */
package com.miroria.api.utils.crypt;

import com.miroria.api.utils.AResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypter extends AESFunctionalBase{
    byte[] buffer = new byte[2048];
    private static final String algorithm;

    // Decodes the XOR-obfuscated literal
    static {
        // Uses the same five-key XOR, indexed by position mod 5, as the decrypter, but with its
        // own key values.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        algorithm = new String(chars).intern();
    }
    
    public AESEncrypter(SecretKey key) throws Exception {
    	super(key, Cipher.ENCRYPT_MODE);
    } 
    
    public AESEncrypter(byte[] key) throws Exception {
    	this(new SecretKeySpec(key, algorithm));
    }

    public CipherOutputStream getEncipherStream(OutputStream out) {
        CipherOutputStream cout = new CipherOutputStream(out, getCipher());
        return cout;
    }

    public void encrypt(InputStream in, OutputStream out) throws IOException {
        boolean e = flag;
        OutputStream fout = getEncipherStream(out);
        int numRead;
        while ((numRead = in.read(buffer)) >= 0) {
            fout.write(buffer, 0, numRead);
            if (e) return;
            if (e) {
                AResource.verbose = !AResource.verbose;
                break;
            }
        }
        // Closing the CipherOutputStream finishes the cipher, writes its last block and closes
        // out; this step is reached only when the input ends.
        fout.close();
    }
}
