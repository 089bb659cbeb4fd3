/*
 * Hashes one or more BigIntegers with a single shared SHA-256 digest and turns the first
 * byte_length digest bytes into a signed BigInteger.
 */
package zenvoro;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//builds BigIntegers from the first bytes of a SHA-256 digest
public class SHA256BigIntegerUtil {
  
  /**
   * Created once at class load; a missing SHA-256 provider ends the process.
   */
  private static MessageDigest sha256_instance = setSha256Instance();
  
  private static MessageDigest setSha256Instance(){
    MessageDigest tmp = null;
    try {
      tmp = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      System.out.println("Error : can't find SHA-256 support");
      System.exit(0);
    }
    return tmp;
  }

  /**
   * Hashes the concatenated two's-complement bytes of the args with no separators between them.
   * byte_length may not exceed 32, the digest size. The top bit of the leading byte sets the sign,
   * so bytes 0x80 0x00 give -32768.
   */
  public static BigInteger BigIntegerFromSha256(BigInteger[] args, int byte_length){
    sha256_instance.reset();
    for (BigInteger biginteger : args) sha256_instance.update(biginteger.toByteArray());
    byte[] digest = sha256_instance.digest();
    
    byte[] digest_selection = new byte[byte_length];
    for (int i = 0; i < byte_length; i++)  digest_selection[i] = digest[i];
    
    return new BigInteger(digest_selection);
  }
  
  /**
   * Single-argument form with the same truncation and sign rule as the array form.
   */
  public static BigInteger BigIntegerFromSha256(BigInteger arg, int byte_length){
    sha256_instance.reset();
    sha256_instance.update(arg.toByteArray());
    byte[] digest = sha256_instance.digest();
    
    byte[] digest_selection = new byte[byte_length];
    for (int i = 0; i < byte_length; i++)  digest_selection[i] = digest[i];
    
    return new BigInteger(digest_selection);
  }
  
}
