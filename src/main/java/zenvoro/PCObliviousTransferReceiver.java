/*
 * Receiver side of a precomputed oblivious transfer. preComputation runs the wrapped OT on random
 * choice bits and queues those bits with the values obtained. Each later recvData consumes queue
 * entries front first, sends only the stored bits masked with the wanted ones, and unmasks one of
 * the two values the sender replies with. Both parties must precompute matching counts in the same
 * order, since entry i here pairs with entry i of the sender's queue.
 */
package zenvoro;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

public class PCObliviousTransferReceiver implements ObliviousTransferReceiver {
  private SimpleSocket connection_with_sender;

  private ObliviousTransferReceiver internal_ot_receiver;
  
  private Random rnd;
  
  private ArrayList<Boolean> c_list = new ArrayList<Boolean>();
  private ArrayList<BigInteger> Xc_list = new ArrayList<BigInteger>();
    
  public PCObliviousTransferReceiver(final SimpleSocket connection, final ObliviousTransferReceiver internal_ot){
    connection_with_sender = connection;
    internal_ot_receiver = internal_ot;
    
    rnd = new SecureRandom();
  }

  /**
   * Appends to the queues rather than replacing them, so several batches can be precomputed. The
   * wrapped OT's result is indexed by position, one value per choice bit.
   */
  public void preComputation(int ot_number){
    boolean[] c = new boolean[ot_number]; 
    
    for (int i = 0; i < ot_number; i++){
      c[i] = rnd.nextBoolean();
      c_list.add(c[i]);
    }
    
    BigInteger[] Xc = internal_ot_receiver.recvData(c);
    
    for (int i = 0; i < ot_number; i++){
      Xc_list.add(Xc[i]);
    }

 
  }
  
  @Override
  public BigInteger[] recvData(int[] index) {
    boolean[] index_s = new boolean[index.length];
    for (int i = 0; i < index.length; i++){
      index_s[i] = false;
      // Any nonzero entry counts as choosing the second message.
      if (index[i] != 0) index_s[i] = true;   //should be 1 or 0
    }
    return recvData(index_s);
  }

  @Override
  public BigInteger[] recvData(boolean[] index) {
    final BigInteger[] M; //M = mc = R xor Xc
    boolean[] c = new boolean[index.length];  
    boolean[] bc = new boolean[index.length];
    BigInteger[] Xc = new BigInteger[index.length];
    BigInteger[][] R = new BigInteger[index.length][];
 
    M = new BigInteger[index.length];
    
    // Too few precomputed entries prints an error and terminates the process.
    if (c_list.size() < index.length || Xc_list.size() < index.length){
      System.out.println("Error : ot precomputation buffer does not contain enough items");
      System.exit(0);
    }
    
    for (int i = 0; i < index.length; i++){
      c[i] = c_list.get(0).booleanValue();
      Xc[i] = Xc_list.get(0);
      Xc_list.remove(0);
      c_list.remove(0);
      // With stored bit c=1 and wanted bit 1, bc is 0. All bc bits travel packed in one
      // BigInteger.
      bc[i] = c[i] ^ index[i];
      R[i] = new BigInteger[2];
    }
    
    //send bc
    connection_with_sender.sendBigInteger(BooleansArrayTools.booleanArray2BigInteger(bc, false));
    connection_with_sender.flush();
    
    //recv e
    for (int i = 0; i < index.length; i++){
      R[i][0] = connection_with_sender.recvBigInteger();
      R[i][1] = connection_with_sender.recvBigInteger();
    }
    
    //M = e(c xor sigma) xor Xc    
    for (int i = 0; i < index.length; i++) M[i] = R[i][index[i]?1:0].xor(Xc[i]);
  
    return M;
  }
}
