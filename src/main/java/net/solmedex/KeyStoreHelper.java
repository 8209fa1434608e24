/*
 * Defines an abstract key store layer: subclasses supply key lookup, generation, deletion, alias
 * listing and IV cipher creation, while the base class builds ready-to-use Signature and Cipher
 * objects from keys. Both builders wrap the JCA calls in the beginOperation and endOperation
 * hooks, and endOperation runs in a finally block, so it runs even when the lookup or init throws.
 * getSignatureAlgorithm maps a key's algorithm name to a SignatureAlgorithm constant, and
 * createSignature passes that constant's name to Signature.getInstance. The security level of any
 * key is Unknown unless a subclass overrides it.
 */
package net.solmedex;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import net.solmedex.sdk.metrics.AndroidSdkMetrics;

/**
 * Abstract access to a key store.
 */
public abstract class KeyStoreHelper {
    public static String PROVIDER_NAME = "AndroidKeyStore";

    /**
     * Levels getSecurityLevel may report; the base implementation only ever returns Unknown.
     */
    public enum SecurityLevel {
        Unknown,
        UnsupportedKeyType,
        HardwareBackedKeyStore,
        SoftwareSecured,
    }

    public abstract PrivateKey getPrivateKey(String alias, String dn, AndroidSdkMetrics metrics);

    public abstract KeyPair generateKeyPairForPurpose(int purpose, String alias, String dn);

    public abstract KeyPair generateKeyPair(String alias, String dn, String kind)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException;

    public abstract Key loadKey(String alias, String purpose);

    /**
     * The returned Signature is already initialised for signing with the given key, so callers
     * only need to call update and sign.
     */
    public Signature createSignature(PrivateKey key, SignatureAlgorithm algorithm)
            throws InvalidKeyException, NoSuchAlgorithmException {
        try {
            beginOperation();
            // The enum constant's name is used directly as the JCA algorithm name, so each
            // constant name must be a valid standard name such as SHA256withECDSA.
            Signature sig = Signature.getInstance(algorithm.name());
            sig.initSign(key);
            return sig;
        } finally {
            endOperation();
        }
    }

    /**
     * Always uses RSA with PKCS#1 v1.5 padding, so the key must be an RSA key; passing a null IV
     * makes the helper use the two-argument init.
     */
    public Cipher createCipher(int opmode, Key key)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        return createCipherWithAlgorithm("RSA/ECB/PKCS1Padding", opmode, key, null);
    }

    public abstract Cipher createCipherWithIv(int opmode, Key key, byte[] iv)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException;

    /**
     * With a null iv the cipher is initialised from the key alone; otherwise the bytes are wrapped
     * in an IvParameterSpec, and a transformation that rejects such a spec makes init throw
     * InvalidAlgorithmParameterException.
     */
    Cipher createCipherWithAlgorithm(String algorithm, int opmode, Key key, byte[] iv)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        try {
            beginOperation();
            Cipher c = Cipher.getInstance(algorithm);
            if (iv == null) {
                c.init(opmode, key);
            } else {
                c.init(opmode, key, new IvParameterSpec(iv));
            }
            return c;
        } finally {
            endOperation();
        }
    }

    public abstract void deleteKey(String alias);

    public abstract Key getKey(String selfSignedAlias);

    public abstract Set<String> listAliases() throws KeyStoreException;

    /**
     * Returns the security level of the given key; unknown by default.
     */
    public SecurityLevel getSecurityLevel(Key key) {
        return SecurityLevel.Unknown;
    }

    /**
     * Determines the signature algorithm for the private key.
     *
     * @param key the private key, either RSA or EC
     * @return SHA256withRSA for RSA keys, SHA256withECDSA for EC keys
     */
    public SignatureAlgorithm getSignatureAlgorithm(PrivateKey key) throws InvalidKeyException {
        // The comparisons are exact and case-sensitive, and calling equals on the literal means a
        // null algorithm reaches the exception, giving the message "...but was null", rather than
        // causing a NullPointerException; a DSA key also throws.
        String algorithm = key.getAlgorithm();
        if ("RSA".equals(algorithm)) {
            return SignatureAlgorithm.SHA256withRSA;
        } else if ("EC".equals(algorithm)) {
            return SignatureAlgorithm.SHA256withECDSA;
        }
        throw new InvalidKeyException("Expected either RSA or EC private key but was " + algorithm);
    }

    /**
     * Hook run before a cipher or signature is created; does nothing by default.
     */
    public void beginOperation() {
    }

    /**
     * Hook run after a cipher or signature is created; does nothing by default.
     */
    public void endOperation() {
    }

}
