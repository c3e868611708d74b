/*
 * Decides whether a group chat counts as public and whether the signed-in user's settings allow
 * it. isPublicGroup(Chat) is the core: a username makes a group public, otherwise its member count
 * must reach getParticipantsTreshold. That count is looked up from the chat, the static cache, the
 * controller's full info, storage and lastly the megagroup database, and a changed count is
 * written back to both cache and database. The Dialog, MessageObject, id and TLObject overloads
 * map their input to a chat and delegate. The static cache is keyed by chat id alone, while
 * database rows also carry the selected account.
 */
package org.telegram;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class GroupsHelper {
    /**
     * Exact, case-sensitive usernames that containsInWhitelist accepts, since List.contains uses
     * String.equals.
     */
    private static List<String> TELETEENS_GROUPS = Arrays.asList("TeleteensSupportEnglish", "TeleteensSupportHebrew", "VolunteerSupport2");

    /**
     * Last participant count seen per chat id, shared by every caller and safe to read from
     * several threads. It also holds the database's -1 for chats with no stored row.
     */
    private static Map<Integer, Integer> participantsCountCache = new ConcurrentHashMap<>();

    /**
     * Sources are tried in order and the first non-zero count wins: the chat's own count, the
     * cache, the controller's full info, the storage copy, then the database. A count of 0 is
     * treated as unknown, not as an empty group.
     */
    public static boolean isPublicGroup(TLRPC.Chat chat, MessagesController messagesController, MessagesStorage messagesStorage) {
        if (chat == null) return false;
        // A non-empty username decides the result before any count is read, so neither the cache
        // nor the database is touched.
        if (!TextUtils.isEmpty(chat.username)) return true;

        Integer participants_count_cache = participantsCountCache.get(chat.id);
        if (chat.participants_count != 0) {
            // The database is written only when the count differs from the cache. Example: the
            // cache holds 480 and the chat reports 520, so both are set to 520 and 520 >= 500
            // returns true under the default threshold.
            if (participants_count_cache == null || participants_count_cache != chat.participants_count) {
                ApplicationLoader.megagroupDbHelper.addOrReplaceMegagroupParticipantsCount(UserConfig.selectedAccount, chat.id, chat.participants_count);
                participantsCountCache.put(chat.id, chat.participants_count);
            }
            return chat.participants_count >= GroupsHelper.getParticipantsTreshold();
        } else if (participants_count_cache != null && participants_count_cache != 0) {
            // A cached -1 from a database miss is also non-zero. Later calls whose chat count is 0
            // therefore stop here and compare -1 with the threshold, without reaching chatFull or
            // storage.
            return participants_count_cache >= getParticipantsTreshold();
        }

        TLRPC.ChatFull chatFull = messagesController.getChatFull(chat.id);

        if (chatFull != null && chatFull.participants_count != 0) {
            if (participants_count_cache == null || participants_count_cache != chatFull.participants_count) {
                ApplicationLoader.megagroupDbHelper.addOrReplaceMegagroupParticipantsCount(UserConfig.selectedAccount, chatFull.id, chatFull.participants_count);
                participantsCountCache.put(chat.id, chatFull.participants_count);
            }
            return chatFull.participants_count >= GroupsHelper.getParticipantsTreshold();
        }

        // Fourth source is the full info read from storage, with the same write-back rule as the
        // sources above.
        TLRPC.ChatFull chatInfo = messagesStorage.loadChatInfoSync(chat.id);
        if (chatInfo != null && chatInfo.participants_count != 0) {
            if (participants_count_cache == null || participants_count_cache != chatInfo.participants_count) {
                ApplicationLoader.megagroupDbHelper.addOrReplaceMegagroupParticipantsCount(UserConfig.selectedAccount, chatInfo.id, chatInfo.participants_count);
                participantsCountCache.put(chat.id, chatInfo.participants_count);
            }
            return chatInfo.participants_count >= GroupsHelper.getParticipantsTreshold();
        }

        // fall back to the stored participants count
        int participants_count = ApplicationLoader.megagroupDbHelper.getMegagroupParticipantsCount(UserConfig.selectedAccount, chat.id);

        // Cached even when the database has no row. In that case the value is -1, and the result
        // is false unless the threshold is -1 or lower.
        participantsCountCache.put(chat.id, participants_count);
        return participants_count >= GroupsHelper.getParticipantsTreshold();
    }

    /**
     * A dialog id whose lower 32 bits are negative names a group, and negating those bits gives
     * the chat id: -1234 gives chat 1234. Other dialogs return false. A null chat from getChat
     * also ends as false, through the null check in isPublicGroup(Chat).
     */
    public static boolean isPublicGroup(TLRPC.Dialog dialog, MessagesController messagesController, MessagesStorage messagesStorage) {
        if (dialog == null) return false;

        int lowerId = (int) dialog.id;
        if (lowerId < 0) {
            return isPublicGroup(messagesController.getChat(-lowerId), messagesController, messagesStorage);
        }

        return false;
    }

    /**
     * Dispatches on the runtime type; null and any other type give false.
     */
    public static boolean isPublicGroupObject(TLObject object, MessagesController messagesController, MessagesStorage messagesStorage) {
        if (object instanceof TLRPC.Chat) return isPublicGroup((TLRPC.Chat) object , messagesController, messagesStorage);
        else if (object instanceof TLRPC.Dialog) return isPublicGroup((TLRPC.Dialog) object, messagesController, messagesStorage);
        else return false;
    }

    public static boolean isPublicGroupMessage(MessageObject messageObject, MessagesController messagesController, MessagesStorage messagesStorage) {
        if (messageObject == null) return false;

        // Uses the same lower-32-bit mapping as the Dialog overload, taken from the message's
        // dialog id.
        int lowerId = (int) messageObject.getDialogId();
        if (lowerId < 0) {
            return isPublicGroup(messagesController.getChat(-lowerId), messagesController, messagesStorage);
        }

        return false;
    }

    public static boolean isPublicGroupId(long dialogId, MessagesController messagesController, MessagesStorage messagesStorage) {
        // A dialog missing from dialogs_dict arrives as null, which the Dialog overload turns into
        // false.
        return isPublicGroup(messagesController.dialogs_dict.get(dialogId), messagesController, messagesStorage);
    }

    /**
     * The threshold is the private group size from the user's limits, or 500 when settings,
     * limits or the size are not set yet. It is read again on every check.
     */
    public static Integer getParticipantsTreshold() {
        FirestoreUserSettings userSettings = FirestoreHelper.getUserSettings(UserConfig.getCurrentUserId());
        if (userSettings != null && userSettings.getLimits() != null && userSettings.getLimits().getPrivateGroupSize() != null) {
            return userSettings.getLimits().getPrivateGroupSize();
        } else {
            return 500;
        }
    }

    /**
     * Whether the group has a username picks which blanket flag applies. Otherwise the group id
     * must appear, as a decimal string, in the allowed channel list. userSettings must be non-null;
     * unset limits or flags count as false, and a missing list holds no id.
     */
    public static boolean isGroupAllowedInFirestore(FirestoreUserSettings userSettings, Object object, MessagesController messagesController) {
        // Here "public" means only having a username, not the member count that isPublicGroup
        // uses: a 600-member group without a username falls under the private-groups flag. Either
        // blanket flag returns true on its own. When the matching flag is off, the per-group allow
        // list below decides.
        if (isGroupHaveUsername(object, messagesController) && isAllPublicGroupsAllowed(userSettings)) return true;
        else if (!isGroupHaveUsername(object, messagesController) && isAllPrivateGroupsAllowed(userSettings)) return true;

        Integer groupId = null;

        // The invite branch comes first and takes the id from its embedded chat.
        // getGroupId(TLObject) handles only Chat and Dialog and returns null for anything else.
        if (object instanceof TLRPC.ChatInvite) {
            TLRPC.ChatInvite chatInvite = (TLRPC.ChatInvite) object;
            groupId = chatInvite.chat != null ? chatInvite.chat.id : null;
        } else if (object instanceof TLObject) {
            groupId = GroupsHelper.getGroupId((TLObject) object, messagesController);
        } else if (object instanceof MessageObject) {
            groupId = GroupsHelper.getGroupId((MessageObject) object, messagesController);
        } else if (object instanceof Long) {
            // A Long is a dialog id. A dialog not in dialogs_dict is passed on as null, which
            // getGroupId maps to null.
            groupId = GroupsHelper.getGroupId(messagesController.dialogs_dict.get((Long) object), messagesController);
        }

        // The allow list holds decimal strings, so chat 1234 matches only the entry "1234". A null
        // id or a null list gives false.
        return groupId != null && userSettings.getAllowChannels() != null && userSettings.getAllowChannels().contains(String.valueOf(groupId));
    }

    /**
     * Resolves the object to a chat the same way as the public-group checks, then matches its
     * username against TELETEENS_GROUPS. The final false is reached by an invite without a chat, a
     * non-group dialog, a chat that getChat does not return, and any other type; a null username
     * returns false earlier.
     */
    public static boolean containsInWhitelist(Object object, MessagesController messagesController) {
        if (object instanceof TLRPC.ChatInvite) {
            TLRPC.ChatInvite chatInvite = (TLRPC.ChatInvite) object;
            if (chatInvite.chat != null) {
                String username = chatInvite.chat.username;
                return username != null && TELETEENS_GROUPS.contains(username);
            }
        } else if (object instanceof TLRPC.Chat) {
            TLRPC.Chat chat = (TLRPC.Chat) object;
            String username = chat.username;
            return username != null && TELETEENS_GROUPS.contains(username);
        } else if (object instanceof TLRPC.Dialog) {
            TLRPC.Dialog dialog = (TLRPC.Dialog) object;
            int lowerId = (int) dialog.id;
            if (lowerId < 0) {
                TLRPC.Chat chat = messagesController.getChat(-lowerId);
                if (chat != null) {
                    String username = chat.username;
                    return username != null && TELETEENS_GROUPS.contains(username);
                }
            }
        } else if (object instanceof MessageObject) {
            MessageObject messageObject = (MessageObject) object;
            int lowerId = (int) messageObject.getDialogId();
            if (lowerId < 0) {
                TLRPC.Chat chat = messagesController.getChat(-lowerId);
                if (chat != null) {
                    String username = chat.username;
                    return username != null && TELETEENS_GROUPS.contains(username);
                }
            }
        } else if (object instanceof Long) {
            TLRPC.Dialog dialog = messagesController.dialogs_dict.get((long) object);
            // A dialog missing from dialogs_dict becomes id 0. That is not negative, so the branch
            // is skipped and the result is false.
            int lowerId = dialog != null ? (int) dialog.id : 0;
            if (lowerId < 0) {
                TLRPC.Chat chat = messagesController.getChat(-lowerId);
                if (chat != null) {
                    String username = chat.username;
                    return username != null && TELETEENS_GROUPS.contains(username);
                }
            }
        }

        return false;
    }

    /**
     * A Chat gives its id directly. A Dialog gives an id only if getChat returns the chat, even
     * though the dialog id already encodes it. User dialogs and other types give null.
     */
    private static Integer getGroupId(TLObject object, MessagesController messagesController) {
        if (object instanceof TLRPC.Chat) {
            TLRPC.Chat chat = (TLRPC.Chat) object;
            return chat.id;
        } else if (object instanceof TLRPC.Dialog) {
            TLRPC.Dialog dialog = (TLRPC.Dialog) object;
            int lowerId = (int) dialog.id;
            if (lowerId < 0) {
                TLRPC.Chat chat = messagesController.getChat(-lowerId);
                return chat != null ? chat.id : null;
            }
        }

        return null;
    }

    /**
     * Returns null for a null message, a non-group dialog, or a chat that getChat does not return.
     */
    private static Integer getGroupId(MessageObject messageObject, MessagesController messagesController) {
        if (messageObject == null) return null;

        int lowerId = (int) messageObject.getDialogId();
        if (lowerId < 0) {
            TLRPC.Chat chat = messagesController.getChat(-lowerId);
            if (chat != null) {
                return chat.id;
            }
        }

        return null;
    }

    /**
     * Boolean.TRUE.equals lets an unset flag count as false without unboxing a null.
     */
    private static boolean isAllPrivateGroupsAllowed(FirestoreUserSettings userSettings) {
        return userSettings.getLimits() != null && Boolean.TRUE.equals(userSettings.getLimits().getAllowAllPrivateGroups());
    }

    private static boolean isAllPublicGroupsAllowed(FirestoreUserSettings userSettings) {
        return userSettings.getLimits() != null && Boolean.TRUE.equals(userSettings.getLimits().getAllowAllPublicGroups());
    }

    /**
     * Unlike isPublicGroup, an empty username counts as present here, because only null is
     * checked. An invite carries no username of its own, so its public flag stands for one.
     */
    public static boolean isGroupHaveUsername(Object object, MessagesController messagesController) {
        if (object instanceof TLRPC.ChatInvite) {
            return ((TLRPC.ChatInvite) object).isPublic;
        }
        if (object instanceof TLRPC.Chat) {
            TLRPC.Chat chat = (TLRPC.Chat) object;

            return chat.username != null;
        }

        Long dialogId = null;
        if (object instanceof TLRPC.Dialog) {
            dialogId = ((TLRPC.Dialog) object).id;
        } else if (object instanceof MessageObject) {
            dialogId = ((MessageObject) object).getDialogId();
        } else if (object instanceof Long) {
            TLRPC.Dialog dialog = messagesController.dialogs_dict.get((Long) object);
            // An id not in dialogs_dict leaves dialogId null, and the method returns false.
            dialogId = dialog != null ? dialog.id : null;
        }

        if (dialogId != null) {
            // Unboxes, then keeps the lower 32 bits; a negative value marks a group, as in the
            // other dialog-id checks.
            int lowerId = (int) (long) dialogId;
            if (lowerId < 0) {
                TLRPC.Chat chat = messagesController.getChat(-lowerId);
                if (chat != null) {
                    return chat.username != null;
                }
            }
        }
        return false;
    }
}
