/* Part of the API stand-in (see ApiServer): providers, their sign-up, sign-in and passwords. */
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
