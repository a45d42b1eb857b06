/*
 * Keeps a list of arithmetic statements in a persistent record store and edits the current one in
 * a single text box. The constructor loads every stored record into statements and compiles it, so
 * declarations refill the shared bindings table; stmt is then the last loaded statement or a new
 * empty one. The list, new and evaluate commands first copy the box text into stmt and save it.
 * Evaluation compiles stmt, evaluates it against bindings and opens a plot or result view, or
 * shows an alert on CompileError. destroyApp saves the current statement and closes the store.
 */
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class Calculator extends MIDlet implements CommandListener {

    // MIDlet commands:

    static Command QUIT_CMD = new Command("Quit", Command.BACK, 4);
    static Command STOP_CMD = new Command("Stop", Command.BACK, 1);
    static Command BACK_CMD = new Command("Back", Command.BACK, 4);
    static Command DONE_CMD = new Command("Done", Command.ITEM, 1);
    static Command EVAL_CMD = new Command("Evaluate", Command.ITEM, 1);
    static Command DELETE_CMD = new Command("Delete", Command.ITEM, 2);
    static Command LIST_CMD = new Command("List", Command.ITEM, 2);
    static Command EDIT_CMD = new Command("Edit", Command.ITEM, 1);
    static Command NEW_CMD = new Command("New", Command.ITEM, 3);
    static Command INS_CMD = new Command("Insert", Command.ITEM, 2);
    static Command HELP_CMD = new Command("Help", Command.ITEM, 2);

    // MIDlet fields:

    final static String        TITLE = "Calculator";
    final static int           MAX_LENGTH = 256;
    /**
     * Used to encode records and to decode them; if the platform lacks it, both directions fall
     * back to the default encoding.
     */
    final static String        ENCODING = "UTF-8";


    TextBox                    mainMenu;
    RecordStore                store;
    /**
     * Shared by all statements: declarations write into it when loaded, and every evaluation reads
     * it.
     */
    Hashtable                  bindings = new Hashtable();
    /**
     * Kept in record-ID order when loaded; the constructor and removeStatement make sure it never
     * ends up empty.
     */
    Vector                     statements = new Vector();
    /**
     * The statement shown in mainMenu; its text only picks up the box contents when storeStatement
     * runs.
     */
    Statement                  stmt;

    static class Statement 
    {        
        static final int UNKNOWN = 0;
        static final int COMPILED = 1;
        static final int ERROR = 2;
        
        String   text;
        /**
         * Zero means not yet saved, since record store IDs start at 1.
         */
        int      id;
        /**
         * Holds UNKNOWN until the statement is first compiled.
         */
        int      state;
        
        byte[] pack() {
            try { 
                return text.getBytes(ENCODING);
            } catch (UnsupportedEncodingException x) { 
                return text.getBytes();
            }
        }
        
        Statement(String text) { 
            this.text = text;
        }
        
        Statement(int id, byte[] rec) { 
            this.id = id;
            try { 
                this.text = new String(rec, ENCODING);
            } catch (UnsupportedEncodingException x) {
                this.text = new String(rec);
            }
        }
    }

    private void openStore() { 
        try { 
            store = RecordStore.openRecordStore("CALCULATOR", true);
			// getNextRecordID is one past the highest ID ever given out, so IDs from 1 to n-1 are
			// probed. For example, with records 1, 2 and 4 and next ID 5, ID 3 throws and is
			// skipped.
			int n = store.getNextRecordID();
			for (int i = 1; i < n; i++) { 
			    byte[] rec = null;
			    try { 
				    rec = store.getRecord(i);
                } catch (InvalidRecordIDException x) { 
                    // ignore
                }
				// getRecord also returns null for a record with no data, so those records are
				// skipped as well.
				if (rec != null) { 
				    Statement s = new Statement(i, rec);
				    try { 
                        Compiler.Expression expr = new Compiler(s.text).compile();
                        if (expr instanceof Compiler.Declaration) { 
                            ((Compiler.Declaration)expr).declare(bindings);
                        }
                        s.state = Statement.COMPILED;
                    } catch (CompileError x) { 
                        s.state = Statement.ERROR;
                    }
                    statements.addElement(s);
				}
			}
        } catch (Exception x) { 
            // ignore errors
        }
    }

    /**
     * Deletes the saved record if there is one, then shows the last remaining statement. If none
     * remain, it adds an empty one so stmt is never null.
     */
    void removeStatement(int n) 
    { 
        Statement s = (Statement)statements.elementAt(n); 
        if (s.id != 0) { 
            try { 
                store.deleteRecord(s.id);
            } catch (Exception x) { 
                // ignore
            } 
        }
        statements.removeElementAt(n);
        if (statements.size() != 0) { 
            stmt = (Statement)statements.lastElement();
        } else { 
            stmt = new Statement("");
            statements.addElement(stmt);
        }
        mainMenu.setString(stmt.text);
    }
    
    /**
     * Does not save the box text first; callers that need it kept must call storeStatement before
     * this.
     */
    void editStatement(int n) 
    { 
        stmt = (Statement)statements.elementAt(n); 
        mainMenu.setString(stmt.text);
    }
    
    /**
     * The first save adds a record and stores its new ID, and later saves overwrite that record.
     * On failure the ID stays 0, so the next call tries to add it again.
     */
    void storeStatement() 
    { 
        stmt.text = mainMenu.getString();
        byte[] rec = stmt.pack();
        try { 
            if (stmt.id == 0) { 
                stmt.id = store.addRecord(rec, 0, rec.length);                
            } else { 
                store.setRecord(stmt.id, rec, 0, rec.length);
			}
		} catch (Exception x) { 
            // ignore
        }
    }

    private void closeStore() {
        if (store != null) { 
            try {
			    store.closeRecordStore();
                store = null;
            } catch (Exception x) { 
                // ignore
            }
        }
    }

    public Calculator() 
    { 
        openStore();
        if (statements.size() == 0) { 
            stmt = new Statement("");
            statements.addElement(stmt);
        } else { 
            stmt = (Statement)statements.lastElement();
        }
        // Constraint 0 lets the box accept any text.
        mainMenu = new TextBox(TITLE, stmt.text, MAX_LENGTH, 0);
        mainMenu.addCommand(QUIT_CMD);
        mainMenu.addCommand(EVAL_CMD);
        mainMenu.addCommand(HELP_CMD);
        mainMenu.addCommand(NEW_CMD);
        mainMenu.addCommand(LIST_CMD);
        mainMenu.addCommand(DELETE_CMD);
    }

    protected void        destroyApp(boolean unconditional) {
        // Saving has to come before closing, because storeStatement writes through store.
        storeStatement();
        closeStore();
        mainMenu = null;
    }

    protected void        pauseApp() {}

    protected void        startApp() {
        Display.getDisplay(this).setCurrent(mainMenu);
        mainMenu.setCommandListener(this);
    }

    void showAlert(AlertType alertType, String title, String msg) 
    {
        Alert alert = new Alert(title, msg, null, alertType);
        // The alert stays until the user dismisses it, and then mainMenu is shown again.
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(alert, mainMenu);
    }

    /**
     * Leaves the previous statement as it is; commandAction saves it first.
     */
    void newStatement() 
    {
        stmt = new Statement("");
        statements.addElement(stmt);
        mainMenu.setString("");
    }

    void insertText(String text)
    {
        mainMenu.insert(text, mainMenu.getCaretPosition());
    }

    void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == QUIT_CMD) {
            quit();
        } else if (c == LIST_CMD) { 
            storeStatement();
            new StatementList(this);
        } else if (c == HELP_CMD) {
            new HelpList(this);
        } else if (c == DELETE_CMD) {
            // Clears the text only in memory. The stored record keeps its old text until the next
            // storeStatement writes the empty text.
            stmt.text = "";
            mainMenu.setString("");
        } else if (c == NEW_CMD) {
            storeStatement();
            newStatement();
        } else if (c == EVAL_CMD) { 
            storeStatement();
            // Blank statements are neither compiled nor evaluated.
            if (stmt.text.trim().length() != 0) { 
                try {
                    Compiler.Expression expr = new Compiler(stmt.text).compile();
                    stmt.state = Statement.COMPILED;
                    // A CompileError thrown during evaluation is reported as a runtime error, and
                    // the statement stays COMPILED.
                    try { 
                        Float result = expr.evaluate(bindings);
                        // Checked after evaluation. A non-plot expression whose result is null
                        // shows nothing.
                        if (expr instanceof Compiler.PlotExpression) { 
                            new Plot(this, (Compiler.PlotExpression)expr);
                        } else if (result != null) {
                            new ResultView(this, stmt.text, result.toString());
                        }
                    } catch (CompileError x) {
                        showAlert(AlertType.ERROR, "Runtime error", x.getMessage());
                    }                        
                } catch (CompileError x) {
                    stmt.state = Statement.ERROR;
                    showAlert(AlertType.ERROR, "Compile error", x.getMessage());
                }
            }
        }
    }
}
