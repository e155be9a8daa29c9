/*
 * Holds the Cipher that both subclasses use. The cipher is fetched by the transformation name
 * decoded in the static block and initialised once in the constructor with the given key and mode,
 * so each instance works in one direction only. The class also owns flag, a single static value
 * shared by every encrypter and decrypter.
 */
package com.miroria.api.utils.crypt;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public abstract class AESFunctionalBase {
	Cipher cipher;
	public static boolean flag;
    private static final String transformation;

    // Decodes the XOR-obfuscated literal
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        transformation = new String(chars).intern();
    }
    
    AESFunctionalBase(SecretKey key, int mode) throws Exception {
        cipher = Cipher.getInstance(transformation);
        cipher.init(mode, key);
    }

    protected Cipher getCipher() {
        return cipher;
    }
}
