/*
 * Issues random UUID tokens for a person, stores only a hash of each and hands the raw value back
 * to the caller. Hashes come from PasswordManager.hashToken and are stored as their
 * Arrays.toString text. remove and PersonManager.getByLoginToken rebuild that text the same way to
 * find a token. General tokens expire 14 days after issue and file tokens after 3 days, and
 * removeExpired runs a delete query with the current instant.
 */
package business.user;

import exception.InvalidEmailException;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.UUID;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import model.person.Person;
import model.person.Token;
import model.person.enums.TokenType;

@Stateless
public class TokenManager {

	@PersistenceContext(name = "pu_person")
	private EntityManager em;

	@Inject
	PasswordManager passwordManager;

	@Inject
	PersonManager personManager;

	public String generate(final String email, final String ipAddress, final String description, final TokenType tokenType) {
		final String rawToken = UUID.randomUUID().toString();
		// The expiry is fixed when the token is issued.
		final Instant expiration = Instant.now().plus(14, ChronoUnit.DAYS);
		save(rawToken, email, ipAddress, description, tokenType,expiration);
		return rawToken;
	}

	public String generateFileToken(final String email, final String description) {
		final String rawToken = UUID.randomUUID().toString();
		final Instant expiration = Instant.now().plus(3, ChronoUnit.DAYS);
		save(rawToken, email, null, description, TokenType.FILE, expiration);
		return rawToken;
	}

	public void save(final String rawToken, final String email,final String ipAddress, final String description, final TokenType tokenType,
			final Instant expiration) {
		// The email must belong to a person, or InvalidEmailException is thrown. The token is
		// attached to that person and persisted together with it.
		final Person user = personManager.getByEmail(email).orElseThrow(InvalidEmailException::new);
		final Token token = new Token();
		token.setTokenHash(Arrays.toString(passwordManager.hashToken(rawToken)));
		token.setExpiration(expiration);
		token.setDescription(description);
		token.setTokenType(tokenType);
		token.setIpAddress(ipAddress);
		user.addToken(token);
		em.persist(user);
	}

	public void remove(final String token) {
		// The raw token is hashed and turned into text exactly as save stores it.
		em.createNamedQuery("Token.removeToken")
				.setParameter("tokenHash", Arrays.toString(passwordManager.hashToken(token))).executeUpdate();
	}

	public void removeExpired() {
		em.createNamedQuery("Token.removeExpiredToken").setParameter("timestamp", Instant.now()).executeUpdate();
	}
}
