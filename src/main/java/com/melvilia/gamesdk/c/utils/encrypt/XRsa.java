/*
 * Encrypts text with an RSA public key supplied as Base64 X.509 bytes. The UTF-8 input is split
 * into blocks that fit PKCS#1 v1.5 padding, and the concatenated ciphertexts are returned as
 * Base64 without line breaks.
 */
package com.melvilia.gamesdk.c.utils.encrypt;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（RSA/ECB/PKCS1Padding），输入输出 Base64
 */
public class XRsa {

    private static final String RSA_ALGORITHM = "RSA/ECB/PKCS1Padding";

    private RSAPublicKey publicKey;

    public XRsa(String publicKey, String privateKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
            // A key that fails to decode is only printed. publicKey stays null, and publicEncrypt
            // then throws.
            this.publicKey = (RSAPublicKey) keyFactory.generatePublic(spec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 公钥加密，按块分段加密
     */
    public String publicEncrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] input = data.getBytes("UTF-8");
        // PKCS#1 v1.5 padding uses 11 bytes per block. A 2048-bit key gives 256 - 11 = 245 bytes,
        // so 600 input bytes become blocks of 245, 245 and 110 and produce 768 output bytes.
        int maxBlock = publicKey.getModulus().bitLength() / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        // Empty input skips the loop and produces no ciphertext blocks at all.
        while (offset < input.length) {
            int len = Math.min(maxBlock, input.length - offset);
            out.write(cipher.doFinal(input, offset, len));
            offset += len;
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
