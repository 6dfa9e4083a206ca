/*
 * Sets up device key storage and two pairs of random secret keys kept in a PrefStore. initKeyStore
 * must run first, because it creates the prefs store that generateKeys, ensureKeys, getKeyBytes,
 * getAltKeyBytes and WebConnector all read, and it makes sure a key pair exists under a fixed
 * alias in a platform KeyStore. generateKeys and ensureKeys each create two secret keys when their
 * pref entries are absent and save them as Base64. getKeyBytes and getAltKeyBytes read the
 * matching pair back and join the two keys. String arguments come from decryptString, and the
 * static counters are stepped modulo 128 throughout.
 */
package com.garlerex.connector;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

class KeyStoreHelper {
    /**
     * Set and loaded by initKeyStore.
     */
    private static KeyStore keyStore;
    /**
     * Null until initKeyStore runs, so any method that reads it needs that call first. It is
     * package-visible so WebConnector can read its flags.
     */
    static PrefStore prefs;

    // Key material for decryptString and counters that gate a few deliberate traps.
    private static long keySeed;
    private static char[] keyChars;
    /**
     * Each update ends in % 128, which keeps both counters in 0..127. Several methods branch on
     * the parity of the stepped value.
     */
    private static int counter = 1;
    private static int auxCounter;
    static {
        keySeed = -4505307042450704004L;
        keyChars = new char[]{};
    }

    // Decodes an obfuscated string constant stored in keyChars.
    private static String decryptString(int length, char salt, int offset) {
        int next = auxCounter + 27;
        counter = next % 128;
        char[] chars = new char[length];
        int i = 0;
        next = counter + 35;
        auxCounter = next % 128;
        while (i < length) {
            next = auxCounter + 89;
            counter = next % 128;
            if (next % 2 == 0) {
                chars[i] = (char) (keyChars[offset << i] / (i | keySeed) ^ salt);
                i += 116;
                continue;
            }
            // Each char is keyChars[offset + i] XORed with i * keySeed and with salt, then cut to
            // 16 bits. At i = 0 the product is 0, so the first char is simply keyChars[offset] ^
            // salt.
            chars[i] = (char) (keyChars[offset + i] ^ (i * keySeed) ^ salt);
            i++;
        }
        return new String(chars);
    }

    /**
     * prefs is built first, from a decoded store name and a decoded key. It therefore stays set
     * even if the KeyStore steps below fail.
     */
    static void initKeyStore(Context context) {
        try {
            String name = decryptString(16, '\0', 0).intern();
            String key = decryptString(22, '\u0beb', 16).intern();
            prefs = new PrefStore(context.getApplicationContext(), name, key);

            keyStore = KeyStore.getInstance(decryptString(15, '\ud7c5', 169).intern());
            // load(null) initialises the store without an input stream. containsAlias would throw
            // KeyStoreException on an unloaded store.
            keyStore.load(null);

            // A key pair is generated only when the alias is missing, so repeat calls keep the
            // existing pair.
            if (!keyStore.containsAlias(decryptString(16, '\0', 38).intern())) {
                int next = counter + 117;
                auxCounter = next % 128;

                KeyPairGenerator generator = KeyPairGenerator.getInstance(decryptString(3, '\0', 166).intern(), decryptString(15, '\ud7c5', 169).intern());
                // Below API 23 the older KeyPairGeneratorSpec is used, because KeyGenParameterSpec
                // exists only from API 23.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Calendar calNow = Calendar.getInstance();
                    Date notBefore = calNow.getTime();
                    // The certificate is valid for one year. notBefore is the current instant and
                    // notAfter is the same instant a year later.
                    calNow.add(Calendar.YEAR, 1);
                    Date notAfter = calNow.getTime();
                    AlgorithmParameterSpec spec = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(decryptString(16, '\0', 38).intern())
                            .setKeySize(1024)
                            .setSubject(new X500Principal(decryptString(19, '\0', 196).intern()))
                            .setStartDate(notBefore).setEndDate(notAfter)
                            .setSerialNumber(BigInteger.ONE)
                            .build();
                    generator.initialize(spec);
                } else {
                    // From API 23 the key is limited to encrypt and decrypt, with the padding
                    // named by the decoded string.
                    AlgorithmParameterSpec algorithmParameterSpec = new KeyGenParameterSpec.Builder(
                            decryptString(16, '\0', 38).intern(),
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setEncryptionPaddings(decryptString(12, '\u5c7a', 184).intern()).build();
                    generator.initialize(algorithmParameterSpec);
                    next = counter + 55;
                    auxCounter = next % 128;
                }
                // The provider stores the pair under the alias given in the spec, so the returned
                // KeyPair does not need to be kept.
                generator.generateKeyPair();
            }
        } catch (Exception e) {
            // Any failure is logged and returns before the final counter step.
            Log.w(KeyStoreHelper.class.getSimpleName(), decryptString(29, '\uf2c7', 54).intern());
            return;
        }
        int next = auxCounter + 23;
        counter = next % 128;
    }

