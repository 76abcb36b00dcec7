/*
 * Stores one person's password hash as a separate entity; its person field is the owning side of
 * the one-to-one link, because Person maps its side with mappedBy.
 */
package model.person;

import javax.persistence.Entity;
import javax.persistence.OneToOne;

import model.AbstractEntity;

/**
 * Password hält den Hash des Passworts einer Person.
 */
@Entity
public class Password extends AbstractEntity {
    private static final long serialVersionUID = -3010360405858624545L;

    @OneToOne
    private Person person;
    private byte[] password;

    protected Password() {
    }

    public Password(Person person, byte[] password) {
        this.person = person;
        this.password = password;
    }

    public byte[] getPassword() {
        return password;
    }

    public void setPassowrd(byte[] password) {
        this.password = password;
    }
}
