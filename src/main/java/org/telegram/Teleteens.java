/*
 * Decides, for the current account, whether users, chats, dialogs, invites, messages and raw
 * dialog ids should be hidden, by combining fixed exemptions, a whitelist lookup and the per-user
 * settings read from FirestoreHelper. Every isBlocked* method keeps the same order: exemptions
 * first, then the whitelist, then a default when no settings are loaded (channels, public groups
 * and public users blocked), and otherwise per-category allow checks from the settings. The
 * remove* methods apply these predicates to lists in place. Further helpers gate pictures, link
 * previews, comments and inline bots, toggle girl-mode content, recognize bot callback buttons and
 * timer messages, and detect the filtering-company app and the moderator role. The only mutable
 * state here is the static loads map used by the username search.
 */
package org.telegram;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.EditTextCaption;
import org.telegram.ui.Components.RecyclerListView;

public class Teleteens {
  /**
   * Per-username search marker: absent means never requested, false means a search was queued,
   * true means a response (success or error) arrived. Any present entry stops
   * searchUserOrChatByUserName from searching that name again.
   */
  private static final Map<String, Boolean> loads = new HashMap<String, Boolean>();

  /**
   * Callback-data strings recognized as bot buttons; isTeleteensBotButton compares the decoded
   * button data against this list by exact string equality, case included.
   */
  private static final List<String> TELETEEN_BUTTON_KEYS = Arrays.asList(
    "teleteen_paste_from_keyboard",
      "teleteen_all_channels",
      "teleteen_all_public_groups",
      "teleteen_public_groups_more_than_5_k",
      "teleteen_all_bots",
      "teleteen_all_public_nicknames",
      "teleteen_all_ids",
      "teleteens_send_request_to_moderator",
      "teleteens_request_approve",
      "teleteens_request_deny",
      "showList"
  );




  /**
   * Exemptions come first: self, a support account whose id is a service id, then whitelisted
   * users. Without settings only public users are blocked, so private users pass; with settings
   * private users follow the all-private-chats flag and public users the per-user allowance, and a
   * user that is neither passes.
   */
  public static boolean isBlockedUser(TLRPC.User object, MessagesController ctr, MessagesStorage storage) {
    if (UserObject.isUserSelf(object)) {
      return false;
    }
    // Both the support flag and a service id are required; a support account with any other id
    // still goes through the filtering below.
    if (object != null && object.support && Teleteens.isServiceId(object.id)) {
      return false;
    }

    if (Teleteens.containsInWhitelist(object, ctr, storage)) {
      return false;
    }
    FirestoreUserSettings settings = FirestoreHelper.getUserSettings(UserConfig.getCurrentUserId());
    if (settings == null) {
      return UserHelper.isPublicUser(object);
    }
    if (UserHelper.isPrivateUser(object)) {
      return !settings.isAllPrivateChatsAllowed();
    }
      if (UserHelper.isPublicUser(object)) {
      return !UserHelper.isUserAllowedInFirestore(settings, object, ctr);
    }
    return false;
  }

  /**
   * Only dialogs, chats and users get type-specific exemptions; any other TLObject goes straight
   * to the whitelist and category checks. The category checks run channel, public group, private
   * user, public user, and the first match alone decides the result.
   */
  public static boolean isBlockedObject(final TLObject object, MessagesController ctr, MessagesStorage storage) {
    if (object instanceof TLRPC.TL_dialog) {
      final TLRPC.TL_dialog d = (TLRPC.TL_dialog) object;
      if (UserHelper.isUserSelf(d.id, ctr)) {
        return false;
      }
      // isServiceId takes an int, so the long dialog id is cast before comparison.
      if (Teleteens.isServiceId((int) d.id)) {
        return false;
      }
    }
    if (object instanceof TLRPC.Chat) {
      final TLRPC.Chat d = (TLRPC.Chat) object;
      if (UserHelper.isUserSelf(d.id, ctr)) {
        return false;
      }
      if (Teleteens.isServiceId(d.id)) {
        return false;
      }
    }
    if (object instanceof TLRPC.User) {
      final TLRPC.User user = (TLRPC.User) object;
      if (UserObject.isUserSelf(user)) {
        return false;
      }
      if (UserObject.isReplyUser(user)) {
        return false;
      }
    }

    if (Teleteens.containsInWhitelist(object, ctr, storage)) {
      return false;
    }
    FirestoreUserSettings settings = FirestoreHelper.getUserSettings(UserConfig.getCurrentUserId());
    if (settings == null) {
      // Default when settings are not available: channels, public groups and public users are
      // blocked; private users and anything uncategorized pass.
      return
        ChannelsHelper.isChannelObject(object, ctr) ||
          GroupsHelper.isPublicGroupObject(object, ctr, storage) ||
          UserHelper.isPublicUserObject(object, ctr);
    }
    if (ChannelsHelper.isChannelObject(object, ctr)) {
      return !ChannelsHelper.isChannelAllowedInFirestore(settings, object, ctr);
    }
    if (GroupsHelper.isPublicGroupObject(object, ctr, storage)) {
      return !GroupsHelper.isGroupAllowedInFirestore(settings, object, ctr);
    }
    if (UserHelper.isPrivateUserObject(object,ctr)) {
      return !settings.isAllPrivateChatsAllowed();
    }
    if (UserHelper.isPublicUserObject(object, ctr)) {
      return !UserHelper.isUserAllowedInFirestore(settings, object, ctr);
    }
    return false;
  }

