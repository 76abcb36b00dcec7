/*
 * Remember-me identity store used by the container. validate resolves a token to a person through
 * PersonManager and returns the person's email and group names. generateLoginToken asks
 * TokenManager for a new REMEMBER_ME token tagged with the client address and the User-Agent, and
 * removeLoginToken deletes a token. The HttpServletRequest is injected into this
 * application-scoped bean as a CDI proxy, so the address and header it reads are those of the
 * request in progress.
 */
package zalnorio;

import business.user.PersonManager;
import business.user.TokenManager;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.security.enterprise.CallerPrincipal;
import javax.security.enterprise.credential.RememberMeCredential;
import javax.security.enterprise.identitystore.CredentialValidationResult;
import javax.security.enterprise.identitystore.RememberMeIdentityStore;
import javax.servlet.http.HttpServletRequest;

import model.person.Person;
import model.person.enums.TokenType;
import model.person.enums.UserGroup;

/**
 * AppRememberMeIdentityStore überprüft den Token
 */
@ApplicationScoped
public class AppRememberMeIdentityStore implements RememberMeIdentityStore {
    @Inject
    HttpServletRequest request;

    @EJB
    PersonManager userManager;

    @EJB
    TokenManager tokenManager;

    @Override
    public CredentialValidationResult validate(RememberMeCredential credential) {
        // The token is looked up only among REMEMBER_ME tokens. Caller name and groups are the
        // person's email and UserGroup names, as at password login.
        Optional<Person> user = userManager.getByLoginToken(credential.getToken(), TokenType.REMEMBER_ME);
        return user.isPresent() ? new CredentialValidationResult(user.get().getEmail(),
                user.get().getUserGroups().stream().map(UserGroup::toString).collect(Collectors.toSet()))
                : CredentialValidationResult.INVALID_RESULT;
    }

    @Override
    public String generateLoginToken(CallerPrincipal callerPrincipal, Set<String> groups) {
        // The groups argument is not stored with the token. validate reads the groups from the
        // person again, so a change of groups takes effect at the next remember-me login.
        return tokenManager.generate(callerPrincipal.getName(), getRemoteAddr(request), getDescription(), TokenType.REMEMBER_ME);
    }

    @Override
    public void removeLoginToken(String token) {
        tokenManager.remove(token);
    }

    private String getRemoteAddr(HttpServletRequest request) {
        return request.getRemoteAddr();
    }

    private String getDescription() {
        // If the client sends no User-Agent header, getHeader returns null and the text ends in
        // "null".
        return "Remember me session: " + request.getHeader("User-Agent");
    }
}
