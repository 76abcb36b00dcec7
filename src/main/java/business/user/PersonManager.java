/*
 * Creates, loads, saves and authenticates persons in the pu_person persistence unit. Password
 * hashing and comparison go to PasswordManager, and reset tokens go to TokenManager.
 * PersonController keeps the logged-in person: getActiveUser reads it and getByEmailAndPassword
 * sets it. A login looks the person up by email, checks the password and then checks the active
 * flag, throwing a different exception at each failed step. The id, active-user, email and token
 * lookups catch every exception and answer with null or an empty Optional instead.
 */
package business.user;

import controller.person.PersonController;

import exception.InvalidEmailException;
import exception.InvalidPasswordException;
import exception.PersonInaktiveException;

import java.io.Serializable;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.inject.Named;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.transaction.Transactional;

import model.person.Person;
import model.person.Salt;
import model.person.enums.TokenType;
import model.person.enums.UserGroup;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Named
@Stateless
public class PersonManager implements Serializable {

	private static final long serialVersionUID = -6581582446436303658L;
	static final Logger LOGGER = LogManager.getLogger(PersonManager.class);

	@EJB
	private PasswordManager passwordManager;

	@EJB
	private TokenManager tokenManager;

	@Inject
	private PersonController userController;

	@PersistenceContext(name = "pu_person")
	private EntityManager em;

	/*
	 * Kann beim init aufgerufen werden um Demo Zugangsdaten zu erzeugen
	 */
	@Transactional
	public void demo() {

		// Each demo person gets its own new Salt, and each hash uses that same Salt's bytes and
		// iteration count, so the stored hash and the stored Salt agree for later password checks.
		final Salt salt = new Salt();
		final Salt salt2 = new Salt();
		final Salt salt3 = new Salt();
		final Set<UserGroup> groupUser = new HashSet<>();
		groupUser.add(UserGroup.USER);
		final Set<UserGroup> adminUser = new HashSet<>();
		adminUser.add(UserGroup.ADMIN);

		final Person test = new Person("user@test.de",
				passwordManager.hashPassword("test".toCharArray(), salt.getSalt(), salt.getInterations()), salt,
				groupUser);
		test.setFirstname("User");
		test.setLastname("Nachname");
		test.setMobile("0124584589");
		test.setFax("3445565675");
		test.setTelefon("042154585");
		test.setActive(true);
		em.persist(test);

		final Person testAdmin = new Person("admin@test.de",
				passwordManager.hashPassword("admin".toCharArray(), salt2.getSalt(), salt2.getInterations()), salt2,
				adminUser);
		testAdmin.setFirstname("Admin");
		testAdmin.setLastname("Administratori");
		testAdmin.setMobile("0124584589");
		testAdmin.setFax("3445565675");
		testAdmin.setTelefon("042154585");
		testAdmin.setActive(true);
		em.persist(testAdmin);

		final Person testInactive = new Person("inaktive@test.de",
				passwordManager.hashPassword("test".toCharArray(), salt3.getSalt(), salt3.getInterations()), salt3,
				groupUser);
		testInactive.setFirstname("Admin");
		testInactive.setLastname("Administratori");
		testInactive.setMobile("0124584589");
		testInactive.setFax("3445565675");
		testInactive.setTelefon("042154585");
		// This account is stored inactive, so even a correct password for it ends in
		// PersonInaktiveException at login.
		testInactive.setActive(false);
		em.persist(testInactive);

	}

	@Transactional
	public Person load(final Person user) {
		try {
			// em.find returns null when no row has this id; a null argument throws inside the try
			// and also ends in null.
			final Person loaded = em.find(Person.class, user.getId());
			LOGGER.info(loaded);
			return loaded;
		} catch (final Exception e) {
			LOGGER.error("Error", e);
			return null;
		}
	}

