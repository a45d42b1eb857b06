/**
 * The number of the calculator's language, of Plot and of Graph. The value is kept in a double.
 */
public class Float {
    double value;

    Float(double value)
    {
        this.value = value;
    }

    Float Add(Float y)
    {
        return new Float(value + y.value);
    }

    Float Sub(Float y)
    {
        return new Float(value - y.value);
    }

    Float Mul(Float y)
    {
        return new Float(value * y.value);
    }

    Float Div(Float y)
    {
        if (y.value == 0) {
            throw new CompileError("Division by zero");
        }
        return new Float(value / y.value);
    }

    boolean Less(Float y)
    {
        return value < y.value;
    }

    /**
     * Drops the fraction, toward zero.
     */
    long toLong()
    {
        return (long)value;
    }

    /**
     * A whole number is written with no fraction, so 1+2 shows "3" and 1/4 shows "0.25".
     */
    public String toString()
    {
        if (value == (long)value && Math.abs(value) < 1e15) {
            return Long.toString((long)value);
        }
        return Double.toString(value);
    }
}
