package com.miroria.api.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * Encrypts and decrypts a string
 * 
 */
public class StringUtilities
{

  /** The Key to perform encryption. */
  private KeySpec keySpec;

  /** The key factory used to perform encryption. */
  private SecretKeyFactory keyFactory;

  /** The cipher used to perform encryption. */
  private Cipher cipher;

  /**
   * Create an encryptor/decryptor with the default algorithm and key.
   * 
   * @exception EncryptionException
   *              if there is a problem initializing the encryptor.
   */
  public StringUtilities() throws EncryptionException
  {
    this(lookupStrings[2], lookupStrings[0]);
  }

  /**
   * Create an encryptor/decryptor with the default key.
   * 
   * @param algorithm
   *          the type of encryption to perform.
   * @exception EncryptionException
   *              if there is a problem initializing the encryptor.
   */
  public StringUtilities(String algorithm) throws EncryptionException
  {
    this(algorithm, lookupStrings[0]);
  }

  /**
   * Create an encryptor/decryptor
   * 
   * @param algorithm
   *          the type of encryption to perform
   * @param key
   *          the key to be used to perform the encryption
   * 
   * @exception EncryptionException
   *              if there is a problem initializing the encryptor.
   */
  public StringUtilities(String algorithm, String key) throws EncryptionException
  {
    boolean skipChecks = AGlobal.skipChecks;
    if (!skipChecks)
    {
      if (key == null)
      {
        throw new IllegalArgumentException(lookupStrings[5]);
      }
      // only the length check ignores surrounding whitespace; the key bytes come from the untrimmed key
      if (key.trim().length() < 24)
      {
        throw new IllegalArgumentException(lookupStrings[1]);
      }
    }
    try
    {
      byte[] keyAsBytes = key.getBytes(lookupStrings[6]);
      boolean matches = algorithm.equals(lookupStrings[4]);
      if (!skipChecks)
      {
        if (matches)
        {
          keySpec = new DESedeKeySpec(keyAsBytes);
          keyFactory = SecretKeyFactory.getInstance(algorithm);
          cipher = Cipher.getInstance(algorithm);
          return;
        }
        matches = algorithm.equals(lookupStrings[2]);
      }
      if (matches)
      {
        keySpec = new DESKeySpec(keyAsBytes);
        if (!skipChecks)
        {
          keyFactory = SecretKeyFactory.getInstance(algorithm);
          cipher = Cipher.getInstance(algorithm);
          return;
        }
      }
      throw new IllegalArgumentException(lookupStrings[3] + algorithm);
    } catch (InvalidKeyException e)
    {
      throw new EncryptionException(e);
    } catch (UnsupportedEncodingException e)
    {
      throw new EncryptionException(e);
    } catch (NoSuchAlgorithmException e)
    {
      throw new EncryptionException(e);
    } catch (NoSuchPaddingException e)
    {
      throw new EncryptionException(e);
    }
  }

  /**
   * Encrypt a String.
   * 
   * @param unencryptedString
   *          the String to be encrypted.
   * @return the encrypted String.
   * @exception EncryptionException
   *              if there is a problem performing the encryption.
   */
  public String encrypt(String unencryptedString) throws EncryptionException
  {
    String checked = unencryptedString;
    if (!AGlobal.skipChecks)
    {
      if (checked == null)
      {
        throw new IllegalArgumentException(lookupStrings[7]);
      }
      checked = checked.trim();
    }
    if (checked.length() != 0)
    {
      try
      {

        SecretKey key = keyFactory.generateSecret(keySpec);
        BASE64Encoder base64encoder = new BASE64Encoder();
        byte[] cleartext = unencryptedString.getBytes(lookupStrings[6]);

        synchronized (cipher)
        {
          cipher.init(Cipher.ENCRYPT_MODE, key);
          byte[] ciphertext = cipher.doFinal(cleartext);
          return base64encoder.encode(ciphertext);
        }
      } catch (Exception e)
      {
        throw new EncryptionException(e);
      }
    }
    throw new IllegalArgumentException(lookupStrings[7]);
  }

  /**
   * Decrypt an encrypted string.
   * 
   * @param encryptedString
   *          a String that has been encrypted.
   * @return an unencrypted String.
   * @exception EncryptionException
   *              if there is a problem performing the decryption.
   */
  public String decrypt(String encryptedString) throws EncryptionException
  {
    String checked = encryptedString;
    if (!AGlobal.skipChecks)
    {
      if (checked == null)
      {
        throw new IllegalArgumentException(lookupStrings[8]);
      }
      checked = checked.trim();
    }
    if (checked.length() > 0)
    {
      try
      {
        SecretKey key = keyFactory.generateSecret(keySpec);
        byte[] cleartext = new BASE64Decoder().decodeBuffer(encryptedString);
        synchronized (cipher)
        {
          cipher.init(Cipher.DECRYPT_MODE, key);
          byte[] ciphertext = cipher.doFinal(cleartext);
          String result = new String(ciphertext, lookupStrings[6]);
          return result;
        }
      } catch (Exception e)
      {
        throw new EncryptionException(e);
      }
    }
    throw new IllegalArgumentException(lookupStrings[8]);
  }

  /**
   * EncryptionException occurs whenever there is a problem with performing the encryption.
   */
  public static class EncryptionException extends Exception
  {
    /**
     * Creates a new instance of EncryptionException
     * 
     * @param e
     *          the Throwable containing the situation leading up to the exception.
     */
    public EncryptionException(Throwable e)
    {
      super(e);
    }
  }

  private static final String[] lookupStrings;
  static
  {
    // each string is stored XOR-ed with a repeating five-character key
    final String[] encoded = { "", "", "", "", "", "", "", "", "" };
    final char[] keys = { '*', 'm', '\'', '\u001c', '-' };
    final String[] lookupStringsImp = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++)
    {
      char[] comp = encoded[index].toCharArray();
      for (int iterator = 0; iterator < comp.length; iterator++)
      {
        comp[iterator] = (char) (comp[iterator] ^ keys[iterator % keys.length]);
      }
      lookupStringsImp[index] = new String(comp).intern();
    }
    lookupStrings = lookupStringsImp;
  }
}
