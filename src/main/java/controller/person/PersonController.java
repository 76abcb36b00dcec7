/*
 * Handles form login and logout for one session. The view fills username, password and rememberMe,
 * and submit hands them to the Jakarta Security context. On success it records the login in the
 * application-wide ManagedPerson set and stores this controller and the username in the HTTP
 * session. LogoutListener reads those two session attributes when the session ends and removes the
 * name again, so logout only has to invalidate the session. Each login outcome becomes either a
 * JSF navigation string or a queued FacesMessage.
 */
package controller.person;

import controller.AbstractController;

import exception.InvalidEmailException;
import exception.InvalidPasswordException;
import exception.PersonInaktiveException;

import zalnorio.ManagedPerson;

import java.io.Serializable;
import java.util.Set;

import javax.enterprise.context.SessionScoped;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;
import javax.security.enterprise.AuthenticationStatus;
import javax.security.enterprise.SecurityContext;
import javax.security.enterprise.authentication.mechanism.http.AuthenticationParameters;
import javax.security.enterprise.credential.Password;
import javax.security.enterprise.credential.UsernamePasswordCredential;
import javax.servlet.http.HttpSession;

import model.person.Person;
import model.person.enums.UserGroup;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omnifaces.cdi.Param;
import org.omnifaces.util.Faces;

/**
 * Controller für die Personen.
 * Interaktion mit Security-Context.
 */
@Named
@SessionScoped
public class PersonController extends AbstractController implements Serializable {

    private static final long serialVersionUID = -2257766986862616262L;
    static final Logger LOGGER = LogManager.getLogger(PersonController.class);

    private String username;
    private String password;
    /**
     * This value is passed straight to the security context; when it is true, the container may
     * issue a token through the remember-me identity store.
     */
    private boolean rememberMe =false;

    @Inject
    SecurityContext securityContext;
    @Inject
    ManagedPerson managedPerson;

    @Param(name = "continue")
    private boolean loginToContinue;

    /**
     * This field is only read and written through getActiveUser and setActiveUser; submit does not
     * set it.
     */
    private Person activePerson;

    public String submit() {
            try {
                UsernamePasswordCredential credential = new UsernamePasswordCredential(username, new Password(password));
                // Any exception thrown during authentication ends in one of the catch blocks
                // below, and each block leaves the user on the same view with a message.
                AuthenticationStatus status = securityContext.
                        authenticate(
                                Faces.getRequest(),
                                Faces.getResponse(),
                                AuthenticationParameters.withParams().
                                        credential(credential).
                                        newAuthentication(!loginToContinue).
                                        rememberMe(rememberMe));

                // Only SUCCESS and SEND_FAILURE are handled here. Any other status, such as
                // SEND_CONTINUE, falls through to the empty outcome without a message.
                if (status.equals(AuthenticationStatus.SUCCESS)) {
                    //Login der lokalen Userliste hinzufügen
                    managedPerson.addLogin(username);
                    FacesContext facesContext = FacesContext.getCurrentInstance();
                    // getSession(true) creates a session if none exists. Both attributes are
                    // needed by LogoutListener, which removes realUsername from the logins set
                    // through this controller when the session is destroyed.
                    HttpSession session = (HttpSession) facesContext.getExternalContext().getSession(true);
                    session.setAttribute("user", this);
                    session.setAttribute("realUsername", this.username);

                    // Roles are tested from most to least privileged, so a caller in both ADMIN
                    // and USER lands on the admin page. Each outcome is relative and forces a
                    // redirect.
                    if (securityContext.isCallerInRole(UserGroup.ADMIN.toString())) {
                        LOGGER.info("Login succesfull " + username + " with role: ADMIN");
                        return "admin/welcome.xhtml?faces-redirect=true";
                    } else if (securityContext.isCallerInRole(UserGroup.USER.toString())) {
                        LOGGER.info("Login succesfull " + username + " with role: USER");
                        return "user/welcome.xhtml?faces-redirect=true";
                    } else if (securityContext.isCallerInRole(UserGroup.CUSTOMER.toString())) {
                        LOGGER.info("Login succesfull " + username + " with role: CUSTOMER");
                        return "customer/welcome.xhtml?faces-redirect=true";
                    }

                    // Reached only when the caller is in none of the three groups. The redirect is
                    // sent, and the empty outcome below is still returned.
                    Faces.redirect("index.xhtml");
                } else if (status.equals(AuthenticationStatus.SEND_FAILURE)) {
                    sendErrorMessage("Fehler!", "Ein Fehler ist aufgetreten. Bitte versuchen Sie es erneut!.");
                }
            } catch (InvalidPasswordException | InvalidEmailException e) {
                // A wrong email and a wrong password get the same message, so the user is not told
                // which of the two failed.
                LOGGER.info("Wrong Email or Password: " + username);
                sendErrorMessage("Fehler!", "Falsche Email oder Passwort!");
            } catch (PersonInaktiveException p) {
                sendErrorMessage("Fehler!", "Ein Fehler ist aufgetreten. Ihr Konto ist inatkiv. Bitte wenden Sie sich an den Administator.");
            } catch (Exception e) {
                // This catch-all stops any other failure from escaping as an error page; the
                // exception is logged through its toString.
                LOGGER.error("Login error with " + e);
                sendErrorMessage("Fehler!","Ein Fehler ist aufgetreten, bitte versuchen Sie es erneut!");
            }
        // An empty outcome keeps JSF on the current login view, so the queued message can be shown
        // there.
        return "";
    }

    public String logout() {
        LOGGER.info("User is logging out: " + this.username);
        try {
            // Logging out of the container removes the remember-me token and cookie. Invalidating
            // the session triggers LogoutListener.sessionDestroyed, which removes the user from the
            // active logins.
            Faces.logout();
            FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
        } catch (Exception e) {
            LOGGER.error("couldn't logout " + this.username + "with:" + e);
        }
        // This outcome is returned even when logout throws, so the user always lands on the start
        // page.
        return "/index.xhtml?faces-redirect=true";
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public Person getActiveUser() {
        return activePerson;
    }
    public void setActiveUser(Person activeUser) {
        this.activePerson = activeUser;
    }
    //zeige aktive logins
    public Set<String> getLogins(){
        // Returns the shared application-wide set itself, not a copy, so LogoutListener removes
        // entries from it directly.
        return managedPerson.getLogins();
    }
}
