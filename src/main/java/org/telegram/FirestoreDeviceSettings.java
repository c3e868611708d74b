/*
 * Holds the per-device record: the registered account, its phone and the activation flag.
 * DefenseSystemHelper reads it to decide which account may use the device.
 */
package org.telegram;

import androidx.annotation.Keep;

@Keep
public class FirestoreDeviceSettings {

    private String account;
    private String phone;
    /**
     * Null when the stored record lacks the flag. Read it through isDefenseSystemActivated rather
     * than the field.
     */
    private Boolean defenseSystemActivated;

    public FirestoreDeviceSettings() {
        // for firestore mapping
    }

    public FirestoreDeviceSettings(String account, String phone, Boolean defenseSystemActivated) {
        this.account = account;
        this.phone = phone;
        this.defenseSystemActivated = defenseSystemActivated;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Maps null to false, so callers can unbox the result without a null check.
     */
    public Boolean isDefenseSystemActivated() {
        return defenseSystemActivated != null ? defenseSystemActivated : false;
    }

    public void setDefenseSystemActivated(Boolean defenseSystemActivated) {
        this.defenseSystemActivated = defenseSystemActivated;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FirestoreDeviceSettings that = (FirestoreDeviceSettings) o;

        // Compares the raw fields. A null flag and a false flag make the objects unequal, even
        // though isDefenseSystemActivated reports false for both.
        if (account != null ? !account.equals(that.account) : that.account != null) {
            return false;
        }

        if (phone != null ? !phone.equals(that.phone) : that.phone != null) {
            return false;
        } else {
            return defenseSystemActivated != null ? defenseSystemActivated.equals(that.defenseSystemActivated) : that.defenseSystemActivated == null;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same three fields equals compares, each multiplied through by 31, so equal
        // objects always hash alike.
        int result = account != null ? account.hashCode() : 0;
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (defenseSystemActivated != null ? defenseSystemActivated.hashCode() : 0);
        return result;
    }
}
