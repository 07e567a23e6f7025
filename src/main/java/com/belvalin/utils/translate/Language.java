package com.belvalin.utils.translate;

/**
 * The app's content languages with their translation codes.
 */
public enum Language {
    ENGLISH("en"),
    HINDI("hi"),
    TAMIL("ta"),
    TELUGU("te"),
    MALAYALAM("ml"),
    KANNADA("kn"),
    PUNJABI("pa"),
    MARATHI("mr");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The language with this code; English for an unknown or empty code. */
    public static Language fromCode(String code) {
        // Matching ignores case, so "HI" gives HINDI. A null code matches nothing, because
        // equalsIgnoreCase returns false for null, and also falls back to English.
        for (Language language : values()) {
            if (language.code.equalsIgnoreCase(code)) {
                return language;
            }
        }
        return ENGLISH;
    }
}
