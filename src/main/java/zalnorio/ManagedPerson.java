package zalnorio;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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

    public synchronized Set<String> getLogins() {
        // The set is created lazily on first access, so getLogins never returns null and add and
        // remove never see null. Logins and logouts of several requests may run at once, so the
        // creation is synchronized and the set is a concurrent one.
        if(this.logins == null){
            this.logins = ConcurrentHashMap.newKeySet();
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
