/*
 * Checks the calculator through Harness, which drives the editor and screens of the running
 * MIDlet, and the language alone through Compiler with a plain Hashtable of bindings. The MIDlet
 * is created once and shared by every test in the JVM, so statements from earlier tests stay in
 * its list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class EvaluateTest {
    Calculator calculator = Harness.calculator();

    @Test
    public void evaluateShowsTheResult() {
        Harness.evaluate("1+2");
        // The result screen's first item shows the statement, '=' and the value as Float.toString
        // writes it.
        assertEquals("1+2=3", ((StringItem)((ResultView)Harness.current()).get(0)).getText());
        Harness.evaluate("x=1/4");
        assertEquals("x=0.25", ((StringItem)((ResultView)Harness.current()).get(0)).getText());
    }

    @Test
    public void errorsShowAnAlert() {
        Harness.evaluate("2*(3");
        assertEquals("Compile error", ((Alert)Harness.current()).getTitle());
        assertEquals(Calculator.Statement.ERROR, calculator.stmt.state);
        // Division by zero passes compilation and fails only when evaluated, so its statement
        // stays COMPILED.
        Harness.evaluate("1/0");
        assertEquals("Runtime error", ((Alert)Harness.current()).getTitle());
        assertEquals(Calculator.Statement.COMPILED, calculator.stmt.state);
    }

    @Test
    public void declarationsAreReplayedAtStart() {
        Harness.evaluate("y=6");
        Harness.evaluate("sq(a)=a*a");
        Harness.evaluate("bad(");
        // A new Calculator is expected to rebuild the bindings from the stored statements, so sq
        // and y give 36.
        Calculator restarted = new Calculator();
        assertEquals("36", evaluate(restarted.bindings, "sq(y)"));
        // Statements of other tests share the list, so entries are counted from its end: "bad(" is
        // last and "y=6" is third from last.
        int n = restarted.statements.size();
        assertEquals("bad(", ((Calculator.Statement)restarted.statements.elementAt(n - 1)).text);
        assertEquals(Calculator.Statement.ERROR,
                     ((Calculator.Statement)restarted.statements.elementAt(n - 1)).state);
        assertEquals(Calculator.Statement.COMPILED,
                     ((Calculator.Statement)restarted.statements.elementAt(n - 3)).state);
    }

    static String evaluate(Hashtable bindings, String text) {
        // Compiles and evaluates with no screen; null stands for a statement with no value, such
        // as a function definition.
        Float value = new Compiler(text).compile().evaluate(bindings);
        return value == null ? null : value.toString();
    }

    @Test
    public void languageRules() {
        // One table serves all cases in order, so later cases read what earlier ones bound: z=1
        // feeds the comparisons and choices, and fact and g are defined before they are called.
        Hashtable b = new Hashtable();
        String[][] cases = {
            {"1+2*3-4/8", "6.5"}, {"8-4-3", "1"}, {"-2^2", "-4"}, {"2^3^2", "512"}, {"2^-1", "0.5"},
            {"1/10000", "0.0001"}, {"-10^20", "-100000000000000000000"}, {"12345678.5", "12345678.5"},
            {"(1+2)*3", "9"}, {"z=1, z+2", "3"}, {"w=v=2", "2"}, {"w", "2"},
            {"1<2", "1"}, {"2<1", "0"}, {"2>1", "1"}, {"1<z+1<3", "1"}, {"1<z+2<3", "0"},
            {"z?2:1/0", "2"}, {"0?1/0:3", "3"}, {"0?1:0?2:4", "4"},
            {"[-2.5]", "-2"}, {"{-2.5}", "-0.5"}, {"|-3|", "3"}, {"[7/2]", "3"},
            {"sin(0)", "0"}, {"cos(0)", "1"}, {"tan(0)", "0"}, {"asin(1)*2", "" + Math.PI},
            {"acos(1)", "0"}, {"atan(1)*4", "" + Math.PI}, {"exp(1)", "" + Math.E}, {"log(1)", "0"},
            {"ceil(1.2)", "2"}, {"floor(-1.5)", "-2"}, {"sqr(16)", "4"},
            {"fact(n)=n<2?1:n*fact(n-1)", null}, {"fact(5)", "120"},
            {"g(a,b)=a-b", null}, {"g(5,g(2,1))", "4"}
        };
        for (int i = 0; i < cases.length; i++) {
            // The case text doubles as the failure message.
            assertEquals(cases[i][0], cases[i][1], evaluate(b, cases[i][0]));
        }
    }

    @Test
    public void languageErrors() {
        Hashtable b = new Hashtable();
        // Defines h with one parameter for the argument count case.
        evaluate(b, "h(a)=a");
        String[][] cases = {
            {"2#3", "Unexpected '#' at position 2"}, {"(1", "')' expected"}, {"[1", "']' expected"},
            {"{1", "'}' expected"}, {"|1", "'|' expected"}, {"1?2", "':' expected"},
            {"1+", "Operand expected"}, {"1 2", "Unexpected '2'"}, {"2=3", "'=' needs a name"},
            {"sin(1,2)", "sin takes one argument"}, {"plot(0,1)", "plot takes 3 or 4 arguments"},
            {"nope+1", "Undefined variable nope"}, {"nofun(1)", "Undefined function nofun"},
            {"h(1,2)", "Function h: 2 arguments given, 1 expected"}, {"1/0", "Division by zero"}
        };
        for (int i = 0; i < cases.length; i++) {
            try {
                evaluate(b, cases[i][0]);
                fail(cases[i][0]);
            } catch (CompileError x) {
                // Only the start is compared, so the position that compile errors append is left
                // out except where a case spells it.
                assertTrue(x.getMessage(), x.getMessage().startsWith(cases[i][1]));
            }
        }
    }
}
