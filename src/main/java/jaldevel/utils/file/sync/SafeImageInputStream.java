/*
 * Wraps the ImageIO stream for a file path while holding that path's SafeFile read lock, so
 * writers going through the lock classes cannot change the file mid-decode. The constructor waits
 * briefly for the file to appear, takes the lock and opens the delegate. close closes the delegate
 * and then drops the lock. All reading, seeking and caching calls pass straight to the delegate.
 */
package jaldevel.utils.file.sync;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;
import javax.imageio.stream.IIOByteBuffer;
import javax.imageio.stream.ImageInputStream;

public class SafeImageInputStream implements ImageInputStream {
    /**
     * The delegate owns the stream position, byte order, bit offset and mark stack.
     */
    private ImageInputStream actualStream;
    private SafeFile safeFile;

    /**
     * The lock is taken before ImageIO opens the file and stays held until close. A null from
     * ImageIO means no stream could be made for the file, so the lock is released before throwing
     * rather than left held.
     */
    public SafeImageInputStream(String fileName) throws IOException {
        waitTillFIleCreation(fileName);
        safeFile = new SafeFile(fileName);
        actualStream = ImageIO.createImageInputStream(safeFile.getFile(true));

        if (actualStream == null) {
            safeFile.release();
            throw new IOException("Cannot open image input stream for " + fileName);
        }
    }

    /**
     * Polls every 100 ms up to 30 times, about three seconds in total, and returns as soon as the
     * file exists. It never throws: if the file is still missing after the last try, or the thread
     * is interrupted (the flag is restored), the constructor simply goes on.
     */
    private void waitTillFIleCreation(String fileName) {
        int attemptsCount = 30;
        File file = new File(fileName);

        while (!file.exists() && attemptsCount > 0) {
            attemptsCount--;
            try {
                Thread.sleep(100); //10 attempts per second
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void close() throws IOException {
        // The delegate is closed before the lock is released, so the file is no longer open when
        // writers are let in. Nulling safeFile keeps a repeated close from unlocking twice.
        if (actualStream != null) {
            actualStream.close();
        }

        if (safeFile != null) {
            safeFile.release();
            safeFile = null;
        }
    }

    /**
     * Each method from here on only forwards to the delegate, adding no checks of its own.
     */
    @Override
    public long skipBytes(long n) throws IOException {
        return actualStream.skipBytes(n);
    }

    @Override
    public int skipBytes(int n) throws IOException {
        return actualStream.skipBytes(n);
    }

    /**
     * Sets the order used by later multi-byte reads such as readInt and readShort.
     */
    @Override
    public void setByteOrder(ByteOrder byteOrder) {
        actualStream.setByteOrder(byteOrder);
    }

    @Override
    public void setBitOffset(int bitOffset) throws IOException {
        actualStream.setBitOffset(bitOffset);
    }

    @Override
    public void seek(long pos) throws IOException {
        actualStream.seek(pos);
    }

    /**
     * Returns to the position and bit offset saved by the matching mark.
     */
    @Override
    public void reset() throws IOException {
        actualStream.reset();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return actualStream.readUnsignedShort();
    }

    @Override
    public long readUnsignedInt() throws IOException {
        return actualStream.readUnsignedInt();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return actualStream.readUnsignedByte();
    }

    @Override
    public String readUTF() throws IOException {
        return actualStream.readUTF();
    }

    @Override
    public short readShort() throws IOException {
        return actualStream.readShort();
    }

    @Override
    public long readLong() throws IOException {
        return actualStream.readLong();
    }

    @Override
    public String readLine() throws IOException {
        return actualStream.readLine();
    }

    @Override
    public int readInt() throws IOException {
        return actualStream.readInt();
    }

    @Override
    public void readFully(double[] d, int off, int len) throws IOException {
        actualStream.readFully(d, off, len);
    }

    @Override
    public void readFully(float[] f, int off, int len) throws IOException {
        actualStream.readFully(f, off, len);
    }

    @Override
    public void readFully(long[] l, int off, int len) throws IOException {
        actualStream.readFully(l, off, len);
    }

    @Override
    public void readFully(int[] i, int off, int len) throws IOException {
        actualStream.readFully(i, off, len);
    }

    @Override
    public void readFully(char[] c, int off, int len) throws IOException {
        actualStream.readFully(c, off, len);
    }

    @Override
    public void readFully(short[] s, int off, int len) throws IOException {
        actualStream.readFully(s, off, len);
    }

    @Override
    public void readFully(byte[] b) throws IOException {
        actualStream.readFully(b);
    }

    @Override
    public void readFully(byte[] b, int off, int len) throws IOException {
        actualStream.readFully(b, off, len);
    }

    @Override
    public float readFloat() throws IOException {
        return actualStream.readFloat();
    }

    @Override
    public double readDouble() throws IOException {
        return actualStream.readDouble();
    }

    @Override
    public char readChar() throws IOException {
        return actualStream.readChar();
    }

    @Override
    public void readBytes(IIOByteBuffer buf, int len) throws IOException {
        actualStream.readBytes(buf, len);
    }

    @Override
    public byte readByte() throws IOException {
        return actualStream.readByte();
    }

    @Override
    public boolean readBoolean() throws IOException {
        return actualStream.readBoolean();
    }

    /**
     * Reads numBits bits from the current bit offset, most significant first. For example,
     * readBits(3) at offset 0 on the byte 10100000 gives binary 101, which is 5.
     */
    @Override
    public long readBits(int numBits) throws IOException {
        return actualStream.readBits(numBits);
    }

    @Override
    public int readBit() throws IOException {
        return actualStream.readBit();
    }

    /**
     * Returns -1 at end of stream rather than throwing.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return actualStream.read(b, off, len);
    }

    @Override
    public int read(byte[] b) throws IOException {
        return actualStream.read(b);
    }

    @Override
    public int read() throws IOException {
        return actualStream.read();
    }

    @Override
    public void mark() {
        actualStream.mark();
    }

    @Override
    public long length() throws IOException {
        return actualStream.length();
    }

    @Override
    public boolean isCachedMemory() {
        return actualStream.isCachedMemory();
    }

    @Override
    public boolean isCachedFile() {
        return actualStream.isCachedFile();
    }

    @Override
    public boolean isCached() {
        return actualStream.isCached();
    }

    @Override
    public long getStreamPosition() throws IOException {
        return actualStream.getStreamPosition();
    }

    @Override
    public long getFlushedPosition() {
        return actualStream.getFlushedPosition();
    }

    @Override
    public ByteOrder getByteOrder() {
        return actualStream.getByteOrder();
    }

    @Override
    public int getBitOffset() throws IOException {
        return actualStream.getBitOffset();
    }

    /**
     * Lets the delegate discard cached data before pos; seeking back before that point is then no
     * longer allowed.
     */
    @Override
    public void flushBefore(long pos) throws IOException {
        actualStream.flushBefore(pos);
    }

    /**
     * Same as flushBefore at the current stream position.
     */
    @Override
    public void flush() throws IOException {
        actualStream.flush();
    }
}
