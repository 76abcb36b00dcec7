package exception;

/**
 * PersonInaktiveException ist eine benutzerdefinierte/angebundene Exceptions.
 */
public class PersonInaktiveException extends AbstractBusinessException {
    
}
