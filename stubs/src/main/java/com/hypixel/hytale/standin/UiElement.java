/*
 * Part of the stand-in Hytale server: the UI client's model of a page: a tree of elements (type, #id,
 * properties, children), read from .ui documents of the form "Type #Id { Property: value; ... children }"
 * with // comments. Each element keeps the event data bound to it per binding type.
 */
package com.hypixel.hytale.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class UiElement {
    private final String type;
    private final String id;
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final List<UiElement> children = new ArrayList<>();
    private final Map<Object, Map<String, String>> bindings = new LinkedHashMap<>();
    private UiElement parent;

    public UiElement(String type, String id) {
        this.type = type;
        this.id = id;
    }

    /** Parses a document; its top-level elements are the children of the returned root. */
    public static UiElement parse(String text) {
        Parser parser = new Parser(text);
        UiElement root = new UiElement("Root", null);
        while (parser.peek() != null) {
            root.add(parser.element());
        }
        return root;
    }

    public void add(UiElement child) {
        child.parent = this;
        children.add(child);
    }

    public void clearChildren() {
        children.clear();
    }

    public List<UiElement> getChildren() {
        return children;
    }

    public Object get(String property) {
        return properties.get(property);
    }

    public void set(String property, Object value) {
        properties.put(property, value);
    }

    public Map<Object, Map<String, String>> getBindings() {
        return bindings;
    }

    /** False when this element or one of its ancestors has Visible set to false. */
    public boolean isShown() {
        return !Boolean.FALSE.equals(properties.get("Visible")) && (parent == null || parent.isShown());
    }

    public boolean isDisabled() {
        return Boolean.TRUE.equals(properties.get("Disabled"));
    }

    /**
     * Finds the element a selector names: steps separated by spaces, "#Id" (a descendant) or "#Id[n]"
     * (its n-th child). Returns null when a step finds nothing.
     */
    public UiElement select(String selector) {
        UiElement current = this;
        for (String step : selector.trim().split(" +")) {
            int bracket = step.indexOf('[');
            String stepId = (bracket < 0 ? step : step.substring(0, bracket)).substring(1);
            current = current.descendant(stepId);
            if (current != null && bracket >= 0) {
                int index = Integer.parseInt(step.substring(bracket + 1, step.length() - 1));
                current = index < current.children.size() ? current.children.get(index) : null;
            }
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    private UiElement descendant(String wanted) {
        for (UiElement child : children) {
            if (Objects.equals(child.id, wanted)) {
                return child;
            }
            UiElement found = child.descendant(wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The tree as indented lines: type, #id, [row index], properties. */
    public void print(String indent, int index, List<String> lines) {
        StringBuilder line = new StringBuilder(indent).append(type);
        if (id != null) {
            line.append(" #").append(id);
        }
        if (parent != null && parent.id != null) {
            line.append(" [").append(index).append(']');
        }
        properties.forEach((key, value) -> line.append(' ').append(key).append('=').append(value));
        lines.add(line.toString());
        for (int child = 0; child < children.size(); child++) {
            children.get(child).print(indent + "  ", child, lines);
        }
    }

    private static final class Parser {
        private final List<String> tokens = new ArrayList<>();
        private int position;

        Parser(String text) {
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (text.startsWith("//", i)) {
                    while (i < text.length() && text.charAt(i) != '\n') {
                        i++;
                    }
                } else if ("{}:;".indexOf(c) >= 0) {
                    tokens.add(String.valueOf(c));
                    i++;
                } else if (c == '"') {
                    int end = text.indexOf('"', i + 1);
                    tokens.add(text.substring(i, end + 1));
                    i = end + 1;
                } else {
                    int start = i;
                    while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && "{}:;\"".indexOf(text.charAt(i)) < 0) {
                        i++;
                    }
                    tokens.add(text.substring(start, i));
                }
            }
        }

        String peek() {
            return position < tokens.size() ? tokens.get(position) : null;
        }

        String next() {
            if (position >= tokens.size()) {
                throw new IllegalArgumentException("unexpected end of document");
            }
            return tokens.get(position++);
        }

        void expect(String token) {
            String found = next();
            if (!found.equals(token)) {
                throw new IllegalArgumentException("expected " + token + " but found " + found);
            }
        }

        UiElement element() {
            String type = next();
            String elementId = peek() != null && peek().startsWith("#") ? next().substring(1) : null;
            UiElement element = new UiElement(type, elementId);
            expect("{");
            while (!"}".equals(peek())) {
                if (position + 1 < tokens.size() && tokens.get(position + 1).equals(":")) {
                    String property = next();
                    expect(":");
                    element.set(property, value(next()));
                    expect(";");
                } else {
                    element.add(element());
                }
            }
            expect("}");
            return element;
        }

        private static Object value(String token) {
            if (token.startsWith("\"")) {
                return token.substring(1, token.length() - 1);
            }
            return switch (token) {
                case "true" -> true;
                case "false" -> false;
                default -> token;
            };
        }
    }
}
