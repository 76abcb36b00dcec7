package exception;

/**
 * InvalidPasswordException ist eine benutzerdefinierte/angebundene Exceptions.
 */
public class InvalidPasswordException extends AbstractBusinessException {
}
