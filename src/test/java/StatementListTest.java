/*
 * Drives the calculator through Harness and checks the statement list, the help list and the
 * editor. listAt opens the list from the editor and selects a row by its text before a command is
 * pressed. insertedAtCaret must run while the editor still shows the text that an insert will
 * change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StatementListTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own calculator.
     */
    Calculator calculator = Harness.calculator();

    /**
     * Shows the statement list with the row of text selected.
     */
    List listAt(String text) {
        Harness.showEditor();
        Harness.press(Calculator.LIST_CMD);
        List list = (List)Harness.current();
        // Rows are matched by exact text. If no row matches, the selection is left as it was.
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(text)) {
                list.setSelectedIndex(i, true);
            }
        }
        return list;
    }

    String insertedAtCaret(String insert) {
        String before = calculator.mainMenu.getString();
        int caret = calculator.mainMenu.getCaretPosition();
        // Splices insert into the editor text at the caret. For example, with "a b" and the caret
        // at 3, inserting "sqr()" gives "a bsqr()".
        return before.substring(0, caret) + insert + before.substring(caret);
    }

    @Test
    public void helpInsertsTheTemplateOfTheSelectedLine() {
        Harness.type("a b");
        String expected = insertedAtCaret("sqr()");
        Harness.press(Calculator.HELP_CMD);
        ((List)Harness.current()).setSelectedIndex(26, true);
        Harness.press(Calculator.INS_CMD);
        assertSame(calculator.mainMenu, Harness.current());
        assertEquals(expected, calculator.mainMenu.getString());
        // Opening help and leaving it with Back must leave the editor text unchanged.
        Harness.press(Calculator.HELP_CMD);
        Harness.press(Calculator.BACK_CMD);
        assertEquals(expected, calculator.mainMenu.getString());
    }

    @Test
    public void listShowsTheStatementsWithTheirStateAndEditsOne() {
        Harness.evaluate("a=1");
        Harness.evaluate("2*(");
        Harness.type("q");
        List list = listAt("a=1");
        assertEquals(calculator.statements.size(), list.size());
        for (int i = 0; i < list.size(); i++) {
            Calculator.Statement s = (Calculator.Statement)calculator.statements.elementAt(i);
            assertEquals(s.text, list.getString(i));
            assertNotNull(list.getImage(i));
            // Each row's image is the same icon object that StatementList.icons holds at the
            // statement's state index.
            assertSame(StatementList.icons[s.state], list.getImage(i));
        }
        Harness.press(Calculator.EDIT_CMD);
        assertSame(calculator.mainMenu, Harness.current());
        assertEquals("a=1", calculator.mainMenu.getString());
        assertEquals("a=1", calculator.stmt.text);
    }

    @Test
    public void deleteRemovesTheRecordAndBlanksTheLastRow() {
        Harness.evaluate("d=4");
        List list = listAt("d=4");
        int rows = list.size();
        Harness.press(Calculator.DELETE_CMD);
        assertEquals(rows - 1, list.size());
        // A fresh Calculator lists the statements it starts with, and d=4 must not be among them.
        Calculator restarted = new Calculator();
        for (int i = 0; i < restarted.statements.size(); i++) {
            assertFalse("d=4".equals(((Calculator.Statement)restarted.statements.elementAt(i)).text));
        }
        // Deleting down to one row and then once more leaves a single blank row rather than an
        // empty list.
        while (list.size() > 1) {
            Harness.press(Calculator.DELETE_CMD);
        }
        Harness.press(Calculator.DELETE_CMD);
        assertEquals(1, list.size());
        assertEquals("", list.getString(0));
        assertEquals(1, calculator.statements.size());
    }

    @Test
    public void insertOfAFunctionRowInsertsACallTemplate() {
        Harness.evaluate("g(a,b)=a+b");
        Harness.evaluate("x=1");
        Harness.type("1+");
        // A two-parameter function gives a call template with one empty slot per parameter,
        // separated by a comma.
        String expected = insertedAtCaret("g(,)");
        listAt("g(a,b)=a+b");
        Harness.press(Calculator.INS_CMD);
        assertEquals(expected, calculator.mainMenu.getString());
        // A row that is not a function definition shows an alert instead of inserting anything.
        listAt("x=1");
        Harness.press(Calculator.INS_CMD);
        assertEquals("Statement is not a function", ((Alert)Harness.current()).getString());
    }

    @Test
    public void newKeepsTheTypedTextAsAStatement() throws Exception {
        Harness.type("k=2");
        // New clears the editor and appends a fresh current statement, so the typed statement ends
        // up second to last.
        Harness.press(Calculator.NEW_CMD);
        assertEquals("", calculator.mainMenu.getString());
        int n = calculator.statements.size();
        assertSame(calculator.stmt, calculator.statements.elementAt(n - 1));
        Calculator.Statement kept = (Calculator.Statement)calculator.statements.elementAt(n - 2);
        assertEquals("k=2", kept.text);
        // The kept text is also stored as UTF-8 bytes under the statement's record id.
        assertEquals("k=2", new String(calculator.store.getRecord(kept.id), "UTF-8"));
    }
}
