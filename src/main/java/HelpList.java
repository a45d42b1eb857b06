/*
 * Shows a selectable list of expression syntax entries and, when the insert command is chosen,
 * passes the matching snippet to the calculator before returning to its main menu. The two arrays
 * are parallel: list rows come from help and the selected row index picks the snippet from insert,
 * so both must keep the same length and order.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class HelpList extends List implements CommandListener {
    Calculator calculator;

    /**
     * Row labels shown in the list; entry k pairs with insert[k].
     */
    static final String help[] = {
        			"e1,e2: sequence",
                "x=1: assignment",
                "f(x)=x*x: function",
                "c?x:y: choice",
                "x>y: greater than",
                "x<y: less than",
                "1<x<5: between",
                "x+y: addition",
                "x-y: subtraction",
                "x*y: multiplication",
                "x/y: division",
                "x^y: power",
                "[x]: integer part",
                "{x}: fraction part",
                "|x|: absolute value",
                "(e): parentheses",
                "sin(x): sine",
                "cos(x): cosine",
                "tan(x): tangent",
                "asin(x): arcsine",
                "acos(x): arccosine",
                "atan(x): arctangent",
                "exp(x): exponent",
                "log(x): natural logarithm",
                "ceil(x): ceil",
                "floor(x): floor",
                "sqr(x): square root",
                "plot(from,till,func): draw graph"
         };

    /**
     * Text inserted for each help row, e.g. row 3 ("c?x:y: choice") inserts "?:" and row 6
     * (between) inserts "<<".
     */
    static final String insert[] = {
                ",",
                "=",
                "()=",
                "?:",
                ">",
                "<",
                "<<",
                "+",
                "-",
                "*",
                "/",
                "^",
                "[]",
                "{}",
                "||",
                "()",
                "sin()",
                "cos()",
                "tan()",
                "asin()",
                "acos()",
                "atan()",
                "exp()",
                "log()",
                "ceil()",
                "floor()",
                "sqr()",
                "plot(,,)"
    };

    HelpList(Calculator calc) {
        super("Statements", List.IMPLICIT, help, null);
        calculator = calc;
        setCommandListener(this);
        addCommand(Calculator.BACK_CMD);
        addCommand(Calculator.INS_CMD);
        // Building the list also makes it the current screen.
        Display.getDisplay(calculator).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Calculator.INS_CMD) {
            // getSelectedIndex returns -1 when nothing is selected, and the guard skips insertion
            // in that case.
            int i = getSelectedIndex();
            if (i >= 0) {
                calculator.insertText(insert[i]);
            }
        }
        // Both back and insert end on the main menu.
        Display.getDisplay(calculator).setCurrent(calculator.mainMenu);
    }
}
