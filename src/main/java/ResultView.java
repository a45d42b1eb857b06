/*
 * Shows one line pairing the entered command with its result, then either quits the calculator or
 * returns to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class ResultView extends Form implements CommandListener {
    Calculator calculator;

    static final String getResult(String cmd, String res) {
        // Text after the last '=' is dropped before '=' and the result are appended, e.g. "x=1+2"
        // with "3" shows "x=3", and "1+2" shows "1+2=3".
        int eq = cmd.lastIndexOf('=');
        if (eq >= 0) {
            cmd = cmd.substring(0, eq);
        }
        return new StringBuffer()
            .append(cmd)
            .append('=')
            .append(res).toString();
    }

    ResultView(Calculator calc, String command, String result)
    {
        super("Result", new Item[] {
            new StringItem(null, getResult(command, result))
        });
        calculator = calc;
        setCommandListener(this);
        addCommand(Calculator.DONE_CMD);
        addCommand(Calculator.QUIT_CMD);
        Display.getDisplay(calculator).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Calculator.QUIT_CMD) { 
            calculator.quit();
        } else { 
            // Done, and any command other than quit, returns to the main menu.
            Display.getDisplay(calculator).setCurrent(calculator.mainMenu);
        }
    }
}
