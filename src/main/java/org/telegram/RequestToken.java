package org.telegram;

/**
 * A request to the moderator: a user-requests document, and the JSON after "Teleteens request:"
 * in a bot message.
 */
public class RequestToken {
    /**
     * The id of the user-requests document.
     */
    public String requestId;
    public long userId;
    public long moderatorId;
    public String message;
    public Status status;
    public Sender sender;

    public enum Status {
        DRAFT, CREATED, APPROVED, DENIED
    }

    public enum Sender {
        USER, MODERATOR, BOT
    }

    public RequestToken() {
        // for firestore mapping
    }

    @Override
    public String toString() {
        return "RequestToken{" +
                "requestId='" + requestId + '\'' +
                ", userId=" + userId +
                ", moderatorId=" + moderatorId +
                ", message='" + message + '\'' +
                ", status=" + status +
                ", sender=" + sender +
                '}';
    }
}
