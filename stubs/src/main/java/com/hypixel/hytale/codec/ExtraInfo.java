/*
 * Part of the stand-in Hytale server: stands in for Hytale's ExtraInfo, the per-thread decoding
 * context with its validation results.
 */
package com.hypixel.hytale.codec;

import com.hypixel.hytale.logger.HytaleLogger;

public class ExtraInfo {
    public static final ThreadLocal<ExtraInfo> THREAD_LOCAL = ThreadLocal.withInitial(ExtraInfo::new);

    private final ValidationResults validationResults = new ValidationResults();

    public ValidationResults getValidationResults() {
        return validationResults;
    }

    /**
     * Problems found while decoding that did not stop it. The stand-in has no validators: its codecs
     * fail a decode at once on a value of the wrong type, so there is never anything to report.
     */
    public static class ValidationResults {
        public void logOrThrowValidatorExceptions(HytaleLogger logger) {
        }
    }
}
