/*
 * Encrypts and decrypts byte arrays with AES in GCM mode under the key from AdKeyProvider, using a
 * 16-byte IV and a 128-bit authentication tag. encrypt draws a fresh random IV on each call and
 * writes it after the ciphertext, interleaved with the four bytes of a random int. decrypt reads
 * the IV from the last 16 bytes of its input and passes the bytes before them to the cipher, which
 * checks the tag and throws on a mismatch.
 */
package com.dorrezo.space.common.util;

import com.dorrezo.space.code.AdKeyProvider;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class AesGcmUtils {

    private AesGcmUtils() {
    }

    public static byte[] decrypt(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        //首先获取byte数组，然后获取该byte数组末尾长度为16的IV数据
        int cipherDataLength = data.length - 16;
        final byte[] iv = new byte[16];
        // Input shorter than 16 bytes gives a negative offset here, so wrap throws before any
        // decryption.
        final ByteBuffer byteBuffer = ByteBuffer.wrap(data, cipherDataLength, 16);
        byteBuffer.get(iv);
        SecretKey secretKey = AdKeyProvider.getSecretKey();
//解密
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, iv, 0, 16));
        // The bytes passed here must hold the ciphertext followed by its 16-byte tag.
        return cipher.doFinal(data, 0, cipherDataLength);
    }

    public static byte[] encrypt(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final ThreadLocalRandom threadLocalRandom = ThreadLocalRandom.current();
        // The bound keeps the value non-negative, so its first big-endian byte has the high bit
        // clear.
        final int randomLen = threadLocalRandom.nextInt(0, Integer.MAX_VALUE);
        final byte[] rndLen = ByteBuffer.allocate(4).putInt(randomLen).array();
        final int GCM_IV_LENGTH = 16;
        final byte[] iv = new byte[GCM_IV_LENGTH];
        final SecureRandom random = new SecureRandom();
        random.nextBytes(iv);
// 获取密钥
        final SecretKey secretKey = AdKeyProvider.getSecretKey();
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, iv, 0, 16));
        final byte[] encryptedData = cipher.doFinal(bytes);

        // For a 10-byte plaintext, doFinal returns 26 bytes (10 plus the 16-byte tag), and 16 IV
        // bytes plus 4 random bytes make 46.
        final int capacity = encryptedData.length + iv.length + rndLen.length;
        final ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.put(encryptedData);
        // IV 每 4 字节后插入一个随机字节
        for (int i = 0; i < rndLen.length; i++) {
            // After four rounds the trailer is 20 bytes: IV bytes 0 to 3, random byte 0, IV bytes
            // 4 to 7, random byte 1, and so on.
            buffer.put(iv, i * 4, 4);
            buffer.put(rndLen[i]);
        }
        return buffer.array();
    }
}
