/*
 * Turns a statement's text into a tree of Expression nodes by recursive descent, with one method
 * per precedence level, each calling the next higher level and looping or recursing for its own
 * operators. All parsing methods share the cursor pos over text, and the function field, which
 * body sets while a function or plot body is compiled so that parameter names become Parameter
 * nodes. The tree is evaluated later against one Hashtable that maps names to Float values or
 * FunctionExpression objects, and Call swaps a function's argument slots around each call. Errors
 * found while compiling and while evaluating are both thrown as CompileError.
 */
import java.util.Hashtable;
import java.util.Vector;

/**
 * Compiles a statement of the calculator's language (the lines of HelpList) into a tree of
 * expressions, evaluated later against the bindings of variables and functions. From the lowest
 * precedence to the highest: sequence, assignment and function definition, choice, comparison,
 * addition, multiplication, unary minus, power, then numbers, names, brackets and calls.
 */
public class Compiler {
    /**
     * The statement being compiled; it is set once by the constructor.
     */
    String text;
    /**
     * Index of the next unread character; every parsing method advances it, and error reports it
     * one-based.
     */
    int pos;
    /**
     * The function whose body is being compiled, whose parameters its names may refer to; null
     * outside a function body.
     */
    FunctionExpression function;

    /**
     * A built-in's index in this array is the op code that Apply switches on, so sin is 0 and sqr,
     * which takes a square root, is 10; the order must match the cases in Apply.evaluate.
     */
    static final String[] builtins = {
        "sin", "cos", "tan", "asin", "acos", "atan", "exp", "log", "ceil", "floor", "sqr"
    };
    // Operations of Apply beside the built-in functions, which are their index in builtins.
    static final int NEG = 11;
    /**
     * These codes follow the eleven built-ins, 0 to 10, so they never clash with them.
     */
    static final int INT = 12;
    static final int FRAC = 13;
    static final int ABS = 14;

    Compiler(String text)
    {
        this.text = text;
    }

    Expression compile()
    {
        // sequence is the lowest level, so it consumes as much of the text as forms one statement.
        Expression expr = sequence();
        // Anything left over follows a complete statement: for "1 2" the number 1 is parsed, peek
        // has already skipped the space, and the error names '2' at position 3.
        if (pos < text.length()) {
            throw error("Unexpected '" + text.charAt(pos) + "'");
        }
        return expr;
    }

    CompileError error(String message)
    {
        // Reports pos + 1, so the first character is position 1; for "2#3" the message ends "at
        // position 2".
        return new CompileError(message + " at position " + (pos + 1));
    }

