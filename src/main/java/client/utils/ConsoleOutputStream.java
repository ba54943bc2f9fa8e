package client.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;

import org.jetbrains.annotations.NotNull;

/**
 * Writes through to the original stream and hands the decoded text to an {@link Appender}.
 * Wrap it in a PrintStream with {@link #getEncoding()}, so the original stream gets bytes in its
 * own encoding.
 */
public class ConsoleOutputStream extends OutputStream {
    public interface Appender {
        /** May be called on any thread. */
        void append(@NotNull String text, boolean error);
    }

    /**
     * Appends to the end of a text pane on the EDT, in the regular or the error style.
     */
    public static class TextPaneAppender implements Appender {
        private final JTextPane textPane;
        private final Style regularStyle;
        private final Style errorStyle;

        public TextPaneAppender(@NotNull JTextPane textPane, Style regularStyle, Style errorStyle) {
            this.textPane = textPane;
            this.regularStyle = regularStyle;
            this.errorStyle = errorStyle;
        }

        @Override
        public void append(@NotNull String text, boolean error) {
            // Text may arrive on any thread, but Swing documents must only be changed on the EDT.
            SwingUtilities.invokeLater(() -> {
                Document document = textPane.getDocument();
                try {
                    document.insertString(document.getLength(), text, error ? errorStyle : regularStyle);
                } catch (BadLocationException ignored) {
                }
                // Moving the caret to the end keeps the pane scrolled to the newest text.
                textPane.setCaretPosition(document.getLength());
            });
        }
    }

    private final OutputStream out;
    private final Appender appender;
    private final boolean error;
    private final Charset charset;
    private final CharsetDecoder decoder;
    private byte[] leftover = new byte[0]; // an incomplete multibyte sequence from the last write

    public ConsoleOutputStream(@NotNull OutputStream out, @NotNull Appender appender, boolean error) {
        this.out = out;
        this.appender = appender;
        this.error = error;
        // Decoding uses the stream's own encoding, so the bytes a PrintStream encodes with
        // getEncoding decode back to the same text.
        this.charset = streamCharset(error);
        // REPLACE turns bad bytes into U+FFFD instead of throwing, so a write never fails in
        // decoding.
        this.decoder = charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
    }

    // The encoding System.out / System.err use (Java 19+: stdout.encoding, older: sun.stdout.encoding
    // for a console, otherwise the native encoding).
    private static Charset streamCharset(boolean error) {
        String stream = error ? "stderr" : "stdout";
        // The first property that names a known charset wins; an unknown name falls through to the
        // next property.
        for (String property : new String[] {stream + ".encoding", "sun." + stream + ".encoding", "native.encoding"}) {
            String name = System.getProperty(property);
            try {
                if (name != null) return Charset.forName(name);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return Charset.defaultCharset();
    }

    public @NotNull String getEncoding() {
        return charset.name();
    }

    @Override
    public void write(int b) throws IOException {
        // A single byte takes the array path, so a partial multibyte sequence still collects in
        // leftover.
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public synchronized void write(byte @NotNull [] b, int off, int len) throws IOException {
        // The original stream receives the raw bytes first, unchanged, whatever decoding does.
        out.write(b, off, len);
        ByteBuffer in = ByteBuffer.allocate(leftover.length + len);
        in.put(leftover).put(b, off, len).flip();
        // Room for the whole input, so decode never stops for lack of space. UTF-8 has
        // maxCharsPerByte 1.0, so 5 bytes allocate 6 chars.
        CharBuffer chars = CharBuffer.allocate((int) (in.remaining() * decoder.maxCharsPerByte()) + 1);
        // endOfInput is false, so a sequence cut off at the end stays undecoded. For example, the
        // first two bytes of a three-byte UTF-8 character remain in the buffer.
        decoder.decode(in, chars, false);
        // The undecoded tail is kept and put in front of the next write.
        leftover = new byte[in.remaining()];
        in.get(leftover);
        chars.flip();
        // Nothing is appended when the write held only part of a character.
        if (chars.hasRemaining()) appender.append(chars.toString(), error);
    }

    @Override
    public synchronized void flush() throws IOException {
        // Text already went to the appender on write; bytes still in leftover wait for the next
        // write.
        out.flush();
    }
}
