/*
 * Receives, for each choice, the value at that index of a pair held by NPObliviousTransferSender,
 * using one batched exchange over the shared socket. recvData(int[]) builds two public keys per
 * choice from the shared modulus p, base G and constant C, sends the first key of every pair, and
 * flushes. It then reads four values per transfer in the sender's order and unmasks the chosen
 * value with a hash of a power both sides can compute. The boolean overload only maps false to 0
 * and true to 1.
 */
package zenvoro;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class NPObliviousTransferReceiver implements ObliviousTransferReceiver
{
  private SimpleSocket connection;
  private Random rnd;


  private static final BigInteger p = new BigInteger(    "4f26aae8704873bcebfbb7cf0c490575093dad"
                                                      +"0a60b575b7b025b746fca43dcd983275e8f0b7"
                                                      +"2cf92d403450e5b0bfad9f540e3c71de077249"
                                                      +"56028b4b378e9198e8faed0541c79430cd24e8"
                                                      +"c1e414dfe7824335368993e22400117a85b7c5"
                                                      +"0d7f5cd557076cac3e0afaa26cf5dba7b5e043"
                                                      +"cbdb02eccba3ea1b41d2e5100c5"     
                                                      ,16);
  
  private static final BigInteger G = new BigInteger(    "12b49a27df027dab8492525e74e674702e5066"
                                                      +"2b42ff4d8ac6adcbead05288cdadcd6adeabb1"
                                                      +"6f2cebe6cd6bd26ac0e52e21ca081ec70e2bc5"
                                                      +"be0c50cc81921e219f5b23775cae3e55c841d2"
                                                      +"fb473faff4ebd1d586933f0e4c7778274068661"
                                                      +"dfaebe435fed927443e58d3e1b672b9000ca49"
                                                      +"21b1d493924606ff340080dc2e"      
                                                      ,16);
  
  private static final BigInteger C = new BigInteger(    "10962444c6591427c4156e9c41d6b9e8b4f6c6b"
                                                      +"201657f49870671de2825d84267ad7697b04f36"
                                                      +"e58701d944583119f401ca203eb70c130686b90"
                                                      +"ebf967f32b5642e936c0332660aaabe5387d183"
                                                      +"76b651cb2a77d906537e8064e50976511ed5621"
                                                      +"d0891b12642c86e5ed23eb3ac8802c45340163"
                                                      +"a10bfce9978473152a4b5e"    
                                                      ,16);

  /**
   * new BigInteger(160, rnd) draws exponents uniformly from 0 to 2^160 - 1.
   */
  private int exponent_bitlength = 160;

  public NPObliviousTransferReceiver(SimpleSocket connection)
  {
    this.connection = connection;
    this.rnd = new SecureRandom();
  }
  
  
  
  @Override
  public BigInteger[] recvData(boolean[] index)
  {
    int[] choices = new int[index.length];
    for (int i=0;i<index.length;i++)
    {
      choices[i] = 0;
      if (index[i])
      {
        choices[i] = 1;
      }
    }
    return recvData(choices);
  }
  
  
  @Override
  public BigInteger[] recvData(int[] choices)
  {
    // Each choice must be 0 or 1, since it and 1 minus it index a two-element key array.
    BigInteger[] k = new BigInteger[choices.length];    
    BigInteger[][] PK = new BigInteger[choices.length][];
    BigInteger[][] e = new BigInteger[choices.length][];
    BigInteger[][] gr = new BigInteger[choices.length][];
    BigInteger[] messages = new BigInteger[choices.length];
    
    
    
// create PKs
    for (int i=0;i<choices.length;i++)
    {
      k[i] = new BigInteger(exponent_bitlength, rnd);
      
      PK[i] = new BigInteger[2];
      // The key at the chosen index is G^k mod p, with k kept by this side.
      PK[i][choices[i]] = G.modPow(k[i], p);
      // The other key is set so that PK[i][0] * PK[i][1] ≡ C (mod p); the sender rebuilds it from
      // C, so only PK[i][0] is sent.
      PK[i][1-choices[i]] = C.multiply(PK[i][choices[i]].modInverse(p)).mod(p);
    }
    for (int i=0;i<choices.length;i++)
    {
      connection.sendBigInteger(PK[i][0]);
    }
    // All keys go out before any read, so the sender can answer the whole batch in one round.
    connection.flush();
    
    
    
// receive the encrypted secrets
    for (int i=0;i<choices.length;i++)
    {
      e[i] = new BigInteger[2];
      // For each transfer the order is e0, e1, then gr0, gr1, matching the sender's send loop.
      e[i][0] = connection.recvBigInteger();
      e[i][1] = connection.recvBigInteger();

      gr[i] = new BigInteger[2];
      gr[i][0] = connection.recvBigInteger();
      gr[i][1] = connection.recvBigInteger();
    }



// decrypt the secrets
    for (int i=0;i<choices.length;i++)
    {
      // gr[c]^k = G^(r k) = PK[c]^r mod p, the same value the sender hashed for index c with the
      // same length argument, so XOR with this hash removes the sender's mask from the chosen
      // value.
      BigInteger x = SHA256BigIntegerUtil.BigIntegerFromSha256(gr[i][choices[i]].modPow(k[i], p),
                                                               WireSecrets.getSecretsBitLength()/8);
      messages[i] = e[i][choices[i]].xor(x);
    }


    
// return the secrets
    return (messages);
  }
  
  
  
}
