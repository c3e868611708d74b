/*
 * Handles moderation requests carried inside chat messages: a message whose text starts with
 * "Teleteens request:" holds a RequestToken serialized as JSON after that prefix. Incoming
 * messages are parsed back into tokens and re-rendered as the request text plus a localized status
 * line. While a request is open, viewers other than the requester also get approve and deny
 * buttons. Button handlers parse the token from the clicked message and write the new status and
 * sender through FirestoreHelper, and the send handler forwards the token to the moderator as a
 * new prefixed message. Localized text comes from TeleteensStrings in the current user's language.
 */
package org.telegram;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.telegram.breadcrumb.BreadCrumber;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MediaDataController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

public class RequestsHelper {
    /**
     * Shared Gson instance, used both to serialize tokens into outgoing messages and to parse them
     * back.
     */
    private static Gson GSON = new Gson();

    /**
     * True only for a non-null message whose raw text begins with the prefix;
     * getRequestTokenString strips the same prefix to reach the JSON.
     */
    public static boolean isTeleteensRequestMessage(MessageObject m) {
        return (m != null
                && m.messageOwner != null
                && m.messageOwner.message != null
                && m.messageOwner.message.startsWith("Teleteens request:"));
    }

    public static boolean isTeleteensSendRequestButton(TLRPC.KeyboardButton button) {
        // Only callback buttons qualify, and the id is compared by calling equals on the literal,
        // so a null id gives false.
        if (!(button instanceof TLRPC.TL_keyboardButtonCallback)) return false;
        return "teleteens_send_request_to_moderator".equals(Teleteens.getTeleteensBotButtonId(button));
    }

    public static boolean isTeleteensApproveButton(TLRPC.KeyboardButton button) {
        if (!(button instanceof TLRPC.TL_keyboardButtonCallback)) return false;
        return "teleteens_request_approve".equals(Teleteens.getTeleteensBotButtonId(button));
    }

    public static boolean isTeleteensDenyButton(TLRPC.KeyboardButton button) {
        if (!(button instanceof TLRPC.TL_keyboardButtonCallback)) return false;
        return "teleteens_request_deny".equals(Teleteens.getTeleteensBotButtonId(button));
    }

    public static void onApproveButtonClicked(MessageObject messageObject) {
        // Writes APPROVED with the moderator as sender only if the token parses from the message
        // and FirestoreHelper.getRequest still returns a record for its id; the fetched record
        // itself is only checked for null.
        RequestToken request = getRequestFromMessage(messageObject);
        if (request == null) return;
        RequestToken updatedRequest = getUpdatedRequest(request.requestId);
        if (updatedRequest == null) return;
        updateStatusAndSender(request.requestId, RequestToken.Status.APPROVED, RequestToken.Sender.MODERATOR);
    }

    public static void onDenyButtonClicked(MessageObject messageObject) {
        // Same steps as onApproveButtonClicked, but writes DENIED.
        RequestToken request = getRequestFromMessage(messageObject);
        if (request == null) return;
        RequestToken updatedRequest = getUpdatedRequest(request.requestId);
        if (updatedRequest == null) return;
        updateStatusAndSender(request.requestId, RequestToken.Status.DENIED, RequestToken.Sender.MODERATOR);
    }

    public static void onSendRequestButtonClicked(MessageObject messageObject) {
        RequestsHelper.dropBreadCrumb("onSendRequestButtonClicked: message: " + messageObject);
        RequestToken request = RequestsHelper.getRequestFromMessage(messageObject);
        if (request == null) {
            RequestsHelper.dropBreadCrumb("onSendRequestButtonClicked: can't get request from message");
            return;
        }

        RequestsHelper.dropBreadCrumb("onSendRequestButtonClicked: got request from message: " + request);

        // Passes a null status, so this call sets only the sender to USER; the message sent next
        // carries the token exactly as parsed, with the status it held in the original message.
        updateStatusAndSender(request.requestId, null, RequestToken.Sender.USER);
        sendMessageToModerator("Teleteens request:" + GSON.toJson(request), request);
    }

