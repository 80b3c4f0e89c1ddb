/* Part of the API stand-in (see ApiServer): providers, their sign-up, sign-in, documents and profile. */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Accounts {
    static class Provider {
        String id, firstName, lastName, email, mobile, password, description = "", picture = "";
        String accountStatus = "0", docUploadFlag = "0", nationalId = "", nationalIdPicture = "";
        String accountName = "", accountNumber = "", bankName = "", deviceToken = "";
        String otp, resetOtp;
        boolean verified, resetVerified, online;
        String latitude = "", longitude = "";
        /** Offered services: service id -> price and the chosen sub-service ids. */
        final Map<String, Offer> services = new LinkedHashMap<>();
    }

    static class Offer {
        String price;
        final List<String> subServices = new ArrayList<>();
    }

    final ApiServer server;
    final Map<String, Provider> providers = new LinkedHashMap<>();
    int nextId = 1;

    Accounts(ApiServer server) {
        this.server = server;
    }

    void register() {
        server.path("Auth/provider_register", r -> {
            Provider existing = byMobile(r.get("mobile"));
            if (existing != null && existing.verified) throw new ApiServer.Refusal("This mobile number is already registered");
            if (r.get("mobile").isEmpty() || r.get("password").length() < 6) throw new ApiServer.Refusal("Mobile number and a password of 6 characters are required");
            Provider p = existing != null ? existing : new Provider();
            if (existing == null) {
                p.id = String.valueOf(nextId++);
                providers.put(p.id, p);
            }
            p.email = r.get("email");
            p.firstName = r.get("first_name");
            p.lastName = r.get("last_name");
            p.mobile = r.get("mobile");
            p.password = r.get("password");
            p.otp = server.otp();
            return codeSent(p, p.otp, "sign-up");
        });
        server.path("Auth/provider_register_otp_verification", r -> {
            Provider p = provider(r.get("provider_id"));
            if (p.otp == null || !p.otp.equals(r.get("otp"))) throw new ApiServer.Refusal("The verification code is wrong");
            p.verified = true;
            p.otp = null;
            return json(p);
        });
        server.path("Auth/provider_login", r -> {
            Provider p = byMobile(r.get("mobile"));
            if (p == null || !p.verified) throw new ApiServer.Refusal("This mobile number is not registered");
            if (!p.password.equals(r.get("password"))) throw new ApiServer.Refusal("The password is wrong");
            return json(p);
        });
        server.path("Auth/provider_forgot_password", r -> {
            Provider p = byMobile(r.get("mobile"));
            if (p == null || !p.verified) throw new ApiServer.Refusal("This mobile number is not registered");
            p.resetOtp = server.otp();
            p.resetVerified = false;
            return codeSent(p, p.resetOtp, "password reset");
        });
        server.path("Auth/provider_forgot_password_verification", r -> {
            Provider p = provider(r.get("provider_id"));
            if (p.resetOtp == null || !p.resetOtp.equals(r.get("otp"))) throw new ApiServer.Refusal("The verification code is wrong");
            p.resetVerified = true;
            p.resetOtp = null;
            return message("The code is verified");
        });
        server.path("Auth/provider_password_change", r -> {
            Provider p = provider(r.get("provider_id"));
            if (!p.resetVerified) throw new ApiServer.Refusal("Verify the code first");
            if (r.get("password").length() < 6) throw new ApiServer.Refusal("The password needs 6 characters");
            p.password = r.get("password");
            p.resetVerified = false;
            return message("The password has been changed");
        });
        server.path("Auth/provider_device_token", r -> {
            Provider p = provider(r.get("provider_id"));
            p.deviceToken = r.get("device_token");
            JsonObject release = new JsonObject();
            release.addProperty("id", "1");
            release.addProperty("version", server.releaseVersion);
            release.addProperty("releasedate", "2026-12-01");
            release.addProperty("forceupdate", server.forceUpdate);
            release.addProperty("message", "Version " + server.releaseVersion);
            release.addProperty("statuscode", "1");
            JsonObject data = message("The device token is saved");
            data.add("GetProviderAppRelease_android", release);
            return data;
        });
    }

    /** The provider's documents, offered services and profile. */
    void registerProfile() {
        server.path("Task/list_services", r -> {
            server.accounts.provider(r.get("provider_id"));
            JsonArray array = new JsonArray();
            for (com.google.gson.JsonElement e : server.catalogue.services) {
                JsonObject service = e.getAsJsonObject().deepCopy();
                service.addProperty("service_image", "");
                array.add(service);
            }
            return array;
        });
        server.path("Auth/update_provider_nationalID", r -> {
            Provider p = provider(r.get("provider_id"));
            if (r.get("national_id").isEmpty()) throw new ApiServer.Refusal("The national id is required");
            if (p.accountStatus.equals("1") && !p.nationalId.equals(r.get("national_id"))) {
                throw new ApiServer.Refusal("The national id of an approved provider cannot change");
            }
            if (r.get("account_name").isEmpty() || r.get("account_number").isEmpty() || r.get("bank_name").isEmpty()) {
                throw new ApiServer.Refusal("The bank details are required");
            }
            List<String> pictures = new ArrayList<>();
            for (ApiServer.Upload upload : r.files.values()) {
                if (upload.name.equals("national_id_picture[]")) pictures.add(server.store(upload));
            }
            if (pictures.isEmpty() || pictures.size() > 2) throw new ApiServer.Refusal("Send one or two pictures of the national id");
            Map<String, Offer> offers = new LinkedHashMap<>();
            com.google.gson.JsonArray services;
            try {
                services = com.google.gson.JsonParser.parseString(r.get("services")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new ApiServer.Refusal("The services are not readable");
            }
            for (com.google.gson.JsonElement e : services) {
                JsonObject s = e.getAsJsonObject();
                String id = s.get("service_id").getAsString();
                server.catalogue.name(id);
                Offer offer = new Offer();
                offer.price = s.get("service_price").getAsString();
                try {
                    if (Double.parseDouble(offer.price) <= 0) throw new NumberFormatException();
                } catch (NumberFormatException x) {
                    throw new ApiServer.Refusal("The price of " + server.catalogue.name(id) + " is not valid");
                }
                for (com.google.gson.JsonElement sub : s.getAsJsonArray("sub_services")) {
                    String subId = sub.getAsJsonObject().get("sub_service_id").getAsString();
                    if (!server.catalogue.parent(subId).equals(id)) throw new ApiServer.Refusal("Unknown sub-service " + subId);
                    offer.subServices.add(subId);
                }
                offers.put(id, offer);
            }
            if (offers.isEmpty()) throw new ApiServer.Refusal("Choose at least one service");
            p.nationalId = r.get("national_id");
            p.nationalIdPicture = String.join(",", pictures);
            p.accountName = r.get("account_name");
            p.accountNumber = r.get("account_number");
            p.bankName = r.get("bank_name");
            p.description = r.get("provider_description");
            p.services.clear();
            p.services.putAll(offers);
            p.docUploadFlag = "1";
            JsonObject data = json(p);
            data.addProperty("msg", "Your documents and services are saved");
            return data;
        });
        server.path("User/provider_profile_update", r -> {
            Provider p = provider(r.get("provider_id"));
            if (r.get("first_name").isEmpty() || r.get("last_name").isEmpty()) throw new ApiServer.Refusal("The name is required");
            if (!r.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiServer.Refusal("The email address is not valid");
            p.firstName = r.get("first_name");
            p.lastName = r.get("last_name");
            p.email = r.get("email");
            p.description = r.get("provider_description");
            return json(p);
        });
        server.path("User/update_provider_photo", r -> {
            Provider p = provider(r.get("provider_id"));
            ApiServer.Upload photo = r.files.get("photo");
            if (photo == null || photo.data.length == 0) throw new ApiServer.Refusal("Send the photo");
            p.picture = server.store(photo);
            JsonObject data = new JsonObject();
            data.addProperty("photo", p.picture);
            return data;
        });
        server.path("User/provider_change_password", r -> {
            Provider p = provider(r.get("provider_id"));
            if (!p.password.equals(r.get("old_password"))) throw new ApiServer.Refusal("The current password is wrong");
            if (r.get("new_password").length() < 6) throw new ApiServer.Refusal("The password needs 6 characters");
            p.password = r.get("new_password");
            return message("The password has been changed");
        });
    }

    /** The administrator's view of a provider, with what the SMS gateway and the devices got. */
    void registerAdmin() {
        server.open("Admin/provider", r -> {
            Provider p = byMobile(r.get("mobile"));
            if (p == null) throw new ApiServer.Refusal("This mobile number is not registered");
            JsonObject o = json(p);
            o.addProperty("device_token", p.deviceToken);
            o.addProperty("sms_code", p.otp != null ? p.otp : p.resetOtp != null ? p.resetOtp : "");
            o.addProperty("online_status", p.online ? "1" : "0");
            return o;
        });
        server.open("Admin/approve", r -> {
            Provider p = byMobile(r.get("mobile"));
            if (p == null) throw new ApiServer.Refusal("This mobile number is not registered");
            p.accountStatus = "1";
            server.notifications.add(p.id, "Account approved", "Your documents are approved; you can go online now");
            return message("The provider is approved");
        });
    }

    /** Sends the code by SMS (here: the log) and answers where it went. */
    JsonObject codeSent(Provider p, String code, String purpose) {
        System.out.println("[api] SMS to " + p.mobile + ": your " + purpose + " code is " + code);
        JsonObject data = new JsonObject();
        data.addProperty("provider_id", p.id);
        data.addProperty("msg", "The verification code has been sent to " + p.mobile);
        data.addProperty("otp", code);
        return data;
    }

    Provider byMobile(String mobile) {
        for (Provider p : providers.values()) if (p.mobile.equals(mobile)) return p;
        return null;
    }

    Provider provider(String id) {
        Provider p = providers.get(id);
        if (p == null) throw new ApiServer.Refusal("Unknown provider");
        return p;
    }

    static JsonObject message(String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("msg", msg);
        return data;
    }

    /** The provider as the sign-in and sign-up replies carry it. */
    JsonObject json(Provider p) {
        JsonObject o = new JsonObject();
        o.addProperty("account_status", p.accountStatus);
        o.addProperty("provider_id", p.id);
        o.addProperty("first_name", p.firstName);
        o.addProperty("last_name", p.lastName);
        o.addProperty("email", p.email);
        o.addProperty("password", "");
        o.addProperty("mobile", p.mobile);
        o.addProperty("picture", p.picture);
        o.addProperty("provider_description", p.description);
        o.addProperty("national_id", p.nationalId);
        o.addProperty("national_id_picture", p.nationalIdPicture);
        o.addProperty("doc_upload_flag", p.docUploadFlag);
        o.addProperty("account_name", p.accountName);
        o.addProperty("account_number", p.accountNumber);
        o.addProperty("bank_name", p.bankName);
        o.add("services", services(p));
        return o;
    }

    /** The offered services with their names from the catalogue. */
    JsonArray services(Provider p) {
        JsonArray array = new JsonArray();
        for (Map.Entry<String, Offer> offer : p.services.entrySet()) {
            JsonObject s = new JsonObject();
            s.addProperty("service_id", offer.getKey());
            s.addProperty("price", offer.getValue().price);
            s.addProperty("service_name", server.catalogue.name(offer.getKey()));
            JsonArray subs = new JsonArray();
            for (String sub : offer.getValue().subServices) {
                JsonObject o = new JsonObject();
                o.addProperty("sub_service_id", sub);
                o.addProperty("sub_service_name", server.catalogue.name(sub));
                subs.add(o);
            }
            s.add("sub_services", subs);
            array.add(s);
        }
        return array;
    }
}
