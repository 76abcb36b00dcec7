/*
 * Derives password and token hashes with PBKDF2 and checks or replaces the passwords stored on
 * persons. The two password hash methods use HmacSHA512 with a given or per-person salt and
 * iteration count. hashToken uses HmacSHA256 with a fixed salt, so a token always maps to the same
 * bytes. passwordCheckCustomer hashes a plain password with the person's salt and compares the
 * result to the stored hash, and changePassword runs that check before it writes a new hash and
 * merges the person. Hash failures are logged and give null instead of an exception.
 */
package business.user;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.ejb.Stateless;
import javax.inject.Named;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.transaction.Transactional;

import model.person.Password;
import model.person.Person;
import model.person.Salt;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Named("passwordManager")
@Stateless
public class PasswordManager implements Serializable {

	private static final long serialVersionUID = -4563304131856981259L;
	final static Logger LOGGER = LogManager.getLogger(PasswordManager.class);

	@PersistenceContext(name = "pu_person")
	private EntityManager em;

	/**
	 * Key length in bits for every PBKDF2 derivation here, so each hash is 32 bytes long.
	 */
	private final int keyLength = 256;

	/*
	 * Hashes given password
	 *
	 * @param password
	 *
	 * @param salt
	 *
	 * @param iterations
	 *
	 * @return hashed byte[] of given data
	 */
	public byte[] hashPassword(final char[] password, final byte[] salt, final int iterations) {
		// Only a missing algorithm or a rejected key spec is turned into null; anything the
		// PBEKeySpec constructor throws, such as for an empty salt or a non-positive iteration
		// count, is not caught here.
		try {
			final SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512");
			final PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, keyLength);
			final SecretKey key = skf.generateSecret(spec);
			LOGGER.debug("Hash created!");
			return key.getEncoded();
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			LOGGER.error("Failure creating hash for with:" + e);
			return null;
		}
	}

	/*
	 * Hashes Password for a given Person
	 *
	 * @param Password as char[]
	 *
	 * @param Costumer to get salt and iterations
	 *
	 * @return hashed byte[] of given data
	 */
	public byte[] hashPasswordUser(final char[] password, final Person user) {
		// A null person gives null without any hashing.
		if (user == null) {
			LOGGER.error("Tried to create hash for Nullcostumer!");
			return null;
		}
		try {
			final SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512");
			final PBEKeySpec spec = new PBEKeySpec(password, user.getSalt().getSalt(),
					user.getSalt().getInterations(), keyLength);
			final SecretKey key = skf.generateSecret(spec);
			LOGGER.debug("Hash created!");
			return key.getEncoded();
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			LOGGER.error("Failure creating hash for" + user.getEmail() + "with: " + e);
			return null;
		}
	}

	/**
	 * The given bytes are compared directly with the stored hash, so callers must pass an already
	 * hashed password. When the email matches, the caller's array is zeroed whether or not the
	 * check succeeds; when nothing matches, false is returned and the array is left untouched.
	 */
	public boolean passwordCheckEmail(final String email, final byte[] password) {

		/*
		 * Ladet User und Passwort und gleicht ab
		 */
		final TypedQuery<Person> query = em.createNamedQuery("Person.findByEmail", Person.class);
		query.setParameter("email", email);
		try {
			final Person user = query.getSingleResult();
			final boolean equals = Arrays.equals(password, user.getPassword().getPassword());
			/*
			 * Passwort aus Sicherheitsgründen im RAM löschen
			 */
			for (int i = 0; i < password.length; i++) {
				password[i] = 0;
			}
			return equals;
		} catch (final NoResultException e) {
			return false;
		}
	}

	@Transactional
	public boolean passwordCheckCustomer(final Person user, final String password) {
		LOGGER.debug("Test " + user.getEmail());
		// Hashing the plain text with the person's own salt and iteration count reproduces the
		// stored hash only for the right password.
		final byte[] pw = hashPasswordUser(password.toCharArray(), user);
		final boolean equals = Arrays.equals(pw, user.getPassword().getPassword());
		/*
		 * Passwort aus Sicherheitsgründen im RAM löschen
		 */
		for (int i = 0; i < pw.length; i++) {
			pw[i] = 0;
		}
		return equals;
	}

	public boolean changePassword(final Person user, final String newPassword, final String oldPassword) {
		if (user == null) {
			LOGGER.error("Nullcostumer tried to change Password");
			return false;
		}
		// The old password must match before anything changes. The new hash reuses the person's
		// existing salt and iteration count, so the Salt itself is not replaced.
		if (passwordCheckCustomer(user, oldPassword)) {
			user.getPassword().setPassowrd(hashPasswordUser(newPassword.toCharArray(), user));
			LOGGER.info("Password changed for " + user.getEmail());
			try {
				// Merge also saves a person loaded in an earlier call. If it fails, false is
				// returned, but the in-memory Password already holds the new hash.
				em.merge(user);
				LOGGER.info("Password changed for " + user.getEmail());
				return true;
			} catch (final Exception e) {
				LOGGER.error("Couldn't save new password to " + user.getEmail() + " with: " + e.toString());
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * Returns 20 raw bytes from SecureRandom, not text.
	 */
	public byte[] generateRandomPassword() {
		final SecureRandom random = new SecureRandom();
		final byte bytes[] = new byte[20];
		random.nextBytes(bytes);
		return bytes;
	}

	public Password gerateNewRandomPasswordClass(final Person user) {
		final Salt salt = user.getSalt();
		// The random bytes are turned into their Arrays.toString text, shaped like "[3, -17,
		// ...]", and that text is what gets hashed. The plain value is not returned, and the
		// Password is only built here, not persisted.
		final String pass = Arrays.toString(generateRandomPassword());
		return new Password(user, hashPassword(pass.toCharArray(), salt.getSalt(), salt.getInterations()));
	}

	/*
	 * Used to hash tokens
	 *
	 */
	public byte[] hashToken(final String token) {
		try {
			final SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			// The fixed salt and the 200 iterations make the result depend only on the token. This
			// lets stored tokens be found again by hashing the raw value a second time.
			final PBEKeySpec spec = new PBEKeySpec(token.toCharArray(), "SuperTestSalz".getBytes(), 200, keyLength);
			final SecretKey key = skf.generateSecret(spec);
			LOGGER.debug("TokenHash created!");
			return key.getEncoded();
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			LOGGER.error("Failure creating tokenhash with: " + e);
			return null;
		}
	}

	private Person user;

	public Person getUser() {
		return user;
	}

	public void setUser(final Person user) {
		this.user = user;
	}
}
