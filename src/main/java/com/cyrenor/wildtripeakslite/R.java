package com.cyrenor.wildtripeakslite;

public final class R {
}
