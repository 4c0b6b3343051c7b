/*
 * Stand-in for edtFTPj 2.x's com.enterprisedt.net.ftp.FileTransferInputStream, as returned by
 * FileTransferClient.downloadStream. A thread runs the 1.5.3 FTPClient.get into a queue of chunks
 * that read() takes from; a failed download is reported by read() at the end of the data.
 * close() cancels an unfinished download and waits until the client is free again.
 */
package com.enterprisedt.net.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The download thread and the reader share only the chunk queue and the failure field; failure is
 * set before END is queued, so a reader that takes END sees it. The queue has no capacity limit,
 * so the download thread never waits for the reader. After close(), read() returns -1, because
 * ended is set.
 */
public class FileTransferInputStream extends InputStream {

    private static final byte[] END = new byte[0];

    private final FTPClient client;
    private final BlockingQueue<byte[]> chunks = new LinkedBlockingQueue<byte[]>();
    private final Thread transfer;
    private volatile Exception failure;

    private byte[] current = END;
    private int position;
    private boolean ended;

    FileTransferInputStream(final FTPClient client, final String remoteFileName) {
        this.client = client;
        final OutputStream sink = new OutputStream() {
            @Override
            public void write(int b) {
                chunks.add(new byte[]{(byte) b});
            }

            @Override
            public void write(byte[] b, int off, int len) {
                chunks.add(Arrays.copyOfRange(b, off, off + len));
            }
        };
        transfer = new Thread(new Runnable() {
            public void run() {
                try {
                    client.get(sink, remoteFileName);
                } catch (Exception ex) {
                    failure = ex;
                } finally {
                    chunks.add(END);
                }
            }
        }, "FTP download " + remoteFileName);
        transfer.setDaemon(true);
        transfer.start();
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        while (position == current.length) {
            if (ended)
                return -1;
            byte[] next;
            try {
                next = chunks.take();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
            if (next == END) {
                ended = true;
                if (failure != null)
                    throw new IOException(failure.getMessage(), failure);
                return -1;
            }
            current = next;
            position = 0;
        }
        int count = Math.min(len, current.length - position);
        System.arraycopy(current, position, b, off, count);
        position += count;
        return count;
    }

    @Override
    public void close() throws IOException {
        if (transfer.isAlive())
            client.cancelTransfer();
        boolean interrupted = false;
        while (true) {
            try {
                transfer.join();
                break;
            } catch (InterruptedException ex) {
                interrupted = true;
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
        chunks.clear();
        current = END;
        position = 0;
        ended = true;
    }
}
