/*
 * Checks that a calculator started on an empty store opens its titled main editor holding a single
 * empty statement with no text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    @Test
    public void startOnAnEmptyStoreShowsTheEditorWithOneEmptyStatement() {
        Calculator calculator = Harness.calculator();
        assertSame(calculator.mainMenu, Harness.current());
        assertEquals("Calculator", calculator.mainMenu.getTitle());
        assertEquals(1, calculator.statements.size());
        assertEquals("", calculator.mainMenu.getString());
    }
}
