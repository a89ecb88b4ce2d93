// Stand-in for the analytics core's light-app user token converter.
package com.kingdee.abi.publish.lapp.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns a corp id and a channel user id into an opaque token: AES of "corpId,userId" with a key
 * derived from the setting abi.lapp.converter.key, as URL-safe Base64. Equal input gives an equal token.
 */
public class UserContextConverter {

    public static String encrypt(String corpId, String userId) {
        String plain = corpId + "," + (userId == null ? "" : userId);
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key());
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(sealed);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        String secret = System.getProperty("abi.lapp.converter.key", "lapp-user-context");
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
