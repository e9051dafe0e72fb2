package ch.ntb.fenravia.base.util;

import ch.ntb.fenravia.base.logging.FenraviaLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helper class that creates md5 from a string.
 *
 */
public class MD5Encrypter
{

    /**
     * Encrypts the given target string to md5.
     *
     * @param encTarget Target string that should be encrypted.
     * @return MD5 encrypted string.
     */
    public static String md5(String encTarget)
    {
        MessageDigest mdEnc = null;
        try
        {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e)
        {
            FenraviaLog.e(e,"%s", "Exception while encrypting to md5");
        }
        // Uses the platform default charset, so non-ASCII input can hash differently on other
        // platforms.
        byte[] targetBytes = encTarget.getBytes();
        mdEnc.update(targetBytes, 0, targetBytes.length);
        // BigInteger drops leading zeros, so the loop pads the result back to the 32 hex digits of
        // a 128-bit digest.
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while (md5.length() < 32)
        {
            md5 = "0" + md5;
        }
        return md5;
    }

}