  /**
   * Before the usual checks, an invite without a chat preview but with a hash can be allowed
   * through the allowed-channel details: an entry whose stored username contains the hash and
   * whose id, as a string, is in allowChannels returns false. Example: un "xabc", id 42, hash
   * "abc", allowChannels ["42"] gives not blocked.
   */
  public static boolean isBlockedInvite(TLRPC.ChatInvite invite, String hash, MessagesController ctr, MessagesStorage storage) {
    TLRPC.Chat chat = invite.chat;
    if (chat == null && hash != null) {
      FirestoreUserSettings settings = FirestoreHelper.getUserSettings(UserConfig.getCurrentUserId());
      if (settings != null) {
        List<String> allowedChannels = settings.getAllowChannels();
        Map<String, FirestoreAllowedChannelDetails> details = settings.getAllowChannelsDetails();
        if (details != null) {
          for(Map.Entry<String, FirestoreAllowedChannelDetails> entry: details.entrySet()) {
            FirestoreAllowedChannelDetails det = entry.getValue();
            final String un = det.getUn();
            final Object id = det.getId();
            if (un != null && id != null && un.contains(hash)) {
              if (allowedChannels != null && allowedChannels.contains(String.valueOf(id))) {
                return false;
              }
            }
          }
        }
      }
    }
    if (Teleteens.containsInWhitelist(invite, ctr, storage)) {
      return false;
    }
    // Settings are fetched again here because the earlier lookup only happens inside the hash
    // branch.
    FirestoreUserSettings settings = FirestoreHelper.getUserSettings(UserConfig.getCurrentUserId());
    if (settings == null) {
      // Without settings, channels, public invites and groups at or above the participant
      // threshold are blocked.
      return
        invite.channel ||
          invite.isPublic ||
          invite.participants_count >= GroupsHelper.getParticipantsTreshold();
    }
    if (invite.channel) {
      return !ChannelsHelper.isChannelAllowedInFirestore(settings, invite, ctr);
    }
    if (invite.isPublic) {
      return !GroupsHelper.isGroupAllowedInFirestore(settings, invite, ctr);
    }
    // A private non-channel group is judged only by size, with or without settings, and reaching
    // the threshold exactly already blocks: with a threshold of 5000, 5000 participants block and
    // 4999 pass.
    return invite.participants_count >= GroupsHelper.getParticipantsTreshold();
  }

  /**
   * A null chat skips the self and service-id exemptions and is passed on to the whitelist and
   * helper checks. Only channels and public groups can be blocked here; every other chat returns
   * false.
   */
  public static boolean isBlockedChat(TLRPC.Chat object, MessagesController ctr, MessagesStorage storage) {
    if (object != null && UserHelper.isUserSelf(object.id, ctr)) {
      return false;
    }
    if (object != null && Teleteens.isServiceId(object.id)) {
      return false;
    }
    if (Teleteens.containsInWhitelist(object, ctr, storage)) {
      return false;
    }
    FirestoreUserSettings settings = FirestoreHelper.getUserSettings(UserConfig.getCurrentUserId());
    if (settings == null) {
      return (ChannelsHelper.isChannel(object) || GroupsHelper.isPublicGroup(object, ctr, storage));
    }
    if (ChannelsHelper.isChannel(object)) {
      return !ChannelsHelper.isChannelAllowedInFirestore(settings, object, ctr);
    }
    if (GroupsHelper.isPublicGroup(object, ctr, storage)) {
      return !GroupsHelper.isGroupAllowedInFirestore(settings, object, ctr);
    }
    return false;
  }

