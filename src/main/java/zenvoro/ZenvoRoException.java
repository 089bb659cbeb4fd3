/*
 * Unchecked exception that carries only a message string.
 */
package zenvoro;

@SuppressWarnings("serial")
public class ZenvoRoException extends RuntimeException{
    public ZenvoRoException(String string){
            super(string);
    }
}
