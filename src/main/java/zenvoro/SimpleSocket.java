/*
 * Connects two endpoints over TCP, either as a listening server or as a connecting client.
 * BigIntegers are exchanged as a four-byte length followed by the number's two's-complement bytes,
 * through buffered object streams. Sends sit in the buffer until flush is called, so a side must
 * flush before waiting on its peer. Running byte counters track the payload sent and received, and
 * every I/O failure prints a message and ends the process.
 */
package zenvoro;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

//class to simplemet message passinh beteen two endpoints
public class SimpleSocket {
  private Socket socket;
  private ObjectOutputStream oos;
  private ObjectInputStream ois;
  
  //sum of messagge sent from creation/last reset
  private int inputBytes,outputBytes; 

  /**
   * The output stream is created and flushed first because the ObjectInputStream constructor
   * blocks until it reads the peer's stream header. If both ends opened their input first, neither
   * header would ever be sent.
   */
  private void createObjectStreams(){
      try {
        oos = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        oos.flush();
      } catch (IOException e) {
        System.out.println("Error : can't create ObjectOutputStream");
        System.out.println(e);
        System.exit(0);
      }      
      try {
        ois = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
      } catch (IOException e) {
        System.out.println("Error : can't create ObjectInputStream");
        System.out.println(e);
        System.exit(0);
      } 
  }
  
  /**
   * Blocks in accept until one client connects, and only that single connection is used.
   */
  public SimpleSocket(final int server_port){

    ServerSocket server_socket = null;
  
    try {
        server_socket = new ServerSocket(server_port);
    } catch (IOException e) {
      System.out.println("Error : can't create socket");
      System.out.println(e);
      System.exit(0);
    }
    
    System.out.println("Waiting for connection on "+server_port);
    
    try {
      socket = server_socket.accept();
      System.out.println("Connection with" + socket.getRemoteSocketAddress());
    } catch (IOException e) {
      System.out.println("Error : can't accept socket");    
      System.out.println(e);
      System.exit(0);
    }   
    
    createObjectStreams();
    
    resetStatistics();
  }
 
  /**
   * Counters start at zero from the field defaults, since no reset is made here.
   */
  public SimpleSocket(final String host_name,final int port){
    
    InetAddress host = null;
    try {
      host = InetAddress.getByName(host_name);
    } catch (UnknownHostException e1) {
      System.out.println("Error : can't get host address ");    
      System.out.println(e1);
      System.exit(0);
    }
      
    try {
        socket = new Socket(host.getHostName(), port);
        System.out.println("Connection with" + socket.getRemoteSocketAddress());
      } catch (IOException e) {
      System.out.println("Error : can't get host address");
      System.out.println(e);
      System.exit(0);
    }
    
    createObjectStreams();
  }

  
  public void sendBigInteger(BigInteger m){
    // toByteArray always yields at least one byte, so the peer never sees a length of zero.
    byte[] bytes = m.toByteArray();
    try {
      oos.writeInt(bytes.length);
      oos.write(bytes);
      outputBytes += 4 + bytes.length;
    } catch (IOException e) {
      System.out.println("Error : can't send or flush Object");
      System.out.println(e);
      System.exit(0);
    }
    
  }
  
  public BigInteger recvBigInteger(){
    DataInputStream dis = new DataInputStream(ois);
    int length = 0;
    byte[] bytes = null;
    try {
      length = ois.readInt();
      // A negative length from the peer is routed into the I/O error path rather than reaching the
      // reader.
      if (length < 0) throw new IOException("invalid BigInteger length " + length);
      bytes = readBytes(dis, length);
      inputBytes += 4 + length;
    } catch (IOException e) {
      System.out.println("Error : can't recv Object");
      System.out.println(e);
      System.exit(0);
    }
	
    return new BigInteger(bytes);
  }

  //reads length bytes, growing the buffer only as data actually arrives
  private static byte[] readBytes(final DataInputStream dis, final int length) throws IOException {
    final byte[] chunk = new byte[8192];
    // The initial capacity is the smaller of the length and one chunk, e.g. 20 for a 20-byte
    // value.
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, chunk.length));
    int remaining = length;
    while (remaining > 0) {
      final int n = dis.read(chunk, 0, Math.min(remaining, chunk.length));
      if (n < 0) throw new EOFException();
      buffer.write(chunk, 0, n);
      remaining -= n;
    }
    return buffer.toByteArray();
  }

  public void flush(){
    try {
      oos.flush();
    } catch (IOException e) {
      System.out.println("Error : can't send or flush Object");
      System.out.println(e);
      System.exit(0);
    }    
  }
  
  /**
   * Zeroes both counters so that a later measurement covers only the traffic after this call.
   */
  public void resetStatistics(){
    inputBytes = 0;
    outputBytes = 0;
  }
  
  public int getInputBytes(){
    return inputBytes;
  }

  public int getOutputBytes(){
    return outputBytes;
  }
}