    public static void modifyMessageObject(MessageObject messageObject) {
        // An unparsable message is left untouched.
        RequestToken request = getRequestFromMessage(messageObject);
        if (request == null) return;
        // The stored copy is preferred so the displayed status reflects later changes; the token
        // embedded in the message is the fallback when no stored copy is returned.
        RequestToken updatedRequest = getUpdatedRequest(request.requestId);
        if (updatedRequest != null) {
            RequestsHelper.modifyMessageObjectInternal(updatedRequest, messageObject);
        } else {
            RequestsHelper.modifyMessageObjectInternal(request, messageObject);
        }
    }

    public static void modifyNotAllowedMessageObject(MessageObject messageObject) {
        Integer userId = UserConfig.getCurrentUserId();
        String lang = Teleteens.getTeleteensLang(userId);
        String notAllowedText = TeleteensStrings.get("Moderator.Message.Spam", lang);
        messageObject.messageText = notAllowedText;
        // Entities are cleared because their offsets point into the old text and would mis-style
        // or overrun the new one.
        messageObject.messageOwner.entities = new ArrayList<>();
        messageObject.resetLayout();
    }

    public static void sendMessageToModerator(String text, RequestToken request) {
        RequestsHelper.dropBreadCrumb("sendMessageToModerator called: text: " + text);
        RequestsHelper.dropBreadCrumb("sendMessageToModerator called: request: " + request);

        CharSequence trimmedText = AndroidUtilities.getTrimmedString(text);
        int currentAccount = UserConfig.selectedAccount;

        Integer userId = UserConfig.getCurrentUserId();
        String lang = Teleteens.getTeleteensLang(userId);
        String statusString = TeleteensStrings.get("Moderator.Message.Status", lang);
        // The status key is built from the enum name, e.g. APPROVED gives
        // "Moderator.Message.Status.APPROVED".
        String statusMessage = TeleteensStrings.get("Moderator.Message.Status." + request.status.name(), lang);

        String realRequestMessage = new StringBuilder().append(request.message)
                .append("\n\n").append(statusString).append(": ")
                .append(statusMessage).toString();

        ArrayList<TLRPC.MessageEntity> entities = MediaDataController.getInstance(currentAccount).
                getEntities(new CharSequence[]{realRequestMessage}, true);
        // Sends to request.moderatorId, with the first argument taken from
        // FirestoreHelper.getFilteringCompany for that id cast to int; selectedAccount only picks
        // the helper instances.
        SendMessagesHelper.getInstance(currentAccount).sendMessageSimple(
                FirestoreHelper.getFilteringCompany((int) request.moderatorId),
                trimmedText.toString(),
                request.moderatorId, entities);
    }

