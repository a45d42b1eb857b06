/**
 * Unchecked error whose message the calculator shows in compile and runtime alerts.
 */
public class CompileError extends java.lang.Error {
    CompileError(String message) 
    { 
        super(message);
    }
}
