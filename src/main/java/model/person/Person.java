/*
 * Maps a user account to JPA: email, active flag, contact fields, a Password entity, a Salt, a set
 * of group enums and a list of issued tokens. Because of the cascades, saving or merging a Person
 * also writes its Password, Salt and Tokens. The named queries find a person by email, or by one
 * of its tokens when that token's hash, type and expiry all fit.
 */
package model.person;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import model.AbstractEntity;
import model.person.enums.UserGroup;

/**
 * Person ist ein Benutzer mit Passwort, Salt, Rollen und Tokens.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Person.findByEmail", query = "SELECT p FROM Person p WHERE p.email = :email"),
    @NamedQuery(name = "Person.findByToken", query = "SELECT p FROM Person p JOIN p.tokens t"
            + " WHERE t.tokenHash = :tokenHash AND t.tokenType = :tokenType AND t.expiration > :timestamp")
})
public class Person extends AbstractEntity {
    private static final long serialVersionUID = 4764418458209237473L;

    private String email;
    @OneToOne(mappedBy = "person", cascade = CascadeType.ALL)
    private Password password;
    @OneToOne(cascade = CascadeType.ALL)
    private Salt salt;
    @ElementCollection(fetch = FetchType.EAGER)
    @Enumerated(EnumType.STRING)
    private Set<UserGroup> userGroups;
    @OneToMany(cascade = CascadeType.ALL)
    @JoinColumn(name = "PERSON_ID")
    private List<Token> tokens = new ArrayList<>();
    // Defaults to false, so a newly built Person stays inactive until setActive(true) is called.
    private boolean active;
    private String firstname;
    private String lastname;
    private String mobile;
    private String fax;
    private String telefon;

    protected Person() {
    }

    public Person(String email, byte[] passwordHash, Salt salt, Set<UserGroup> userGroups) {
        this.email = email;
        // The Password gets this as its person because Password holds the foreign key; without the
        // back-reference the link column would be written empty.
        this.password = new Password(this, passwordHash);
        this.salt = salt;
        // The given set is kept as is, not copied, so the caller's set instance becomes the
        // person's groups.
        this.userGroups = userGroups;
    }

    public String getEmail() {
        return email;
    }

    public Password getPassword() {
        return password;
    }

    public Salt getSalt() {
        return salt;
    }

    public Set<UserGroup> getUserGroups() {
        return userGroups;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }

    public void addToken(Token token) {
        tokens.add(token);
    }
}