  /**
   * Same decision chain as isBlockedChat minus the self check; isCommentsBlocked calls it for the
   * chat resolved from a linked chat id.
   */
  public static boolean isBlockedLinkedChat(TLRPC.Chat chat, MessagesController ctr, MessagesStorage storage) {
    if (chat != null && Teleteens.isServiceId(chat.id)) {
      return false;
    }
    if (Teleteens.containsInWhitelist(chat, ctr, storage)) {
      return false;
    }
    FirestoreUserSettings settings = FirestoreHelper.getUserSettings(UserConfig.getCurrentUserId());
    if (settings == null) {
      return (ChannelsHelper.isChannel(chat) || GroupsHelper.isPublicGroup(chat, ctr, storage));
    }
    if (ChannelsHelper.isChannel(chat)) {
      return !ChannelsHelper.isChannelAllowedInFirestore(settings, chat, ctr);
    }
    if (GroupsHelper.isPublicGroup(chat, ctr, storage)) {
      return !GroupsHelper.isGroupAllowedInFirestore(settings, chat, ctr);
    }
    return false;
  }

  /**
   * The self and service-id exemptions use the peer's user_id, each guarded against a null
   * message, owner or peer.
   */
  public static boolean isBlockedMessage(final MessageObject object, MessagesController ctr, MessagesStorage storage) {
    if (object != null && object.messageOwner != null && object.messageOwner.peer_id != null &&
      UserHelper.isUserSelf(object.messageOwner.peer_id.user_id, ctr)
    ) {
      return false;
    }
    if (object != null && object.messageOwner != null && object.messageOwner.peer_id != null &&
      isServiceId(object.messageOwner.peer_id.user_id)
    ) {
      return false;
    }
    if (Teleteens.containsInWhitelist(object, ctr, storage)) {
      return false;
    }

    // Boxed Integer; null means no current user id, which skips the moderator rule below.
    final Integer currentUserId = UserConfig.getCurrentUserId();
    // для модератора блокируются сообщения пользователей, кроме служебных запросов Teleteens
    if (object != null && currentUserId != null && FirestoreHelper.getFilteringCompany(currentUserId) != null) {
      // For a moderator this can block a message even when the settings below would allow it, so
      // it must run before the settings checks.
      if (Teleteens.isMessageBadForModerator(object, ctr)) {
        return true;
      }
    }

    FirestoreUserSettings settings = FirestoreHelper.getUserSettings(UserConfig.getCurrentUserId());
    if (settings == null) {
      return (
        ChannelsHelper.isChannelMessage(object, ctr) ||
          GroupsHelper.isPublicGroupMessage(object, ctr, storage) ||
          UserHelper.isPublicUserMessage(object, ctr)
      );
    }
    if (ChannelsHelper.isChannelMessage(object, ctr)) {
      return !ChannelsHelper.isChannelAllowedInFirestore(settings, object, ctr);
    }
    if (GroupsHelper.isPublicGroupMessage(object, ctr, storage)) {
      return !GroupsHelper.isGroupAllowedInFirestore(settings, object, ctr);
    }
    if (UserHelper.isPrivateUserMessage(object, ctr)) {
      return !settings.isAllPrivateChatsAllowed();
    }
    if (UserHelper.isPublicUserMessage(object, ctr)) {
      return !UserHelper.isUserAllowedInFirestore(settings, object, ctr);
    }
    return false;
  }

