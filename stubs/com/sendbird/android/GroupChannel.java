// Stand-in for the SendBird Android SDK v3 (not served by any registry): a private chat among its
// members, kept by the in-process StandInServer. Per member it records when that member last read
// the channel, which gives the unread count.
//
// Events the connected client's channel handlers get (on the main thread), while the connected
// user is a member: a message from another member -> onMessageReceived, then onChannelChanged;
// new members -> onUserJoined per member, then onChannelChanged; a member leaves (the connected
// user too) -> onUserLeft, then onChannelChanged if the connected user is still a member; a new
// channel or a new name -> onChannelChanged. One's own sendUserMessage only gets its onSent.
//
// Stand-in entries for the backend stand-in and tests (not SDK API; each acts at once, as the
// server would, and throws IllegalArgumentException on a bad url or user):
//   createChannelForStandIn(url, name, userIds)   url null or empty -> a fresh url is made
//   inviteForStandIn(url, userIds)                adds the users not yet members
//   leaveForStandIn(url, userId)                  removes one member
//   renameForStandIn(url, name)
//   sendUserMessageForStandIn(url, senderUserId, message, data)   a member posts a text message
//   sendAdminMessageForStandIn(url, message, data)
//   getChannelForStandIn(url)                     the channel, or null
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChannel extends BaseChannel {

    public interface GroupChannelGetHandler {
        void onResult(GroupChannel channel, SendBirdException e);
    }

    public interface GroupChannelLeaveHandler {
        void onResult(SendBirdException e);
    }

    // Guarded by StandInServer.LOCK.
    private final List<User> members = new ArrayList<>();
    private final Map<String, Long> lastReadAt = new HashMap<>();

    private GroupChannel(String url, String name, long createdAt) {
        super(url, name, createdAt);
    }

    /** The channel with this url; an error when there is none or the client is not connected. */
    public static void getChannel(final String url, final GroupChannelGetHandler handler) {
        StandInServer.post(new Runnable() {
            @Override
            public void run() {
                GroupChannel channel = null;
                SendBirdException error;
                synchronized (StandInServer.LOCK) {
                    error = SendBird.connectionError();
                    if (error == null) {
                        channel = url != null ? StandInServer.CHANNELS.get(url) : null;
                        if (channel == null) {
                            error = new SendBirdException("Channel not found: " + url,
                                    SendBirdException.ERR_CHANNEL_NOT_FOUND);
                        }
                    }
                }
                if (handler != null) {
                    handler.onResult(error == null ? channel : null, error);
                }
            }
        });
    }

    /** Lists the channels the connected user is a member of (see GroupChannelListQuery). */
    public static GroupChannelListQuery createMyGroupChannelListQuery() {
        return new GroupChannelListQuery();
    }

    @Override
    public ChannelType getType() {
        return ChannelType.GROUP;
    }

    public List<User> getMembers() {
        synchronized (StandInServer.LOCK) {
            return new ArrayList<>(members);
        }
    }

    public int getMemberCount() {
        synchronized (StandInServer.LOCK) {
            return members.size();
        }
    }

    /** Messages newer than the connected user's last read, not sent by that user; 0 when not connected. */
    public int getUnreadMessageCount() {
        synchronized (StandInServer.LOCK) {
            User user = SendBird.openUser();
            if (user == null || !isMemberLocked(user.getUserId())) {
                return 0;
            }
            long readAt = lastReadAt.containsKey(user.getUserId()) ? lastReadAt.get(user.getUserId()) : 0L;
            int count = 0;
            for (int i = messages.size() - 1; i >= 0; i--) {
                BaseMessage m = messages.get(i);
                if (m.getCreatedAt() <= readAt) {
                    break;
                }
                if (!(m instanceof UserMessage) || !((UserMessage) m).getSender().equals(user)) {
                    count++;
                }
            }
            return count;
        }
    }

    /** The newest message, or null when there is none. */
    public BaseMessage getLastMessage() {
        synchronized (StandInServer.LOCK) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** Records that the connected user has read everything so far; nothing when not a member. */
    public void markAsRead() {
        synchronized (StandInServer.LOCK) {
            User user = SendBird.openUser();
            if (user != null && isMemberLocked(user.getUserId())) {
                markReadLocked(user.getUserId());
            }
        }
    }

    /** The connected user leaves; the result comes first, then the handlers' onUserLeft. */
    public void leave(final GroupChannelLeaveHandler handler) {
        StandInServer.post(new Runnable() {
            @Override
            public void run() {
                SendBirdException error;
                synchronized (StandInServer.LOCK) {
                    error = SendBird.connectionError();
                    User user = SendBird.openUser();
                    if (error == null) {
                        error = accessError(user);
                    }
                    if (error == null) {
                        removeMemberLocked(user);
                    }
                }
                if (handler != null) {
                    handler.onResult(error);
                }
            }
        });
    }

    @Override
    SendBirdException accessError(User user) {
        if (user == null || !isMemberLocked(user.getUserId())) {
            return new SendBirdException("Not a member of " + getUrl(), SendBirdException.ERR_NOT_A_MEMBER);
        }
        return null;
    }

    @Override
    void afterStored(BaseMessage message) {
        if (message instanceof UserMessage) {
            // Posting implies having read the channel up to one's own message.
            markReadLocked(((UserMessage) message).getSender().getUserId());
        }
    }

    // ---- stand-in entries (see the comment at the top of this file) ----

    public static GroupChannel createChannelForStandIn(String url, String name, List<String> userIds) {
        synchronized (StandInServer.LOCK) {
            String channelUrl = url == null || url.isEmpty() ? StandInServer.newChannelUrl() : url;
            if (StandInServer.CHANNELS.containsKey(channelUrl)) {
                throw new IllegalArgumentException("channel exists: " + channelUrl);
            }
            GroupChannel channel = new GroupChannel(channelUrl, name, StandInServer.now());
            if (userIds != null) {
                for (String userId : userIds) {
                    if (userId != null && !userId.isEmpty() && !channel.isMemberLocked(userId)) {
                        channel.members.add(StandInServer.user(userId));
                        channel.lastReadAt.put(userId, channel.getCreatedAt());
                    }
                }
            }
            StandInServer.CHANNELS.put(channelUrl, channel);
            channel.notifyChangedLocked();
            return channel;
        }
    }

    public static void inviteForStandIn(String url, List<String> userIds) {
        synchronized (StandInServer.LOCK) {
            final GroupChannel channel = existing(url);
            final List<User> added = new ArrayList<>();
            if (userIds != null) {
                for (String userId : userIds) {
                    if (userId != null && !userId.isEmpty() && !channel.isMemberLocked(userId)) {
                        User user = StandInServer.user(userId);
                        channel.members.add(user);
                        channel.lastReadAt.put(userId, StandInServer.now());
                        added.add(user);
                    }
                }
            }
            if (!added.isEmpty() && channel.clientIsMemberLocked()) {
                SendBird.deliver(new SendBird.ChannelEvent() {
                    @Override
                    public void deliver(SendBird.ChannelHandler handler) {
                        for (User user : added) {
                            handler.onUserJoined(channel, user);
                        }
                        handler.onChannelChanged(channel);
                    }
                });
            }
        }
    }

    public static void leaveForStandIn(String url, String userId) {
        synchronized (StandInServer.LOCK) {
            GroupChannel channel = existing(url);
            if (userId == null || !channel.isMemberLocked(userId)) {
                throw new IllegalArgumentException("not a member of " + url + ": " + userId);
            }
            channel.removeMemberLocked(StandInServer.user(userId));
        }
    }

    public static void renameForStandIn(String url, String name) {
        synchronized (StandInServer.LOCK) {
            GroupChannel channel = existing(url);
            channel.setNameLocked(name);
            channel.notifyChangedLocked();
        }
    }

    public static UserMessage sendUserMessageForStandIn(String url, String senderUserId, String message, String data) {
        synchronized (StandInServer.LOCK) {
            GroupChannel channel = existing(url);
            if (senderUserId == null || !channel.isMemberLocked(senderUserId)) {
                throw new IllegalArgumentException("not a member of " + url + ": " + senderUserId);
            }
            UserMessage stored = new UserMessage(StandInServer.nextMessageId(), channel.getUrl(), StandInServer.now(),
                    "", StandInServer.user(senderUserId), message, data, "");
            channel.messages.add(stored);
            channel.afterStored(stored);
            channel.notifyReceivedLocked(stored, senderUserId);
            return stored;
        }
    }

    public static AdminMessage sendAdminMessageForStandIn(String url, String message, String data) {
        synchronized (StandInServer.LOCK) {
            GroupChannel channel = existing(url);
            AdminMessage stored = new AdminMessage(StandInServer.nextMessageId(), channel.getUrl(),
                    StandInServer.now(), "", message, data);
            channel.messages.add(stored);
            channel.notifyReceivedLocked(stored, null);
            return stored;
        }
    }

    public static GroupChannel getChannelForStandIn(String url) {
        synchronized (StandInServer.LOCK) {
            return url != null ? StandInServer.CHANNELS.get(url) : null;
        }
    }

    // ---- helpers, all called under LOCK ----

    private static GroupChannel existing(String url) {
        GroupChannel channel = url != null ? StandInServer.CHANNELS.get(url) : null;
        if (channel == null) {
            throw new IllegalArgumentException("no channel " + url);
        }
        return channel;
    }

    private boolean isMemberLocked(String userId) {
        for (User member : members) {
            if (member.getUserId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private boolean clientIsMemberLocked() {
        User user = SendBird.openUser();
        return user != null && isMemberLocked(user.getUserId());
    }

    private void markReadLocked(String userId) {
        long newest = messages.isEmpty() ? getCreatedAt() : messages.get(messages.size() - 1).getCreatedAt();
        Long previous = lastReadAt.get(userId);
        lastReadAt.put(userId, previous == null ? newest : Math.max(previous, newest));
    }

    private void removeMemberLocked(final User user) {
        final boolean clientWasMember = clientIsMemberLocked();
        members.remove(user);
        lastReadAt.remove(user.getUserId());
        if (clientWasMember) {
            final boolean clientStillMember = clientIsMemberLocked();
            final GroupChannel channel = this;
            SendBird.deliver(new SendBird.ChannelEvent() {
                @Override
                public void deliver(SendBird.ChannelHandler handler) {
                    handler.onUserLeft(channel, user);
                    if (clientStillMember) {
                        handler.onChannelChanged(channel);
                    }
                }
            });
        }
    }

    private void notifyChangedLocked() {
        if (clientIsMemberLocked()) {
            final GroupChannel channel = this;
            SendBird.deliver(new SendBird.ChannelEvent() {
                @Override
                public void deliver(SendBird.ChannelHandler handler) {
                    handler.onChannelChanged(channel);
                }
            });
        }
    }

    private void notifyReceivedLocked(final BaseMessage message, String senderUserId) {
        User client = SendBird.openUser();
        if (client != null && isMemberLocked(client.getUserId()) && !client.getUserId().equals(senderUserId)) {
            final GroupChannel channel = this;
            SendBird.deliver(new SendBird.ChannelEvent() {
                @Override
                public void deliver(SendBird.ChannelHandler handler) {
                    handler.onMessageReceived(channel, message);
                    handler.onChannelChanged(channel);
                }
            });
        }
    }

    @Override
    public String toString() {
        return "GroupChannel{" + getUrl() + "}";
    }
}
