package exception;

/**
 * InvalidCredentialException ist eine benutzerdefinierte Exceptions.
 */
public class InvalidCredentialException extends AbstractBusinessException {
}