  /**
   * Same chain as isBlockedObject, but every category is resolved from the dialog id through the
   * helpers.
   */
  public static boolean isBlockedId(long dialogId, MessagesController ctr, MessagesStorage storage) {
    if (UserHelper.isUserSelf(dialogId, ctr)) {
      return false;
    }
    if (Teleteens.isServiceId((int) dialogId)) {
      return false;
    }
    // The primitive long autoboxes to Long here, which selects the Long branch of
    // containsInWhitelist.
    if (Teleteens.containsInWhitelist(dialogId, ctr, storage)) {
      return false;
    }
    FirestoreUserSettings settings = FirestoreHelper.getUserSettings(UserConfig.getCurrentUserId());
    if (settings == null) {
      return (
        ChannelsHelper.isChannelId(dialogId, ctr) ||
          GroupsHelper.isPublicGroupId(dialogId, ctr, storage) ||
          UserHelper.isPublicUserId(dialogId, ctr)
      );
    }
    if (ChannelsHelper.isChannelId(dialogId, ctr)) {
      return !ChannelsHelper.isChannelAllowedInFirestore(settings, dialogId, ctr);
    }
    if (GroupsHelper.isPublicGroupId(dialogId, ctr, storage)) {
      return !GroupsHelper.isGroupAllowedInFirestore(settings, dialogId, ctr);
    }
    if (UserHelper.isPrivateUserId(dialogId, ctr)) {
      return !settings.isAllPrivateChatsAllowed();
    }
    if (UserHelper.isPublicUserId(dialogId, ctr)) {
      return !UserHelper.isUserAllowedInFirestore(settings, dialogId, ctr);
    }
    return false;
  }

  /**
   * Dispatches on the runtime type to the whitelist of the object's category, using the same
   * category order as the blocking checks. Uncategorized objects, and invites that are neither
   * channel nor public, always return false.
   */
  private static boolean containsInWhitelist(Object object, MessagesController ctr, MessagesStorage storage) {
    // The ChatInvite branch is tested before the general TLObject branch, so invites are
    // classified by their channel and isPublic flags rather than by the object helpers.
    if (object instanceof TLRPC.ChatInvite) {
      TLRPC.ChatInvite invite = (TLRPC.ChatInvite) object;
      if (invite.channel) {
        return ChannelsHelper.containsInWhitelist(object, ctr);
      } else if (invite.isPublic) {
        return GroupsHelper.containsInWhitelist(object, ctr);
      }
    } else if (object instanceof TLObject) {
      if (ChannelsHelper.isChannelObject((TLObject) object, ctr)) {
        return ChannelsHelper.containsInWhitelist(object, ctr);
      } else if (GroupsHelper.isPublicGroupObject((TLObject)object, ctr, storage)) {
        return GroupsHelper.containsInWhitelist(object, ctr);
      } else if (UserHelper.isPublicUserObject((TLObject) object, ctr)) {
        return UserHelper.containsInWhitelist(object, ctr);
      }
    } else if (object instanceof MessageObject) {
      if (ChannelsHelper.isChannelMessage((MessageObject)object, ctr)) {
        return ChannelsHelper.containsInWhitelist(object, ctr);
      } else if (GroupsHelper.isPublicGroupMessage((MessageObject)object, ctr, storage)) {
        return GroupsHelper.containsInWhitelist(object, ctr);
      } else if (UserHelper.isPublicUserMessage((MessageObject) object, ctr)) {
        return UserHelper.containsInWhitelist(object, ctr);
      }
    } else if (object instanceof Long) {
      final Long o = (Long) object;
      if (ChannelsHelper.isChannelId(o, ctr)) {
        return ChannelsHelper.containsInWhitelist(object, ctr);
      } else if (GroupsHelper.isPublicGroupId(o, ctr, storage)) {
        return GroupsHelper.containsInWhitelist(object, ctr);
      } else if (UserHelper.isPublicUserId(o, ctr)) {
        return UserHelper.containsInWhitelist(object, ctr);
      }
    }
    return false;
  }

  /**
   * Filters an array of TLObject by comparing each object against the user settings.
   *
   * @param objects the list of objects to filter, modified in place
   */
  public static void removeFromObjects(final ArrayList<TLObject> objects, MessagesController ctr, MessagesStorage storage) {
    // Removal goes through the iterator, so the list can be changed during the loop without a
    // ConcurrentModificationException; null or empty input is left untouched.
    if (objects != null && !objects.isEmpty()) {
      for (Iterator<TLObject> iterator = objects.iterator(); iterator.hasNext(); ) {
        final TLObject object = iterator.next();
        if (Teleteens.isBlockedObject(object, ctr, storage)) {
          iterator.remove();
        }
      }
    }
  }

