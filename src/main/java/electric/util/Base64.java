package electric.util;

public final class Base64 {
    /**
     * Encodes in Base64 format the bytes passed in as a String.
     * @param bytes The bytes to encode in Base64 format.
     */
    public static String toBase64(byte[] bytes) {
        int len = bytes.length / 3;
        int mod = bytes.length % 3;
        // Each started group of 3 input bytes yields 4 output characters. For example, 5 bytes
        // give len 1 and mod 2, so 8 characters; empty input gives an empty string.
        int encodedLen = (mod != 0) ? (len + 1) * 4 : len * 4;

        byte[] encoded = new byte[encodedLen];

        int i = 0, j = 0;

        // break input into groups of 3 bytes, encode them and 
        // write into buffer of length 4     
        for (; j < len; j++) {
            //  +--8 bits--+--8 bits--+--8 bits--+XX +--6 bits--+--6 bits--+--6 bits--+--6 bits--+ 
            //  |          |          |          |  |          |          |          |          |
            //  +----------+----------+----------+XX +----------+----------+----------+----------+ 
            //  <--------> <---------> <--------------------------> <---------> <--------> <--------> 
            // shift right 2 and mask       shift right 4 and      shift left 2 and         shift left 0
            //     and  convert to         mask and convert to      mask and convert to      mask and convert to
            //          baseAlphabet            baseAlphabet             baseAlphabet             baseAlphabet

            encoded[i++] = toBase64((byte) (bytes[j * 3] >> 2 & 0x3f));
            // Java bytes are signed, so each part is masked after shifting to stop sign-extended
            // high bits from leaking into the 6-bit index.
            encoded[i++] = toBase64((byte) ((bytes[j * 3] & 0x03) << 4 | (bytes[j * 3 + 1] & 0xf0) >> 4 & 0x0f));
            encoded[i++] = toBase64((byte) ((bytes[j * 3 + 1] & 0x0f) << 2 | (bytes[j * 3 + 2] & 0xc0) >> 6 & 0x03));
            encoded[i++] = toBase64((byte) (bytes[j * 3 + 2] & 0x3f));
        }

        // if an extra 1 or 2 bytes were read (see above), encode  
        // last group of either 1 or 2 bytes, plus '=' as needed     
        if (mod == 1) {
            // One leftover byte carries 8 bits: 6 go to the first character and 2 go to the
            // second, with its low 4 bits zero. Two '=' pad the group to 4 characters.
            encoded[i++] = toBase64((byte) (bytes[j * 3] >> 2 & 0x3f));
            encoded[i++] = toBase64((byte) ((bytes[j * 3] & 0x03) << 4));
            encoded[i++] = '=';
            encoded[i++] = '=';
        }
        else if (mod == 2) {
            // Two leftover bytes carry 16 bits, which fill three characters with the last 2 bits
            // zero. One '=' pads the group to 4 characters.
            encoded[i++] = toBase64((byte) (bytes[j * 3] >> 2 & 0x3f));
            encoded[i++] = toBase64((byte) ((bytes[j * 3] & 0x03) << 4 | (bytes[j * 3 + 1] & 0xf0) >> 4 & 0x0f));
            encoded[i++] = toBase64((byte) ((bytes[j * 3 + 1] & 0x0f) << 2));
            encoded[i++] = '=';
        }

        // Every byte written is an ASCII letter, digit, '+', '/' or '='.
        return new String(encoded);
    }

    /**
     * Return the size to which the string expands when decoded.
     * @param str The string that will be decoded.
     */
    public static int getBase64Length(String str) {
        // Every 4 characters decode to 3 bytes, less one per trailing '='. For example, "QUI="
        // gives 3 - 1 = 2. Only the last two characters are checked for padding.
        int len = (str.length() / 4) * 3;

        if (str.length() > 0 && str.charAt(str.length() - 1) == '=')
            len -= (str.charAt(str.length() - 2) == '=') ? 2 : 1;

        return (len);
    }

