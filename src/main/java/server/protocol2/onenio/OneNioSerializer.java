package server.protocol2.onenio;

import one.nio.serial.CalcSizeStream;
import one.nio.serial.DataStream;
import one.nio.serial.JsonReader;
import one.nio.serial.Repository;
import one.nio.serial.Serializer;

import java.io.IOException;
import java.io.NotSerializableException;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * one-nio serialization shared by the client and the server. Each message is written with Serializer.persist,
 * so it carries the descriptors of its classes and the other JVM reads it without sharing serializer uids first.
 * Both sides must call init before the first message.
 */
public final class OneNioSerializer {

    /**
     * Read and written only inside the synchronized init.
     */
    private static boolean initialized;

    private OneNioSerializer() {
    }

    /** Idempotent. Client and server prepare the same way; the flag only tells which side calls. */
    public static synchronized void init(boolean client) {
        if (initialized) return;
        // Locale.writeObject uses putFields, which one-nio does not support: a Locale goes as its language tag.
        Repository.provideSerializer(new LocaleSerializer());
        initialized = true;
    }

    @NotNull
    public static byte[] serialize(@Nullable Object obj) throws IOException {
        return Serializer.persist(obj);
    }

    @Nullable
    public static Object deserialize(@NotNull byte[] data) throws IOException, ClassNotFoundException {
        return Serializer.deserialize(data);
    }

    /** Same descriptor and uid in every JVM that calls init, so the reader uses its own copy. */
    private static final class LocaleSerializer extends Serializer<Locale> {

        LocaleSerializer() {
            super(Locale.class);
            generateUid();
        }

        @Override
        public void calcSize(Locale obj, CalcSizeStream css) {
            // Must count exactly the bytes write produces, or the buffer sized from it will not
            // match.
            css.writeUTF(obj.toLanguageTag());
        }

        @Override
        public void write(Locale obj, DataStream out) throws IOException {
            out.writeUTF(obj.toLanguageTag());
        }

        @Override
        public Locale read(DataStream in) throws IOException {
            Locale locale = Locale.forLanguageTag(in.readUTF());
            // Registering the read object lets later references to it in the same stream resolve
            // to this instance.
            in.register(locale);
            return locale;
        }

        @Override
        public void skip(DataStream in) throws IOException {
            // Must consume the same bytes write produced, or the rest of the stream is read out of
            // step.
            in.readUTF();
        }

        @Override
        public void toJson(Locale obj, StringBuilder builder) {
            // The tag goes unescaped; a language tag holds only letters, digits and hyphens.
            builder.append('"').append(obj.toLanguageTag()).append('"');
        }

        @Override
        public Locale fromJson(JsonReader in) throws NotSerializableException {
            // JSON input of a Locale is refused rather than parsed.
            throw new NotSerializableException(descriptor);
        }
    }
}
