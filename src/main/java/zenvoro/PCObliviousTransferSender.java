/*
 * Sender side of the precomputed oblivious transfer. preComputation draws random pairs, offers
 * them through the wrapped OT and queues them. sendData takes pairs from the front, reads the
 * receiver's packed bits and sends each message masked with the random value those bits select.
 */
package zenvoro;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

public class PCObliviousTransferSender implements ObliviousTransferSender {
  private SimpleSocket connection_with_receiver;

  private ObliviousTransferSender internal_ot_sender;
  
  private int bitlenght;

  private Random rnd;
  
  private ArrayList<BigInteger[]> R_list = new ArrayList<BigInteger[]>();
  
  public PCObliviousTransferSender(final SimpleSocket connection, final ObliviousTransferSender internal_ot, final int bitlenght){
    connection_with_receiver = connection;
    internal_ot_sender = internal_ot;
    
    this.bitlenght = bitlenght;
    
    rnd = new SecureRandom();
  }
  
  public void preComputation(final int ot_number){
    BigInteger[][] R = new BigInteger[ot_number][]; 
    
    for (int i = 0; i < ot_number; i++){
      R[i] = new BigInteger[2];
      // Each random value is uniform over bitlenght bits, from 0 to 2^bitlenght - 1.
      R[i][0] = new BigInteger(bitlenght,rnd);
      R[i][1] = new BigInteger(bitlenght,rnd);      
      R_list.add(R[i]);
    }
    
    internal_ot_sender.sendData(R);
  }

  @Override
  public void sendData(final BigInteger[][] M) {
    BigInteger[][] X = new BigInteger[M.length][];
    // Too few precomputed pairs prints an error and terminates the process.
    if (R_list.size() < M.length){
      System.out.println("Error : ot precomputation buffer does not contain enough items");
      System.exit(0);
    }
    
    for (int i = 0; i < M.length; i++){
      X[i] = R_list.get(0);
      R_list.remove(0);
    }
    
    //recv bc
    final boolean[] bc = BooleansArrayTools.bigInteger2BooleanArray(connection_with_receiver.recvBigInteger(), M.length, false);

    //send e
    for (int i = 0; i < M.length; i++){
      // When bc is 1 the pair is swapped, so message 0 is masked with the second random value. The
      // receiver, holding one random value through its stored choice bit, can unmask exactly the
      // message it asked for.
      connection_with_receiver.sendBigInteger(M[i][0].xor(X[i][bc[i]? 1 : 0]));
      connection_with_receiver.sendBigInteger(M[i][1].xor(X[i][bc[i]? 0 : 1]));
    }
    connection_with_receiver.flush();
  } 
}
