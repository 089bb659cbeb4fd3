package zenvoro;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Masks both values of each pair in a batched exchange with NPObliviousTransferReceiver. For each
 * pair it draws two random exponents, reads every receiver key, and derives each second key from
 * C. Each value is XORed with a hash of its key raised to its exponent, and the masked values are
 * sent together with G raised to each exponent, with one flush at the end. p, G and C here must
 * equal the receiver's, since both sides compute the same powers modulo p.
 */
public class NPObliviousTransferSender implements ObliviousTransferSender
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
  
  private int exponent_bitlength = 160;

  public NPObliviousTransferSender(SimpleSocket connection)
  {
    this.connection = connection;
    this.rnd = new SecureRandom();
  }
  
  
  @Override
  public void sendData(BigInteger[][] messages)
  {
    
    // Each array is indexed by transfer, then by 0 or 1, the message's position in its pair.
    BigInteger[][] r = new BigInteger[messages.length][];
    BigInteger[][] PK = new BigInteger[messages.length][];
    BigInteger[][] e = new BigInteger[messages.length][];
    BigInteger[][] x = new BigInteger[messages.length][];
    BigInteger[][] gr = new BigInteger[messages.length][];
    

    
    for (int i=0;i<messages.length;i++)
    {
      r[i] = new BigInteger[2];
      // Two exponents per transfer, one per message, each uniform in 0 to 2^160 - 1.
      r[i][0] = new BigInteger(exponent_bitlength, rnd);
      r[i][1] = new BigInteger(exponent_bitlength, rnd);
      PK[i] = new BigInteger[2];
    }
    
    
    
// receive one Public Key
    for (int i=0;i<messages.length;i++)
    {
      // All keys are read before any reply, matching the receiver, which sends and flushes its
      // whole batch before reading.
      PK[i][0] = connection.recvBigInteger();
    }
    
    
    
    // calculate second public key
    for (int i=0;i<messages.length;i++)
    {
      // The receiver built its pair with product C mod p, so this gives its other key; for
      // example, if it chose index 1, this is G^k and the received PK[i][0] was the derived one.
      PK[i][1] = C.multiply(PK[i][0].modInverse(p)).mod(p);
      e[i] = new BigInteger[2];

      x[i] = new BigInteger[2];
      // Each mask hashes PK^r mod p with the secret bit length over 8 as the length argument,
      // matching the receiver, which gets the same power as (G^r)^k for the key it built from k.
      x[i][0] = SHA256BigIntegerUtil.BigIntegerFromSha256(PK[i][0].modPow(r[i][0], p),
                                                          WireSecrets.getSecretsBitLength()/8);
      x[i][1] = SHA256BigIntegerUtil.BigIntegerFromSha256(PK[i][1].modPow(r[i][1], p),
                                                          WireSecrets.getSecretsBitLength()/8);
      // XOR masking: applying the same mask again restores the message, which is the receiver's
      // final step.
      e[i][0] = messages[i][0].xor(x[i][0]);
      e[i][1] = messages[i][1].xor(x[i][1]);
      
      gr[i] = new BigInteger[2];
      gr[i][0] = G.modPow(r[i][0], p);
      gr[i][1] = G.modPow(r[i][1], p);
    }
    
    
    
// send encrypted values
    for (int i=0;i<messages.length;i++)
    {
      // The per-transfer order e0, e1, gr0, gr1 is fixed by the receiver's read loop.
      connection.sendBigInteger(e[i][0]);
      connection.sendBigInteger(e[i][1]);
      connection.sendBigInteger(gr[i][0]);
      connection.sendBigInteger(gr[i][1]);
    }
    // A single flush sends the whole batch at once.
    connection.flush();
    
    return;
  }
}
