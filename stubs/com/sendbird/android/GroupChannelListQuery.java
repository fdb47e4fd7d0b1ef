// Stand-in for the SendBird Android SDK v3 (not served by any registry): pages through the group
// channels the connected user is a member of, the most recently active first (newest message,
// or creation time for a channel without messages). Channels without messages are listed unless
// setIncludeEmpty(false). Each next() answers on the main thread with the following page.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupChannelListQuery {

    public interface GroupChannelListQueryResultHandler {
        void onResult(List<GroupChannel> channels, SendBirdException e);
    }

    // Guarded by StandInServer.LOCK.
    private int limit = 20;
    private boolean includeEmpty = true;
    private int offset;
    private boolean hasNext = true;
    private boolean loading;

    GroupChannelListQuery() {
    }

    public void setLimit(int limit) {
        synchronized (StandInServer.LOCK) {
            this.limit = Math.max(1, limit);
        }
    }

    public void setIncludeEmpty(boolean includeEmpty) {
        synchronized (StandInServer.LOCK) {
            this.includeEmpty = includeEmpty;
        }
    }

    public boolean hasNext() {
        synchronized (StandInServer.LOCK) {
            return hasNext;
        }
    }

    public boolean isLoading() {
        synchronized (StandInServer.LOCK) {
            return loading;
        }
    }

    /**
     * A call made while an earlier page is still loading is queued here and answered as the
     * following page, unlike SendBird's SDK, which answers such a call at once with a
     * query-in-progress error.
     */
    public void next(final GroupChannelListQueryResultHandler handler) {
        synchronized (StandInServer.LOCK) {
            loading = true;
        }
        StandInServer.post(new Runnable() {
            @Override
            public void run() {
                List<GroupChannel> page = null;
                SendBirdException error;
                synchronized (StandInServer.LOCK) {
                    loading = false;
                    error = SendBird.connectionError();
                    if (error == null) {
                        List<GroupChannel> mine = myChannelsLocked(SendBird.openUser());
                        int from = Math.min(offset, mine.size());
                        int to = Math.min(from + limit, mine.size());
                        page = new ArrayList<>(mine.subList(from, to));
                        offset = to;
                        hasNext = to < mine.size();
                    }
                }
                if (handler != null) {
                    handler.onResult(page, error);
                }
            }
        });
    }

    private List<GroupChannel> myChannelsLocked(User user) {
        List<GroupChannel> mine = new ArrayList<>();
        for (GroupChannel channel : StandInServer.CHANNELS.values()) {
            if (channel.accessError(user) == null && (includeEmpty || !channel.messages.isEmpty())) {
                mine.add(channel);
            }
        }
        Collections.sort(mine, new Comparator<GroupChannel>() {
            @Override
            public int compare(GroupChannel a, GroupChannel b) {
                return Long.compare(activity(b), activity(a));
            }
        });
        return mine;
    }

    private static long activity(GroupChannel channel) {
        return channel.messages.isEmpty()
                ? channel.getCreatedAt()
                : channel.messages.get(channel.messages.size() - 1).getCreatedAt();
    }
}
