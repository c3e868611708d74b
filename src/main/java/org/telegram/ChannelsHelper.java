/*
 * Classifies chats, dialogs and messages as broadcast channels and decides whether a channel may
 * be shown under per-user settings. Chat ids come from dialog ids cast to int, where a negative
 * value marks a chat and is negated for MessagesController.getChat; megagroups are not counted as
 * channels. Permission comes from a settings flag allowing all channels, or from the settings'
 * list of allowed ids as strings. Separately, containsInWhitelist checks a fixed list of public
 * usernames.
 */
package org.telegram;

import java.util.Arrays;
import java.util.List;

import org.telegram.messenger.ChatObject;
import org.telegram.messenger.DialogObject;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class ChannelsHelper {

    /**
     * Matched with List.contains, so usernames must be equal exactly, including case.
     */
    private static List<String> TELETEENS_CHANNELS = Arrays.asList("TeleteensChannel", "TeleteensChannelEnglish", "TeleteensChannelHebrew", "VolunteerSupport2");

    public static boolean isChannelMessage(MessageObject object, MessagesController messagesController) {
        boolean isChannel = false;
        if (object != null) {
            // A negative id is a chat; non-negative ids leave the result false.
            int lowerId = (int) object.getDialogId();
            // FCM messages rely on their own localChannel flag instead of a chat lookup.
            if (object.isFcmMessage()) {
                isChannel = object.localChannel;
            } else if (lowerId < 0) {
                isChannel = isChannel(messagesController.getChat(-lowerId));
            }
        }
        return isChannel;
    }

    public static boolean isChannelObject(TLObject object, MessagesController messagesController) {
        if (object instanceof TLRPC.Chat) {
            return isChannel((TLRPC.Chat) object);
        } else if (object instanceof TLRPC.Dialog) {
            return isChannel((TLRPC.Dialog) object, messagesController);
        }
        return false;
    }

    public static boolean isChannelId(long did, MessagesController messagesController) {
        return isChannel(messagesController.dialogs_dict.get(did), messagesController);
    }

    public static boolean isChannel(TLRPC.Chat chat) {
        // Megagroups are excluded, so only broadcast channels count.
        return ChatObject.isChannel(chat) && !chat.megagroup;
    }

    public static boolean isChannel(TLRPC.Dialog dialog, MessagesController messagesController) {
        if (dialog == null) return false;
        int lower_id = (int) dialog.id;
        // All three checks must hold: a negative id or flag bit 1 set, DialogObject.isChannel, and
        // the chat found under -lower_id being a non-megagroup channel.
        return (lower_id < 0 || ((dialog.flags & 1) != 0)) && DialogObject.isChannel(dialog) && isChannel(messagesController.getChat(-lower_id));
    }

    public static boolean isChannelAllowedInFirestore(FirestoreUserSettings settings, Object chatObject, MessagesController messagesController) {
        // settings is read before anything else, so it may not be null. When all channels are
        // allowed, the object's type is never examined. Unset limits or flag count as false.
        boolean allowAllChannels = isAllChannelsAllowed(settings);
        if (allowAllChannels) {
            return true;
        }

        // Stays null for unrecognised types and unresolved chats, which are then denied.
        Integer id = null;

        // ChatInvite is tested before the general TLObject branch so an invite resolves through
        // its embedded chat.
        if (chatObject instanceof TLRPC.ChatInvite) {
            TLRPC.ChatInvite chatInvite = (TLRPC.ChatInvite) chatObject;
            id = chatInvite.chat != null ? chatInvite.chat.id : null;
        } else if (chatObject instanceof TLObject) {
            id = getChannelId((TLObject) chatObject, messagesController);
        } else if (chatObject instanceof MessageObject) {
            id = getChannelId((MessageObject) chatObject, messagesController);
        } else if (chatObject instanceof Long) {
            // A Long is taken as a dialog id; a dialog missing from dialogs_dict resolves to no
            // id.
            TLRPC.Dialog dialog = messagesController.dialogs_dict.get((long) chatObject);
            id = getChannelId(dialog, messagesController);
        }

        // Ids are compared as decimal strings, so chat id 12345 matches the entry "12345"; a null
        // allow list denies.
        return id != null && settings.getAllowChannels() != null && settings.getAllowChannels().contains(String.valueOf(id));
    }

    /**
     * Unlike isChannelAllowedInFirestore, this matches by username rather than id and needs no
     * settings; a chat without a public username never matches.
     */
    public static boolean containsInWhitelist(Object chatObject, MessagesController messagesController) {
        if (chatObject instanceof TLRPC.ChatInvite) {
            TLRPC.ChatInvite chatInvite = (TLRPC.ChatInvite) chatObject;
            return chatInvite.chat != null && chatInvite.chat.username != null && TELETEENS_CHANNELS.contains(chatInvite.chat.username);
        } else if (chatObject instanceof TLRPC.Chat) {
            TLRPC.Chat chat = (TLRPC.Chat) chatObject;
            return chat.username != null && TELETEENS_CHANNELS.contains(chat.username);
        } else if (chatObject instanceof TLRPC.Dialog) {
            TLRPC.Dialog dialog = (TLRPC.Dialog) chatObject;
            int chat_id = (int) dialog.id;
            if (chat_id < 0) {
                TLRPC.Chat chat = messagesController.getChat(-chat_id);
                return chat != null && chat.username != null && TELETEENS_CHANNELS.contains(chat.username);
            }
        } else if (chatObject instanceof MessageObject) {
            MessageObject messageObject = (MessageObject) chatObject;
            int chat_id = (int) messageObject.getDialogId();
            if (chat_id < 0) {
                TLRPC.Chat chat = messagesController.getChat(-chat_id);
                return chat != null && chat.username != null && TELETEENS_CHANNELS.contains(chat.username);
            }
        } else if (chatObject instanceof Long) {
            TLRPC.Dialog dialog = messagesController.dialogs_dict.get((long) chatObject);
            // A missing dialog gives 0, which fails the negative-id test and falls through to
            // false.
            int chat_id = dialog != null ? (int) dialog.id : 0;
            if (chat_id < 0) {
                TLRPC.Chat chat = messagesController.getChat(-chat_id);
                return chat != null && chat.username != null && TELETEENS_CHANNELS.contains(chat.username);
            }
        }
        return false;
    }

    private static boolean isAllChannelsAllowed(FirestoreUserSettings settings) {
        return settings.getLimits() != null && Boolean.TRUE.equals(settings.getLimits().getAllowAllChannels());
    }

    /**
     * A Chat's id is returned without checking that it is a channel; a Dialog yields an id only
     * when its id is negative and the chat is found.
     */
    private static Integer getChannelId(TLObject channel, MessagesController messagesController) {
        if (channel instanceof TLRPC.Chat) {
            return ((TLRPC.Chat) channel).id;
        }
        if (channel instanceof TLRPC.Dialog) {
            int chatId = (int) ((TLRPC.Dialog) channel).id;
            if (chatId < 0) {
                TLRPC.Chat chat = messagesController.getChat(-chatId);
                return chat != null ? chat.id : null;
            }
        }
        return null;
    }

    private static Integer getChannelId(MessageObject message, MessagesController messagesController) {
        if (message != null) {
            int chatId = (int) message.getDialogId();
            if (chatId < 0) {
                TLRPC.Chat chat = messagesController.getChat(-chatId);
                return chat != null ? chat.id : null;
            }
        }
        return null;
    }

}
