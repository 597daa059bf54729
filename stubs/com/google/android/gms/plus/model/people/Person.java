/*
 * Stand-in for Google+'s Person: the signed-in account's name, an id derived from it and the
 * device's language.
 */
package com.google.android.gms.plus.model.people;

import java.util.Locale;
import java.util.UUID;

public class Person {
    private final String accountName;

    public Person(String accountName) {
        this.accountName = accountName;
    }

    public String getDisplayName() {
        return accountName.split("@")[0];
    }

    public String getId() {
        return Long.toString(UUID.nameUUIDFromBytes(accountName.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String toString() {
        return "Person{" + getDisplayName() + ", " + getId() + ", " + getLanguage() + "}";
    }
}
