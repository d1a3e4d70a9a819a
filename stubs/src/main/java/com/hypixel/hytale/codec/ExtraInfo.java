/*
 * Part of the stand-in Hytale server: stands in for Hytale's ExtraInfo, the per-thread decoding
 * context with its validation results.
 */
package com.hypixel.hytale.codec;

import com.hypixel.hytale.logger.HytaleLogger;

import java.util.ArrayList;
import java.util.List;

public class ExtraInfo {
    public static final ThreadLocal<ExtraInfo> THREAD_LOCAL = ThreadLocal.withInitial(ExtraInfo::new);

    private final ValidationResults validationResults = new ValidationResults();

    public ValidationResults getValidationResults() {
        return validationResults;
    }

    /**
     * Problems found while decoding that did not stop it. The stand-in's codecs fail a decode at
     * once on a value of the wrong type, so nothing is collected unless a caller adds it.
     */
    public static class ValidationResults {
        private final List<String> failures = new ArrayList<>();

        public void fail(String failure) {
            failures.add(failure);
        }

        public void logOrThrowValidatorExceptions(HytaleLogger logger) {
            if (failures.isEmpty()) {
                return;
            }
            String text = String.join("; ", failures);
            failures.clear();
            throw new IllegalStateException("Validation failed: " + text);
        }
    }
}
