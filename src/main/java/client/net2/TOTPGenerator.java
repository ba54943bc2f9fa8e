/*
 * Builds a time-based one-time code. The step number (epoch seconds floor-divided by 30) is MACed
 * with the key. Four bytes of the MAC are picked by the dynamic truncation rule, and the result is
 * reduced to an eight-digit decimal string. The method is static and keeps no state, and each call
 * creates its own Mac.
 */
package client.net2;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.Instant;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;

/**
 * RFC 6238 time-based one-time password: 30-second steps, 8 digits, returned as the ASCII bytes of the code.
 */
public final class TOTPGenerator {

    public enum Algorithm {
        HMAC_SHA256("HmacSHA256");

        private final String macName;

        Algorithm(String macName) {
            this.macName = macName;
        }
    }

    private TOTPGenerator() {
    }

    @NotNull
    public static byte[] generate(@NotNull Algorithm algorithm, @NotNull byte[] key, @NotNull Instant time) {
        try {
            Mac mac = Mac.getInstance(algorithm.macName);
            mac.init(new SecretKeySpec(key, algorithm.macName));
            // floorDiv keeps the steps even across zero: second 59 is step 1, second 60 is step 2,
            // and second -1 is step -1. The step is written as eight big-endian bytes.
            byte[] hash = mac.doFinal(ByteBuffer.allocate(Long.BYTES).putLong(Math.floorDiv(time.getEpochSecond(), 30L)).array());
            // The low four bits of the last byte pick an offset of 0 to 15. A MAC of at least 19
            // bytes keeps offset+3 in range, which this algorithm's output meets.
            int offset = hash[hash.length - 1] & 0x0f;
            // The top bit is masked off, so the 31-bit value is never negative.
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            // The modulo keeps eight digits, and %08d pads with zeros; for example, 1234 becomes
            // "00001234".
            return String.format("%08d", binary % 100_000_000).getBytes(StandardCharsets.US_ASCII);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures become unchecked, so callers have no checked exception to
            // handle.
            throw new IllegalStateException(e);
        }
    }
}
