/*
 * Encrypts and decrypts whole byte arrays with DES in CBC mode with PKCS5 padding, using one fixed
 * IV and key pair loaded when the shared instance is first requested. Request bodies are sealed
 * with it and response bodies are opened with it.
 */
package cn.ralnodor.footballD.remote.net;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

    static DesCipher instance;

    /**
     * The instance is created lazily without locking, and its keys are set before it is first
     * returned.
     */
    public static DesCipher getInstance() {
        if (instance == null) {
            instance = new DesCipher();
            // The first array becomes the IV and the second the key, matching the parameter order
            // of setKeys.
            instance.setKeys(
                    new byte[]{0x31, 0x5a, 0x7c, 0x02, 0x4e, 0x68, 0x13, 0x59},
                    new byte[]{0x46, 0x0b, 0x72, 0x2d, 0x5f, 0x1c, 0x63, 0x37}
            );
        }
        return instance;
    }

    SecretKeySpec key;
    IvParameterSpec iv;

    private void setKeys(byte[] iv, byte[] key) {
        this.iv = new IvParameterSpec(iv);
        this.key = new SecretKeySpec(key, "DES");
    }

    public byte[] encrypt(byte[] text) throws Exception {
        // A fresh Cipher is made for each call, so calls share no cipher state, and output is
        // padded to a multiple of 8 bytes.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return cipher.doFinal(text);
    }

    public byte[] decrypt(byte[] text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return cipher.doFinal(text);
    }
}
