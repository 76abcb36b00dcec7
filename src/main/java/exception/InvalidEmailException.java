package exception;

/**
 * InvalidEmailException ist eine benutzerdefinierte/angebundene Exceptions.
 */
public class InvalidEmailException extends AbstractBusinessException {
}
