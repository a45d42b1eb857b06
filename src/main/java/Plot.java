/*
 * Samples a compiled function over an interval on a background thread, shows progress on a form,
 * and hands the sampled values to a Graph once every point is done. The constructor evaluates the
 * bounds and step, sizes the value array and starts the thread. run fills values in order while
 * the volatile running flag stays set, and the stop command clears that flag and returns to the
 * main menu. Fields i, x and percent carry the loop's position and last shown percentage.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;

public class Plot extends Form implements CommandListener,Runnable {
    Calculator calculator;
    Gauge progressIndicator;
    StringItem completed;
    Float from, till, x, dx;
    Float[] values;
    int i;
    int percent;
    Thread thread;
    volatile boolean running;
    Compiler.FunctionExpression f;

    /**
     * Default sample spacing is based on the width of a blank canvas minus one.
     */
    static Float screenWidth = new Float(new DummyCanvas().getWidth()-1);

    Plot(Calculator calc, Compiler.PlotExpression expr) {
        super("Plot");
        calculator = calc;
        from = expr.from.evaluate(calculator.bindings);
        till = expr.till.evaluate(calculator.bindings);
        dx = 
            expr.step != null 
            ? expr.step.evaluate(calculator.bindings)
            : till.Sub(from).Div(screenWidth);
        f = expr.f;
        // Point count, e.g. from 0, till 1, dx 0.25 gives 4 + 1 = 5 samples; till equal to or
        // below from yields fewer than two points and is rejected before any thread starts.
        int n = (int)till.Sub(from).Div(dx).toLong() + 1;
        if (n < 2) {
            calculator.showAlert(AlertType.ERROR, "Error", "Bad interval");
            return;
        }
        values = new Float[n];
        i = 0;
        x = from;
        progressIndicator = new Gauge("Progress indicator", false, n, 0);
        completed = new StringItem("Completed:", "0%");
        append(progressIndicator);
        append(completed);
        setCommandListener(this);
        addCommand(Calculator.STOP_CMD);
        Display.getDisplay(calculator).setCurrent(this);
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void run() {
        int n = values.length;
        try { 
            while (running && i < n) { 
                // The function's single argument slot is overwritten with the current x before
                // each evaluation.
                f.arguments[0] = x;
                values[i] = f.evaluate(calculator.bindings);
                // The gauge and text change only when the integer percentage changes, e.g. with n
                // = 200 they update every second sample.
                int percent_done = i*100/n;
                if (percent_done != percent) {
                    progressIndicator.setValue(i);
                    percent = percent_done;
                    completed.setText(new StringBuffer()
                                      .append(Integer.toString(percent_done))
                                      .append('%')
                                      .toString());
                }
                x = x.Add(dx);
                i += 1;
            }
        } catch (CompileError e) { 
            calculator.showAlert(AlertType.ERROR, "Error", e.getMessage());
            return;
        }
        // The graph is built only when the loop reached every point, so a stop or an error
        // produces none.
        if (i == n) {
            new Graph(calculator, from, till, values);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Calculator.STOP_CMD) { 
            running = false;
            Display.getDisplay(calculator).setCurrent(calculator.mainMenu);
        }
    }

    static class DummyCanvas extends Canvas {
        protected void paint(Graphics g) {}
    }
}
