/*
 * Integration tests that run inside the deployed application and call PersonManager,
 * PasswordManager and TokenManager directly. They rely on demo accounts that the deployment
 * creates, and they check password hashing and changes, token lookup by type and expiry, and
 * saving persons again. An EntityManager on the same persistence unit is used only to count rows
 * the managers do not expose.
 */
package business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import exception.InvalidEmailException;

import java.io.File;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.EJB;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import model.person.Password;
import model.person.Person;
import model.person.Salt;
import model.person.enums.TokenType;
import model.person.enums.UserGroup;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.ShrinkWrap;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Runs inside the deployed WAR and calls the managers as EJBs; every call is its own transaction,
 * so the persons the tests hold are detached, as every caller holds them.
 */
@RunWith(Arquillian.class)
public class ManagersIT {

	@Deployment
	public static WebArchive deployment() {
		// Starts from the packaged WAR under target, so the build must create it first; the test
		// class is added so Arquillian can run it inside.
		return ShrinkWrap.createFromZipFile(WebArchive.class, new File("target/zalnorio.war")).addClass(ManagersIT.class);
	}

	@EJB
	PersonManager personManager;

	@EJB
	PasswordManager passwordManager;

	@EJB
	TokenManager tokenManager;

	@PersistenceContext(unitName = "pu_person")
	EntityManager em;

	/**
	 * Builds an active customer with a fresh salt, hashes the password with that salt's bytes and
	 * iteration count, saves the person, then loads it again so the caller holds the stored state
	 * with its generated id.
	 */
	private Person savedPerson(final String email, final String password) {
		final Salt salt = new Salt();
		final Person person = new Person(email,
				passwordManager.hashPassword(password.toCharArray(), salt.getSalt(), salt.getInterations()), salt,
				new HashSet<>(Set.of(UserGroup.CUSTOMER)));
		person.setActive(true);
		assertTrue(personManager.save(person));
		return personManager.getByEmail(email).get();
	}

	@Test
	public void demoAccountsExistAfterDeployment() {
		// Expected demo accounts; the inactive one passes the password check too, while LoginIT
		// shows that its login is refused.
		final String[][] accounts = { { "admin@test.de", "admin" }, { "user@test.de", "test" }, { "inaktive@test.de", "test" } };
		for (final String[] account : accounts) {
			final Person person = personManager.getByEmail(account[0]).get();
			assertTrue(account[0], passwordManager.passwordCheckCustomer(person, account[1]));
			assertFalse(account[0], passwordManager.passwordCheckCustomer(person, "falsch"));
		}
	}

	@Test
	public void changePasswordNeedsTheOldPassword() {
		// Arguments are the person, the new password and then the old one; a wrong old password
		// must leave "alt" valid.
		assertFalse(passwordManager.changePassword(savedPerson("change@test.de", "alt"), "neu", "falsch"));
		assertTrue(passwordManager.passwordCheckCustomer(personManager.getByEmail("change@test.de").get(), "alt"));

		// Loaded again, because the earlier instance is detached and does not reflect the failed
		// attempt.
		assertTrue(passwordManager.changePassword(personManager.getByEmail("change@test.de").get(), "neu", "alt"));
		final Person changed = personManager.getByEmail("change@test.de").get();
		assertTrue(passwordManager.passwordCheckCustomer(changed, "neu"));
		assertFalse(passwordManager.passwordCheckCustomer(changed, "alt"));
	}

	@Test
	public void passwordCheckEmailComparesTheStoredHash() {
		final Person person = savedPerson("hash@test.de", "geheim");
		// The check takes a stored hash, not a plain password; the same hash under an unknown
		// email must not match.
		assertTrue(passwordManager.passwordCheckEmail("hash@test.de", person.getPassword().getPassword().clone()));
		assertFalse(passwordManager.passwordCheckEmail("niemand@test.de", person.getPassword().getPassword().clone()));
	}

	@Test
	public void randomPasswordDiffersFromTheCurrentOne() {
		final Person person = savedPerson("random@test.de", "geheim");
		final Password random = passwordManager.gerateNewRandomPasswordClass(person);
		// A generated password hash is 32 bytes long and must differ from the person's current
		// hash.
		assertEquals(32, random.getPassword().length);
		assertFalse(Arrays.equals(person.getPassword().getPassword(), random.getPassword()));
	}

	@Test
	public void tokensFindTheirPersonForTheirTypeOnly() {
		// generate returns the token itself, which getByLoginToken accepts; each token resolves
		// only under the type it was issued with.
		final String api = tokenManager.generate("user@test.de", "127.0.0.1", "API", TokenType.API);
		final String file = tokenManager.generateFileToken("user@test.de", "Datei");
		assertEquals("user@test.de", personManager.getByLoginToken(api, TokenType.API).get().getEmail());
		assertEquals("user@test.de", personManager.getByLoginToken(file, TokenType.FILE).get().getEmail());
		assertFalse(personManager.getByLoginToken(api, TokenType.FILE).isPresent());
		assertFalse(personManager.getByLoginToken(file, TokenType.API).isPresent());

		tokenManager.remove(api);
		assertFalse(personManager.getByLoginToken(api, TokenType.API).isPresent());

		// A file token for an email with no person is expected to fail with InvalidEmailException.
		assertThrows(InvalidEmailException.class, () -> tokenManager.generateFileToken("niemand@test.de", "Datei"));
	}

	@Test
	public void expiredTokensAreNotFoundAndRemoved() {
		// The expiry lies 60 seconds in the past, so findByToken's expiration > now test excludes
		// it at once.
		tokenManager.save("abgelaufen", "user@test.de", null, "abgelaufen", TokenType.API, Instant.now().minusSeconds(60));
		assertFalse(personManager.getByLoginToken("abgelaufen", TokenType.API).isPresent());

		tokenManager.removeExpired();
		// JPQL COUNT yields a Long, hence 0L; the description identifies this test's row.
		assertEquals(0L, em.createQuery("SELECT COUNT(t) FROM Token t WHERE t.description = :description")
				.setParameter("description", "abgelaufen").getSingleResult());
	}

	@Test
	public void personStoreSavesMergesAndLoads() {
		final Person person = savedPerson("store@test.de", "geheim");
		// The instance is detached, so the change reaches the database only through save.
		person.setActive(false);
		assertTrue(personManager.save(person));
		assertFalse(personManager.getByEmail("store@test.de").get().isActive());
		assertEquals("store@test.de", personManager.load(person).getEmail());
		assertFalse(personManager.getByEmail("niemand@test.de").isPresent());
	}
}
