/*
 * Checks plotting through the running MIDlet: a plot statement shows a Plot screen whose thread
 * computes the values and then shows a Graph, and where Graph.paint puts axes and line is checked
 * on an offscreen image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlotTest {
    Calculator calculator = Harness.calculator();

    /**
     * Evaluates a plot while holding the bindings, which the plot's thread reads z from, so the
     * Plot form stays until the lock is let go.
     */
    Plot startPlot(String text) {
        // Binds z so each plotted expression can read it; that read is what the lock below holds
        // back.
        Harness.evaluate("z=0");
        synchronized (calculator.bindings) {
            Harness.evaluate(text);
            return (Plot)Harness.current();
        }
    }

    Graph graphOf(String text) throws InterruptedException {
        // Once the plot's thread has finished, the Graph is the current screen.
        startPlot(text).thread.join();
        return (Graph)Harness.current();
    }

    @Test
    public void plotShowsProgressThenTheGraph() throws InterruptedException {
        Graph graph = graphOf("plot(0,2,x*x+z)");
        // One value per screen column, the first taken at from and the last at till: x*x gives 0
        // at 0 and 4 at 2.
        assertEquals(graph.getWidth(), graph.values.length);
        assertEquals(0, graph.values[0].value, 1e-9);
        assertEquals(4, graph.values[graph.values.length - 1].value, 1e-9);
        Harness.press(Calculator.BACK_CMD);
        assertSame(calculator.mainMenu, Harness.current());
    }

    @Test
    public void stopReturnsToTheEditor() throws InterruptedException {
        Plot plot;
        // Holding the lock here as well keeps the plot blocked while STOP is pressed; the lock is
        // reentrant, so startPlot takes it again.
        synchronized (calculator.bindings) {
            plot = startPlot("plot(0,2,x+z)");
            Harness.press(Calculator.STOP_CMD);
        }
        // The plot's thread can end only after the lock is let go.
        plot.thread.join();
        assertSame(calculator.mainMenu, Harness.current());
    }

    @Test
    public void stepLargerThanTheIntervalIsRefused() {
        Harness.evaluate("plot(0,1,x,2)");
        // A step of 2 over an interval of 1 is refused with an alert.
        assertEquals("Bad interval", ((Alert)Harness.current()).getString());
    }

    int[] paint(Graph graph) {
        int width = graph.getWidth();
        Image image = Image.createImage(width, graph.getHeight());
        graph.paint(image.getGraphics());
        int[] rgb = new int[width * graph.getHeight()];
        // Pixels come back row by row as ARGB, so column c of row r is at r*w+c; the masks below
        // drop the alpha byte.
        image.getRGB(rgb, 0, width, 0, 0, width, graph.getHeight());
        return rgb;
    }

    @Test
    public void paintScalesTheValuesToTheScreen() throws InterruptedException {
        Graph graph = graphOf("plot(-1,1,2*x+1+z)");
        int w = graph.getWidth();
        int bottom = graph.getHeight() - 1;
        int[] rgb = paint(graph);
        // Values run from -1 to 3: value v lies on row bottom-(v+1)*bottom/4, so 0 on the x axis
        // a quarter up; x=0 lies on the y axis in the middle column.
        int axisRow = (int)(bottom - bottom / 4.0);
        assertEquals(Graph.AXIS_COLOR, rgb[axisRow * w + w / 4] & 0xFFFFFF);
        // The y axis lies at column (0-from)*(w-1)/(till-from), which for -1 to 1 is (w-1)/2; row
        // 10 is just one row on it.
        assertEquals(Graph.AXIS_COLOR, rgb[10 * w + (w - 1) / 2] & 0xFFFFFF);
        for (int i = 20; i < w; i += 40) {
            double v = graph.values[i].value;
            // The same formula as Graph.row, truncated the same way, so the line's pixel in column
            // i is found exactly.
            int row = (int)(bottom - (v - graph.lowest.value) * bottom
                            / (graph.highest.value - graph.lowest.value));
            assertEquals("column " + i, Graph.LINE_COLOR, rgb[row * w + i] & 0xFFFFFF);
        }
        // Equal values lie on the middle row.
        graph = graphOf("plot(0,1,3+z)");
        rgb = paint(graph);
        assertEquals(Graph.LINE_COLOR, rgb[bottom / 2 * w + w / 2] & 0xFFFFFF);
        // The flat line is one row thick, so the row below it keeps another color.
        assertTrue((rgb[(bottom / 2 + 1) * w + w / 2] & 0xFFFFFF) != Graph.LINE_COLOR);
    }
}