  /**
   * objects and names are parallel lists; a blocked object and the name at the same position are
   * removed together so the positions stay aligned. Example: [a,b,c] with [A,B,C] and b blocked
   * become [a,c] and [A,C]. The loop stops at the shorter list.
   */
  public static void removeFromObjectsAndNames(final ArrayList<TLObject> objects, final ArrayList<CharSequence> names, MessagesController ctr, MessagesStorage storage) {
    if (objects != null && !objects.isEmpty()) {
      final Iterator<TLObject> objectIterator = objects.iterator();
      final Iterator<CharSequence> nameIterator = names.iterator();
      while (objectIterator.hasNext() && nameIterator.hasNext()) {
        final TLObject object = objectIterator.next();
        nameIterator.next();
        if (Teleteens.isBlockedObject(object, ctr, storage)) {
          objectIterator.remove();
          nameIterator.remove();
        }
      }
    }
  }

  /**
   * Filters an array of TLRPC.Chat by comparing each object against the user settings.
   * @param chats the list of chats to filter, modified in place
   */
  public static void removeFromChats(final ArrayList<TLRPC.Chat> chats, MessagesController ctr, MessagesStorage storage) {
    // Same in-place iterator removal as removeFromObjects, using isBlockedChat.
    if (chats != null && !chats.isEmpty()) {
      for (Iterator<TLRPC.Chat> iterator = chats.iterator(); iterator.hasNext(); ) {
        final TLRPC.Chat object = iterator.next();
        if (Teleteens.isBlockedChat(object, ctr, storage)) {
          iterator.remove();
        }
      }
    }
  }

  /**
   * Same in-place iterator removal, using isBlockedUser.
   */
  public static void removeFromUsers(final ArrayList<TLRPC.User> users, MessagesController ctr, MessagesStorage storage) {
    if (users != null && !users.isEmpty()) {
      for (Iterator<TLRPC.User> iterator = users.iterator(); iterator.hasNext(); ) {
        final TLRPC.User object = iterator.next();
        if (Teleteens.isBlockedUser(object, ctr, storage)) {
          iterator.remove();
        }
      }
    }
  }

  /**
   * Same in-place iterator removal, using isBlockedMessage, which also applies the moderator rule.
   */
  public static void removeMessages(ArrayList<MessageObject> messages, MessagesController ctr, MessagesStorage storage) {
    if (messages != null && !messages.isEmpty()) {
      for (Iterator<MessageObject> iterator = messages.iterator(); iterator.hasNext(); ) {
        final MessageObject object = iterator.next();
        if (Teleteens.isBlockedMessage(object, ctr, storage)) {
          iterator.remove();
        }
      }
    }
  }

  /**
   * Unlike most gates here, missing settings deny. An explicit allowBots true allows every bot;
   * otherwise the built-in bots are allowed by username, and any other username is resolved from
   * the controller cache and judged by isBlockedObject. An unknown username returns false.
   */
  public static boolean isInlineBotAllowed(MessagesController ctr, MessagesStorage storage, String username) {
    FirestoreUserSettings settings = FirestoreHelper.getUserSettings(UserConfig.getCurrentUserId());
    if (settings != null) {
      FirestoreLimits limits = settings.getLimits();
      if (limits != null && Boolean.TRUE.equals(limits.getAllowBots())) {
        return true;
      } else {
        if (UserHelper.TELETEENS_BOTS.contains(username)) {
          return true;
        } else {
          final TLObject user = ctr.getUserOrChat(username);
          if (user != null) {
            return !isBlockedObject(user, ctr, storage);
          }
        }
      }
    }

    return false;
  }

  /**
   * Permissive by default: missing settings, limits or flag allow pictures. Only an explicit
   * allowAllPictures false restricts them, to chats whose id string is in allowChannels, e.g.
   * chat.id 1234 passes only if the list holds "1234".
   */
  public static boolean isPictureAllowed(final TLRPC.Chat chat) {
    if (chat == null) {
      return false;
    }
    if (Teleteens.containsInWhitelist(chat, MessagesController.getInstance(UserConfig.selectedAccount), MessagesStorage.getInstance(UserConfig.selectedAccount))) {
      return true;
    }
    FirestoreUserSettings settings = FirestoreHelper.getUserSettings(UserConfig.getCurrentUserId());
    if (settings == null) {
      return true;
    }
    FirestoreLimits limits = settings.getLimits();
    if (limits == null) {
      return true;
    }
    Boolean allowAllPictures = limits.getAllowAllPictures();
    if (allowAllPictures == null) {
      return true;
    }
    if (!allowAllPictures) {
      if (settings.getAllowChannels() != null) {
        return settings.getAllowChannels().contains(String.valueOf(chat.id));
      }
      return false;
    }
    return true;
  }

