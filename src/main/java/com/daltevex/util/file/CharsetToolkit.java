package com.daltevex.util.file;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Opens a reader on a stream of text whose encoding is guessed from its first bytes: a byte-order mark names the
 * encoding (and is skipped); else bytes that form valid UTF-8 multi-byte sequences mean UTF-8; else the given charset,
 * or Cp1252 when none is given (text of plain ASCII is read with the given charset, else as UTF-8). The bytes
 * looked at are read again by the reader.
 */
public class CharsetToolkit {

    private static final int LOOKAHEAD = 65536;

    private final InputStream inputStream;

    private final Charset charset;

    public CharsetToolkit(final InputStream inputStream) {
        this(inputStream, null);
    }

    public CharsetToolkit(final InputStream inputStream, final Charset charset) {
        this.inputStream = inputStream.markSupported() ? inputStream : new BufferedInputStream(inputStream);
        this.charset = charset;
    }

    public CharsetToolkit(final File file) throws IOException {
        this(file, null);
    }

    public CharsetToolkit(final File file, final Charset charset) throws IOException {
        this(new FileInputStream(file), charset);
    }

    /**
     * @return a reader decoding the stream with the encoding detected
     */
    public BufferedReader getReader() throws IOException {
        final byte[] buffer = new byte[LOOKAHEAD];
        inputStream.mark(LOOKAHEAD);
        int length = 0;
        int count;
        while (length < buffer.length && (count = inputStream.read(buffer, length, buffer.length - length)) != -1) {
            length += count;
        }
        inputStream.reset();

        Charset detected;
        int bomLength = 0;
        if (length >= 3 && (buffer[0] & 0xFF) == 0xEF && (buffer[1] & 0xFF) == 0xBB && (buffer[2] & 0xFF) == 0xBF) {
            detected = StandardCharsets.UTF_8;
            bomLength = 3;
        } else if (length >= 2 && (buffer[0] & 0xFF) == 0xFE && (buffer[1] & 0xFF) == 0xFF) {
            detected = StandardCharsets.UTF_16BE;
            bomLength = 2;
        } else if (length >= 2 && (buffer[0] & 0xFF) == 0xFF && (buffer[1] & 0xFF) == 0xFE) {
            detected = StandardCharsets.UTF_16LE;
            bomLength = 2;
        } else {
            boolean ascii = true;
            for (int i = 0; i < length && ascii; i++) {
                ascii = buffer[i] >= 0;
            }
            final boolean utf8 = !StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(buffer, 0, length),
                    CharBuffer.allocate(length), length < buffer.length).isError();
            if (utf8 && (!ascii || charset == null)) {
                detected = StandardCharsets.UTF_8;
            } else {
                detected = charset != null ? charset : Charset.forName("Cp1252");
            }
        }
        for (int i = 0; i < bomLength; i++) {
            inputStream.read();
        }
        return new BufferedReader(new InputStreamReader(inputStream, detected));
    }

}
