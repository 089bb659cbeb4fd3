/*
 * Sends pairs of messages through an oblivious transfer, one pair per transfer.
 */
package zenvoro;

import java.math.BigInteger;

public interface ObliviousTransferSender {
  public abstract void sendData(BigInteger[][] M);
}
