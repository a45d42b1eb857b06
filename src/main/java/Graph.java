import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the values of a plot as one line from the left edge (from) to the right edge (till),
 * scaled so that the lowest value lies on the bottom row and the highest on the top row.
 */
public class Graph extends Canvas implements CommandListener {
    Calculator calculator;
    Float from, till;
    Float[] values;
    Float lowest, highest;

    static final int LINE_COLOR = 0x0000FF;
    static final int AXIS_COLOR = 0x808080;

    Graph(Calculator calc, Float from, Float till, Float[] values) {
        calculator = calc;
        this.from = from;
        this.till = till;
        this.values = values;
        lowest = highest = values[0];
        for (int i = 1; i < values.length; i++) {
            if (values[i].Less(lowest)) {
                lowest = values[i];
            }
            if (highest.Less(values[i])) {
                highest = values[i];
            }
        }
        setCommandListener(this);
        addCommand(Calculator.BACK_CMD);
        Display.getDisplay(calculator).setCurrent(this);
    }

    /**
     * The row of v. Where all values are equal, they lie on the middle row.
     */
    int row(Float v, int height) {
        if (!lowest.Less(highest)) {
            return (height - 1) / 2;
        }
        Float bottom = new Float(height - 1);
        return (int)bottom.Sub(v.Sub(lowest).Mul(bottom).Div(highest.Sub(lowest))).toLong();
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        Float right = new Float(width - 1);
        Float zero = new Float(0);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        g.setColor(AXIS_COLOR);
        // 0 lies between two numbers when their product is not above 0.
        if (!zero.Less(lowest.Mul(highest))) {
            int y = row(zero, height);
            g.drawLine(0, y, width - 1, y);
        }
        if (!zero.Less(from.Mul(till))) {
            int x = (int)zero.Sub(from).Mul(right).Div(till.Sub(from)).toLong();
            g.drawLine(x, 0, x, height - 1);
        }
        g.setColor(LINE_COLOR);
        Float last = new Float(values.length - 1);
        int x0 = 0;
        int y0 = row(values[0], height);
        for (int i = 1; i < values.length; i++) {
            int x1 = (int)new Float(i).Mul(right).Div(last).toLong();
            int y1 = row(values[i], height);
            g.drawLine(x0, y0, x1, y1);
            x0 = x1;
            y0 = y1;
        }
        g.setColor(0x000000);
        g.drawString(highest.toString(), 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString(lowest.toString(), 0, height, Graphics.BOTTOM | Graphics.LEFT);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Calculator.BACK_CMD) {
            Display.getDisplay(calculator).setCurrent(calculator.mainMenu);
        }
    }
}
