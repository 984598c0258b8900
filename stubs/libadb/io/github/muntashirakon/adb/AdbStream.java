// Stand-in for io.github.muntashirakon:libadb-android (AdbStream), which no registry serves.
// Only the members the app calls. Nothing real stands behind a stream: it reads as ended at once
// and takes whatever is written without passing it anywhere.
package io.github.muntashirakon.adb;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AdbStream implements Closeable {
    private volatile boolean closed = false;

    AdbStream() {
    }

    public InputStream openInputStream() throws IOException {
        if (closed) throw new IOException("Stream closed");
        return new ByteArrayInputStream(new byte[0]);
    }

    public OutputStream openOutputStream() throws IOException {
        if (closed) throw new IOException("Stream closed");
        return new OutputStream() {
            @Override
            public void write(int b) {
            }
        };
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
