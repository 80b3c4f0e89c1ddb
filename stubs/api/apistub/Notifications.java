/* Part of the API stand-in (see ApiServer): the notifications a provider sees, valid from one day to another. */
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
        server.path("Task/notification_provider", r -> {
            String date = r.get("date");
            JsonArray array = new JsonArray();
            for (int i = notices.size() - 1; i >= 0; i--) {
                Notice n = notices.get(i);
                boolean mine = n.providerId.isEmpty() || n.providerId.equals(r.get("provider_id"));
                if (!mine || date.compareTo(n.from) < 0 || date.compareTo(n.to) > 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("notification_id", String.valueOf(i + 1));
                o.addProperty("notification_title", n.title);
                o.addProperty("expire_date", n.to);
                o.addProperty("notification_message", n.message);
                array.add(o);
            }
            return array;
        });
        // the administrator's notice: for one provider (provider_mobile) or all, from_date to expire_date
        server.open("Admin/add_notification", r -> {
            String providerId = "";
            if (!r.get("provider_mobile").isEmpty()) {
                Accounts.Provider p = server.accounts.byMobile(r.get("provider_mobile"));
                if (p == null) throw new ApiServer.Refusal("This mobile number is not registered");
                providerId = p.id;
            }
            String day = "\\d{4}-\\d{2}-\\d{2}";
            if (!r.get("from_date").matches(day) || !r.get("expire_date").matches(day)) throw new ApiServer.Refusal("Dates are written yyyy-MM-dd");
            add(providerId, r.get("title"), r.get("message"), r.get("from_date"), r.get("expire_date"));
            return Accounts.message("The notification is added");
        });
    }
}
