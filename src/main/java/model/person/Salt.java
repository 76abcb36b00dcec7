/*
 * Persistent holder of 64 random bytes and a fixed iteration count of 3072, both set when an
 * instance is constructed. The bytes come from SecureRandom. Equality and hashing compare the byte
 * contents and the count, not object identity.
 */
package model.person;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.persistence.Entity;

import model.AbstractEntity;

/**
 * Salt ist die ausgelagerte Klasse für Salt.
 * Beim erstellen des Objekts wird direkt der Salt generiert.
 *
 */
@Entity
public class Salt extends AbstractEntity {
    private static final long serialVersionUID = -1068077226987746862L;

    private byte[] salt;
    private int interations;

    public Salt() {
        // Every new instance gets the same count and a fresh random array; neither field has a
        // setter.
        this.interations = 3072;
        generateSalt();
    }

    private void generateSalt() {
        SecureRandom secureRandom = new SecureRandom();
        byte[] salted = new byte[64];
        secureRandom.nextBytes(salted);
        this.salt = salted;
    }

    /**
     * Returns the decimal list form of any array passed in; for example, bytes 1 and -2 become [1,
     * -2]. It does not read this instance's own salt.
     */
    public String bytetoString(byte[] bytes) {
        return Arrays.toString(bytes);
    }

    public byte[] getSalt() {
        return salt;
    }

    public int getInterations() {
        return interations;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Arrays.hashCode is used because an array's own hashCode is identity-based, which would
        // break the contract with equals.
        hash = 79 * hash + Arrays.hashCode(this.salt);
        hash = 79 * hash + this.interations;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Salt other = (Salt) obj;
        if (this.interations != other.interations) {
            return false;
        }
        if (!Arrays.equals(this.salt, other.salt)) {
            return false;
        }
        return true;
    }
}
