// Stand-in for Java Advanced Imaging's com.sun.media.jai.codec.SeekableOutputStream: an output stream over a RandomAccessFile.
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/** Writes to a RandomAccessFile. */
public class SeekableOutputStream extends OutputStream {

    /**
     * Unlike JAI's class, this stub has no seek or getFilePointer, so bytes always go where the
     * file pointer stands.
     */
    private final RandomAccessFile file;

    public SeekableOutputStream(RandomAccessFile file) {
        if (file == null) {
            throw new IllegalArgumentException("no file");
        }
        this.file = file;
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        file.getFD().sync();
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