    /**
     * Skips spaces and returns the next character, or 0 at the end of the text.
     */
    char peek()
    {
        // Spaces are skipped only here, so the number and name loops in primary, which read
        // characters directly, stop at a space.
        while (pos < text.length() && text.charAt(pos) == ' ') {
            pos += 1;
        }
        // 0 matches none of the operator or bracket characters the parser looks for, so every loop
        // stops at the end of the text.
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    boolean accept(char ch)
    {
        if (peek() == ch) {
            pos += 1;
            return true;
        }
        return false;
    }

    void expect(char ch)
    {
        if (!accept(ch)) {
            throw error("'" + ch + "' expected");
        }
    }

    Expression sequence()
    {
        // Commas group from the left, so "a,b,c" becomes ((a,b),c); each item is an assignment, so
        // it can bind a variable that later items read.
        Expression left = assignment();
        while (accept(',')) {
            left = new Binary(',', left, assignment());
        }
        return left;
    }

    Expression assignment()
    {
        // The left side is parsed as an ordinary expression first; only an '=' after it makes it a
        // target.
        Expression left = choice();
        if (!accept('=')) {
            return left;
        }
        if (left instanceof Variable) {
            // Recursing into assignment makes '=' group from the right, so "w=v=2" binds v to 2
            // and then w to 2.
            return new Assignment(((Variable)left).name, assignment());
        }
        // A header such as g(a,b) was parsed as a Call; a built-in name came back as an Apply and
        // so falls through to the error below.
        if (left instanceof Call) {
            Call header = (Call)left;
            String[] parameters = new String[header.args.length];
            for (int i = 0; i < parameters.length; i++) {
                // Each argument of the header must be a bare name, so "f(2)=1" fails here on
                // parameter 1.
                if (!(header.args[i] instanceof Variable)) {
                    throw error("Parameter " + (i + 1) + " of " + header.name + " is not a name");
                }
                parameters[i] = ((Variable)header.args[i]).name;
            }
            FunctionExpression f = new FunctionExpression(header.name, parameters);
            // The body is compiled once the parameters are known, so names in it that equal a
            // parameter become Parameter nodes bound to f.
            f.body = body(f);
            // The declaration is returned rather than f, so evaluating the statement binds f
            // instead of running its body.
            return new FunctionDeclaration(f);
        }
        throw error("'=' needs a name or a function header on its left");
    }

    /**
     * Compiles the body of f, in which the names of f's parameters read f's arguments.
     */
    Expression body(FunctionExpression f)
    {
        // The enclosing function is restored in finally, so a body nested in another, as a plot
        // inside a function body, sees only its own parameters, and a compile error inside leaves
        // function as it was.
        FunctionExpression outer = function;
        function = f;
        try {
            // A body is an assignment rather than a sequence, so a comma ends it; plot relies on
            // this to read its optional step.
            return assignment();
        } finally {
            function = outer;
        }
    }

    Expression choice()
    {
        Expression cond = comparison();
        if (!accept('?')) {
            return cond;
        }
        // The middle part is an assignment, so it may bind a variable, and the ':' ends it.
        Expression then = assignment();
        expect(':');
        // The part after ':' recurses into choice, so choices nest to the right: "0?1:0?2:4" is
        // 0?1:(0?2:4) and gives 4.
        return new Choice(cond, then, choice());
    }

    /**
     * A chain such as 1<x<5 holds when each of its comparisons holds.
     */
    Expression comparison()
    {
        Expression left = operation(0);
        // Operands and operator characters are collected side by side: for "1<x<5" the operands
        // are 1, x and 5 and ops is "<<", so ops always has one character fewer than operands.
        Vector operands = new Vector();
        String ops = "";
        char op;
        operands.addElement(left);
        while ((op = peek()) == '<' || op == '>') {
            pos += 1;
            operands.addElement(operation(0));
            ops += op;
        }
        // With no comparison operator, the plain operand is returned rather than a one-operand
        // chain.
        if (ops.length() == 0) {
            return left;
        }
        Comparison chain = new Comparison();
        chain.ops = ops;
        chain.operands = new Expression[operands.size()];
        operands.copyInto(chain.operands);
        return chain;
    }

    /**
     * The operators of a level group from the left; + and - bind below * and /.
     */
    static final String[] levels = {"+-", "*/"};

    Expression operation(int level)
    {
        // Past the last entry of levels, operands are unary expressions.
        if (level == levels.length) {
            return unary();
        }
        // Each side of a level's operators is compiled one level higher, which gives * and /
        // precedence over + and -.
        Expression left = operation(level + 1);
        char op;
        while (levels[level].indexOf(op = peek()) >= 0) {
            pos += 1;
            // Folding into left makes equal operators group from the left: "8-4-3" is (8-4)-3,
            // giving 1.
            left = new Binary(op, left, operation(level + 1));
        }
        return left;
    }

    Expression unary()
    {
        if (accept('-')) {
            // Unary minus applies to a unary, which reaches power, so it binds below ^: "-2^2" is
            // -(2^2), giving -4.
            return new Apply(NEG, unary());
        }
        return power();
    }

    /**
     * x^y^z groups from the right, as x^(y^z).
     */
    Expression power()
    {
        Expression base = primary();
        if (accept('^')) {
            // The exponent is a unary rather than a primary, so it may carry a minus ("2^-1" gives
            // 0.5) and, through unary and power, another ^, which makes "2^3^2" give 512.
            return new Binary('^', base, unary());
        }
        return base;
    }

    Expression primary()
    {
        // Peeked first so the number and name cases can look at the character without consuming
        // it.
        char ch = peek();
        if (accept('(')) {
            // Brackets restart at sequence, so commas and assignments are allowed inside them.
            Expression expr = sequence();
            expect(')');
            return expr;
        }
        if (accept('[')) {
            // [e] drops the fraction of e toward zero, {e} keeps only the fraction and |e| is the
            // absolute value; Apply does the work.
            return closed(INT, ']');
        }
        if (accept('{')) {
            return closed(FRAC, '}');
        }
        if (accept('|')) {
            return closed(ABS, '|');
        }
        // A number may also start with a point, as ".5".
        if ((ch >= '0' && ch <= '9') || ch == '.') {
            int start = pos;
            // Digits and points are gathered together, so a text such as "1.2.3" reaches
            // parseDouble whole and is refused there.
            while (pos < text.length()
                   && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
            {
                pos += 1;
            }
            try {
                return new Constant(new Float(Double.parseDouble(text.substring(start, pos))));
            } catch (NumberFormatException x) {
                // pos is put back so that the error reports where the number starts.
                pos = start;
                throw error("Bad number");
            }
        }
        if (isLetter(ch)) {
            int start = pos;
            while (pos < text.length()
                   && (isLetter(text.charAt(pos)) || Character.isDigit(text.charAt(pos))))
            {
                pos += 1;
            }
            // A name starts with a letter and goes on with letters or digits, as "x2".
            String name = text.substring(start, pos);
            if (!accept('(')) {
                // Inside a body, a name without '(' is first matched against the innermost
                // function's parameters; any other name reads a variable when evaluated.
                if (function != null) {
                    for (int i = 0; i < function.parameters.length; i++) {
                        if (function.parameters[i].equals(name)) {
                            return new Parameter(function, i);
                        }
                    }
                }
                return new Variable(name);
            }
            // plot is caught before its arguments are parsed, because its third argument must be
            // compiled as a body of x.
            if (name.equals("plot")) {
                return plot();
            }
            Expression[] args = arguments();
            // A built-in is found by name after its arguments are parsed, so "sin(1,2)" is refused
            // with "sin takes one argument".
            for (int i = 0; i < builtins.length; i++) {
                if (builtins[i].equals(name)) {
                    if (args.length != 1) {
                        throw error(name + " takes one argument");
                    }
                    return new Apply(i, args[0]);
                }
            }
            // Any other name is a call of a user function, looked up only when evaluated, so it
            // may be defined later or call itself.
            return new Call(name, args);
        }
        // An operator, separator, closing bracket or the end of the text stands where an operand
        // belongs: "1+" ends here.
        if (ch == 0 || "+-*/^,=?:<>)]}".indexOf(ch) >= 0) {
            throw error("Operand expected");
        }
        throw error("Unexpected '" + ch + "'");
    }

    static boolean isLetter(char ch)
    {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    Expression closed(int op, char close)
    {
        Expression expr = new Apply(op, sequence());
        expect(close);
        return expr;
    }

    /**
     * The arguments of a call, after its '('.
     */
    Expression[] arguments()
    {
        Vector list = new Vector();
        if (!accept(')')) {
            do {
                // Each argument is an assignment rather than a sequence, so commas separate
                // arguments instead of forming a sequence.
                list.addElement(assignment());
            } while (accept(','));
            expect(')');
        }
        Expression[] args = new Expression[list.size()];
        list.copyInto(args);
        return args;
    }

    /**
     * plot(from,till,e) or plot(from,till,e,step), after its '('; e is a function of x.
     */
    Expression plot()
    {
        PlotExpression plot = new PlotExpression();
        // Each argument is an assignment, so the commas between them are not read as a sequence.
        plot.from = assignment();
        if (accept(',')) {
            plot.till = assignment();
            if (accept(',')) {
                // The one parameter is x, so every x in e reads slot 0 of plot.f's arguments;
                // other names stay variables.
                plot.f = new FunctionExpression("x", new String[] {"x"});
                plot.f.body = body(plot.f);
                if (accept(',')) {
                    plot.step = assignment();
                }
                if (accept(')')) {
                    return plot;
                }
            }
        }
        // Reached by any shape other than three or four arguments closed by ')', as "plot(0,1)".
        throw error("plot takes 3 or 4 arguments");
    }

    abstract static class Expression {
        /**
         * Returns the value, or null where there is none, as for a function definition or a plot.
         */
        abstract Float evaluate(Hashtable bindings);

        /**
         * The value of an operand, which must have one.
         */
        Float value(Hashtable bindings)
        {
            // FunctionDeclaration and PlotExpression return null, so an operator given one of them
            // as operand fails here at evaluation instead of passing null on.
            Float v = evaluate(bindings);
            if (v == null) {
                throw new CompileError("Operand has no value");
            }
            return v;
        }
    }

    /**
     * Implemented by Assignment and FunctionDeclaration, the two statements that change the
     * bindings.
     */
    interface Declaration {
        void declare(Hashtable bindings);
    }

    static class Constant extends Expression {
        Float value;

        Constant(Float value)
        {
            this.value = value;
        }

        Float evaluate(Hashtable bindings)
        {
            return value;
        }
    }

    static class Variable extends Expression {
        String name;

        Variable(String name)
        {
            this.name = name;
        }

        Float evaluate(Hashtable bindings)
        {
            Object value = bindings.get(name);
            // Functions are kept in the same table under their names, so a name bound to a
            // function fails here just as an unbound name does.
            if (!(value instanceof Float)) {
                throw new CompileError("Undefined variable " + name);
            }
            return (Float)value;
        }
    }

    /**
     * A parameter of a function, read from the slot of its arguments.
     */
    static class Parameter extends Expression {
        FunctionExpression function;
        int index;

        Parameter(FunctionExpression function, int index)
        {
            this.function = function;
            this.index = index;
        }

        Float evaluate(Hashtable bindings)
        {
            // Reads the slot that Call filled for the current call; bindings are not consulted.
            return function.arguments[index];
        }
    }

    static class Binary extends Expression {
        char op;
        Expression left;
        Expression right;

        Binary(char op, Expression left, Expression right)
        {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        Float evaluate(Hashtable bindings)
        {
            // A sequence uses evaluate rather than value, so its left part may be a declaration,
            // and the right part's result, null included, is returned.
            if (op == ',') {
                left.evaluate(bindings);
                return right.evaluate(bindings);
            }
            // Both operands are evaluated, left first, before the operator is chosen.
            Float x = left.value(bindings);
            Float y = right.value(bindings);
            switch (op) {
            case '+':
                return x.Add(y);
            case '-':
                return x.Sub(y);
            case '*':
                return x.Mul(y);
            case '/':
                // Float.Div throws "Division by zero" for a zero divisor.
                return x.Div(y);
            default:
                // The parser builds Binary only with ',', '+', '-', '*', '/' and '^', so only '^'
                // reaches here.
                return new Float(Math.pow(x.value, y.value));
            }
        }
    }

    /**
     * A unary minus, a bracket or a built-in function.
     */
    static class Apply extends Expression {
        int op;
        Expression arg;

        Apply(int op, Expression arg)
        {
            this.op = op;
            this.arg = arg;
        }

        Float evaluate(Hashtable bindings)
        {
            // The argument is evaluated for every op, so an operand with no value fails here.
            double x = arg.value(bindings).value;
            // Truncates toward zero: -2.5 gives -2 and 3.5 gives 3; only INT and FRAC use it.
            double whole = x < 0 ? Math.ceil(x) : Math.floor(x);
            switch (op) {
            case 0: return new Float(Math.sin(x));
            case 1: return new Float(Math.cos(x));
            case 2: return new Float(Math.tan(x));
            case 3: return new Float(Math.asin(x));
            case 4: return new Float(Math.acos(x));
            case 5: return new Float(Math.atan(x));
            case 6: return new Float(Math.exp(x));
            case 7: return new Float(Math.log(x));
            case 8: return new Float(Math.ceil(x));
            case 9: return new Float(Math.floor(x));
            case 10: return new Float(Math.sqrt(x));
            case NEG: return new Float(-x);
            case INT: return new Float(whole);
            // The fraction keeps the sign of x: {-2.5} is -2.5 - (-2) = -0.5.
            case FRAC: return new Float(x - whole);
            default: return new Float(Math.abs(x));
            }
        }
    }

    /**
     * Gives 1 when each comparison of the chain holds, else 0.
     */
    static class Comparison extends Expression {
        Expression[] operands;
        String ops;

        Float evaluate(Hashtable bindings)
        {
            // Each operand is evaluated only when its comparison is reached, so a failing
            // comparison stops later operands from running.
            Float left = operands[0].value(bindings);
            for (int i = 0; i < ops.length(); i++) {
                Float right = operands[i + 1].value(bindings);
                // '>' is tested as right less than left; equal values fail both, so 2<2 gives 0.
                if (!(ops.charAt(i) == '<' ? left.Less(right) : right.Less(left))) {
                    return new Float(0);
                }
                // The right operand becomes the left of the next comparison, so the middle operand
                // of 1<x<5 is evaluated once.
                left = right;
            }
            return new Float(1);
        }
    }

    /**
     * c?x:y evaluates only the side that c picks: x where c is not zero.
     */
    static class Choice extends Expression {
        Expression cond;
        Expression then;
        Expression otherwise;

        Choice(Expression cond, Expression then, Expression otherwise)
        {
            this.cond = cond;
            this.then = then;
            this.otherwise = otherwise;
        }

        Float evaluate(Hashtable bindings)
        {
            // The branches use evaluate, so a branch may be a declaration with no value, while the
            // condition must have one.
            return cond.value(bindings).value != 0
                ? then.evaluate(bindings)
                : otherwise.evaluate(bindings);
        }
    }

    /**
     * x=e binds x to the value of e.
     */
    static class Assignment extends Expression implements Declaration {
        String name;
        Expression value;

        Assignment(String name, Expression value)
        {
            this.name = name;
            this.value = value;
        }

        Float evaluate(Hashtable bindings)
        {
            // value is used, so assigning something with no value fails before anything is bound.
            Float v = value.value(bindings);
            // Variables and functions share one table, so this replaces any function of the same
            // name.
            bindings.put(name, v);
            return v;
        }

        public void declare(Hashtable bindings)
        {
            evaluate(bindings);
        }
    }

    /**
     * A function of the user's or of a plot: each slot of arguments holds a parameter's value.
     */
    static class FunctionExpression extends Expression {
        String name;
        String[] parameters;
        /**
         * One slot per parameter; Call replaces the whole array for each call and puts the
         * previous one back afterwards.
         */
        Float[] arguments;
        Expression body;

        FunctionExpression(String name, String[] parameters)
        {
            this.name = name;
            this.parameters = parameters;
            // The slots stay null until a call fills them.
            arguments = new Float[parameters.length];
        }

        Float evaluate(Hashtable bindings)
        {
            return body.evaluate(bindings);
        }
    }

    /**
     * f(a,b)=e binds f to its function; it has no value.
     */
    static class FunctionDeclaration extends Expression implements Declaration {
        FunctionExpression f;

        FunctionDeclaration(FunctionExpression f)
        {
            this.f = f;
        }

        Float evaluate(Hashtable bindings)
        {
            // The function is bound when the statement is evaluated; its body does not run now.
            declare(bindings);
            return null;
        }

        public void declare(Hashtable bindings)
        {
            // Calls look the name up when they run, so this definition replaces any earlier one
            // for all of them.
            bindings.put(f.name, f);
        }
    }

    /**
     * A call of a function of the user's, looked up in bindings when it is evaluated.
     */
    static class Call extends Expression {
        String name;
        Expression[] args;

        Call(String name, Expression[] args)
        {
            this.name = name;
            this.args = args;
        }

        Float evaluate(Hashtable bindings)
        {
            Object found = bindings.get(name);
            if (!(found instanceof FunctionExpression)) {
                throw new CompileError("Undefined function " + name);
            }
            FunctionExpression f = (FunctionExpression)found;
            // Counts are checked only at evaluation, as for "h(1,2)" with h(a): "Function h: 2
            // arguments given, 1 expected".
            if (f.arguments.length != args.length) {
                throw new CompileError("Function " + name + ": " + args.length
                                       + " arguments given, " + f.arguments.length + " expected");
            }
            // All arguments are evaluated before the slots change, so "fact(n-1)" reads the
            // caller's n, and in g(5,g(2,1)) with g(a,b)=a-b the inner call gives 1 before g's
            // slots become 5 and 1, giving 4.
            Float[] values = new Float[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = args[i].value(bindings);
            }
            // The caller's argument values come back after the call, so f may call itself.
            Float[] saved = f.arguments;
            f.arguments = values;
            try {
                return f.evaluate(bindings);
            } finally {
                f.arguments = saved;
            }
        }
    }

    /**
     * plot(from,till,f) or plot(from,till,f,step); step is null where it is not given. Plot
     * draws it: evaluate draws nothing.
     */
    static class PlotExpression extends Expression {
        Expression from;
        Expression till;
        Expression step;
        FunctionExpression f;

        Float evaluate(Hashtable bindings)
        {
            // Returning null means a plot cannot be used as an operand, since value refuses null.
            return null;
        }
    }
}
