/*
 * Records one issued token for a person: the hash of the token, its expiry instant, a description,
 * its type and an IP address. The entity has only setters; it is read through Person.findByToken
 * and removed through its own delete queries, one by hash and one for every token that expired
 * before a given instant.
 */
package model.person;

import java.time.Instant;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import model.AbstractEntity;
import model.person.enums.TokenType;

/**
 * Token speichert den Hash eines ausgegebenen Tokens mit Ablaufdatum.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Token.removeToken", query = "DELETE FROM Token t WHERE t.tokenHash = :tokenHash"),
    @NamedQuery(name = "Token.removeExpiredToken", query = "DELETE FROM Token t WHERE t.expiration < :timestamp")
})
public class Token extends AbstractEntity {
    private static final long serialVersionUID = 2817650420165307186L;

    private String tokenHash;
    private Instant expiration;
    private String description;
    // Stored as the constant's name, so reordering TokenType constants does not change what the
    // rows mean.
    @Enumerated(EnumType.STRING)
    private TokenType tokenType;
    private String ipAddress;

    public void setTokenHash(String tokenHash) {
        this.tokenHash = tokenHash;
    }

    public void setExpiration(Instant expiration) {
        this.expiration = expiration;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTokenType(TokenType tokenType) {
        this.tokenType = tokenType;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
