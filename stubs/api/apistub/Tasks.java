/*
 * Part of the API stand-in (see ApiServer): tasks from request to payment, the provider's status
 * polling, service lists, summary and ratings, and the customer's acts (Customer/create_task, Customer/task, Customer/cancel_task).
 * Status codes: "0" new request, "1" accepted, "4" closed (paid, or cancelled by the provider),
 * "5" rejected by the provider, "6" cancelled by the customer, "7" not answered in time.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Tasks {
    static final double TAX_RATE = 0.15;
    static final String MONTHLY_TARGET = "20";

    static class Task {
        String id, number, providerId, serviceId, type, status = "0", scheduleDate = "", address, latitude, longitude;
        String paymentType, startCode, customerId, customerName, customerEmail, customerMobile, customerPicture = "";
        double hourlyFare, discount, hours, tax, total;
        long created, respondBy, accepted, otpVerified, completed, paid;
        String preImage = "", postImage = "", preComments = "", postComments = "", transactionId = "";
        /** The rating the provider gave the customer, and the customer's of the provider. */
        String providerRating = "", providerComments = "", customerRating = "";
        boolean cancelledByProvider, active, reported;
    }

    final ApiServer server;
    final Map<String, Task> tasks = new LinkedHashMap<>();
    int nextId = 1;

    Tasks(ApiServer server) {
        this.server = server;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static String date(long millis) {
        return millis == 0 ? "" : new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).format(new Date(millis));
    }

    void register() {
        server.path("Task/provider_status", r -> {
            Accounts.Provider p = server.accounts.provider(r.get("provider_id"));
            p.online = r.get("online_status").equals("1");
            p.latitude = r.get("latitude");
            p.longitude = r.get("longtitude");
            Task acted = r.get("task_id").isEmpty() ? null : tasks.get(r.get("task_id"));
            if (acted != null && acted.providerId.equals(p.id)) act(acted, r.get("task_action"));
            JsonObject data = new JsonObject();
            data.addProperty("provider_id", p.id);
            data.addProperty("account_status", p.accountStatus);
            data.add("task", current(p, r.get("task_id")));
            return data;
        });
        server.path("Task/start_task_otp_validation", r -> {
            Task t = ongoing(r.get("provider_id"), r.get("task_id"));
            if (t.otpVerified != 0) throw new ApiServer.Refusal("The service has already started");
            if (!t.startCode.equals(r.get("otp"))) throw new ApiServer.Refusal("The start code is wrong");
            t.otpVerified = System.currentTimeMillis();
            return Accounts.message("The service has started");
        });
        server.path("Task/task_completed", r -> {
            Task t = ongoing(r.get("provider_id"), r.get("task_id"));
            if (t.otpVerified == 0) throw new ApiServer.Refusal("The service has not started");
            if (t.completed != 0) throw new ApiServer.Refusal("The service has already ended");
            try {
                t.hours = Double.parseDouble(r.get("total_hours"));
            } catch (NumberFormatException e) {
                throw new ApiServer.Refusal("total_hours is not a number");
            }
            if (r.files.containsKey("before_service_img")) t.preImage = server.store(r.files.get("before_service_img"));
            if (r.files.containsKey("after_service_img")) t.postImage = server.store(r.files.get("after_service_img"));
            t.preComments = r.get("pre_comments");
            t.postComments = r.get("post_comments");
            double fare = Math.round(t.hourlyFare * t.hours * 100) / 100.0;
            t.tax = Math.round(fare * TAX_RATE * 100) / 100.0;
            t.total = Math.max(0, fare + t.tax - t.discount);
            t.completed = System.currentTimeMillis();
            return bill(t);
        });
        server.path("Task/charge", r -> {
            Task t = ongoing(r.get("provider_id"), r.get("task_id"));
            if (t.completed == 0) throw new ApiServer.Refusal("The service has not ended");
            if (!t.customerId.equals(r.get("user_id"))) throw new ApiServer.Refusal("This task is not the customer's");
            if (Math.abs(Double.parseDouble(r.get("amount")) - t.total) > 0.005) throw new ApiServer.Refusal("The amount is not the bill's total");
            t.paid = System.currentTimeMillis();
            t.transactionId = r.get("transaction_id");
            close(t, "4");
            server.notifications.add(t.providerId, "Payment received", "SR " + money(t.total) + " for task " + t.number);
            return Accounts.message("The payment is recorded");
        });
        server.path("Task/cancel_task_byprovider", r -> {
            Task t = ongoing(r.get("provider_id"), r.get("task_id"));
            if (t.completed != 0) throw new ApiServer.Refusal("The service has already ended");
            t.cancelledByProvider = true;
            close(t, "4");
            return Accounts.message("The task is cancelled");
        });
        server.path("Task/myservices", r -> {
            Accounts.Provider p = server.accounts.provider(r.get("provider_id"));
            List<Task> past = new ArrayList<>(), upcoming = new ArrayList<>(), cancelled = new ArrayList<>();
            double earning = 0;
            int completed = 0;
            Calendar month = Calendar.getInstance();
            for (Task t : tasks.values()) {
                if (!t.providerId.equals(p.id)) continue;
                if (t.paid != 0) {
                    past.add(0, t);
                    Calendar paid = Calendar.getInstance();
                    paid.setTimeInMillis(t.paid);
                    if (paid.get(Calendar.YEAR) == month.get(Calendar.YEAR) && paid.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                        earning += t.total;
                        completed++;
                    }
                } else if (t.status.equals("6") || t.cancelledByProvider) {
                    cancelled.add(0, t);
                } else if (t.status.equals("1") && t.type.equals("2")) {
                    upcoming.add(t);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("total_earning", money(earning));
            data.addProperty("total_target", MONTHLY_TARGET);
            data.addProperty("completed_target", String.valueOf(completed));
            data.add("past_services", records(past));
            data.add("upcoming_services", records(upcoming));
            data.add("cancel_services", records(cancelled));
            return data;
        });
    }

    /** The records the provider looks back at: the summary, reviews and ratings. */
    void registerRecords() {
        server.path("Task/provider_summary", r -> summary(server.accounts.provider(r.get("provider_id")),
                r.get("filter_type"), r.get("from_date"), r.get("to_date")));
        server.path("Task/review_rating_provider", r -> {
            Accounts.Provider p = server.accounts.provider(r.get("provider_id"));
            JsonArray array = new JsonArray();
            for (Task t : tasks.values()) {
                if (!t.providerId.equals(p.id) || t.paid == 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("task_id", t.id);
                o.addProperty("user_id", t.customerId);
                o.addProperty("date", date(t.paid));
                o.addProperty("service_type", server.catalogue.name(t.serviceId));
                o.addProperty("amount", money(t.total));
                o.addProperty("user_picture", t.customerPicture);
                o.addProperty("user_name", t.customerName);
                o.addProperty("rating", t.providerRating);
                array.add(o);
            }
            return array;
        });
        server.path("Task/feedback", r -> {
            Task t = tasks.get(r.get("task_id"));
            if (t == null || !t.providerId.equals(r.get("provider_id")) || !t.customerId.equals(r.get("user_id"))) {
                throw new ApiServer.Refusal("No such task");
            }
            if (t.paid == 0) throw new ApiServer.Refusal("The task is not finished");
            double rating;
            try {
                rating = Double.parseDouble(r.get("rating"));
            } catch (NumberFormatException e) {
                throw new ApiServer.Refusal("The rating is not a number");
            }
            if (rating < 0 || rating > 5) throw new ApiServer.Refusal("The rating goes from 0 to 5");
            t.providerRating = r.get("rating");
            t.providerComments = r.get("comments");
            return new com.google.gson.JsonPrimitive("Thank you for rating " + t.customerName);
        });
    }

    static boolean within(long millis, long from, long to) {
        return millis != 0 && millis >= from && millis < to;
    }

    /** Month start of "MM-yyyy", or of the month after with next set. */
    static long month(String text, boolean next) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("MM-yyyy", Locale.US).parse(text));
            if (next) c.add(Calendar.MONTH, 1);
            return c.getTimeInMillis();
        } catch (java.text.ParseException e) {
            throw new ApiServer.Refusal("A month is written MM-yyyy");
        }
    }

    JsonObject summary(Accounts.Provider p, String filterType, String fromDate, String toDate) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long thisMonth = c.getTimeInMillis(), now = System.currentTimeMillis(), day = 24 * 3600000L;
        c.add(Calendar.MONTH, 1);
        long from, to = c.getTimeInMillis();
        c.add(Calendar.MONTH, -6);
        from = c.getTimeInMillis();
        if (filterType.equals("3")) {
            from = month(fromDate, false);
            to = month(toDate, true);
            if (from >= to) throw new ApiServer.Refusal("The first month is after the last");
        }
        int total = 0, approved = 0, rejected = 0, completed = 0, monthScheduled = 0, weekScheduled = 0;
        double earning = 0, revenue = 0, lastYear = 0, lastWeek = 0, scheduled = 0;
        Map<String, double[]> months = new LinkedHashMap<>();
        SimpleDateFormat label = new SimpleDateFormat("MMM yyyy", Locale.US);
        for (Calendar m = calendar(from); m.getTimeInMillis() < to; m.add(Calendar.MONTH, 1)) {
            months.put(label.format(m.getTime()), new double[2]);
        }
        for (Task t : tasks.values()) {
            if (!t.providerId.equals(p.id)) continue;
            if (t.paid != 0) {
                earning += t.total;
                if (t.paid >= thisMonth) completed++;
                if (within(t.paid, now - 365 * day, now + 1)) lastYear += t.total;
                if (within(t.paid, now - 7 * day, now + 1)) lastWeek += t.total;
                if (t.type.equals("2")) scheduled += t.total;
            }
            if (t.type.equals("2") && t.created >= thisMonth) monthScheduled++;
            if (t.type.equals("2") && t.created >= now - 7 * day) weekScheduled++;
            if (!within(t.created, from, to)) continue;
            total++;
            if (t.accepted != 0) approved++;
            if (t.status.equals("5") || t.status.equals("7")) rejected++;
            double[] m = months.get(label.format(new Date(t.created)));
            if (t.paid != 0) {
                revenue += t.total;
                m[0] += t.total;
            }
            if (t.type.equals("2")) m[1]++;
        }
        JsonArray revenueServices = new JsonArray(), scheduleServices = new JsonArray();
        for (Map.Entry<String, double[]> m : months.entrySet()) {
            JsonObject r = new JsonObject();
            r.addProperty("month", m.getKey());
            r.addProperty("total_revenue", money(m.getValue()[0]));
            revenueServices.add(r);
            JsonObject s = new JsonObject();
            s.addProperty("month", m.getKey());
            s.addProperty("total_services", String.valueOf((int) m.getValue()[1]));
            scheduleServices.add(s);
        }
        JsonObject o = new JsonObject();
        o.addProperty("provider_name", p.firstName + " " + p.lastName);
        o.addProperty("provider_picture", p.picture);
        o.addProperty("total_target", MONTHLY_TARGET);
        o.addProperty("completed_target", String.valueOf(completed));
        o.addProperty("total_earning", money(earning));
        o.addProperty("total_service", String.valueOf(total));
        o.addProperty("approved_service", String.valueOf(approved));
        o.addProperty("rejected_service", String.valueOf(rejected));
        o.addProperty("total_revenue", money(revenue));
        o.addProperty("last_year_revenue", money(lastYear));
        o.addProperty("last_week_revenue", money(lastWeek));
        o.addProperty("schedule_earning", money(scheduled));
        o.addProperty("current_month_schedule_services", String.valueOf(monthScheduled));
        o.addProperty("current_week_schedule_services", String.valueOf(weekScheduled));
        o.add("revenue_services", revenueServices);
        o.add("schedule_services", scheduleServices);
        return o;
    }

    static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    /** The customer's acts, which no screen of this app makes. */
    void registerCustomer() {
        server.open("Customer/create_task", r -> {
            Accounts.Provider p = server.accounts.byMobile(r.get("provider_mobile"));
            if (p == null) throw new ApiServer.Refusal("No provider has this mobile number");
            if (!p.accountStatus.equals("1")) throw new ApiServer.Refusal("The provider is not approved");
            String type = r.get("task_type").isEmpty() ? "1" : r.get("task_type");
            if (type.equals("1") && !p.online) throw new ApiServer.Refusal("The provider is offline");
            if (type.equals("2") && r.get("schedule_date").isEmpty()) throw new ApiServer.Refusal("A scheduled task needs its date");
            Task t = new Task();
            t.id = String.valueOf(nextId++);
            t.number = "T" + (1000 + Integer.parseInt(t.id));
            t.providerId = p.id;
            t.serviceId = r.get("service_id").isEmpty() ? "1" : r.get("service_id");
            server.catalogue.name(t.serviceId);
            t.type = type;
            t.scheduleDate = r.get("schedule_date");
            t.address = r.get("address");
            t.latitude = r.get("latitude");
            t.longitude = r.get("longtitude");
            t.paymentType = r.get("payment_type").isEmpty() ? "1" : r.get("payment_type");
            t.hourlyFare = Double.parseDouble(r.get("hourly_fare").isEmpty() ? "100" : r.get("hourly_fare"));
            t.discount = Double.parseDouble(r.get("discount").isEmpty() ? "0" : r.get("discount"));
            t.customerId = r.get("user_id").isEmpty() ? "c" + t.id : r.get("user_id");
            t.customerName = r.get("name");
            t.customerEmail = r.get("email");
            t.customerMobile = r.get("mobile");
            t.startCode = String.valueOf(10000 + server.random.nextInt(90000));
            t.created = System.currentTimeMillis();
            t.respondBy = t.created + 1000L * Integer.parseInt(r.get("respond_seconds").isEmpty() ? "60" : r.get("respond_seconds"));
            tasks.put(t.id, t);
            server.notifications.add(p.id, "New request", "A customer asks for " + server.catalogue.name(t.serviceId));
            JsonObject data = new JsonObject();
            data.addProperty("task_id", t.id);
            data.addProperty("task_no", t.number);
            data.addProperty("start_code", t.startCode);
            return data;
        });
        server.open("Customer/task", r -> {
            Task t = tasks.get(r.get("task_id"));
            if (t == null) throw new ApiServer.Refusal("No such task");
            return bill(t);
        });
        server.open("Customer/cancel_task", r -> {
            Task t = tasks.get(r.get("task_id"));
            if (t == null) throw new ApiServer.Refusal("No such task");
            if (!t.status.equals("0") && !t.status.equals("1") || t.completed != 0) throw new ApiServer.Refusal("The task can no longer be cancelled");
            close(t, "6");
            return Accounts.message("The task is cancelled");
        });
    }

    void act(Task t, String action) {
        expire(t);
        if (action.equals("1") && t.status.equals("0")) {
            t.status = "1";
            t.accepted = System.currentTimeMillis();
            t.reported = false;
        } else if (action.equals("1") && t.status.equals("1") && t.type.equals("2")) {
            t.active = true;
        } else if (action.equals("2") && t.status.equals("0")) {
            close(t, "5");
        }
    }

    void expire(Task t) {
        if (t.status.equals("0") && System.currentTimeMillis() > t.respondBy) close(t, "7");
    }

    void close(Task t, String status) {
        t.status = status;
        t.reported = false;
    }

    /**
     * The provider's tasks as the polling reply lists them: the ongoing one first, then the closing
     * state or scheduled acceptance of the task that the poll names, reported once, then new requests.
     */
    JsonArray current(Accounts.Provider p, String namedTaskId) {
        List<Task> ongoing = new ArrayList<>(), requests = new ArrayList<>(), once = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (!t.providerId.equals(p.id)) continue;
            expire(t);
            if (t.status.equals("0")) requests.add(t);
            else if (t.status.equals("1") && (t.type.equals("1") || t.active)) ongoing.add(t);
            else if (!t.reported && t.id.equals(namedTaskId)) once.add(t);
        }
        JsonArray array = new JsonArray();
        for (List<Task> list : List.of(ongoing, once, requests)) {
            for (Task t : list) {
                array.add(entry(t));
                if (list == once) t.reported = true;
            }
        }
        return array;
    }

    Task ongoing(String providerId, String taskId) {
        Task t = tasks.get(taskId);
        if (t == null || !t.providerId.equals(providerId)) throw new ApiServer.Refusal("No such task");
        if (!t.status.equals("1")) throw new ApiServer.Refusal("The task is not ongoing");
        return t;
    }

    JsonObject customer(Task t) {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", t.customerId);
        user.addProperty("name", t.customerName);
        user.addProperty("email", t.customerEmail);
        user.addProperty("mobile", t.customerMobile);
        user.addProperty("picture", t.customerPicture);
        user.addProperty("review", t.customerRating);
        return user;
    }

    /** What the polling reply and the bill both tell of a task. */
    JsonObject common(Task t, JsonObject o) {
        o.addProperty("task_id", t.id);
        o.addProperty("task_no", t.number);
        o.addProperty("service_id", t.serviceId);
        o.addProperty("task_status", t.status);
        o.addProperty("address", t.address);
        o.addProperty("latitude", t.latitude);
        o.addProperty("longtitude", t.longitude);
        o.addProperty("payment_type", t.paymentType);
        o.addProperty("task_type", t.type);
        o.addProperty("schedule_date", t.scheduleDate);
        o.addProperty("tax_fare", money(t.tax));
        o.addProperty("hourly_fare", money(t.hourlyFare));
        o.addProperty("discount", money(t.discount));
        o.addProperty("total_amount", money(t.total));
        return o;
    }

    JsonObject entry(Task t) {
        JsonObject o = common(t, new JsonObject());
        o.addProperty("service_name", server.catalogue.name(t.serviceId));
        o.addProperty("time_to_respnse", String.valueOf(Math.max(0, (t.respondBy - System.currentTimeMillis()) / 1000)));
        o.addProperty("otp_verified_time", date(t.otpVerified));
        o.addProperty("task_completed_time", date(t.completed));
        JsonArray users = new JsonArray();
        users.add(customer(t));
        o.add("user", users);
        return o;
    }

    /** The ended task with its bill, as StartService reads it. */
    JsonObject bill(Task t) {
        Accounts.Provider p = server.accounts.provider(t.providerId);
        JsonObject o = common(t, customer(t));
        o.addProperty("provider_id", p.id);
        o.addProperty("account_status", p.accountStatus);
        o.addProperty("started_time", date(t.otpVerified));
        o.addProperty("completed_time", date(t.completed));
        o.addProperty("promo_code", "");
        o.addProperty("total_hours", money(t.hours));
        o.addProperty("post_image", t.postImage);
        o.addProperty("pre_image", t.preImage);
        o.addProperty("post_comments", t.postComments);
        o.addProperty("pre_comments", t.preComments);
        return o;
    }

    /** The entries of the provider's service lists. */
    JsonArray records(List<Task> list) {
        JsonArray array = new JsonArray();
        for (Task t : list) {
            JsonObject o = new JsonObject();
            o.addProperty("task_id", t.id);
            o.addProperty("task_type", t.type);
            o.addProperty("date", date(t.created));
            o.addProperty("schedule_date", t.scheduleDate);
            o.addProperty("service_type", server.catalogue.name(t.serviceId));
            o.addProperty("amount", money(t.total));
            o.addProperty("user_picture", t.customerPicture);
            o.addProperty("user_name", t.customerName);
            o.addProperty("user_mobile", t.customerMobile);
            o.addProperty("rating", t.providerRating);
            o.addProperty("payment_type", t.paymentType);
            o.addProperty("service_location", t.address);
            o.addProperty("comments", t.providerComments);
            array.add(o);
        }
        return array;
    }
}
