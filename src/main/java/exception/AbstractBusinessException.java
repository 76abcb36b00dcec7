package exception;

import javax.ejb.ApplicationException;

/**
 * AbstractBussinessException um benutzerdefinierte Exceptions zu erstellen.
 */
@ApplicationException(rollback = true)
public abstract class AbstractBusinessException extends RuntimeException {
}
