/*
 * Checks an email and password through PersonManager and turns the matching person into a
 * validation result. The result's caller name is the stored email, and its groups are the string
 * forms of the person's UserGroup values, which role checks compare against.
 */
package zalnorio;

import business.user.PersonManager;

import exception.AbstractBusinessException;

import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.enterprise.context.ApplicationScoped;
import javax.security.enterprise.credential.UsernamePasswordCredential;
import javax.security.enterprise.identitystore.CredentialValidationResult;
import javax.security.enterprise.identitystore.IdentityStore;

import model.person.Person;
import model.person.enums.UserGroup;

/**
 * AppIdentityStore überprüft Email und Passwort.
 */
@ApplicationScoped
public class AppIdentityStore implements IdentityStore {

    @EJB
    PersonManager userManager;

    public CredentialValidationResult validate(UsernamePasswordCredential credential) {
        try {
            // The caller name is the email typed at login; any AbstractBusinessException from the
            // lookup becomes an invalid result below.
            Person user = userManager.getByEmailAndPassword(credential.getCaller(), credential.getPasswordAsString());
            return new CredentialValidationResult(user.getEmail(),
                    user.getUserGroups().stream().map(UserGroup::toString).collect(Collectors.toSet()));
        } catch (AbstractBusinessException e) {
            // Payara answers any RuntimeException thrown here with a 500, so a wrong login is an
            // invalid result instead.
            return CredentialValidationResult.INVALID_RESULT;
        }
    }
}
