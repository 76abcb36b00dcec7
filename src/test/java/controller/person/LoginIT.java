/*
 * Drives the deployed JSF pages over HTTP from outside the server, the way a browser would. Each
 * HttpClient has its own cookie store and so acts as one browser session. A form is submitted by
 * first loading its page for the view state, then posting the form's fields together with that
 * state. The tests cover landing pages by role, refused admin access, failed logins, logout, the
 * remember-me cookie and a reset token that is resolved through an extra test page.
 */
package controller.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.container.test.api.RunAsClient;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.arquillian.test.api.ArquillianResource;
import org.jboss.shrinkwrap.api.ShrinkWrap;
import org.jboss.shrinkwrap.api.asset.StringAsset;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Drives the deployed pages over HTTP as a browser would: one HttpClient is one browser session.
 */
@RunWith(Arquillian.class)
@RunAsClient
public class LoginIT {

    /**
     * Captures the value of the hidden view-state field; a JSF postback without it is not handled
     * as the form's submit.
     */
    private static final Pattern VIEW_STATE = Pattern.compile("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]+)\"");

    @Deployment(testable = false)
    public static WebArchive deployment() {
        // A test-only view that issues a reset token for the logged-in user and resolves it again.
        return ShrinkWrap.createFromZipFile(WebArchive.class, new File("target/zalnorio.war")).addAsWebResource(
                new StringAsset("<html>#{personManager.getByLoginToken(personManager.resetPassword(), 'RESET_PASSWORD').get().email}</html>"),
                "reset.xhtml");
    }

    @ArquillianResource
    URL deploymentUrl;

