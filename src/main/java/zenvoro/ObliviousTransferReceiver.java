/*
 * Receives chosen values from an oblivious transfer, one per choice given as an int or a boolean.
 */
package zenvoro;

import java.math.BigInteger;

public interface ObliviousTransferReceiver {
  public abstract BigInteger[] recvData(int[] index);
  public abstract BigInteger[] recvData(boolean[] index);
}
