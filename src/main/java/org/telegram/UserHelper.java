/*
 * Classifies Telegram users, dialogs and messages for the parental controls: bot or human, public
 * (has a username and is not a contact) or private, whitelisted helper bot, and allowed under the
 * Firestore settings or girl mode. Many entry points accept a user, a dialog, a message or a raw
 * id. They narrow a dialog or message id to an int and look the user up through a
 * MessagesController only when that int is positive, so non-positive ids resolve no user.
 * Girl-mode checks read the current account's FirestoreUserSettings, and a message that fails them
 * gets its text swapped for a localized notice.
 */
package org.telegram;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class UserHelper {

    /**
     * Usernames are matched exactly and case-sensitively by containsInWhitelist and
     * isTeleteensBot. Arrays.asList gives a fixed-size list, so add or remove on it throws.
     */
    public static List<String> TELETEENS_BOTS = Arrays.asList("TeleteensBot", "teleteen_bot", "username_to_id_bot", "Ori_teleteen_bot", "BotFather", "SpamBot");

    /**
     * True only for a known non-bot user; an id the controller cannot resolve counts as not a
     * user.
     */
    public static boolean isFromUser(Integer userId, MessagesController messagesController) {
        TLRPC.User user = messagesController.getUser(userId);
        return user != null && !user.bot;
    }

    public static boolean isFromUser(MessageObject messageObject, MessagesController messagesController) {
        if (messageObject != null) {
            // The dialog id is narrowed to its low 32 bits and only a positive result is treated
            // as a user id, so a dialog id of -100 skips the lookup and returns false.
            int userId = (int) messageObject.getDialogId();
            if (userId > 0) {
                TLRPC.User user = messagesController.getUser(userId);
                return user != null && !user.bot;
            }
        }
        return false;
    }

    public static boolean isPrivateUser(TLRPC.User user) {
        // Private means a resolved user with no username who is neither the current account nor a
        // UserObject.isReplyUser account. A contact counts as private even with a username, which
        // is exactly what isPublicUser excludes, so for a non-null user the two never both hold; a
        // non-contact self or reply user is neither.
        return (user != null && TextUtils.isEmpty(user.username) && !UserObject.isUserSelf(user) && !UserObject.isReplyUser(user)) || UserObject.isContact(user);
    }

    public static boolean isPrivateUser(TLRPC.Dialog dialog, MessagesController messagesController) {
        if (dialog != null) {
            // Same positive-int rule as for messages: a non-positive narrowed id yields false
            // without a lookup.
            int userId = (int) dialog.id;
            if (userId > 0) {
                TLRPC.User user = messagesController.getUser(userId);
                return isPrivateUser(user);
            }
        }
        return false;
    }

    /**
     * Dispatch on the concrete type; any other TLObject, or null, is not private.
     */
    public static boolean isPrivateUserObject(TLObject tlObject, MessagesController messagesController) {
        if (tlObject instanceof TLRPC.User) {
            TLRPC.User user = (TLRPC.User) tlObject;
            return isPrivateUser(user);
        } else if (tlObject instanceof TLRPC.Dialog) {
            TLRPC.Dialog dialog = (TLRPC.Dialog) tlObject;
            return isPrivateUser(dialog, messagesController);
        } else {
            return false;
        }
    }

    public static boolean isPrivateUserMessage(MessageObject messageObject, MessagesController messagesController) {
        if (messageObject != null) {
            int userId = (int) messageObject.getDialogId();
            if (userId > 0) {
                TLRPC.User user = messagesController.getUser(userId);
                return isPrivateUser(user);
            }
        }
        return false;
    }

    /**
     * The long id is cast to int before the positive check, so only its low 32 bits are looked up.
     */
    public static boolean isPrivateUserId(long userId, MessagesController messagesController) {
        int intUserId = (int) userId;
        if (intUserId > 0) {
            TLRPC.User user = messagesController.getUser(intUserId);
            return isPrivateUser(user);
        } else {
            return false;
        }
    }

    public static boolean isPublicUser(TLRPC.User user) {
        return user != null && !TextUtils.isEmpty(user.username) && !UserObject.isUserSelf(user) && !UserObject.isReplyUser(user) && !UserObject.isContact(user);
    }

    public static boolean isPublicUser(TLRPC.Dialog dialog, MessagesController messagesController) {
        if (dialog != null) {
            int userId = (int) dialog.id;
            if (userId > 0) {
                TLRPC.User user = messagesController.getUser(userId);
                return isPublicUser(user);
            }
        }
        return false;
    }

    /**
     * Mirrors isPrivateUserObject; unsupported types and null give false.
     */
    public static boolean isPublicUserObject(TLObject tlObject, MessagesController messagesController) {
        if (tlObject instanceof TLRPC.User) {
            TLRPC.User user = (TLRPC.User) tlObject;
            return isPublicUser(user);
        } else if (tlObject instanceof TLRPC.Dialog) {
            TLRPC.Dialog dialog = (TLRPC.Dialog) tlObject;
            return isPublicUser(dialog, messagesController);
        } else {
            return false;
        }
    }

    public static boolean isPublicUserMessage(MessageObject messageObject, MessagesController messagesController) {
        if (messageObject != null) {
            int userId = (int) messageObject.getDialogId();
            if (userId > 0) {
                TLRPC.User user = messagesController.getUser(userId);
                return isPublicUser(user);
            }
        }
        return false;
    }

    public static boolean isPublicUserId(long userId, MessagesController messagesController) {
        int intUserId = (int) userId;
        if (intUserId > 0) {
            TLRPC.User user = messagesController.getUser(intUserId);
            return isPublicUser(user);
        } else {
            return false;
        }
    }

    /**
     * Resolves the id through the controller and asks UserObject whether it is the current
     * account; non-positive ids give false.
     */
    public static boolean isUserSelf(long userId, MessagesController messagesController) {
        int intUserId = (int) userId;
        if (intUserId > 0) {
            TLRPC.User user = messagesController.getUser(intUserId);
            return UserObject.isUserSelf(user);
        }
        return false;
    }

    /**
     * Three grants are tried in order: any bot when limits allow bots, anything isBot rejects when
     * limits allow all public users, and finally an explicit allowChannels entry equal to the
     * resolved user id as a decimal string. Example: a bot with allowBots true returns at the
     * first check, while a human with id 42 and allowAllPublicUsers unset passes only if
     * allowChannels contains "42".
     */
    public static boolean isUserAllowedInFirestore(FirestoreUserSettings settings, Object obj, MessagesController messagesController) {
        if (isBot(obj, messagesController) && isBotsAllowed(settings)) {
            return true;
        }

        if (!isBot(obj, messagesController) && isAllPublicUsersAllowed(settings)) {
            return true;
        }

        Integer userId = null;

        // TLRPC.User is tested before the general TLObject branch so a user yields its id
        // directly. A Long is treated as a dialog id and looked up in dialogs_dict, unlike isBot
        // and containsInWhitelist, which treat a Long as a user id.
        if (obj instanceof TLRPC.User) {
            userId = ((TLRPC.User) obj).id;
        } else if (obj instanceof TLObject) {
            userId = UserHelper.getUserId((TLObject) obj, messagesController);
        } else if (obj instanceof MessageObject) {
            userId = UserHelper.getUserId((MessageObject) obj, messagesController);
        } else if (obj instanceof Long) {
            userId = UserHelper.getUserId(messagesController.dialogs_dict.get((long) obj), messagesController);
        }

        if (userId != null) {
            // A missing allowChannels list means there are no explicit grants.
            if (settings.getAllowChannels() != null && settings.getAllowChannels().contains(String.valueOf(userId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whitelisted only when the resolved user's username is in TELETEENS_BOTS; a null username, an
     * unresolved user or an unsupported object type returns false.
     */
    public static boolean containsInWhitelist(Object obj, MessagesController messagesController) {
        if (obj instanceof TLRPC.User) {
            TLRPC.User user = (TLRPC.User) obj;
            return user.username != null ? TELETEENS_BOTS.contains(user.username) : false;
        } else if (obj instanceof TLRPC.Dialog) {
            int userId = (int) ((TLRPC.Dialog) obj).id;
            if (userId > 0) {
                TLRPC.User user = messagesController.getUser(userId);
                if (user != null) {
                    return user.username != null ? TELETEENS_BOTS.contains(user.username) : false;
                }
            }
        } else if (obj instanceof MessageObject) {
            int userId = (int) ((MessageObject) obj).getDialogId();
            if (userId > 0) {
                TLRPC.User user = messagesController.getUser(userId);
                if (user != null) {
                    return user.username != null ? TELETEENS_BOTS.contains(user.username) : false;
                }
            }
        } else if (obj instanceof Long) {
            int userId = (int) (long) obj;
            if (userId > 0) {
                TLRPC.User user = messagesController.getUser(userId);
                if (user != null) {
                    return user.username != null ? TELETEENS_BOTS.contains(user.username) : false;
                }
            }
        }
        return false;
    }

    /**
     * Only users and positive-id dialogs resolve. A dialog whose user is not loaded in the
     * controller yields null, so isUserAllowedInFirestore cannot match it against allowChannels.
     */
    private static Integer getUserId(TLObject obj, MessagesController messagesController) {
        if (obj instanceof TLRPC.User) {
            TLRPC.User user = (TLRPC.User) obj;
            return user.id;
        } else if (obj instanceof TLRPC.Dialog) {
            int userId = (int) ((TLRPC.Dialog) obj).id;
            if (userId > 0) {
                TLRPC.User user = messagesController.getUser(userId);
                if (user != null) {
                    return user.id;
                }
            }
        }

        return null;
    }

    private static Integer getUserId(MessageObject messageObject, MessagesController messagesController) {
        if (messageObject != null) {
            int userId = (int) messageObject.getDialogId();
            if (userId > 0) {
                TLRPC.User user = messagesController.getUser(userId);
                if (user != null) {
                    return user.id;
                }
            }
        }
        return null;
    }

    /**
     * Boolean.TRUE.equals treats both a missing limits object and a null flag as not allowed.
     */
    private static boolean isAllPublicUsersAllowed(FirestoreUserSettings settings) {
        return settings.getLimits() != null && Boolean.TRUE.equals(settings.getLimits().getAllowAllPublicUsers());
    }

    private static boolean isBotsAllowed(FirestoreUserSettings settings) {
        return settings.getLimits() != null && Boolean.TRUE.equals(settings.getLimits().getAllowBots());
    }

    /**
     * Unresolvable objects and ids default to false, so isUserAllowedInFirestore handles them as
     * non-bots.
     */
    public static boolean isBot(Object obj, MessagesController messagesController) {
        if (obj instanceof TLRPC.User) {
            return ((TLRPC.User) obj).bot;
        } else if (obj instanceof TLRPC.Dialog) {
            int userId = (int) ((TLRPC.Dialog) obj).id;
            if (userId > 0) {
                TLRPC.User user = messagesController.getUser(userId);
                if (user != null) {
                    return user.bot;
                }
            }
        } else if (obj instanceof MessageObject) {
            int userId = (int) ((MessageObject) obj).getDialogId();
            if (userId > 0) {
                TLRPC.User user = messagesController.getUser(userId);
                if (user != null) {
                    return user.bot;
                }
            }
        } else if (obj instanceof Long) {
            int userId = (int) (long) obj;
            if (userId > 0) {
                TLRPC.User user = messagesController.getUser(userId);
                if (user != null) {
                    return user.bot;
                }
            }
        }
        return false;
    }

    public static boolean isTeleteensBot(TLRPC.User user) {
        // A null username also gives false, since the list holds no null element.
        return user == null ? false : TELETEENS_BOTS.contains(user.username);
    }


    /**
     * Checks if dialog or user suitable for girl mode
     *
     * @param obj dialog, user, message or dialog id
     * @return true if dialog or user is suitable, else false
     */
    public static boolean isSuitableForGirlMode(Object obj) {
        // Settings are read for the current user id, while the user lookups below go through the
        // selected account's MessagesController.
        FirestoreUserSettings userSettings = FirestoreHelper.getUserSettings(UserConfig.getCurrentUserId());
        // Suitable by default if user settings conf aren't available
        if (userSettings == null) {
            return true;
        }

        // user stays null for unsupported types and non-positive ids, and a null user makes the
        // check below return true.
        TLRPC.User user = null;
        if (obj instanceof TLRPC.User) {
            user = ((TLRPC.User) obj);
        } else if (obj instanceof TLRPC.Dialog) {
            int userId = (int) ((TLRPC.Dialog) obj).id;
            if (userId > 0) {
                user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(userId);
            }
        } else if (obj instanceof MessageObject) {
            int userId = (int) ((MessageObject) obj).getDialogId();
            if (userId > 0) {
                user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(userId);
            }
        } else if (obj instanceof Long) {
            int userId = (int) (long) obj;
            if (userId > 0) {
                user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(userId);
            }
        }

        // A null mode from settings is handled the same as FREE below.
        FirestoreGirlMode girlMode = userSettings.getGirlMode();

        // Suitable by default if mode isn't available or user is bot or free mode is activated
        if (girlMode == null || girlMode == FirestoreGirlMode.FREE || user == null || UserObject.isUserSelf(user) || UserObject.isReplyUser(user) || Teleteens.isCurrentUserModerator()) {
            return true;
        }

        // Bots pass every mode; this runs after the null guard because user.bot dereferences user.
        if (user.bot) {
            return true;
        }

        // TEEN accepts Telegram contacts or phone-book matches, while LITTLE accepts only
        // phone-book matches; any other mode value falls through to true. Example: a non-contact
        // whose phone matches a device phone-book entry passes both modes.
        if (girlMode == FirestoreGirlMode.TEEN) {
            return user.contact || isUserPhoneInDevicePhoneBook(user);
        } else if (girlMode == FirestoreGirlMode.LITTLE) {
            return isUserPhoneInDevicePhoneBook(user);
        }

        return true;
    }

    /**
     * Returns FREE only when settings are absent and passes the stored mode through unchanged
     * otherwise, so the result may be null.
     */
    public static FirestoreGirlMode getGirlMode() {
        FirestoreUserSettings userSettings = FirestoreHelper.getUserSettings(UserConfig.getCurrentUserId());

        if (userSettings == null) {
            return FirestoreGirlMode.FREE;
        }

        return userSettings.getGirlMode();
    }

    public static boolean isUserPhoneInDevicePhoneBook(TLRPC.User user) {
        // Requires a non-null user. Numbers are compared by their last seven characters, or in
        // full when shorter: a user phone 79161234567 becomes 1234567 and matches a phone-book key
        // 89161234567, while a five-digit number is compared whole. The first match ends the scan.
        if (user.phone != null && !user.phone.isEmpty()) {
            String userPhoneEnding = user.phone.substring(Math.max(0, user.phone.length() - 7));
            for (Map.Entry<String, ContactsController.Contact> e : ContactsController.getInstance(UserConfig.selectedAccount).contactsBookSPhones.entrySet()) {
                if (userPhoneEnding.equals(e.getKey().substring(Math.max(0, e.getKey().length() - 7)))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void modifyNotSuitableForGirlModeMessageObject(MessageObject messageObject) {
        // The text is replaced first, then the entities are emptied so formatting spans from the
        // old text are not applied to the notice, and resetLayout runs last, after both fields
        // have changed.
        messageObject.messageText = UserHelper.getMessageStringForGirlMode(messageObject);
        messageObject.messageOwner.entities = new ArrayList<>();
        messageObject.resetLayout();
    }

    public static String getMessageStringForGirlMode(MessageObject messageObject) {
        // Picks the notice for the current mode in the current user's Teleteens language; FREE,
        // null or any other mode yields an empty string.
        String language = Teleteens.getTeleteensLang(UserConfig.getCurrentUserId());

        FirestoreGirlMode girlModeSetting = getGirlMode();

        if (girlModeSetting == FirestoreGirlMode.TEEN) {
            return TeleteensStrings.get("Girl.Mode.Teen.Text", language);
        } else if (girlModeSetting == FirestoreGirlMode.LITTLE) {
            return TeleteensStrings.get("Girl.Mode.Little.Text", language);
        }

        return "";
    }
}
