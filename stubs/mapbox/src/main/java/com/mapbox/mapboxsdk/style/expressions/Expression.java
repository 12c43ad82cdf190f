// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.style.expressions;

import com.google.gson.JsonElement;
import com.mapbox.geojson.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * A style expression: an operator and its arguments. This stand-in evaluates the operators the app
 * uses ("get", "==", "all", literals) against a GeoJSON feature.
 */
public class Expression {
    private final String operator;
    private final Expression[] arguments;

    public Expression(String operator, Expression... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public String getOperator() {
        return operator;
    }

    public Expression[] getArguments() {
        return arguments;
    }

    /** A constant value. */
    public static class ExpressionLiteral extends Expression {
        protected final Object literal;

        public ExpressionLiteral(Object literal) {
            super("literal");
            this.literal = literal;
        }

        public Object toValue() {
            return literal;
        }

        @Override
        public Object evaluate(Feature feature) {
            return literal;
        }

        @Override
        public String toString() {
            return literal instanceof String ? "\"" + literal + "\"" : String.valueOf(literal);
        }
    }

    public static Expression literal(Object value) {
        return new ExpressionLiteral(value);
    }

    public static Expression get(String key) {
        return new Expression("get", literal(key));
    }

    public static Expression eq(Expression compareOne, Expression compareTwo) {
        return new Expression("==", compareOne, compareTwo);
    }

    public static Expression eq(Expression compareOne, boolean compareTwo) {
        return eq(compareOne, literal(compareTwo));
    }

    public static Expression eq(Expression compareOne, String compareTwo) {
        return eq(compareOne, literal(compareTwo));
    }

    public static Expression eq(Expression compareOne, Number compareTwo) {
        return eq(compareOne, literal(compareTwo));
    }

    public static Expression all(Expression... input) {
        return new Expression("all", input);
    }

    public static Expression any(Expression... input) {
        return new Expression("any", input);
    }

    public static Expression not(Expression input) {
        return new Expression("!", input);
    }

    /** Value of the expression for the feature (Boolean, Number, String or null). */
    public Object evaluate(Feature feature) {
        switch (operator) {
            case "get": {
                String key = String.valueOf(arguments[0].evaluate(feature));
                JsonElement element = feature == null ? null : feature.getProperty(key);
                // An object or array property gives null in this stub, whereas the style
                // specification's "get" returns such a value as it is.
                if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
                    return null;
                }
                if (element.getAsJsonPrimitive().isBoolean()) return element.getAsBoolean();
                if (element.getAsJsonPrimitive().isNumber()) return element.getAsNumber();
                return element.getAsString();
            }
            case "==":
                return same(arguments[0].evaluate(feature), arguments[1].evaluate(feature));
            case "all":
                for (Expression argument : arguments) {
                    if (!Boolean.TRUE.equals(argument.evaluate(feature))) return false;
                }
                return true;
            case "any":
                for (Expression argument : arguments) {
                    if (Boolean.TRUE.equals(argument.evaluate(feature))) return true;
                }
                return false;
            case "!":
                return !Boolean.TRUE.equals(arguments[0].evaluate(feature));
            default:
                // This stub evaluates only get, ==, all, any and !, and any other operator throws
                // here, though the style specification defines many more that the map renderer
                // evaluates.
                throw new UnsupportedOperationException("Expression operator not supported: " + operator);
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /** JSON array form, e.g. ["==", ["get", "property_visible"], true]. */
    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        parts.add("\"" + operator + "\"");
        for (Expression argument : arguments) {
            parts.add(argument.toString());
        }
        return "[" + String.join(", ", parts) + "]";
    }
}
