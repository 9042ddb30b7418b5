package cn.ralnodor.footballD.remote.net;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

    static DesCipher instance;

    public static DesCipher getInstance() {
        if (instance == null) {
            instance = new DesCipher();
            instance.setKeys(
                    new byte[]{},
                    new byte[]{}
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
