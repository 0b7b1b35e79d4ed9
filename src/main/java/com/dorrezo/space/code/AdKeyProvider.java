/*
 * Derives an AES key from the configured SDK key. Its UTF-8 bytes are XORed byte by byte with the
 * mask, a key shorter than the mask is padded with the mask's remaining bytes, and only the first
 * 32 bytes are kept.
 */
package com.dorrezo.space.code;

import com.dorrezo.space.common.DorrezoBaseConstants;
import com.dorrezo.space.common.DorrezoConfiguration;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AdKeyProvider {

    // XOR mask applied to the SDK key bytes (placeholder value).
    public static final byte[] xorKey = new byte[32];

    public static SecretKey getSecretKey() {
        byte[] sdkKey = DorrezoConfiguration.getSdkKey().getBytes(DorrezoBaseConstants.UTF_8);
        int xorLen = Math.min(xorKey.length, sdkKey.length);
        for (int i = 0; i < xorLen; i++) {
            sdkKey[i] ^= xorKey[i];
        }
        // For example, a 20-byte SDK key takes bytes 20 to 31 from the mask, while a 40-byte key
        // is cut to its first 32 bytes by the SecretKeySpec length.
        if (sdkKey.length < xorKey.length) {
            byte[] full = new byte[xorKey.length];
            System.arraycopy(sdkKey, 0, full, 0, sdkKey.length);
            System.arraycopy(xorKey, sdkKey.length, full, sdkKey.length, xorKey.length - sdkKey.length);
            sdkKey = full;
        }
        return new SecretKeySpec(sdkKey, 0, xorKey.length, "AES");
    }
}