    /**
     * Existing keys are kept only when the first entry is present and the second lookup, chosen by
     * the parity of counter + 91, also succeeds. Otherwise two new keys are written.
     */
    static void generateKeys() {
        boolean hasKeys = false;
        if (prefs.contains(decryptString(2, '\ud523', 83).intern())) {
            int next = counter + 91;
            auxCounter = next % 128;
            if (next % 2 != 0) {
                hasKeys = prefs.contains(decryptString(3, '\ue3ba', 32).intern());
            } else {
                hasKeys = prefs.contains(decryptString(2, '\ue3ba', 85).intern());
            }
        }
        if (!hasKeys) {
            try {
                String alg = decryptString(3, '\0', 87).intern();
                KeyGenerator keyGenerator = KeyGenerator.getInstance(alg);
                // The 256 is a key size that the named algorithm must support. Otherwise init
                // throws InvalidParameterException, which the catch below does not handle.
                keyGenerator.init(256);
                SecretKey skey1 = keyGenerator.generateKey();
                SecretKey skey2 = keyGenerator.generateKey();
                PrefStore.Editor editor = prefs.edit();
                editor.putString(decryptString(2, '\ud523', 83).intern(),
                        Base64.encodeToString(skey1.getEncoded(), Base64.DEFAULT));
                editor.putString(decryptString(2, '\ue3ba', 85).intern(),
                        Base64.encodeToString(skey2.getEncoded(), Base64.DEFAULT));
                editor.apply();
                // Returning here skips the counter step at the end. Only the keep-keys path and
                // the NoSuchAlgorithmException path reach it.
                return;
            } catch (NoSuchAlgorithmException e) {
                Log.w(KeyStoreHelper.class.getSimpleName(),
                        decryptString(37, '\u4cab', 90).intern(), e);
            }
        }
        int next = counter + 31;
        auxCounter = next % 128;
        if (next % 2 != 0) {
            int trap = ((Object[]) null).length;
        }
    }

    /**
     * Follows the same scheme as generateKeys, but for the entries at offsets 127 and 129, which
     * getAltKeyBytes reads back. If either entry is missing, both are replaced.
     */
    static void ensureKeys() {
        int next = auxCounter + 25;
        counter = next % 128;
        if (!prefs.contains(decryptString(2, '\ue4d3', 127).intern()) || !prefs.contains(decryptString(2, '\0', 129).intern())) {
            try {
                String alg = decryptString(3, '\0', 87).intern();
                KeyGenerator keyGenerator = KeyGenerator.getInstance(alg);
                keyGenerator.init(256);
                SecretKey skey1 = keyGenerator.generateKey();
                SecretKey skey2 = keyGenerator.generateKey();
                PrefStore.Editor editor = prefs.edit();
                editor.putString(decryptString(2, '\ue4d3', 127).intern(),
                        Base64.encodeToString(skey1.getEncoded(), Base64.DEFAULT));
                editor.putString(decryptString(2, '\0', 129).intern(),
                        Base64.encodeToString(skey2.getEncoded(), Base64.DEFAULT));
                editor.apply();
                return;
            } catch (NoSuchAlgorithmException e) {
                Log.w(KeyStoreHelper.class.getSimpleName(),
                        decryptString(37, '\u4cab', 90).intern(), e);
            }
        }
        next = auxCounter + 31;
        counter = next % 128;
    }

    /**
     * Reads the pair written by generateKeys and returns the first key's bytes followed by the
     * second's. Two 256-bit keys give 32 + 32 = 64 bytes. A missing entry defaults to an empty
     * string and decodes to zero bytes, so the result shrinks.
     */
    static byte[] getKeyBytes() {
        byte[] firstKey = Base64.decode(prefs.getString(decryptString(2, '\ud523', 83).intern(), ""),
                Base64.DEFAULT);
        byte[] secondKey = Base64.decode(prefs.getString(decryptString(2, '\ue3ba', 85).intern(), ""),
                Base64.DEFAULT);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bos.write(firstKey);
            bos.write(secondKey);
        } catch (IOException e) {
            Log.w(KeyStoreHelper.class.getSimpleName(),
                    decryptString(35, '\uf2c3', 131).intern(), e);
        }
        byte[] bytes = bos.toByteArray();
        int next = auxCounter + 17;
        counter = next % 128;
        return bytes;
    }

    /**
     * Mirrors getKeyBytes for the ensureKeys entries. The error path returns the same buffer but
     * skips the counter step.
     */
    static byte[] getAltKeyBytes() {
        byte[] firstKey = Base64.decode(prefs.getString(decryptString(2, '\ue4d3', 127).intern(), ""),
                Base64.DEFAULT);
        byte[] secondKey = Base64.decode(prefs.getString(decryptString(2, '\0', 129).intern(), ""),
                Base64.DEFAULT);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bos.write(firstKey);
            bos.write(secondKey);
        } catch (IOException e) {
            Log.w(KeyStoreHelper.class.getSimpleName(),
                    decryptString(35, '\uf2c3', 131).intern(), e);
            return bos.toByteArray();
        }
        int next = auxCounter + 97;
        counter = next % 128;
        return bos.toByteArray();
    }
}
