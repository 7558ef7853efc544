/*
 * Evaluates a simple calculator string of numbers with + - * / into a BigDecimal, honouring the
 * locale's separators and the Unicode minus sign. parseString turns the text into a list of
 * operands and operations. calculate then runs simplifyExpression once per priority level from
 * high to low, folding each matching operator with its neighbours from left to right, so * and /
 * bind before + and -. Any parse or evaluation error, including division by zero or an empty
 * string, makes the result zero.
 */
package ru.dalretra.android.support;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ExpressionCalculator {

    /**
     * parseString maps this character to '-'.
     */
    public static final char MINUS_SYMBOL = (char) 0x2212;

    public static final Character[] operationsArray = {'+', '-', '*', '/'};

    /**
     * symbolType serves as the type check, and casts to Operand or Operation rely on it.
     */
    static class Symbol {
        public static final int TYPE_SYMBOL_OPERAND = 0;
        public static final int TYPE_SYMBOL_OPERATION = 1;

        protected final int symbolType;

        public Symbol(int type) {
            symbolType = type;
        }
    }

    private static class Operand extends Symbol {
        public BigDecimal value;

        public Operand(BigDecimal value) {
            super(TYPE_SYMBOL_OPERAND);
            this.value = value;
        }
    }

    private static class Operation extends Symbol {
        public static final int TYPE_OPERATION_SUM = 0;
        public static final int TYPE_OPERATION_SUBTRACT = 1;
        public static final int TYPE_OPERATION_MULTIPLY = 2;
        public static final int TYPE_OPERATION_DIVIDE = 3;
        public int operationType;
        /**
         * 1 for multiply and divide, 0 for sum and subtract; the higher value is folded first.
         */
        public int priority;

        public Operation(int type) {
            super(TYPE_SYMBOL_OPERATION);
            operationType = type;
            priority = getOperationPriority(operationType);
        }

        public static int getOperationTypeBySymbol(char symbol) {
            // -1 for any other character, but parseString only calls this for members of
            // operationsArray.
            int type = -1;
            switch (symbol) {
                case '+':
                    type = TYPE_OPERATION_SUM;
                    break;
                case '-':
                    type = TYPE_OPERATION_SUBTRACT;
                    break;
                case '*':
                    type = TYPE_OPERATION_MULTIPLY;
                    break;
                case '/':
                    type = TYPE_OPERATION_DIVIDE;
                    break;
            }
            return type;
        }

        public static int getOperationPriority(int operationType) {
            return operationType == TYPE_OPERATION_MULTIPLY || operationType == TYPE_OPERATION_DIVIDE ? 1 : 0;
        }

        public BigDecimal getResult(BigDecimal value1, BigDecimal value2) {
            BigDecimal result = null;
            switch (operationType) {
                case TYPE_OPERATION_SUM:
                    result = value1.add(value2);
                    break;
                case TYPE_OPERATION_SUBTRACT:
                    result = value1.subtract(value2);
                    break;
                case TYPE_OPERATION_MULTIPLY:
                    result = value1.multiply(value2);
                    break;
                case TYPE_OPERATION_DIVIDE:
                    // Each division is rounded to 2 places half-up at that step, so 2/3 gives 0.67
                    // and 10/3*3 gives 3.33*3 = 9.99.
                    result = value1.divide(value2, 2, RoundingMode.HALF_UP);
                    break;
            }
            return result;
        }
    }

    public static BigDecimal calculate(String explainString) {
        BigDecimal result;
        try {
            ArrayList<Symbol> expression = parseString(explainString);
            int maxPriority = getMaxPriority(expression);
            for (int priority = maxPriority; priority >= 0; priority--) {
                expression = simplifyExpression(expression, priority);
                // The loop stops early once a single operand is left.
                if (expression.size() == 1)
                    break;
            }
            // An empty list or a leftover operation makes this fail, and the catch then returns
            // zero.
            Operand operand = (Operand) expression.get(0);
            result = operand.value;
        } catch (Exception exception) {
            result = BigDecimal.ZERO;
        }
        return result;
    }

    /**
     * One left-to-right pass that replaces "left op right" with its value for each operator of the
     * given priority. For "2+3*4" the pass at priority 1 gives [2,+,12] and the pass at priority 0
     * gives [14].
     */
    private static ArrayList<Symbol> simplifyExpression(ArrayList<Symbol> expression, int priority) throws Exception {
        ArrayList<Symbol> result = new ArrayList<>();
        for (int i = 0; i < expression.size(); i++) {
            Symbol symbol = expression.get(i);
            if (symbol.symbolType == Symbol.TYPE_SYMBOL_OPERATION && ((Operation) symbol).priority == priority) {
                // A leading operator uses 0 as its left operand, so "-5" gives 0-5 = -5; two
                // operators in a row make a cast fail, which calculate turns into zero.
                Operand operand1 = result.size() - 1 >= 0 ? (Operand) result.get(result.size() - 1) : new Operand(BigDecimal.ZERO);
                Operand operand2 = i + 1 < expression.size() ? (Operand) expression.get(i + 1) : new Operand(BigDecimal.ZERO);

                if (result.size() - 1 >= 0) {
                    result.set(result.size() - 1, new Operand(((Operation) symbol).getResult(operand1.value, operand2.value)));
                } else {
                    result.add(0, new Operand(((Operation) symbol).getResult(operand1.value, operand2.value)));
                }

                // Skips the right operand, which has just been consumed.
                i = i + 1;
            } else {
                result.add(symbol);
            }
        }
        return result;
    }

    /**
     * Grouping separators are dropped and the locale's decimal separator becomes '.', so with ','
     * as the decimal separator "1,5+2" parses to [1.5, +, 2].
     */
    private static ArrayList<Symbol> parseString(String explainString) throws Exception {
        ArrayList<Symbol> expression = new ArrayList<>();
        String operandValue = "";
        Locale locale = ZenUtils.getLocale();
        for (int i = 0; i < explainString.length(); i++) {
            Character c = explainString.charAt(i);
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
            if (c == symbols.getGroupingSeparator())
                continue;
            if (c == symbols.getDecimalSeparator())
                c = '.';
            if (c == MINUS_SYMBOL)
                c = '-';
            if (Arrays.asList(operationsArray).contains(c)) {
                if (!operandValue.equals("")) {
                    // Malformed text such as "1.2.3" makes BigDecimal throw, and calculate then
                    // returns zero.
                    expression.add(new Operand(new BigDecimal(operandValue)));
                    operandValue = "";
                }
                // A trailing operator is ignored, so "5+" evaluates to 5.
                if (i != explainString.length() - 1) {
                    expression.add(new Operation(Operation.getOperationTypeBySymbol(c)));
                }
            } else {
                operandValue += c;
                // The last character flushes the pending operand, because no operator follows it.
                if (i == explainString.length() - 1) {
                    expression.add(new Operand(new BigDecimal(operandValue)));
                }
            }
        }
        return expression;
    }

    /**
     * Returns 1 if any * or / is present and 0 otherwise, including for an empty list.
     */
    private static int getMaxPriority(ArrayList<Symbol> expression) {
        int maxPriority = 0;
        for (Symbol symbol : expression) {
            if (symbol.symbolType == Symbol.TYPE_SYMBOL_OPERATION && ((Operation) symbol).priority > maxPriority)
                maxPriority = ((Operation) symbol).priority;
        }
        return maxPriority;
    }

}
