/*
 * Form-of-address values, each with a fixed numeric type from 0 to 3 and a mutable locale that
 * selects the language of toString. Enum constants are singletons, so setLocale on a constant
 * changes the text for every user of that constant.
 */
package model.person.enums;

import java.util.Locale;

/**
 * Call enumeration für custom toString für diverse Sprachen
 */
public enum Call {
    HERR(0), FRAU(1), DIVERS(2), UNBESTIMMT(3);
    private final int type;
    private Locale locale = null;

    Call(int type) {
        this.type = type;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // A null locale is handled here, and every constant returns inside this switch, so the
        // locale.equals call below never sees null. Only the exact Locale.GERMAN matches;
        // Locale.GERMANY does not.
        if (locale == null || Locale.GERMAN.equals(locale)) {
            switch (this) {
                case HERR:
                    return "Herr";
                case FRAU:
                    return "Frau";
                case DIVERS:
                    return "Divers";
                case UNBESTIMMT:
                    return "Unbestimmt";
            }
        }
        if (locale.equals(Locale.ENGLISH)) {
            switch (this) {
                case HERR:
                    return "Mr";
                case FRAU:
                    return "Mrs";
                case DIVERS:
                    return "divers";
                case UNBESTIMMT:
                    return "unknown";
            }
        }
        // Any other locale, for example French, falls back to the constant name, such as HERR.
        return super.toString();

    }

}
