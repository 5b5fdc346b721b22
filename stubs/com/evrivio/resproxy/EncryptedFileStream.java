// Stand-in for the native reader of the game's encrypted asset store: it decodes nothing, so every read ends the stream.
package com.evrivio.resproxy;

import java.io.InputStream;

public class EncryptedFileStream extends InputStream {
    public EncryptedFileStream(long fileHandle) {}

    @Override
    public int read() {
        return -1;
    }
}
