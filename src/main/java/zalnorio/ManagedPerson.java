package zalnorio;

import java.util.HashSet;
import java.util.Set;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

/**
 * ManagedPerson hält eine Liste der aktiven Benutzer.
 */
@Named("managedPerson")
@ApplicationScoped
public class ManagedPerson {
    //Liste der Aktuellen Anmeldungen
    private Set<String> logins;

    /**
     * Get the value of logins
     *
     * @return the value of logins
     */

    public Set<String> getLogins() {
        // The set is created lazily on first access, so getLogins never returns null and add and
        // remove never see null.
        if(this.logins == null){
            this.logins = new HashSet<>();
        }
        return logins;
    }

    public void addLogin(String user) {
        this.getLogins().add(user);
    }

    public void removeLogin(String user) {
        this.getLogins().remove(user);
    }

}
