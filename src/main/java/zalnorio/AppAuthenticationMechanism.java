/*
 * Handles every HTTP request for Jakarta Security. A request carries a credential only when the
 * application passes one in its authentication parameters; that credential is then validated by
 * the identity stores and the result is reported to the container. AutoApplySession keeps the
 * caller in the HTTP session afterwards, LoginToContinue redirects unauthenticated requests for
 * protected pages to the login page with continue=true, and RememberMe issues a cookie, also over
 * plain HTTP, when the rememberMe parameter is true.
 */
package zalnorio;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.security.enterprise.AuthenticationStatus;
import javax.security.enterprise.authentication.mechanism.http.AutoApplySession;
import javax.security.enterprise.authentication.mechanism.http.HttpAuthenticationMechanism;
import javax.security.enterprise.authentication.mechanism.http.HttpMessageContext;
import javax.security.enterprise.authentication.mechanism.http.LoginToContinue;
import javax.security.enterprise.authentication.mechanism.http.RememberMe;
import javax.security.enterprise.credential.Credential;
import javax.security.enterprise.identitystore.IdentityStoreHandler;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * AppAuthenticationMechanism prüft die Anmeldedaten, die PersonController per SecurityContext übergibt.
 */
@AutoApplySession
@LoginToContinue(loginPage = "/index.xhtml?continue=true", useForwardToLogin = false, errorPage = "")
@RememberMe(cookieSecureOnly = false, isRememberMeExpression = "#{httpMessageContext.authParameters.rememberMe}")
@ApplicationScoped
public class AppAuthenticationMechanism implements HttpAuthenticationMechanism {

    @Inject
    IdentityStoreHandler identityStoreHandler;

    @Override
    public AuthenticationStatus validateRequest(HttpServletRequest request, HttpServletResponse response,
            HttpMessageContext httpMessageContext) {
        Credential credential = httpMessageContext.getAuthParameters().getCredential();
        // A request without a credential is left unauthenticated; protected pages then trigger the
        // LoginToContinue redirect.
        if (credential == null) {
            return httpMessageContext.doNothing();
        }
        // A valid result logs the caller in with its groups; an invalid result is reported as a
        // failed login rather than as an error.
        return httpMessageContext.notifyContainerAboutLogin(identityStoreHandler.validate(credential));
    }
}
