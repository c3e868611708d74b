/*
 * Declares three constants, LITTLE, TEEN and FREE, with ordinals in that order.
 */
package org.telegram;

public enum FirestoreGirlMode {
    LITTLE, TEEN, FREE
}
