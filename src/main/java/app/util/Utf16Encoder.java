/*
 * Encodes a String held at construction into UTF-16 bytes in one of five layouts. These are Java's
 * UTF-16 charset, big- or little-endian with a two-byte byte-order mark prepended, or big- or
 * little-endian without a mark. toBytes chooses by variant and can be called repeatedly, since
 * both fields are final.
 */
package app.util;

import java.io.UnsupportedEncodingException;

/**
 * UTF-16 文字列をバイト列にエンコードするユーティリティクラス。
 */
public class Utf16Encoder {

    /**
     * サポートする UTF-16 のバリアント。
     */
    public enum Utf16Variant {
        /** BOM 付き UTF-16（Java標準の UTF-16） */
        UTF_16,

        /** BOM 付き UTF-16BE */
        UTF_16_BE_BOM,

        /** BOM 付き UTF-16LE */
        UTF_16_LE_BOM,

        /** BOM なし UTF-16BE */
        UTF_16_BE,

        /** BOM なし UTF-16LE */
        UTF_16_LE
    }

    /** UTF-16LE BOM */
    private static final byte[] LE_BOM_BYTES = new byte[] { (byte) 0xFF, (byte) 0xFE };

    /** UTF-16BE BOM */
    private static final byte[] BE_BOM_BYTES = new byte[] { (byte) 0xFE, (byte) 0xFF };

    /** エンコード対象文字列 */
    private final String text;

    /** 使用する UTF-16 バージョン */
    private final Utf16Variant variant;

    /**
     * コンストラクタ
     *
     * @param text 文字列
     * @param variant UTF-16 のエンコード形式
     */
    public Utf16Encoder(String text, Utf16Variant variant) {
        this.text = text;
        this.variant = variant;
    }

    /**
     * 現在の {@link #variant} に基づいて文字列をエンコードする。
     *
     * @return エンコード結果のバイト列
     * @throws UnsupportedEncodingException エンコーディングが存在しない場合
     */
    public byte[] toBytes() throws UnsupportedEncodingException {
        // A null variant makes this switch throw NullPointerException.
        switch (variant) {
            case UTF_16_BE_BOM: {
                byte[] utf16Be = text.getBytes("UTF-16BE");
                // The UTF-16BE charset writes no mark, so these bytes match only when text itself
                // begins with U+FEFF. That character is then kept as the mark instead of adding a
                // second one.
                if (utf16Be.length >= 2 && utf16Be[0] == BE_BOM_BYTES[0] && utf16Be[1] == BE_BOM_BYTES[1]) {
                    return utf16Be;
                } else {
                    byte[] rv;
                    rv = new byte[BE_BOM_BYTES.length + utf16Be.length];
                    System.arraycopy(BE_BOM_BYTES, 0, rv, 0, BE_BOM_BYTES.length);
                    System.arraycopy(utf16Be, 0, rv, BE_BOM_BYTES.length, utf16Be.length);
                    return rv;
                }
            }

            case UTF_16_LE_BOM: {
                byte[] utf16Le = text.getBytes("UTF-16LE");
                // U+FEFF encodes as FF FE in little-endian, so a leading U+FEFF in text already
                // serves as the mark here.
                if (utf16Le.length >= 2 && utf16Le[0] == LE_BOM_BYTES[0] && utf16Le[1] == LE_BOM_BYTES[1]) {
                    return utf16Le;
                } else {
                    byte[] rv;
                    rv = new byte[LE_BOM_BYTES.length + utf16Le.length];
                    System.arraycopy(LE_BOM_BYTES, 0, rv, 0, LE_BOM_BYTES.length);
                    System.arraycopy(utf16Le, 0, rv, LE_BOM_BYTES.length, utf16Le.length);
                    return rv;
                }
            }

            case UTF_16_BE:
                return text.getBytes("UTF-16BE");

            case UTF_16_LE:
                return text.getBytes("UTF-16LE");

            case UTF_16:
            default:
                // Java's UTF-16 charset encodes big-endian with a big-endian mark, so for
                // non-empty text not starting with U+FEFF this gives the same bytes as
                // UTF_16_BE_BOM.
                return text.getBytes("UTF-16");
        }
    }
}
