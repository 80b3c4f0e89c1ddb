/* Part of the API stand-in (see ApiServer): the notifications a provider sees. */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Notifications {
    static class Notice {
        String providerId, title, message, from, to;
    }

    final ApiServer server;
    final List<Notice> notices = new ArrayList<>();

    Notifications(ApiServer server) {
        this.server = server;
    }

    /** A notice for one provider (or, with providerId "", for all), valid today. */
    void add(String providerId, String title, String message) {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        add(providerId, title, message, today, today);
    }

    void add(String providerId, String title, String message, String from, String to) {
        Notice n = new Notice();
        n.providerId = providerId;
        n.title = title;
        n.message = message;
        n.from = from;
        n.to = to;
        notices.add(n);
    }

    void register() {
    }
}
