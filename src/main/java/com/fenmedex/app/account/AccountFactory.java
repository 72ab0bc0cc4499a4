/*
 * Chooses which account singleton is active from the login type saved in the shared preferences.
 */
package com.fenmedex.app.account;

import com.logging.core.Logger;

public class AccountFactory {
    public static Account getCurrentAccount() {
        Account account = Account.getInstance();
        // Each subclass's loadFromJson writes the type: 0 phone, 1 QQ, 2 Facebook, -999 guest; -1,
        // before any login or after logout, hits the default branch and the base Account is
        // returned.
        switch (getCurrentUserType()) {
            case 0:
                account = PhoneAccount.getInstance();
                break;
            case 2:
                account = FacebookAccount.getInstance();
                break;
            case 1:
                account = QqAccount.getInstance();
                break;
            case -999:
                account = GuestAccount.getInstance();
                break;
            default:
                Logger.warn("Unknown User type");
                break;
        }
        return account;
    }

    public static int getCurrentUserType() {
        return Account.getInstance().getCurrentLoginUserType();
    }
}
