/*
 * Lists the calculator's stored statements, each with an icon chosen by its state, and applies the
 * chosen command to the selected one. The commands delete it, start a new statement, edit it, or
 * insert a call template when it defines a function. Changes go back to the calculator through its
 * methods. Most actions end on the main menu, but delete stays on this list.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class StatementList extends List 
implements CommandListener
{
    Calculator calculator;
    /**
     * Indexed by the Statement state constants. If loading fails, the slots not yet filled stay
     * null and those rows show no icon.
     */
    static Image[] icons = new Image[3];

    static { 
        try { 
            icons[Calculator.Statement.UNKNOWN] = Image.createImage("/unknown.png");
            icons[Calculator.Statement.COMPILED] = Image.createImage("/compiled.png");
            icons[Calculator.Statement.ERROR] = Image.createImage("/error.png");
        } catch (IOException x) {}
    }

    StatementList(Calculator calc) {
        super("Statements", List.IMPLICIT);
        calculator = calc;
        Vector statements = calculator.statements;
        for (int i = 0, n = statements.size(); i < n; i++) {
            Calculator.Statement st = (Calculator.Statement)statements.elementAt(i);
            // Row i mirrors element i of the statements vector, so the selected index addresses
            // the calculator's vector directly.
            append(st.text, icons[st.state]);
        }
        setCommandListener(this);
        addCommand(Calculator.BACK_CMD);
        addCommand(Calculator.EDIT_CMD);
        addCommand(Calculator.DELETE_CMD);
        addCommand(Calculator.NEW_CMD);
        addCommand(Calculator.INS_CMD);
        Display.getDisplay(calculator).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Calculator.BACK_CMD) { 
            Display.getDisplay(calculator).setCurrent(calculator.mainMenu);
        } else { 
            int i = getSelectedIndex();
            if (i >= 0) { 
                if (c == Calculator.DELETE_CMD) { 
                    // With a single statement left, its row is blanked instead of removed, so the
                    // list never becomes empty. The calculator is told to remove the statement in
                    // both cases.
                    if (calculator.statements.size() == 1) { 
                        set(i, "", null);
                    } else { 
                        delete(i);
                    }
                    calculator.removeStatement(i);
                } else if (c == Calculator.NEW_CMD) { 
                    // The new statement is begun on the main menu; the selection only has to
                    // exist.
                    calculator.newStatement();
                    Display.getDisplay(calculator).setCurrent(calculator.mainMenu);                        
                } else if (c == Calculator.INS_CMD) {
                    Calculator.Statement st = (Calculator.Statement)calculator.statements.elementAt(i);
                    String text = st.text;
                    int lparIndex = text.indexOf('(');
                    // A statement counts as a function only when a '(' exists and the first '=' is
                    // at or after it, e.g. "f(x)=x*x" qualifies but "x=f(2)" does not.
                    if (lparIndex >= 0 && text.indexOf('=') >= lparIndex) { 
                        StringBuffer buf = new StringBuffer();
                        buf.append('(');
                        // The scan runs from '(' to the first '='. That '=' is known to follow the
                        // '(', so the loop stops inside the string.
                        for (int j = lparIndex; text.charAt(j) != '='; j++) {
                            if (text.charAt(j) == ',') {
                                buf.append(',');
                            }
                        }
                        buf.append(')');
                        // Only the name is kept, followed by parentheses with one ',' for each
                        // ',' between the '(' and the first '=', so "f(x)=x*x" inserts "f()" and
                        // "g(a,b)=a+b" inserts "g(,)".
                        text = text.substring(0, lparIndex); // remove args
                        calculator.insertText(text + buf);
                        Display.getDisplay(calculator).setCurrent(calculator.mainMenu);
                    } else { 
                        // The list stays on screen so another statement can be chosen.
                        calculator.showAlert(AlertType.ERROR, "Error", "Statement is not a function");
                    }
                } else {
                    // Edit, and any command not handled above, loads the selected statement for
                    // editing on the main menu.
                    calculator.editStatement(i);
                    Display.getDisplay(calculator).setCurrent(calculator.mainMenu);
                }
            }
        }
    }
}
