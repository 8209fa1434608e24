/*
 * Keeps the SDK's keys in the Android key store, named by joining the alias and the entry, dn or
 * purpose with "_". Every operation opens and loads the store anew through keyStore(), and every
 * key pair is made through generate(), which adds the digest. A key that can't be read is logged
 * or reported to the metrics and gives null. generateKeyPairForPurpose instead turns failures into
 * an unchecked exception. One shared instance is handed out by getInstance.
 */
package net.solmedex;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

import net.solmedex.sdk.metrics.AndroidSdkMetrics;

/**
 * The key store helper of the SDK, on the Android key store: a key of alias and entry is kept
 * under "ALIAS_ENTRY". A failure to read a key is logged (or reported to the metrics) and gives
 * null.
 */
public class AndroidKeyStoreHelper extends KeyStoreHelper {

    private static final Logger log = LoggerFactory.createLogger(AndroidKeyStoreHelper.class);
    /**
     * Created lazily on the first getInstance call; the synchronized method keeps two threads from
     * each making one.
     */
    private static AndroidKeyStoreHelper instance;

    private AndroidKeyStoreHelper() {}

    public static synchronized AndroidKeyStoreHelper getInstance() {
        if (instance == null) instance = new AndroidKeyStoreHelper();
        return instance;
    }

    /**
     * The Android key store must be loaded before any read, so each call loads it with null
     * parameters. Load failures are wrapped in a KeyStoreException, which callers catching
     * GeneralSecurityException also handle.
     */
    private static KeyStore keyStore() throws KeyStoreException {
        KeyStore keyStore = KeyStore.getInstance(PROVIDER_NAME);
        try {
            keyStore.load(null);
        } catch (IOException | GeneralSecurityException e) {
            throw new KeyStoreException(e);
        }
        return keyStore;
    }

    private static KeyPair generate(String algorithm, KeyGenParameterSpec.Builder spec)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, PROVIDER_NAME);
        // Every pair made here allows only the SHA-256 digest, whether it is an RSA or an EC pair.
        generator.initialize(spec.setDigests(KeyProperties.DIGEST_SHA256).build());
        return generator.generateKeyPair();
    }

    public KeyPair generateRsaKeyPair(int size, String alias, String entry)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        // The RSA pair may both sign and decrypt, with PKCS#1 padding for each use.
        int purposes = KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_DECRYPT;
        return generate("RSA", new KeyGenParameterSpec.Builder(alias + "_" + entry, purposes)
                .setKeySize(size)
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1));
    }

    /** The curve by its name, e.g. "secp256r1". */
    public KeyPair generateEcKeyPair(String curve, String alias, String entry)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        // EC pairs may only sign; the curve name goes unchanged into ECGenParameterSpec.
        return generate("EC", new KeyGenParameterSpec.Builder(alias + "_" + entry, KeyProperties.PURPOSE_SIGN)
                        .setAlgorithmParameterSpec(new ECGenParameterSpec(curve)));
    }

    @Override
    public KeyPair generateKeyPair(String alias, String dn, String kind)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        // Only the exact, case-sensitive kind "RSA" gives a 2048-bit RSA pair. Any other value,
        // null included, gives a secp256r1 EC pair. The dn serves as the entry part of the name.
        return "RSA".equals(kind) ? generateRsaKeyPair(2048, alias, dn) : generateEcKeyPair("secp256r1", alias, dn);
    }

    @Override
    public KeyPair generateKeyPairForPurpose(int purpose, String alias, String dn) {
        try {
            // The purpose is a bitmask of KeyProperties PURPOSE_ flags and is passed through
            // unchecked. Any checked failure becomes an IllegalStateException that names the
            // alias.
            return generate("RSA", new KeyGenParameterSpec.Builder(alias + "_" + dn, purpose)
                    .setKeySize(2048)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("failed to generate a key pair for " + alias, e);
        }
    }

    public PrivateKey loadKey(String alias, String entry, AndroidSdkMetrics metrics) {
        // Same as getPrivateKey; the entry plays the part of the dn.
        return getPrivateKey(alias, entry, metrics);
    }

    @Override
    public PrivateKey getPrivateKey(String alias, String dn, AndroidSdkMetrics metrics) {
        try {
            // An absent entry gives null without reaching the catch. On failure the metrics get
            // the full name and the exception.
            return (PrivateKey) keyStore().getKey(alias + "_" + dn, null);
        } catch (GeneralSecurityException e) {
            metrics.addMessage("failed to load key " + alias + "_" + dn, e);
            return null;
        }
    }

    /** The AES key of this purpose (AES/GCM, the IV given by the caller), made on first use. */
    @Override
    public Key loadKey(String alias, String purpose) {
        String name = alias + "_" + purpose;
        try {
            Key key = keyStore().getKey(name, null);
            // When there is no key under this name, an AES-GCM key without padding is made for
            // encryption and decryption. Randomized encryption is turned off so the caller may
            // pass its own IV. generateKey stores the key under the name, so later calls find it.
            if (key == null) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER_NAME);
                generator.init(new KeyGenParameterSpec.Builder(name, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false)
                        .build());
                key = generator.generateKey();
            }
            return key;
        } catch (GeneralSecurityException e) {
            log.warn("no key " + name + " in the key store", e);
            return null;
        }
    }

    @Override
    public Cipher createCipherWithIv(int opmode, Key key, byte[] iv)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        // The AES/CBC/PKCS7Padding transformation is always used with the given IV; setting up the
        // cipher is left to createCipherWithAlgorithm.
        return createCipherWithAlgorithm("AES/CBC/PKCS7Padding", opmode, key, iv);
    }

    @Override
    public void deleteKey(String alias) {
        try {
            // The alias is used as the full entry name, with nothing appended. A failure is only
            // logged.
            keyStore().deleteEntry(alias);
        } catch (KeyStoreException e) {
            log.warn("failed to delete key " + alias, e);
        }
    }

    @Override
    public Key getKey(String selfSignedAlias) {
        try {
            // The name is looked up exactly as given, with no "_" suffix.
            return keyStore().getKey(selfSignedAlias, null);
        } catch (GeneralSecurityException e) {
            log.warn("failed to load key " + selfSignedAlias, e);
            return null;
        }
    }

    @Override
    public Set<String> listAliases() throws KeyStoreException {
        // The store's aliases are copied into a HashSet. A store that fails to load throws
        // KeyStoreException to the caller.
        return new HashSet<>(Collections.list(keyStore().aliases()));
    }
}
