/*
 * Evaluates a flat arithmetic string of numbers and the operators + - * / with BigDecimal, without
 * parentheses. evaluate strips whitespace and tokenize turns the text into number and operator
 * tokens. reduce then runs once per precedence level, from the highest down, folding each operator
 * of that level into its neighbours until one number is left.
 */
package ru.dalretra.android.support;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public abstract class Calculator {
    public static final Character[] OPERATORS = new Character[]{'+', '-', '*', '/'};

    /**
     * Returns zero for an empty string and whenever any step throws, for example on a division by
     * zero or on text BigDecimal cannot parse.
     */
    public static BigDecimal evaluate(String expression, Locale locale) {
        try {
            expression = expression.replaceAll("\\s", "");
            ArrayList<Token> tokens = tokenize(expression, locale);
            // Порядок операций
            for (int i = maxPrecedence(tokens); i >= 0; i--) {
                // For "2+3*4" the pass at precedence 1 gives [2, +, 12] and the pass at 0 gives
                // [14].
                tokens = reduce(tokens, i);
                if (tokens.size() == 1)
                    break;
            }
            return ((NumberToken) tokens.get(0)).value;
        } catch (Exception e) {
        }
        return BigDecimal.ZERO;
    }

    /**
     * Yields 1 when any * or / is present and 0 otherwise, which sets how many reduce passes
     * evaluate runs.
     */
    private static int maxPrecedence(ArrayList<Token> tokens) {
        int max = 0;
        for (Token token : tokens) {
            if (token.type == 1) {
                int precedence = ((OperatorToken) token).precedence;
                if (precedence > max) {
                    max = precedence;
                }
            }
        }
        return max;
    }

    private static ArrayList<Token> tokenize(String expression, Locale locale) {
        ArrayList<Token> tokens = new ArrayList<>();
        String v = "";
        for (int i = 0; i < expression.length(); i++) {
            Character c = expression.charAt(i);
            // Separators come from the given locale, so with a comma as decimal separator "1,5" is
            // read as 1.5, and grouping separators are dropped.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
            if (c == symbols.getGroupingSeparator()) continue;
            if (c == symbols.getDecimalSeparator()) c = '.';
            if (c == '\u2212') c = '-';
            if (Arrays.asList(OPERATORS).contains(c)) {
                if (!v.equals("")) {
                    tokens.add(new NumberToken(new BigDecimal(v)));
                    v = "";
                }
                // An operator at the end of the string is dropped, so "5+" evaluates as 5.
                if (i != expression.length() - 1) {
                    tokens.add(new OperatorToken(OperatorToken.codeOf(c)));
                }
            } else {
                v += c;
                if (i == expression.length() - 1) {
                    tokens.add(new NumberToken(new BigDecimal(v)));
                }
            }
        }
        return tokens;
    }

    /**
     * Replaces each operator of the given precedence and its two operands with their result and
     * copies other tokens; going left to right makes "8-2-1" give 6 and then 5.
     */
    private static ArrayList<Token> reduce(ArrayList<Token> tokens, int precedence) {
        ArrayList<Token> list = new ArrayList<>();
        for (int i = 0; i < tokens.size(); i++) {
            Token token = tokens.get(i);
            if (token.type == 1) {
                OperatorToken operator = (OperatorToken) token;
                if (operator.precedence == precedence) {
                    // read last number from stack
                    NumberToken left;
                    // The left operand is the last entry already in the output, possibly a result
                    // from this pass; with nothing before the operator it is zero, so "-5" becomes
                    // 0-5.
                    if (list.size() - 1 >= 0) {
                        left = ((NumberToken) list.get(list.size() - 1));
                    } else {
                        left = new NumberToken(BigDecimal.ZERO);
                    }
                    // read first number from token list
                    i++;
                    NumberToken right;
                    // The right operand is the next input token, taken by advancing i so it is not
                    // copied again; past the end it is zero.
                    if (i < tokens.size()) {
                        right = ((NumberToken) tokens.get(i));
                    } else {
                        right = new NumberToken(BigDecimal.ZERO);
                    }
                    if (list.size() - 1 >= 0) {
                        list.set(list.size() - 1, new NumberToken(operator.apply(left.value, right.value)));
                    } else {
                        list.add(0, new NumberToken(operator.apply(left.value, right.value)));
                    }
                    continue;
                }
            }
            list.add(token);
        }
        return list;
    }

    static abstract class Token {
        protected final int type;

        public Token(int type) {
            this.type = type;
        }
    }

    private static class NumberToken extends Token {
        public BigDecimal value;

        public NumberToken(BigDecimal value) {
            super(0);
            this.value = value;
        }
    }

    private static class OperatorToken extends Token {
        public int op;
        public int precedence;

        public OperatorToken(int op) {
            super(1);
            this.op = op;
            this.precedence = precedenceOf(op);
        }

        /**
         * Multiplication (2) and division (3) bind tighter than addition (0) and subtraction (1).
         */
        public static int precedenceOf(int op) {
            switch (op) {
                case 2:
                case 3:
                    return 1;
            }
            return 0;
        }

        public static int codeOf(char c) {
            switch (c) {
                case '+':
                    return 0;
                case '-':
                    return 1;
                case '*':
                    return 2;
                case '/':
                    return 3;
            }
            return -1;
        }

        public BigDecimal apply(BigDecimal l, BigDecimal r) {
            switch (op) {
                case 0:
                    return l.add(r);
                case 1:
                    return l.subtract(r);
                case 2:
                    return l.multiply(r);
                case 3:
                    // Division keeps two decimal places rounded half up, so 1/3 gives 0.33 and 2/3
                    // gives 0.67.
                    return l.divide(r, 2, RoundingMode.HALF_UP);
            }
            return null;
        }
    }
}
