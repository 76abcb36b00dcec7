/*
 * Kinds of login token; the remember-me identity store looks up and issues tokens only of kind
 * REMEMBER_ME.
 */
package model.person.enums;

/**
 * Tokentype Enumeration
 */
public enum TokenType {
    REMEMBER_ME,
    API,
    RESET_PASSWORD,
    FILE
}