    /**
     * A new CookieManager per client keeps the session cookie across that client's requests
     * without sharing it with other clients.
     */
    private HttpClient browser() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    private HttpResponse<String> get(HttpClient browser, String page, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(url(page));
        // HttpRequest.Builder.headers rejects an empty argument list, so it is only called when
        // name/value pairs were given.
        if (headers.length > 0) {
            request.headers(headers);
        }
        return browser.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private URI url(String page) {
        // Payara Micro names the machine's network address as its host; the tests stay on loopback.
        return URI.create("http://localhost:" + deploymentUrl.getPort() + deploymentUrl.getPath() + page);
    }

    /**
     * Submits the form of a page with the given fields, as the page's button does.
     */
    private HttpResponse<String> submit(HttpClient browser, String page, String form, String fields) throws Exception {
        // GET first, in the same client, so the view state belongs to this session.
        Matcher viewState = VIEW_STATE.matcher(get(browser, page).body());
        assertTrue(viewState.find());
        // For form "login" the body starts "login=login&login:submit=x&javax.faces.ViewState=...";
        // fields are appended unencoded, so each must begin with & and contain nothing that needs
        // escaping.
        String body = form + "=" + form + "&" + form + ":submit=x&javax.faces.ViewState=" + viewState.group(1) + fields;
        return browser.send(HttpRequest.newBuilder(url(page)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private HttpResponse<String> login(HttpClient browser, String email, String password, String more) throws Exception {
        return submit(browser, "index.xhtml", "login", "&login:username=" + email + "&login:password=" + password + more);
    }

    private static void assertRedirect(String page, HttpResponse<String> response) {
        assertEquals(302, response.statusCode());
        // The Location header serves as the failure message, so a wrong redirect target shows up
        // in the report.
        assertTrue(response.headers().firstValue("Location").get(), response.headers().firstValue("Location").get().contains(page));
    }

    private static String activeLogins(HttpResponse<String> adminPage) {
        // Keeps only the text from the "Aktive Anmeldungen" heading on, so an email found
        // elsewhere on the page does not count; if the heading is missing, indexOf returns -1 and
        // substring throws.
        return adminPage.body().substring(adminPage.body().indexOf("Aktive Anmeldungen"));
    }

    @Test
    public void adminLandsOnAdminPageAndIsListed() throws Exception {
        HttpClient admin = browser();
        assertRedirect("admin/welcome.xhtml", login(admin, "admin@test.de", "admin", ""));
        assertTrue(activeLogins(get(admin, "admin/welcome.xhtml")).contains("admin@test.de"));
    }

    @Test
    public void userLandsOnUserPageAndMayNotSeeAdminPage() throws Exception {
        HttpClient user = browser();
        assertRedirect("user/welcome.xhtml", login(user, "user@test.de", "test", ""));
        assertTrue(get(user, "user/welcome.xhtml").body().contains("user@test.de"));
        assertEquals(403, get(user, "admin/welcome.xhtml").statusCode());
    }

    @Test
    public void failedLoginsShowAnErrorAndLogNobodyIn() throws Exception {
        // Wrong password, unknown email, inactive account and empty fields must each end on the
        // login page with an error, not on a redirect.
        String[][] logins = { { "user@test.de", "falsch" }, { "niemand@test.de", "test" }, { "inaktive@test.de", "test" }, { "", "" } };
        for (String[] credentials : logins) {
            HttpClient browser = browser();
            HttpResponse<String> response = login(browser, credentials[0], credentials[1], "");
            assertEquals(200, response.statusCode());
            assertTrue(credentials[0], response.body().contains("Ein Fehler ist aufgetreten"));
            // The same client must not reach the greeting afterwards, so no session was logged in.
            assertFalse(get(browser, "user/welcome.xhtml").body().contains("Willkommen"));
        }
    }

    @Test
    public void logoutEndsTheSessionAndLeavesTheActiveLogins() throws Exception {
        HttpClient user = browser();
        HttpClient admin = browser();
        login(user, "user@test.de", "test", "");
        login(admin, "admin@test.de", "admin", "");
        assertTrue(activeLogins(get(admin, "admin/welcome.xhtml")).contains("user@test.de"));

        assertRedirect("/index.xhtml", submit(user, "user/welcome.xhtml", "logout", ""));
        // After logout the protected page redirects to the LoginToContinue page again.
        assertRedirect("index.xhtml?continue=true", get(user, "user/welcome.xhtml"));
        assertFalse(activeLogins(get(admin, "admin/welcome.xhtml")).contains("user@test.de"));
    }

    @Test
    public void rememberMeCookieLogsInUntilLogout() throws Exception {
        CookieManager cookies = new CookieManager();
        HttpClient user = HttpClient.newBuilder().cookieHandler(cookies).build();
        login(user, "user@test.de", "test", "&login:rememberMe=on");
        // JREMEMBERMEID is the remember-me cookie; it is set only because the rememberMe field was
        // sent.
        HttpCookie rememberMe = cookies.getCookieStore().getCookies().stream()
                .filter(cookie -> cookie.getName().equals("JREMEMBERMEID")).findFirst().get();

        // A fresh client with no session, carrying only this cookie, must be logged in by the
        // cookie alone.
        HttpResponse<String> remembered = get(browser(), "user/welcome.xhtml", "Cookie", rememberMe.toString());
        assertEquals(200, remembered.statusCode());
        assertTrue(remembered.body().contains("user@test.de"));
        // An invented cookie value must not log anyone in.
        assertRedirect("index.xhtml", get(browser(), "user/welcome.xhtml", "Cookie", "JREMEMBERMEID=erfunden"));

        submit(user, "user/welcome.xhtml", "logout", "");
        // After logout the old cookie must no longer be accepted.
        assertRedirect("index.xhtml", get(browser(), "user/welcome.xhtml", "Cookie", rememberMe.toString()));
    }

    @Test
    public void resetPasswordIssuesATokenForTheActiveUser() throws Exception {
        HttpClient user = browser();
        login(user, "user@test.de", "test", "");
        // The test page issues a reset token for the logged-in user and resolves it back to that
        // user's email.
        assertTrue(get(user, "reset.xhtml").body().contains("user@test.de"));
    }
}
