/*
 * Part of the stand-in Hytale server: stands in for Hytale's HytaleLogger. Lines go to the console as
 * "[LEVEL] [logger] text", with the cause after a WARNING.
 */
package com.hypixel.hytale.logger;

import com.hypixel.hytale.standin.Out;

import java.util.logging.Level;

public class HytaleLogger {
    private final String name;

    private HytaleLogger(String name) {
        this.name = name;
    }

    public static HytaleLogger forEnclosingClass() {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        return new HytaleLogger(caller.getSimpleName());
    }

    public Api atInfo() {
        return at(Level.INFO);
    }

    public Api at(Level level) {
        return new Api(level);
    }

    public class Api {
        private final Level level;
        private Throwable cause;

        private Api(Level level) {
            this.level = level;
        }

        public Api withCause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        public void log(String format, Object... args) {
            String text = args.length == 0 ? format : String.format(format, args);
            if (cause != null) {
                text += ": " + cause;
            }
            Out.print(level.getName(), "[" + name + "] " + text);
        }
    }
}
