// Stand-in for the messenger host: its network objects, with the fields this code reads.
package org.telegram.tgnet;

import java.util.ArrayList;

/**
 * These classes carry fields only; unlike the host's, none reads or writes the wire format.
 */
public class TLRPC {

    public static class User extends TLObject {
        public int id;
        public String username;
        public String phone;
        public boolean bot;
        public boolean self;
        public boolean contact;
        public boolean support;
    }

    public static class Chat extends TLObject {
        public int id;
        public String username;
        public boolean megagroup;
        public int participants_count;
    }

    /**
     * Broadcast channels and megagroups.
     */
    public static class TL_channel extends Chat {
    }

    /**
     * Basic groups.
     */
    public static class TL_chat extends Chat {
    }

    public static class ChatFull extends TLObject {
        public int id;
        public int participants_count;
    }

    public static class Dialog extends TLObject {
        public long id;
        public int flags;
    }

    public static class TL_dialog extends Dialog {
    }

    public static class ChatInvite extends TLObject {
        public Chat chat;
        public boolean channel;
        public boolean isPublic;
        public int participants_count;
    }

    public static class Peer extends TLObject {
        public int user_id;
        public int chat_id;
        public int channel_id;
    }

    public static class Message extends TLObject {
        public int id;
        public String message;
        public Peer peer_id;
        public long dialog_id;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public ReplyMarkup reply_markup;
    }

    public static class MessageEntity extends TLObject {
        public int offset;
        public int length;
    }

    public static class ReplyMarkup extends TLObject {
    }

    public static class TL_replyInlineMarkup extends ReplyMarkup {
        public ArrayList<TL_keyboardButtonRow> rows = new ArrayList<>();
    }

    public static class TL_keyboardButtonRow extends TLObject {
        public ArrayList<KeyboardButton> buttons = new ArrayList<>();
    }

    public static class KeyboardButton extends TLObject {
        public String text;
        public byte[] data;
    }

    public static class TL_keyboardButtonCallback extends KeyboardButton {
    }

    public static class TL_contacts_search extends TLObject {
        public String q;
        public int limit;
    }

    public static class TL_contacts_found extends TLObject {
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }
}
