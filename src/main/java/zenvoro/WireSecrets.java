package zenvoro;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * This class is used to store the secrets for each wire. It also contains useful methods to generate and retrieve keys.
 * More specifically, what we call 'secrets' is a couple of 80-bits values one for each possible value the wire can assign.
 * The index of each values is determined by the so called 'permutation bit'.
 * For each wire, we decide whether the value in the secrets will be the same as the permutation bit ( e.g. 0 => (X , Y) ,
 * 1 => (Y , X)).
 * Through the secrets, and the permutation bit we can get/retrieve/set the respective key
 * matching the value that the garbler wants to assign to the wire.
 */
public class WireSecrets {
    private static Random rnd;
    /**
     * Bit 0 of R is set, so the two keys of any wire built with the Random constructor differ in
     * the permutation bit and have opposite permutation bits.
     */
    public final static BigInteger R = setRAndRandom(); //All wires in the circuit have the same R

    private static final int permutation_bit = 0;
    /**
     * One byte for every 8 bits of a key.
     */
    private static final int byte_lenght = getSecretsBitLength()/8; //this is the byte_lenght used on the sha256 hash

    private BigInteger[] wire_secrets;

    /**
     * Sets the same R used for all the Wires
     *
     * @return the security parameter
     */
    private static BigInteger setRAndRandom() {
        // The same SecureRandom instance is stored for later use.
        rnd = new SecureRandom(); //with a random seed
        return new BigInteger(getSecretsBitLength(), rnd).setBit(permutation_bit);
    }

    /**
     * In case we ever need to specify the values ourselves (wire secrets)
     *
     * @param secret_value_0 the 0-value of the wire
     * @param secret_value_1 the 1-value of the wire
     */
    public WireSecrets(BigInteger secret_value_0, BigInteger secret_value_1) {
        wire_secrets = new BigInteger[2];
        wire_secrets[0] = secret_value_0;
        wire_secrets[1] = secret_value_1;
    }

    /**
     * Create secrets holding the plain values 0 and 1
     */
    public WireSecrets() {
        wire_secrets = new BigInteger[2];
        wire_secrets[0] = BigInteger.ZERO;
        wire_secrets[1] = BigInteger.ONE;
    }

    /**
     * Generate a random 0-value; the 1-value is the 0-value XOR R
     *
     * @param rnd the Random
     */
    public WireSecrets(Random rnd) {
        wire_secrets = new BigInteger[2];
        // The 0-key's permutation bit is random, which decides at random whether the wire is
        // permutated.
        wire_secrets[0] = new BigInteger(getSecretsBitLength(), rnd);
        // Key1 = Key0 XOR R for every wire, since R is shared, so key pairs line up across XOR
        // gates.
        wire_secrets[1] = wire_secrets[0].xor(R);
    }

    /**
     * Get the key by the permutation bit
     *
     * @param index the has-be-permutated index of the bit
     * @return the key matching the value
     */
    public BigInteger getByPermutationBit(boolean index) {
        // Picks the key whose bit 0 equals index, whatever real value that key stands for.
        if (wire_secrets[0].testBit(permutation_bit) == index)
            return wire_secrets[0];
        return wire_secrets[1];
    }

    /**
     * Get the key by the real bit
     *
     * @param index the real value of the index
     * @return the key matching the value
     */
    public BigInteger getByRealBit(boolean index) {
        if (index)
            return wire_secrets[1];
        return wire_secrets[0];
    }

    @Override
    public String toString() {
        // P marks a wire whose 0-key has the permutation bit set.
        return "( " + getByRealBit(false) + " / " + getByRealBit(true) + " " + (isPermutated() ? "P" : "") + " )";
    }


    /**
     * Utility method for generating a BigInteger value from a SHA-256 hash.
     * The permutation bit of each argument is cleared before hashing.
     *
     * @param args any of which initialize the SHA
     * @return the hashed result
     */
    public static BigInteger wireSecretBigIntegerFromSha256(BigInteger[] args) {
        BigInteger[] tmp = new BigInteger[args.length];
        // Bit 0 is cleared so the hash does not depend on the permutation bit; two keys that
        // differ only in bit 0 give the same hash.
        for (int i = 0; i < args.length; i++)
            tmp[i] = args[i].clearBit(permutation_bit);
        return SHA256BigIntegerUtil.BigIntegerFromSha256(tmp, byte_lenght);
    }

    /**
     * Utility method for generating a BigInteger value from a SHA-256 hash.
     * The permutation bit of the argument is cleared before hashing.
     *
     * @param args initialize the SHA
     * @return the hashed result
     */
    public static BigInteger wireSecretBigIntegerFromSha256(BigInteger args) {
        return SHA256BigIntegerUtil.BigIntegerFromSha256(args.clearBit(permutation_bit), byte_lenght);
    }

    /**
     * Returns the permutation bit for this BigInteger
     *
     * @param big_integer a BigInteger
     * @return the permutation bit
     */
    public static boolean getPermutationBit(BigInteger big_integer) {
        return big_integer.testBit(permutation_bit);
    }

    /**
     * Set the permutation bit
     *
     * @param big_integer a BigInteger
     * @return big_integer with the permutation bit set
     */
    public static BigInteger setPermutationBit(BigInteger big_integer) {
        return big_integer.setBit(permutation_bit);
    }

    /**
     * Returns whether the first value (garbler's 0 value) has the permutation bit set (==1 => is permutated)
     *
     * @return true if is permutated, false if not
     */
    public boolean isPermutated() {
        // A wire is permutated when its 0-key has bit 0 set.
        if (getPermutationBit(wire_secrets[0]))
            return true;
        return false;
    }

    /**
     * Returns the bit length of the secrets keys
     *
     * @return the secrets BigInteger's length
     */
    public static int getSecretsBitLength() {
        // Matches the 80-bit length used for R and for random keys.
        return 80;
    }
}
