/*
 * Marks which party owns an input or output line.
 */
package zenvoro;

public enum IOOwner {GARBLER, EVALUATOR}