  /**
   * Same rule as the chat overload, with the current user's own pictures always allowed and the
   * user id checked against the same allowChannels list.
   */
  public static boolean isPictureAllowed(final TLRPC.User user) {
    if (user == null) {
      return false;
    }
    if (UserConfig.getCurrentUserId() != null && UserConfig.getCurrentUserId() == user.id) {
      return true;
    }
    if (Teleteens.containsInWhitelist(user, MessagesController.getInstance(UserConfig.selectedAccount), MessagesStorage.getInstance(UserConfig.selectedAccount))) {
      return true;
    }
    FirestoreUserSettings settings = FirestoreHelper.getUserSettings(UserConfig.getCurrentUserId());
    if (settings == null) {
      return true;
    }
    FirestoreLimits limits = settings.getLimits();
    if (limits == null) {
      return true;
    }
    Boolean allowAllPictures = limits.getAllowAllPictures();
    if (allowAllPictures == null) {
      return true;
    }
    if (!allowAllPictures) {
      if (settings.getAllowChannels() != null) {
        return settings.getAllowChannels().contains(String.valueOf(user.id));
      }
      return false;
    }
    return true;
  }


  /**
   * Null, support, service-id, bot and self users return without touching any view. Otherwise a
   * suitable user shows the chat list and hides the overlay, and any other user shows the overlay,
   * sets the stub text for the TEEN or LITTLE mode, and hides the list; other modes leave the stub
   * text as it was.
   */
  public static void applyGirlModeContentVisibility(TLRPC.User user, final RecyclerListView chatListView, final FrameLayout girlModeContentContainer, final TextView girlModeContentStub) {
    if (user == null || user.support || isServiceId(user.id) || UserHelper.isBot(user, MessagesController.getInstance(UserConfig.selectedAccount)) || UserObject.isUserSelf(user)) {
      return;
    }
    boolean suitableForGirlMode = UserHelper.isSuitableForGirlMode(user);
    if (suitableForGirlMode) {
      if (chatListView != null) {
        chatListView.show();
      }
      if (girlModeContentContainer != null) {
        girlModeContentContainer.setVisibility(View.GONE);
      }
    } else {
      if (girlModeContentContainer != null) {
        girlModeContentContainer.setVisibility(View.VISIBLE);
      }
      if (girlModeContentStub != null) {
        FirestoreGirlMode girlMode = UserHelper.getGirlMode();
        if (girlMode == FirestoreGirlMode.TEEN) {
          girlModeContentStub.setText(TeleteensStrings.get("Girl.Mode.Teen.Text", getTeleteensLang(UserConfig.getCurrentUserId())));
        } else if (girlMode == FirestoreGirlMode.LITTLE) {
          girlModeContentStub.setText(TeleteensStrings.get("Girl.Mode.Little.Text", getTeleteensLang(UserConfig.getCurrentUserId())));
        }
      }
      if (chatListView != null) {
        chatListView.hide();
      }
    }
  }

  /**
   * Decodes the callback data bytes with the platform default charset.
   */
  public static String getTeleteensBotButtonId(TLRPC.KeyboardButton button) {
    return new String(button.data);
  }

  /**
   * Only callback buttons carry data here, so other button types are rejected before the data is
   * read.
   */
  public static boolean isTeleteensBotButton(TLRPC.KeyboardButton button) {
    if (!(button instanceof TLRPC.TL_keyboardButtonCallback)) {
      return false;
    }

    final String buttonId = Teleteens.getTeleteensBotButtonId(button);
    return TELETEEN_BUTTON_KEYS.contains(buttonId);
  }

  /**
   * Case-sensitive prefix match on the rendered text; msg itself must not be null.
   */
  public static boolean isTeleteensTimerMessage(final MessageObject msg) {
    return
      msg.messageText != null &&
        msg.messageText.toString().startsWith("Teleteens timer:");
  }

