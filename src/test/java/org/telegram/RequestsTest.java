/*
 * Exercises the request flow in which a child asks a moderator for permission. Request records
 * live in the user-requests collection, and chat messages carry them as JSON after a "Teleteens
 * request:" prefix. RequestsHelper rewrites such messages with buttons and a status line taken
 * from the stored record, and its click handlers update that record's status and sender. Each test
 * calls FirestoreHelper.startRequestObserving for the signed-in account before writing records,
 * because getRequest and the rewrite read the observed records.
 */
package org.telegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.telegram.TestHost.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * Writes a request document whose requestId matches the document key, with a fixed message and
     * BOT as sender; only the ids and the status vary between tests.
     */
    private static void request(String id, int userId, int moderatorId, String status) {
        doc("user-requests", id).set(map("requestId", id, "userId", userId, "moderatorId", moderatorId,
                "message", "Please allow @news", "status", status, "sender", "BOT"));
    }

    /**
     * Casts without checking, so it only works after modifyMessageObject has attached an inline
     * keyboard.
     */
    private static List<TLRPC.TL_keyboardButtonRow> rows(MessageObject message) {
        return ((TLRPC.TL_replyInlineMarkup) message.messageOwner.reply_markup).rows;
    }

    @Test
    public void childSendsARequestAndTheModeratorApprovesIt() {
        company("com.filter.requests", 13000, empty());
        signIn(13001);
        FirestoreHelper.startRequestObserving(13001, 0);
        request("r13001", 13001, 13000, "DRAFT");
        assertEquals(RequestToken.Status.DRAFT, FirestoreHelper.getRequest("r13001").status);

        // The payload after the prefix is the full request record. Sending it marks the record as
        // sent by USER and delivers the text to the moderator, as recorded in account 0's
        // sentMessages under the moderator's id.
        RequestsHelper.onSendRequestButtonClicked(message(1, 13100, 0, "Teleteens request:{\"requestId\":\"r13001\",\"userId\":13001,"
                + "\"moderatorId\":13000,\"message\":\"Please allow @news\",\"status\":\"DRAFT\",\"sender\":\"BOT\"}"));
        assertEquals("USER", read("user-requests", "r13001").get("sender"));
        List<TLRPC.Message> sent = ConnectionsManager.getInstance(0).sentMessages.get(13000L);
        String text = sent.get(sent.size() - 1).message;
        assertTrue(text.startsWith("Teleteens request:"));

        // The moderator then signs in and receives the same text. modifyMessageObject builds a
        // keyboard from it whose first button is approve, which is also recognised as a generic
        // bot button.
        signIn(13000);
        FirestoreHelper.startRequestObserving(13000, 0);
        MessageObject received = message(2, 13001, 0, text);
        RequestsHelper.modifyMessageObject(received);
        TLRPC.KeyboardButton approve = rows(received).get(0).buttons.get(0);
        assertTrue(RequestsHelper.isTeleteensApproveButton(approve));
        assertTrue(Teleteens.isTeleteensBotButton(approve));
        // Approving sets status APPROVED and sender MODERATOR on the stored record.
        RequestsHelper.onApproveButtonClicked(received);
        assertEquals(map("status", "APPROVED", "sender", "MODERATOR"), map("status", read("user-requests", "r13001").get("status"),
                "sender", read("user-requests", "r13001").get("sender")));
    }

    @Test
    public void buttonsAndStatusLineFollowTheStoredRequest() {
        company("com.filter.deny", 13200, empty());
        signIn(13200);
        FirestoreHelper.startRequestObserving(13200, 0);
        request("r13201", 13201, 13200, "CREATED");
        // Only the request id is carried here; the buttons and text come from the stored record.
        MessageObject message = message(1, 13201, 0, "Teleteens request:{\"requestId\":\"r13201\"}");
        RequestsHelper.modifyMessageObject(message);
        // A CREATED request seen by its moderator gets two rows, with deny in the second. The text
        // becomes the request message followed by a status line.
        assertEquals(2, rows(message).size());
        assertTrue(RequestsHelper.isTeleteensDenyButton(rows(message).get(1).buttons.get(0)));
        assertFalse(RequestsHelper.isTeleteensSendRequestButton(rows(message).get(1).buttons.get(0)));
        assertEquals("Please allow @news\n\nStatus: Waiting for the moderator", message.messageText.toString());

        // After deny the record's sender is MODERATOR. Rewriting the message again removes the
        // keyboard, and the status line reads Denied.
        RequestsHelper.onDenyButtonClicked(message);
        assertEquals("MODERATOR", read("user-requests", "r13201").get("sender"));
        RequestsHelper.modifyMessageObject(message);
        assertNull(message.messageOwner.reply_markup);
        assertEquals("Please allow @news\n\nStatus: Denied", message.messageText.toString());

        // Signed in as the child who owns a DRAFT request, the rewrite adds no keyboard to this
        // message.
        signIn(13202);
        FirestoreHelper.startRequestObserving(13202, 0);
        request("r13202", 13202, 13200, "DRAFT");
        MessageObject own = message(2, 13200, 0, "Teleteens request:{\"requestId\":\"r13202\"}");
        RequestsHelper.modifyMessageObject(own);
        assertNull(own.messageOwner.reply_markup);

        // Unparseable JSON leaves the text untouched instead of failing.
        MessageObject broken = message(3, 13200, 0, "Teleteens request:{broken");
        RequestsHelper.modifyMessageObject(broken);
        assertEquals("Teleteens request:{broken", broken.messageText.toString());

        // modifyNotAllowedMessageObject replaces the text with the fixed filter notice, whatever
        // the content.
        RequestsHelper.modifyNotAllowedMessageObject(broken);
        assertEquals("This message was hidden by the filter.", broken.messageText);
    }
}
