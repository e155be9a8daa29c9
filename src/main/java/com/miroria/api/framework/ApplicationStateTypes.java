/*
 * Holds the names of two application state entries as public static strings. They are filled in
 * the static block by decoding stored strings with a repeating five-value XOR key, and interned.
 * The fields are not final, so any code can reassign them after loading.
 */
package com.miroria.api.framework;

/**
 * Names of application state entries.
 */
public class ApplicationStateTypes {

  public static String SYSTEM_OPEN_RECORD_Show_Failure_Message;
  public static String SYSTEM_VALIDATION_Show_Failure_Message;

  static {
    SYSTEM_VALIDATION_Show_Failure_Message = decode("");
    SYSTEM_OPEN_RECORD_Show_Failure_Message = decode("");
  }

  // XOR-decodes a stored string with a five-value key
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    int pos = 0;
    while (pos < chars.length) {
      int key;
      // As in the other decoders, the key follows position modulo 5; position 5 gives 5 % 5 = 0
      // and key 19.
      switch (pos % 5) {
        case 0:
          key = 19;
          break;
        case 1:
          key = 92;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 36;
          break;
        default:
          key = 20;
          break;
      }
      chars[pos] = (char) (chars[pos] ^ key);
      pos++;
    }
    return new String(chars).intern();
  }

}
