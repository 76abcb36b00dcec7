package model.person.enums;

/**
 * UserGroup Enumeration mit den Standart Rollen User, Admin und Customer
 */
public enum UserGroup {
    USER,
    ADMIN,
    CUSTOMER;
}
