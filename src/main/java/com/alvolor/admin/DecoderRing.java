/*
 * Reads and checks signed license strings. A license is an encoded data part and a signature
 * joined by LICENSE_DELIMITER. validateLicense strips whitespace, splits at the first delimiter,
 * decodes the data with weakDecode and verifies the DSA signature over the decoded text against
 * the embedded public key. Only after that does it parse the text into Properties. signature makes
 * the matching signature from a private key, and weakEncode inverts weakDecode, so a license is
 * the weakEncoded data, the delimiter, and the signature of the unencoded data.
 */
package com.alvolor.admin;

import com.opensymphony.util.TextUtils;
import com.alvolor.util.ZenString;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

public class DecoderRing
{    
    public static final String DURATION_PREFIX = "Duration:";
    public static final String JIRA_APPLICATION_NAME = "JIRA";
    public static final String CONF_APPLICATION_NAME = "CONFLUENCE";
    public static String LICENSE_DELIMITER = "+";
    
    /**
     * DSA public key in X.509 encoded form, turned into bytes with ZenString.toBytes before use.
     */
    private static String ENCODED_PUBLIC_KEY =
            "MIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2" +
            "USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63" +
            "xhv4O1fnxqimFQ8E+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUj" +
            "C8yykrmCouuEC/BYHPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeO" +
            "utRZT+ZxBxCBgLRJFnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx"+
            "+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYQAAoGAW1WOtVFMwxjT" +
            "+IYpM/yiSx0I6RcIqmPS0Pa0OFcOOSuaYbpYVloHQ50o5RD7e0R0YTpJonhJdY/JeskVMPwv"+
            "TswID7RpjzTZvvGcayx5rNRlCR8rEGDDAECu0NZbpHg3Zf3Ix0zkQHcIUgfHwnqf4QUe1dPf" +
            "yhDexx624rw9+AU=";
    
    /**
     * This will decode the data part of the
     * license.
     */
    public static String licenseData(String license)
    {
        // indexOf finds the first delimiter. Data made by weakEncode holds only digits and
        // lowercase letters, so it cannot contain the delimiter, and any later delimiter
        // characters stay with the signature.
        int delim = license.indexOf(LICENSE_DELIMITER);
        if(delim == -1)
        {
            // With no delimiter there is no data part; the null makes validateLicense reject the
            // license as missing its properties.
            return null;
        }
        
        return weakDecode(license.substring(0, delim));
    }
    
    /**
     * Gets the signature portion of the license
     */
    public static String licenseSignature(String license)
    {
        int delim = license.indexOf(LICENSE_DELIMITER);
        if(delim == -1)
        {
            return null;
        }
        
        return license.substring(delim + 1);
    }

    /**
     * Creates a signature using the private key for the supplied data.
     */
    public static String signature(String data, 
                                   String encodedPrivateKey) throws GeneralSecurityException
    {
        Signature signature = Signature.getInstance("DSA");
        KeyFactory keyFactory = KeyFactory.getInstance("DSA");
        // The private key is PKCS#8 encoded text turned into bytes by ZenString.toBytes, the same
        // conversion used for the public key and for signatures.
        PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(ZenString.toBytes(encodedPrivateKey)));
        
        signature.initSign(privateKey);
        // getBytes uses the platform default charset, as the verifying side does, so signing and
        // checking must share a charset for non-ASCII data.
        signature.update(data.getBytes());
            
        return ZenString.fromBytes(signature.sign());
    }

    /**
     * Decodes the license data and verifies the signature.
     */
    public static Properties validateLicense(String license) throws GeneralSecurityException
    {
        if (!TextUtils.stringSet(license)) throw new GeneralSecurityException("No Zen Foundation license found.");
        // Whitespace is removed before splitting, so line breaks or spaces inside the license text
        // end up in neither the data nor the signature.
        license = ZenString.removeWhiteSpace(license);
        
        String data = licenseData(license);
        String signature = licenseSignature(license);
        
        // Verification comes before parsing, so a license with a bad signature throws and no
        // Properties are returned.
        validateLicense(data, signature);
        
        return ZenString.getProperties(data);
    }

    /**
     * Verifies a license's signature.
     *
     * @see DecoderRing#validateLicense(String)
     */
    public static void validateLicense(String data, String signature) throws GeneralSecurityException
    {
        // Null or empty parts, including the nulls from a license without a delimiter, are
        // rejected before any key work.
        if (!TextUtils.stringSet(data) || !TextUtils.stringSet(signature)) throw new GeneralSecurityException("Missing license properties or signature.");
                                          
        Signature sig = Signature.getInstance("DSA");
        KeyFactory keyFactory = KeyFactory.getInstance("DSA");
        PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(ZenString.toBytes(ENCODED_PUBLIC_KEY)));
        
        sig.initVerify(publicKey);
        sig.update(data.getBytes());
        
        // The signature text is turned back into bytes the same way signature() turned the signed
        // bytes into text.
        if(!sig.verify(ZenString.toBytes(signature)))
        {
            throw new GeneralSecurityException("Invalid Zen Foundation license.");
        }
    }
    
    /**
     * This will "decode" an ASCII data string encoded by
     * <i>weakEncode()</i>: each pair of base-36 digits becomes
     * one character.
     */
    public static String weakDecode(String data)
    {
        StringBuilder decoded = new StringBuilder();
        // Reads two characters per step, so the input length must be even. Example: "2t" is 101 in
        // base 36; minus 36 gives 65, the character A.
        for(int i = 0; i < data.length(); i = i + 2)
        {
            decoded.append((char)(Integer.parseInt(data.substring(i, i + 2), 36) - 36));
        }
        
        return decoded.toString();
    }
    
    /**
     * Encodes an ASCII data string. This operation is reversible 
     * by <i>weakDecode()</i>.
     */
    public static String weakEncode(String data)
    {
        StringBuilder encoded = new StringBuilder();
        for(char character : data.toCharArray())
        {
            // Adding 36 makes every value at least 36, so each character gives at least two
            // base-36 digits. weakDecode needs exactly two, which holds for character codes up to
            // 1259 (1259 + 36 = 1295, "zz"). Example: 'A' is 65, 65 + 36 = 101 = 2*36 + 29,
            // written "2t".
            encoded.append(Integer.toString(character + 36, 36));
        }
        
        return encoded.toString();
    }
}
