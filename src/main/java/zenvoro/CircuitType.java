/*
 * Names two circuit kinds, GENERIC and FREEXOR.
 */
package zenvoro;

public enum CircuitType {
    GENERIC,
    FREEXOR
}
