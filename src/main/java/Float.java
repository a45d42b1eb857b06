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
     * Plain decimal text; a whole number is written with no fraction, so 1+2 shows "3" and 1/4
     * shows "0.25".
     */
    public String toString()
    {
        if (value == (long)value) {
            return Long.toString((long)value);
        }
        String text = Double.toString(value);
        int e = text.indexOf('E');
        if (e < 0) {
            return text;
        }
        // Double.toString writes d.dddEn outside 0.001 to 10^7: the point is moved n places.
        StringBuffer buf = new StringBuffer(value < 0 ? "-" : "");
        int first = buf.length();
        String digits = text.charAt(first) + text.substring(first + 2, e);
        int point = Integer.parseInt(text.substring(e + 1)) + 1;
        while (digits.length() > 1 && digits.endsWith("0")) {
            digits = digits.substring(0, digits.length() - 1);
        }
        if (point <= 0) {
            buf.append("0.");
            for (int i = point; i < 0; i++) {
                buf.append('0');
            }
            buf.append(digits);
        } else if (point >= digits.length()) {
            buf.append(digits);
            for (int i = digits.length(); i < point; i++) {
                buf.append('0');
            }
        } else {
            buf.append(digits.substring(0, point)).append('.').append(digits.substring(point));
        }
        return buf.toString();
    }
}