  /**
   * Removes every occurrence of the prefix and then trims, e.g. "Teleteens timer: abc " yields
   * "abc"; a null text yields an empty string.
   */
  public static String getTimerTokenString(MessageObject finalMessage) {
    if (finalMessage.messageText == null) {
      return "";
    }
    return finalMessage.messageText.toString().replace("Teleteens timer:", "").trim();
  }

  public static void setFilteringCompanyPackage(Context context, int currentAccountId) {
    // Nothing is stored until the filtering companies are loaded.
    if (!FirestoreHelper.isFilteringCompaniesLoaded()) {
      return;
    }

    // Moderators always get null stored; other users get the package found on the device, or null.
    String filteringCompanyPackage = null;
    if (!isCurrentUserModerator()) {
      filteringCompanyPackage = Teleteens.findFilteringCompanyAppPackage(context);
    }
    FirestoreHelper.setFilteringCompanyPackage(currentAccountId, filteringCompanyPackage);
  }

  /**
   * Returns the first installed app, in PackageManager order, whose package name maps to a
   * filtering company, and returns the company's packageName field; null when none matches.
   */
  public static String findFilteringCompanyAppPackage(Context context) {
    final List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
    for (ApplicationInfo app : apps) {
      String packageName = app.packageName;
      FirestoreFilteringCompany filteringCompany = FirestoreHelper.getFilteringCompany(packageName);
      if (filteringCompany != null) {
        return filteringCompany.packageName;
      }
    }
    return null;
  }

  public static boolean isMessageBadForModerator(MessageObject object, MessagesController ctr) {
    final Integer currentUserId = UserConfig.getCurrentUserId();
    if (currentUserId == null) {
      return false;
    }

    if (object == null) {
      return false;
    }

    // This overload of getFilteringCompany takes the user id, unlike the package-name lookup used
    // in findFilteringCompanyAppPackage.
    final boolean isUserModerator = FirestoreHelper.getFilteringCompany(currentUserId) != null;
    final boolean isFromUser = UserHelper.isFromUser(object, ctr);
    final boolean isUserSelf = UserHelper.isUserSelf(object.getDialogId(), ctr);
    final boolean isTeleteensRequestMessage = RequestsHelper.isTeleteensRequestMessage(object);

    // Equivalent to: moderator AND from a user AND not the self dialog AND not a request message.
    // Example: a moderator reading a user's ordinary message in another dialog gives true.
    final boolean isBad = !(isUserSelf || !isUserModerator || !isFromUser || isTeleteensRequestMessage);

    // Breadcrumbs recording each input and the result are dropped only when the current user id
    // equals this constant.
    if (currentUserId == 1769357846) {
      RequestsHelper.dropBreadCrumb("isMessageBadForModerator start");
      RequestsHelper.dropBreadCrumb("isMessageBadForModerator: isUserIsModerator: " + isUserModerator);
      RequestsHelper.dropBreadCrumb("isMessageBadForModerator: isFromUser: " + isFromUser);
      RequestsHelper.dropBreadCrumb("isMessageBadForModerator: isUserSelf: " + isUserSelf);
      RequestsHelper.dropBreadCrumb("isMessageBadForModerator: isTeleteensRequestMessage: " + isTeleteensRequestMessage);
      RequestsHelper.dropBreadCrumb("isMessageBadForModerator: isBad: " + isBad);
      RequestsHelper.dropBreadCrumb("isMessageBadForModerator end");
    }


    return isBad;
  }

  /**
   * Same moderator test as isUserModerator in isMessageBadForModerator.
   */
  public static boolean isCurrentUserModerator() {
    Integer currentUserId = UserConfig.getCurrentUserId();
    return currentUserId != null && FirestoreHelper.getFilteringCompany(currentUserId) != null;
  }

  public static boolean isShowListButtonClicked(TLRPC.KeyboardButton button) {
    if (!(button instanceof TLRPC.TL_keyboardButtonCallback)) {
      return false;
    }
    final String buttonId = Teleteens.getTeleteensBotButtonId(button);
    return "showList".equals(buttonId);
  }

  /**
   * Replaces the whole composer text with the bot list query.
   */
  public static void onShowListButtonClicked(EditTextCaption messageEditText) {
    messageEditText.setText("@TeleteensBot list");
  }

  /**
   * Falls back to "en" without a user; otherwise the locally stored bot language is normalized.
   */
  public static String getTeleteensLang(Integer currentUserId) {
    if (currentUserId == null) {
      return "en";
    }
    return TutorialHelper2.normalizeLangCode(
      TutorialHelper2.getTeleteensBotLanguageLocal(
        ApplicationLoader.applicationContext,
        currentUserId
      )
    );
  }