	@Transactional
	public Person getActiveUser() {
		try {
			// Re-reads the controller's person by id so the caller gets the entity from this
			// persistence context. No active user, or any other failure, gives null.
			return em.find(Person.class, userController.getActiveUser().getId());
		} catch (final Exception e) {
			LOGGER.error("couldn't load user: " + e);
			return null;
		}
	}

	@Transactional
	public Person getPlainActiveUser() {
		try {
			// Same lookup as getActiveUser.
			return em.find(Person.class, userController.getActiveUser().getId());
		} catch (final Exception e) {
			LOGGER.error("couldn't load user: " + e);
			return null;
		}
	}

	public Optional<Person> getByEmail(final String email) {
		/*
		 * Ladet User und Passwort Salz
		 */
		try {
			// getSingleResult throws when no person or several persons have the email, and the
			// catch turns either case into an empty Optional.
			final Person person = em.createNamedQuery("Person.findByEmail", Person.class)
					.setParameter("email", email).getSingleResult();
			if (person != null) {
				// Reading the size loads the user groups while the entity is still managed, so
				// callers can read them afterwards.
				person.getUserGroups().size(); // force init eager
			}
			return Optional.of(person);
		} catch (final Exception e) {
			return Optional.empty();
		}
	}


	/**
	 * Checks whether the {@code loginToken} is valid or not.
	 *
	 * @param loginToken
	 *            token User clicked to login.
	 * @return A value if the {@code loginToken} exists and if is not expired.
	 */
	public Optional<Person> getByLoginToken(final String loginToken, final TokenType tokenType) {
		try {
			// The token is hashed and turned into text exactly as TokenManager.save stores it. Type
			// and the current instant are also passed, and any failure gives Optional.empty().
			return Optional.of(em.createNamedQuery("Person.findByToken", Person.class).setParameter("tokenHash",
					Arrays.toString(passwordManager.hashToken(loginToken))).setParameter("tokenType", tokenType).setParameter("timestamp", Instant.now()).getSingleResult());

		} catch (final Exception e) {
			return Optional.empty();
		}
	}

	public Person getByEmailAndPassword(final String email, final String password) {
		// The order of checks decides the error. An unknown email gives InvalidEmailException and
		// a wrong password gives InvalidPasswordException. Only a correct password on an inactive
		// account gives PersonInaktiveException.
		final Person managedUser = getByEmail(email).orElseThrow(InvalidEmailException::new);
		LOGGER.debug("Loaded " + managedUser.getEmail());
		if (!passwordManager.passwordCheckCustomer(managedUser, password)) {
			throw new InvalidPasswordException();
		}
		if (!managedUser.isActive()) {
			throw new PersonInaktiveException();
		}
		// The active user is set only after all three checks pass.
		userController.setActiveUser(managedUser);
		return managedUser;
	}

	@Transactional
	public boolean save(final Person user) {
		if (user == null) {
			LOGGER.error("Tried to save null or Nullcustomer");
			return false;
		} else {
			try {
				// A null or non-positive id counts as new and is persisted; for example, id 0 is
				// persisted while id 5 is merged.
				if ((user.getId() == null) || (user.getId() <= 0)) {
					em.persist(user);
				} else {
					em.merge(user);
				}
				LOGGER.info("Saved " + user.getEmail());
				return true;
			} catch (final Exception e) {
				LOGGER.error("Tried to save " + user.getEmail() + " with error: " + e);
				return false;
			}
		}
	}

	public void refresh(final Person user) {
		if (user == null) {
			LOGGER.error("Tried to save null or Nullcustomer");
		} else {
			try {
				// Reloads the entity's state from the database; failures, such as a person not
				// managed in this context, are only logged.
				em.refresh(user);
			} catch (final Exception e) {
				LOGGER.error("Tried to refresh " + user.getEmail() + " with error: " + e);
			}
		}
	}

	public String resetPassword() {
		// Issues a reset token for the current active user with no IP address and returns the raw
		// token, since only its hash is stored.
		return tokenManager.generate(getActiveUser().getEmail(), null, "Passwort zurücksetzen",
				TokenType.RESET_PASSWORD);
	}

}
