package com.miroria.api.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * The Class Crypt.
 */
public class Crypt
{
	PBEKeySpec keySpec;
	PBEParameterSpec paramSpec;
	SecretKeyFactory keyFactory;
	SecretKey secretKey;
	Cipher cipher;
	
	byte[] salt = {};
	int iterationCount = 20;
	
	
	/**
	 * Instantiates a new crypt.
	 *
	 * @param pin the pin
	 * @throws Exception the exception
	 */
	public Crypt(final char[] pin)
		throws Exception
	{
		paramSpec = new PBEParameterSpec(salt, iterationCount);
		keySpec = new PBEKeySpec(pin);
		keyFactory = SecretKeyFactory.getInstance(strings[0]);
		secretKey = keyFactory.generateSecret(keySpec);
		cipher = Cipher.getInstance(strings[0]);
	}
	
	
	/**
	 * Encrypt bytes.
	 *
	 * @param bytes the bytes
	 * @return the byte[]
	 * @throws Exception the exception
	 */
	private byte[] encryptBytes(final byte[] bytes)
		throws Exception
	{
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
		return cipher.doFinal(bytes);
	}
	
	
	/**
	 * Decrypt bytes.
	 *
	 * @param bytes the bytes
	 * @return the byte[]
	 * @throws Exception the exception
	 */
	private byte[] decryptBytes(final byte[] bytes)
		throws Exception
	{
		cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
		return cipher.doFinal(bytes);
	}
	
	
	/**
	 * Encrypt stream.
	 *
	 * @param is the stream to encrypt
	 * @return the input stream
	 * @throws Exception the exception
	 */
	public InputStream encryptStream(final InputStream is)
		throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		while (is.available() > 0)
		{
			baos.write(is.read());
		}
		
		return new ByteArrayInputStream(encryptBytes(baos.toByteArray()));
	}
	
	
	/**
	 * Decrypt stream.
	 *
	 * @param is the stream to decrypt
	 * @return the input stream
	 * @throws Exception the exception
	 */
	public InputStream decryptStream(final InputStream is)
		throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		while (is.available() > 0)
		{
			baos.write(is.read());
		}
		
		return new ByteArrayInputStream(decryptBytes(baos.toByteArray()));
	}
	
	
	/**
	 * The main method.
	 *
	 * @param args the arguments
	 * @throws Exception the exception
	 */
	public static void main(final String[] args)
		throws Exception
	{
		if (args.length != 2)
		{
			System.err.println(strings[1]);
		}
		else
		{
			Crypt crypt = new Crypt(args[1].toCharArray());
			File[] files;
			
			File f = new File(args[0]);
			
			boolean isDirectory = f.isDirectory();
			
			if (isDirectory)
			{
				files = f.listFiles(new OptionsPanel());
			}
			else
			{
				files = new File[1];
				files[0] = f;
			}
			
			for (int i = 0; i < files.length; i++)
			{
				FileInputStream fin = new FileInputStream(files[i]);
				InputStream is = crypt.decryptStream(fin);
				
				fin.close();
				
				FileOutputStream fout = new FileOutputStream(files[i]);
				
				while (is.available() > 0)
				{
					int a = is.read();
					
					if (a < 0)
					{
						break;
					}
					
					fout.write(a);
				}
				
				fout.close();
				
				System.out.println(files[i].getName() + strings[2]);
			}
		}
	}
	
	
	/**
	 * Reverses the XOR obfuscation applied to the string constants.
	 */
	private static String decode(final String encoded)
	{
		final char[] chars = encoded.toCharArray();
		int index = 0;
		
		while (index < chars.length)
		{
			int key;
			switch (index % 5)
			{
				case 0:
					key = 57;
					break;
				case 1:
					key = 113;
					break;
				case 2:
					key = 89;
					break;
				case 3:
					key = 80;
					break;
				default:
					key = 74;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		
		return new String(chars).intern();
	}
	
	
	static
	{
		final String[] decoded = new String[3];
		decoded[0] = decode("");
		decoded[1] = decode("");
		decoded[2] = decode("");
		strings = decoded;
	}
	
	
	private static final String[] strings;
}
