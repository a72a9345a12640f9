/*
 * Groups contact types for the device's user. UserProfile is filled in by UserProfileLoader
 * through its package-private setters and then read through its public getters.
 */
package com.evdaro.zone.lib.core.user.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact data of the device's user.
 */
public class UserContact {

    /**
     * The class is only a holder for its nested type and is never instantiated.
     */
    private UserContact() {
    }

    /**
     * The owner's profile as the contacts provider holds it. A value the profile lacks is null;
     * possibleEmails is empty if it has no email.
     */
    public static class UserProfile {
        private String mPrimaryFirstName = null;
        private String mPrimaryLastName = null;
        private String mPrimaryEmail = null;
        /**
         * The list returned by possibleEmails is this list itself, so it keeps the insertion order
         * that addPossibleEmail builds.
         */
        private List<String> mPossibleEmails = new ArrayList<String>();

        UserProfile() {
        }

        public String primaryFirstName() {
            return mPrimaryFirstName;
        }

        public String primaryLastName() {
            return mPrimaryLastName;
        }

        /**
         * The email marked primary in the profile.
         */
        public String primaryEmail() {
            return mPrimaryEmail;
        }

        /**
         * Every email of the profile, each once, in the provider's order.
         */
        public List<String> possibleEmails() {
            return mPossibleEmails;
        }

        void setPrimaryName(String firstName, String lastName) {
            mPrimaryFirstName = firstName;
            mPrimaryLastName = lastName;
        }

        void setPrimaryEmail(String email) {
            mPrimaryEmail = email;
        }

        void addPossibleEmail(String email) {
            // Duplicates are found with equals, which is case-sensitive. Adding "a@x" twice keeps
            // one entry, but "A@x" and "a@x" are both kept.
            if (!mPossibleEmails.contains(email)) {
                mPossibleEmails.add(email);
            }
        }
    }
}
