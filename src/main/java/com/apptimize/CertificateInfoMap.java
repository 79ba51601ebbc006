/*
 * A map of certificate details keyed by string, holding a single entry built from the certificate
 * it wraps. That entry is the issuer's distinguished name, and it is stored under a key that the
 * static block builds by XOR.
 */
package com.apptimize;

import java.security.cert.X509Certificate;
import java.util.HashMap;

final class CertificateInfoMap
extends HashMap<String, Object> {
    final X509Certificate cert;
    private static final String KEY;

    CertificateInfoMap(X509Certificate certificate) {
        this.cert = certificate;
        // getName() gives the issuer's distinguished name in the default string form of
        // X500Principal.
        this.put(KEY, this.cert.getIssuerX500Principal().getName());
    }

    // Decodes the obfuscated key
    static {
        char[] chars = "".toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            // Each character is XORed with a key chosen by its position modulo 5. For example,
            // position 6 gives 6 % 5 = 1 and uses 39.
            switch (position % 5) {
                case 0: {
                    key = 77;
                    break;
                }
                case 1: {
                    key = 39;
                    break;
                }
                case 2: {
                    key = 61;
                    break;
                }
                case 3: {
                    key = 90;
                    break;
                }
                default: {
                    key = 20;
                    break;
                }
            }
            chars[position] = (char)(chars[position] ^ key);
            ++position;
        }
        KEY = new String(chars).intern();
    }
}
