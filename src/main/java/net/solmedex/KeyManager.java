/*
 * Manages the device key pair held in the platform key store under one alias, always through the
 * AndroidKeyStoreHelper singleton. It generates RSA or EC pairs stored under the entry name
 * "prvKeyMD", loads that private key back, and deletes other aliases derived from this one. Errors
 * during deletion are printed and reported to metrics rather than thrown.
 */
package net.solmedex;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;

import net.solmedex.sdk.metrics.AndroidSdkMetrics;

public class KeyManager {

    private String alias;
    private AndroidSdkMetrics metrics;




    public KeyManager(String alias, AndroidSdkMetrics metrics) {
        this.alias = alias;
        this.metrics = metrics;
    }

//-----------------------------------------------------------------------------

    public KeyPair generateKeyPair(String type, String keysize) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {

        // Generates a new RSA or EC KeyPair for the MobileDevice
        KeyPair sdkKeyPair = null;

        if(type.equals("RSA")) {
            // For RSA the size string must be numeric; otherwise Integer.parseInt throws
            // NumberFormatException.
            sdkKeyPair = AndroidKeyStoreHelper.getInstance().generateRsaKeyPair(Integer.parseInt(keysize), alias, "prvKeyMD");
        } else if(type.equals("EC")) {
            // For EC the size string is passed to the helper unchanged.
            sdkKeyPair = AndroidKeyStoreHelper.getInstance().generateEcKeyPair(keysize, alias, "prvKeyMD");
        } else {
            // The type match is case-sensitive, so "rsa" is rejected here.
            throw new NoSuchAlgorithmException(type);
        }

        return sdkKeyPair;
    }

//-----------------------------------------------------------------------------

    public void deleteOldKeys() {
         try {
            for(String keyAlias : AndroidKeyStoreHelper.getInstance().listAliases()) {
                // Example with alias "md": "md_1" is deleted, while "md_system" and "md" itself
                // are kept.
                if(keyAlias.startsWith(alias + "_") && !keyAlias.endsWith("_system")) {


                    AndroidKeyStoreHelper.getInstance().deleteKey(keyAlias);
                }
            }
        } catch (Exception e) {
            // A failure stops the loop, so aliases after the failing one are left in place.
            e.printStackTrace();
            metrics.addMessage(e);
        }

    }

//-----------------------------------------------------------------------------

    public PrivateKey loadPrivateKey() {
        // Uses the same alias and entry name as generateKeyPair, so it finds the key generated
        // there.
        return AndroidKeyStoreHelper.getInstance().loadKey(alias, "prvKeyMD", metrics);


    }
}