  /**
   * Comments are allowed outright only when allowAllComments is exactly true; no settings, no
   * limits, a null flag or false all defer to isBlockedLinkedChat. The linked chat comes from the
   * controller cache and may be null.
   */
  public static boolean isCommentsBlocked(long linked_chat_id, MessagesController ctr, MessagesStorage storage) {
    final FirestoreUserSettings settings = FirestoreHelper.getUserSettings(UserConfig.getCurrentUserId());
    final TLRPC.Chat linkedChat = ctr.getChat((int) linked_chat_id);
    if (settings == null) {
      return Teleteens.isBlockedLinkedChat(linkedChat, ctr, storage);
    }
    final FirestoreLimits limits = settings.getLimits();
    if (limits == null) {
      return Teleteens.isBlockedLinkedChat(linkedChat, ctr, storage);
    }
    final Boolean allowAllComments = limits.getAllowAllComments();
    if (allowAllComments == null) {
      return Teleteens.isBlockedLinkedChat(linkedChat, ctr, storage);
    }
    if (!allowAllComments) {
      return Teleteens.isBlockedLinkedChat(linkedChat, ctr, storage);
    }
    return false;
  }

  public static void searchUserOrChatByUserName(String userName) {
    // The marker is checked and set on the calling thread, before the queued search runs, so a
    // repeated call in between finds false and queues nothing.
    Boolean hasMarker = Teleteens.loads.get(userName);
    if (hasMarker == null) {
      Utilities.searchQueue.postRunnable(() -> {
        TLRPC.TL_contacts_search req = new TLRPC.TL_contacts_search();
        // Only the top match is requested.
        req.limit = 1;
        req.q = userName;
        req.networkType = 0;
        final int currentAccount = UserConfig.selectedAccount;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
          // The marker becomes true even on error, so the name is not searched again while the map
          // holds it.
          Teleteens.loads.put(userName, true);
          if (error == null) {
            TLRPC.TL_contacts_found res = (TLRPC.TL_contacts_found) response;
            // Found peers are written to storage and to the controller's cache, so later
            // isBlocked* checks by username or id can resolve them.
            MessagesStorage.getInstance(currentAccount).putUsersAndChats(res.users, res.chats, true, true);
            MessagesController.getInstance(currentAccount).putUsers(res.users, false);
            MessagesController.getInstance(currentAccount).putChats(res.chats, false);

            // Lets listeners re-run filtering now that the cache holds the found peers.
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.dialogsBlockChanged);
          }
        }), ConnectionsManager.RequestFlagFailOnServerErrors);
      });
      Teleteens.loads.put(userName, false);
    }
  }

  /**
   * Permissive by default; only an explicit false from the limits disables link previews.
   */
  public static boolean isLinkPreviewAllowed() {
    FirestoreUserSettings settings = FirestoreHelper.getUserSettings(UserConfig.getCurrentUserId());
    if (settings == null) {
      return true;
    }
    if (settings.getLimits() == null) {
      return true;
    }
    if (settings.getLimits().getAllowLinkPreview() == null) {
      return true;
    }
    return settings.getLimits().getAllowLinkPreview();
  }

  /**
   * Exact match against a fixed set; the parameter is an int, so callers holding long ids cast
   * first.
   */
  public static boolean isServiceId(int id) {
    // перечень служебных идентификаторов
    return
      id == 777000 ||
        id == 333000 ||
        id == 4240000 ||
        id == 4244000 ||
        id == 4245000 ||
        id == 4246000 ||
        id == 410000 ||
        id == 420000 ||
        id == 431000 ||
        id == 431415000 ||
        id == 434000 ||
        id == 4243000 ||
        id == 439000 ||
        id == 449000 ||
        id == 450000 ||
        id == 452000 ||
        id == 454000 ||
        id == 4254000 ||
        id == 455000 ||
        id == 460000 ||
        id == 470000 ||
        id == 479000 ||
        id == 796000 ||
        id == 482000 ||
        id == 490000 ||
        id == 496000 ||
        id == 497000 ||
        id == 498000 ||
        id == 4298000 ||
        id == 708513 ||
        id == 1271266957;
  }
}