    /**
     * Decodes the Base64 encoded Strings passed.
     * @param str The Base64 encoded String to decode.
     */
    public static byte[] fromBase64(String str) {
        // The string is turned into bytes with the platform default charset before decoding.
        byte[] bytes = str.getBytes();
        int len = bytes.length / 4;
        int decodedLen = len * 3;

        // figure out the exact number of decoded bytes
        int padding = 0;
        // A padded final group is taken out of len and decoded separately below. For "QUI=", len
        // drops to 0 full groups and decodedLen becomes 3 - 1 = 2.
        if (bytes.length > 0 && (bytes[bytes.length - 1] == '=')) {
            padding = bytes[bytes.length - 2] == '=' ? 2 : 1;
            decodedLen = decodedLen - padding;
            len--;
        }

        byte[] decoded = new byte[decodedLen];

        int i = 0, j = 0, b0, b1, b2, b3;

        // break input into groups of 4 bytes, decode them and 
        // write into buffer of length 3     
        for (int group = 0; group < len; group++) {
            //  +--6 bits--+--6 bits--+--6 bits--+--6 bits--+ 
            //  |          |          |          |          |
            //  +----------+----------+----------+----------+ 
            //        v          v          v          v
            //     convert      convert  convert  convert to non base64
            //      to non       to non   to non  baseAlphabet 
            //     base64       base64   base64   
            //    baseAlphabet b baseAlphabet baseAlphabet     
            // 
            //                                         <--------><--------><-------> 
            // 										   shift left 2 and    shift left 4 and  shift left 6 and
            // 										   mask and convert    mask and convert  mask and convert	    
            // 										   to normal byte      to normal byte    to normal byte  	
            b0 = fromBase64(bytes[j++]);
            b1 = fromBase64(bytes[j++]);
            b2 = fromBase64(bytes[j++]);
            b3 = fromBase64(bytes[j++]);

            // The first byte is the 6 bits of b0 followed by the top 2 bits of b1.
            decoded[i++] = (byte) ((b0 << 2 | (b1 & 0x30) >> 4 & 0x03));
            decoded[i++] = (byte) ((b1 & 0x0f) << 4 | (b2 & 0x3c) >> 2 & 0x0f);
            // The third byte is the low 2 bits of b2 followed by all 6 bits of b3.
            decoded[i++] = (byte) ((b2 & 0x03) << 6 | (b3 & 0x3f));
        }

        // if an extra 1 or 2 bytes were read (see above), decode 
        // second to last group of 2 or 3 bytes, plus '=' as needed 
        if (padding == 1) {
            // With one '=', three characters carry 18 bits, and the top 16 form two bytes. The
            // fourth character, the '=', is never read.
            b0 = fromBase64(bytes[j++]);
            b1 = fromBase64(bytes[j++]);
            b2 = fromBase64(bytes[j++]);

            decoded[i++] = (byte) (b0 << 2 | (b1 & 0x30) >> 4 & 0x03);
            decoded[i++] = (byte) ((b1 & 0x0f) << 4 | (b2 & 0x3c) >> 2 & 0x0f);
        }
        else if (padding == 2) {
            // With two '=', two characters carry 12 bits, and the top 8 form one byte.
            b0 = fromBase64(bytes[j++]);
            b1 = fromBase64(bytes[j++]);

            decoded[i++] = (byte) ((b0 << 2 | (b1 & 0x30) >> 4 & 0x03));
        }

        return (decoded);
    }

    /**
     * Converts each value to its Base64 equivalent.
     */
    public static byte toBase64(byte b) {
        // Values 0-25 map to 'A'-'Z', 26-51 to 'a'-'z' and 52-61 to '0'-'9'; for example, 26 gives
        // 'a'. Values above 63 yield '='.
        if (b <= 25) return (byte) ('A' + b);
        if (b <= 51) return (byte) ('a' + b - 26);
        if (b <= 61) return (byte) ('0' + b - 52);
        if (b == 62) return '+';
        if (b == 63) return '/';
        return '=';
    }

    /**
     * Converts a Base64 value to its normal equivalent.
     */
    public static byte fromBase64(byte b) {
        // This is the inverse of toBase64(byte). Any other byte, '=' included, yields 64.
        if (b >= 'A' && b <= 'Z') return (byte) (b - 'A');
        if (b >= 'a' && b <= 'z') return (byte) (26 + b - 'a');
        if (b >= '0' && b <= '9') return (byte) (52 + b - '0');
        if (b == '+') return 62;
        if (b == '/') return 63;
        return 64;
    }
}
