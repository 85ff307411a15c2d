// Stand-in for RongCloud IMKit's RongIM (io.rong.imkit): an in-memory IM with conversations, unread counts and a small chat screen.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

public class RongIM {
    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    private static final RongIM INSTANCE = new RongIM();
    private final List<Conversation> conversations = new ArrayList<>(); // latest first
    private final Map<String, List<String>> lines = new HashMap<>();
    private final Map<OnReceiveUnreadCountChangedListener, Conversation.ConversationType[]> listeners = new LinkedHashMap<>();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** null while there is no conversation yet. */
    public List<Conversation> getConversationList() {
        return conversations.isEmpty() ? null : new ArrayList<>(conversations);
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        listeners.put(listener, types);
        listener.onMessageIncreased(unreadCount(types));
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        // This starts the stub's own screen by class, with extras. IMKit instead starts a view
        // intent on a conversation URI, and the app's manifest must declare an intent filter for
        // that URI.
        Intent intent = new Intent(context, ConversationActivity.class)
                .putExtra("type", type.name()).putExtra("targetId", targetId).putExtra("title", title);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A text message from targetId arrives (the entry point of the absent IM service); it counts as unread. */
    public void onReceived(Conversation.ConversationType type, String targetId, String text) {
        Conversation c = add(type, targetId, text, "对方：");
        c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
        notifyUnread();
    }

    void send(Conversation.ConversationType type, String targetId, String text) {
        add(type, targetId, text, "我：");
    }

    void clearUnread(Conversation.ConversationType type, String targetId) {
        Conversation c = find(type, targetId);
        if (c != null && c.getUnreadMessageCount() > 0) {
            c.setUnreadMessageCount(0);
            notifyUnread();
        }
    }

    /** The live list of shown lines of one conversation. */
    List<String> getLines(Conversation.ConversationType type, String targetId) {
        String key = type + ":" + targetId;
        if (!lines.containsKey(key)) lines.put(key, new ArrayList<String>());
        return lines.get(key);
    }

    private Conversation add(Conversation.ConversationType type, String targetId, String text, String who) {
        Conversation c = find(type, targetId);
        if (c == null) c = new Conversation(type, targetId);
        conversations.remove(c);
        conversations.add(0, c);
        c.setLatestMessage(new TextMessage(text));
        c.setSentTime(System.currentTimeMillis());
        getLines(type, targetId).add(who + text);
        return c;
    }

    private Conversation find(Conversation.ConversationType type, String targetId) {
        for (Conversation c : conversations) {
            if (c.getConversationType() == type && c.getTargetId().equals(targetId)) return c;
        }
        return null;
    }

    private int unreadCount(Conversation.ConversationType[] types) {
        int count = 0;
        for (Conversation c : conversations) {
            if (Arrays.asList(types).contains(c.getConversationType())) count += c.getUnreadMessageCount();
        }
        return count;
    }

    private void notifyUnread() {
        for (Map.Entry<OnReceiveUnreadCountChangedListener, Conversation.ConversationType[]> e : new ArrayList<>(listeners.entrySet())) {
            e.getKey().onMessageIncreased(unreadCount(e.getValue()));
        }
    }
}
