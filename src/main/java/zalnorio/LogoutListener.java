/*
 * Reacts to the end of any HTTP session, whether by timeout or invalidation, and removes the login
 * that session recorded from the shared logins set. It relies on the user and realUsername
 * attributes that a successful login stores in the session.
 */
package zalnorio;

import controller.person.PersonController;

import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * LogoutListener ist ein HttpSessionListener welcher nach Ablauf einer Session oder nach Session invalidate getriggert wird.
 */
@WebListener
public class LogoutListener implements HttpSessionListener {

    static final Logger LOGGER = LogManager.getLogger(LogoutListener.class);

    @Override
    public void sessionCreated(HttpSessionEvent hse) {
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent hse) {
        LOGGER.info("Session destroyed");
        PersonController userController = (PersonController) hse.getSession().getAttribute("user");
        String username = (String) hse.getSession().getAttribute("realUsername");
        // Sessions that never completed a login lack these attributes, so nothing is removed for
        // them.
        if (userController != null && username != null){
            LOGGER.info("not nulls");
            userController.getLogins().remove(username);
        }
    }
}