    /**
     * Rewrites the message for display: final statuses drop the keyboard, open ones get buttons,
     * the text becomes the request message plus a status line, and formatting entities are moved
     * onto the new text once.
     */
    private static void modifyMessageObjectInternal(RequestToken request, MessageObject messageObject) {
        if (request.status == RequestToken.Status.APPROVED
                || request.status == RequestToken.Status.DENIED) {

            messageObject.messageOwner.reply_markup = null;
        }

        Integer currentUserId = UserConfig.getCurrentUserId();
        String lang = Teleteens.getTeleteensLang(currentUserId);

        // Buttons appear only when the viewer is known and is not the requester, so the requester
        // never sees moderator controls; statuses other than these four leave reply_markup as it
        // was.
        if ((request.status == RequestToken.Status.CREATED
                || request.status == RequestToken.Status.DRAFT)
                && currentUserId != null
                && currentUserId.intValue() != request.userId
        ) {
            // Each button sits in its own row, so approve and deny stack vertically; the callback
            // data is the id string's bytes in the platform default charset.
            TLRPC.TL_replyInlineMarkup inlineMarkup = new TLRPC.TL_replyInlineMarkup();
            inlineMarkup.rows.add(createRowWithButton(
                    TeleteensStrings.get("Moderator.Button.Approve", lang),
                    "teleteens_request_approve".getBytes()));
            inlineMarkup.rows.add(createRowWithButton(
                    TeleteensStrings.get("Moderator.Button.Deny", lang),
                    "teleteens_request_deny".getBytes()));
            messageObject.messageOwner.reply_markup = inlineMarkup;
        }

        String statusString = TeleteensStrings.get("Moderator.Message.Status", lang);
        String statusMessage = TeleteensStrings.get("Moderator.Message.Status." + request.status.name(), lang);

        String externalText = new StringBuilder().append(request.message)
                .append("\n\n").append(statusString).append(": ")
                .append(statusMessage).toString();

        messageObject.messageText = externalText;

        // internalText is the raw prefixed JSON that the entity offsets still refer to, while
        // changedText is the display text they must be mapped onto.
        String internalText = messageObject.messageOwner.message;
        String changedText = messageObject.messageText.toString();

        // The flag makes relocation run once per object; a second pass would read the already
        // rewritten offsets against the raw text again.
        if (!messageObject.isEntityProcessed) {
            for (TLRPC.MessageEntity messageEntity : messageObject.messageOwner.entities) {
                // Entities reaching past the end of the raw text are skipped so substring cannot
                // throw.
                boolean isInsideText = messageEntity.offset + messageEntity.length <= internalText.length();
                if (isInsideText) {
                    // Takes the first word of the styled span, treating backslashes as spaces;
                    // e.g. a span reading "Hello world" yields "Hello", and if the new text starts
                    // with it the entity becomes offset 0, length 5. Entities whose word is absent
                    // keep their old offsets.
                    String boldWord = internalText.substring(
                            messageEntity.offset,
                            messageEntity.offset + messageEntity.length
                    ).replace("\\", " ").split(" ")[0];

                    boolean isInChangedText = changedText.indexOf(boldWord) != -1;
                    if (isInChangedText) {
                        // move the entity onto the first word of its text in the new message
                        messageEntity.offset = changedText.indexOf(boldWord);
                        messageEntity.length = boldWord.length();
                    }
                }
            }
            messageObject.isEntityProcessed = true;
        }

        // Forces the changed text, entities and markup to be laid out again.
        messageObject.resetLayout();
    }

    private static void updateStatusAndSender(
            String requestId,
            RequestToken.Status newStatus,
            RequestToken.Sender newSender
    ) {
        FirestoreHelper.updateStatusAndSender(requestId, newStatus, newSender);
    }

    private static RequestToken getUpdatedRequest(String requestId) {
        return FirestoreHelper.getRequest(requestId);
    }

    /**
     * Returns null when the text after the prefix is not valid JSON for RequestToken; only
     * JsonSyntaxException is caught.
     */
    private static RequestToken getRequestFromMessage(MessageObject messageObject) {
        try {
            String requestString = getRequestTokenString(messageObject);
            return GSON.fromJson(requestString, RequestToken.class);
        } catch (JsonSyntaxException e) {
            System.out.println("Request: error " + e.getLocalizedMessage());
            return null;
        }
    }

    private static String getRequestTokenString(MessageObject messageObject) {
        String message = messageObject.messageOwner.message;
        // A null message gives an empty string; replace removes every occurrence of the prefix,
        // not only the leading one, before trimming.
        return message != null ? message.replace("Teleteens request:", "").trim() : "";
    }

    /**
     * Builds a row holding a single callback button with the given label and payload.
     */
    private static TLRPC.TL_keyboardButtonRow createRowWithButton(String text, byte[] data) {
        TLRPC.TL_keyboardButtonRow row = new TLRPC.TL_keyboardButtonRow();
        TLRPC.TL_keyboardButtonCallback button = new TLRPC.TL_keyboardButtonCallback();
        button.text = text;
        button.data = data;
        row.buttons.add(button);
        return row;
    }

    public static void dropBreadCrumb(String str) {
        // Breadcrumbs from this class are all logged under the "Requests" tag.
        BreadCrumber.getInstance().log("Requests", str);
    }
}
