package com.miroria.api.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Files class loader. Loads classes from a given classpath. 
 */
public class FileClassLoader extends ClassLoader {
	private String classPath; // directory where the requested .class files are looked up

	private static final String[] strings;

	// strings are stored XOR-encoded
	static {
		String[] encoded={"", "", ""};
		strings=new String[encoded.length];
		for (int n=0; n<encoded.length; n++) {
			char[] chars=encoded[n].toCharArray();
			int i=0;
			while (i<chars.length) {
				chars[i]=(char)(chars[i]^(i%5==0?32:i%5==1?53:i%5==2?86:i%5==3?94:23));
				i++;
			}
			strings[n]=new String(chars).intern();
		}
	}

	public FileClassLoader(String classPath) {
		if (classPath==null) throw new IllegalArgumentException(strings[0]);
		this.classPath=classPath; 
	}
	
	@Override
	protected Class<?> loadClass(String className, boolean resolveIt) throws ClassNotFoundException {
		Class<?> result=findLoadedClass(className); // already loaded by this loader
		if (result==null) try {
			result=findSystemClass(className); // provided by the system class loader
		} catch(Exception ignore) {}
		if (result==null) { // not found yet, read it from the class path
			String fileName=className.replace('.', File.separatorChar)+strings[1];
			try {
				byte[] classBytes=readClassBytes(fileName);
				result=defineClass(className, classBytes, 0, classBytes.length);
				if (result==null) throw new ClassNotFoundException(className);
			} catch(IOException e) {throw new ClassNotFoundException(strings[2]+fileName);}
		}
		if (resolveIt) resolveClass(result);
		return result;
	}

	private byte[] readClassBytes(String fileName) throws IOException {
		File classFile=new File(classPath, fileName);
		byte[] rawClass=new byte[(int)classFile.length()];
		FileInputStream fis=new FileInputStream(classFile);
		DataInputStream dis=new DataInputStream(fis);
		dis.readFully(rawClass);
		dis.close();
		return rawClass;
	}
}
