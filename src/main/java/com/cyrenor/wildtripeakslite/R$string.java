package com.cyrenor.wildtripeakslite;

/**
 * Empty final class with no members; it cannot be subclassed.
 */
public final class R$string {
}
