import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the Calculator once in this JVM, in-process and with no screen, as its host does, and
 * hands the tests the running MIDlet.
 */
class Harness {
    static Calculator calculator;

    static synchronized Calculator calculator() {
        if (calculator == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Calculator"});
            calculator = (Calculator)MIDletBridge.getCurrentMIDlet();
            // startApp shows the editor a moment after the host returns.
            for (int i = 0; i < 100 && current() == null; i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException x) {}
            }
        }
        return calculator;
    }

    /**
     * The screen shown, once the host's event thread has shown what was set current before.
     */
    static Displayable current() {
        final boolean[] done = new boolean[1];
        Display.getDisplay(calculator()).callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notify();
                }
            }
        });
        synchronized (done) {
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException x) {}
            }
        }
        return Display.getDisplay(calculator).getCurrent();
    }

    /**
     * Presses the command c on the screen shown, as a user's key press does.
     */
    static void press(Command c) {
        Displayable shown = current();
        MIDletBridge.getMIDletAccess(calculator).getDisplayAccess().commandAction(c, shown);
    }

    /**
     * Returns to the editor, as Done or Back does.
     */
    static void showEditor() {
        Display.getDisplay(calculator()).setCurrent(calculator.mainMenu);
    }

    /**
     * Starts a new statement in the editor and types text into it.
     */
    static void type(String text) {
        showEditor();
        press(Calculator.NEW_CMD);
        calculator.mainMenu.setString(text);
    }

    static void evaluate(String text) {
        type(text);
        press(Calculator.EVAL_CMD);
    }
}
