// Stands in for the app's backend (a small working replacement): the JSON API. Each call reads
// the form parameters the app sends, checks them, works on BackendData and answers in the
// envelope the app parses ({"status":"1","data":{...}}; errors carry invalid_params[].reason).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.backend.StandInBackend.ApiError;
import standin.backend.StandInBackend.Call;

final class ApiService {
    private final BackendData d;

    ApiService(BackendData data) {
        this.d = data;
    }

    /** The calls that send the member's access token (PaymentApi, ReserveApi's booking calls, withdrawal). */
    private static final Set<String> TOKEN_CALLS = Set.of("payment/getCards", "payment/registerCard",
            "payment/updateCard", "payment/deleteCard", "reserve/estimatePrice", "reserve/submitReservation",
            "reserve/cancelReservation", "reserve/checkCardDiscount", "reserve/getDiscountOptions",
            "reserve/submitDiscount", "customer/withdrawCustomer");

    /** Answers the call named like "common/getVersion", or null when there is no such call. */
    JsonObject call(String name, Call c) {
        if (TOKEN_CALLS.contains(name)) {
            checkSession(c);
        }
        switch (name) {
            case "common/getVersion": return getVersion();
            case "common/getAppMaster": return getAppMaster();
            case "common/getAddressByZip": return getAddressByZip(c);
            case "auth/loginCustomer": return login(c);
            case "auth/logoutCustomer": return logout(c);
            case "customer/getCustomer": return getCustomer(c);
            case "customer/getUpdateCustomerUrl": return memberUrl(c, "updateCustomerUrl");
            case "customer/getMailSettingUrl": return memberUrl(c, "mailSettingUrl");
            case "customer/registerSpecialCustomer":
            case "customer/updateSpecialCustomer": return specialCustomer(c);
            case "device/registerDevice": return registerDevice(c);
            case "device/getDevice": return getDevice(c);
            case "device/updateDevice": return updateDevice(c);
            case "mile/getMile": return getMile(c);
            case "news/getNewsList": return getNewsList(c);
            case "news/getNews": return getNews(c);
            case "notification/getNotification": return getNotification(c);
            case "store/getAllStore": return getAllStore(c);
            case "store/searchStoreByKeyword": return searchStores(c, "keyword");
            case "store/searchStoreByStation": return searchStores(c, "stationId");
            case "store/searchStoreByAirport": return searchStores(c, "airportId");
            case "store/searchStoreInPrefecture": return searchStoreInPrefecture(c);
            case "store/getServiceStatus": return getServiceStatus(c);
            case "store/getStoreDetail": return getStoreDetail(c);
            case "store/getFavoriteStores": return favoriteStores(c, true);
            case "favorite/getFavoriteStores": return favoriteStores(c, false);
            case "favorite/addFavoriteStore": return addFavoriteStore(c);
            case "favorite/deleteFavoriteStore": return deleteFavoriteStore(c);
            case "favorite/getFavoriteCondition": return getFavoriteConditions(c);
            case "favorite/deleteFavoriteCondition": return deleteFavoriteCondition(c);
            case "reserve/checkHacchakuLimit": return checkHacchakuLimit(c);
            case "reserve/getOnewayStatus": return getOnewayStatus(c);
            case "reserve/getStock": return getStock(c);
            case "reserve/getStockByClass": return getStockByClass(c);
            case "reserve/getStockByClassCode": return getStockByClassCode(c);
            case "reserve/getCarInfo": return getCarInfo(c);
            case "reserve/getReservation": return getReservation(c);
            case "history/getReservationHistory": return getReservationHistory(c);
            case "reserve/getSavedQuery": return getSavedQuery(c);
            case "reserve/saveQuery": return saveQuery(c);
            case "reserve/estimatePrice": return estimatePrice(c);
            case "reserve/submitReservation": return submitReservation(c);
            case "reserve/cancelReservation": return cancelReservation(c);
            case "reserve/checkCardDiscount": return checkCardDiscount(c);
            case "reserve/getDiscountOptions": return getDiscountOptions(c);
            case "reserve/submitDiscount": return submitDiscount(c);
            case "payment/getCards": return getCards(c);
            case "payment/registerCard": return registerCard(c);
            case "payment/updateCard": return updateCard(c);
            case "payment/deleteCard": return deleteCard(c);
            case "customer/updateCustomer": return updateCustomer(c);
            case "customer/validateUserData": return validateUserData(c);
            case "customer/withdrawCustomer": return withdrawCustomer(c);
            default: return null;
        }
    }

    // ----------------------------------------------------------------- helpers

    static JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.add("data", data);
        return o;
    }

    static String req(Call c, String name) {
        String v = c.p(name);
        if (v == null) {
            throw ApiError.invalid(name, name + " is required");
        }
        return v;
    }

    static int reqInt(Call c, String name) {
        try {
            return Integer.parseInt(req(c, name));
        } catch (NumberFormatException e) {
            throw ApiError.invalid(name, name + " must be a number");
        }
    }

    /** The member named by memberId; an unknown member is answered with HTTP 401 (log in again). */
    JsonObject member(Call c) {
        JsonObject m = d.findMember(req(c, "memberId"));
        if (m == null) {
            throw new ApiError(401, "401", "memberId", "member not found, log in again");
        }
        return m;
    }

    /** The member of memberId when accessToken is one of the member's live sessions, else HTTP 401. */
    JsonObject sessionMember(Call c) {
        JsonObject m = member(c);
        if (d.memberOfSession(d.str(m, "memberId"), c.p("accessToken")) == null) {
            throw new ApiError(401, "401", "accessToken", "session expired, log in again");
        }
        return m;
    }

    /**
     * A call that sends the access token: a member's (memberId sent) needs a live session of that
     * member, and a token sent alone must be live. A token closed by logout or never issued gets
     * HTTP 401 (log in again).
     */
    void checkSession(Call c) {
        if (c.p("memberId") != null) {
            sessionMember(c);
        } else if (c.p("accessToken") != null && !d.isLiveSession(c.p("accessToken"))) {
            throw new ApiError(401, "401", "accessToken", "session expired, log in again");
        }
    }

    JsonObject store(Call c, String rKey, String codeKey) {
        JsonObject s = d.findStore(req(c, rKey), req(c, codeKey));
        if (s == null) {
            throw ApiError.invalid(codeKey, "no such store: " + c.p(rKey) + "/" + c.p(codeKey));
        }
        return s;
    }

    static LocalDateTime dateTime(Call c, String name) {
        LocalDateTime t = BackendData.parse12(req(c, name));
        if (t == null) {
            throw ApiError.invalid(name, name + " must be yyyyMMddHHmm");
        }
        return t;
    }

    /** The search every stock call shares (CarClassParameterBase). */
    final class Search {
        final JsonObject from;
        final JsonObject to;
        final LocalDateTime start;
        final LocalDateTime end;
        final int num;
        final String drive;
        final String transmission;

        Search(Call c, boolean checkCutoff) {
            from = store(c, "startRStore", "startStore");
            to = store(c, "returnRStore", "returnStore");
            start = dateTime(c, "startDateTime");
            end = dateTime(c, "returnDateTime");
            String n = c.p("num") != null ? c.p("num") : c.p("carCount");
            try {
                num = n == null ? 1 : Integer.parseInt(n);
            } catch (NumberFormatException e) {
                throw ApiError.invalid("num", "num must be a number");
            }
            if (num < 1) {
                throw ApiError.invalid("num", "num must be 1 or more");
            }
            if (!end.isAfter(start)) {
                throw ApiError.invalid("returnDateTime", "return must be after departure");
            }
            if (!start.isAfter(d.now())) {
                throw ApiError.invalid("startDateTime", "departure is in the past");
            }
            if (checkCutoff && start.isBefore(d.now().plusMinutes(d.num(d.rule(), "bookingCutoffMinutes")))) {
                throw ApiError.invalid("startDateTime", "online booking for this departure has closed").type("CLOSED_OUT");
            }
            drive = c.p("drive");
            transmission = c.p("transmission");
        }
    }

    // ----------------------------------------------------------------- common

    private JsonObject getVersion() {
        JsonObject v = d.obj(d.state, "version");
        JsonObject data = new JsonObject();
        int m = d.num(d.obj(d.state, "maintenance"), "httpStatus");
        data.addProperty("inMaintenance", m == 512 || m == 513 ? 1 : 0);
        data.add("requiredVersion", d.obj(v, "requiredVersion"));
        data.add("recommendVersion", d.obj(v, "recommendVersion"));
        return ok(data);
    }

    private JsonObject getAppMaster() {
        JsonObject data = d.obj(d.state, "master").deepCopy();
        JsonArray classes = new JsonArray();
        for (JsonElement e : d.arr(d.state, "classes")) {
            JsonObject clazz = e.getAsJsonObject().deepCopy();
            JsonArray cars = new JsonArray();
            for (JsonElement car : d.arr(clazz, "cars")) {
                JsonObject o = car.getAsJsonObject();
                o.remove("photos");
                o.remove("shopUrl");
                o.remove("linkUrl");
                cars.add(o);
            }
            clazz.add("cars", cars);
            classes.add(clazz);
        }
        data.add("classCodes", classes);
        return ok(data);
    }

    private JsonObject getAddressByZip(Call c) {
        String zip = req(c, "zipcode").replace("-", "");
        if (!zip.matches("\\d{7}")) {
            throw new ApiError(400, "2", "zipcode", "zipcode must be 7 digits");
        }
        for (JsonElement e : d.arr(d.state, "zipcodes")) {
            JsonObject z = e.getAsJsonObject();
            if (d.str(z, "zip").equals(zip)) {
                JsonObject data = new JsonObject();
                data.addProperty("zipcode", zip);
                data.addProperty("prefName", d.str(z, "prefName"));
                data.addProperty("cityName", d.str(z, "cityName"));
                data.addProperty("townName", d.str(z, "townName"));
                return ok(data);
            }
        }
        // The app fills the address only from an HTTP 200 answer: a failed lookup is a 400.
        throw new ApiError(400, "2", "zipcode", "no address for zipcode " + zip);
    }

    // ----------------------------------------------------------------- auth and customer

    private JsonObject login(Call c) {
        String loginId = req(c, "loginId");
        String password = req(c, "password");
        JsonObject member = null;
        for (JsonElement e : d.arr(d.state, "members")) {
            JsonObject m = e.getAsJsonObject();
            if (d.str(m, "loginId").equalsIgnoreCase(loginId) && d.str(m, "password").equals(password)) {
                member = m;
            }
        }
        if (member == null) {
            throw ApiError.invalid("password", "login ID or password is wrong");
        }
        // A member record may carry the answer its account type gets (100 one-time password,
        // 400 member of another service, 401 log in with the login name).
        String loginStatus = d.str(member, "loginStatus");
        if (!loginStatus.isEmpty() && !loginStatus.equals("1")) {
            throw new ApiError(200, loginStatus, "loginId", "login with this account needs another step");
        }
        String applicationId = c.p("applicationId");
        if (applicationId != null && applicationId.matches("\\d+")) {
            JsonObject device = d.findDevice(Integer.parseInt(applicationId));
            if (device != null) {
                device.addProperty("memberId", d.str(member, "memberId"));
            }
        }
        LocalDateTime now = d.now();
        JsonObject data = new JsonObject();
        data.addProperty("accessToken", d.openSession(member));
        data.addProperty("memberId", d.str(member, "memberId"));
        data.addProperty("loginPeriod0", now.format(BackendData.D12));
        data.addProperty("loginPeriod1", now.plusDays(d.num(d.rule(), "loginDays")).format(BackendData.D12));
        return ok(data);
    }

    /** Ends the member's sessions. The app ignores the answer, so an unknown member is no error. */
    private JsonObject logout(Call c) {
        d.closeSessions(req(c, "memberId"));
        String applicationId = c.p("applicationId");
        if (applicationId != null && applicationId.matches("\\d+")) {
            JsonObject device = d.findDevice(Integer.parseInt(applicationId));
            if (device != null) {
                device.remove("memberId");
            }
        }
        return ok(new JsonObject());
    }

    private static final String[] PROFILE = {"name", "nameKana", "birthday", "zip", "address1", "address2",
            "telMobile", "telHome", "telBusiness", "mailAddress", "password", "mailMagazine", "driverName",
            "driverNameKana", "telEmergency", "driverAddress", "licenceType", "licenceNo", "ememberFlg",
            "ememberRegistDate", "ryoCode", "goldMemberFlg", "rakurakuCheckinFlg", "oneIdRelationFlg",
            "oneIdTransferFlg", "gender"};

    private JsonObject getCustomer(Call c) {
        JsonObject m = member(c);
        JsonObject data = new JsonObject();
        for (String k : PROFILE) {
            data.addProperty(k, d.str(m, k));
        }
        data.addProperty("optMemberId", d.str(m, "loginId"));
        return ok(data);
    }

    private JsonObject memberUrl(Call c, String which) {
        JsonObject m = member(c);
        JsonObject data = new JsonObject();
        data.addProperty("url", d.str(d.obj(d.state, "urls"), which) + "?memberId=" + d.str(m, "memberId"));
        return ok(data);
    }

    /**
     * Easy check-in registration. mode "2" only validates; any other mode also stores the driver
     * data. validationResult lists every field with status 1 (valid) or 0.
     */
    private JsonObject specialCustomer(Call c) {
        String memberId = c.p("memberId");
        JsonObject m = memberId == null ? null : d.findMember(memberId);
        Map<String, Boolean> checks = new LinkedHashMap<>();
        checks.put("memberId", m != null);
        checks.put("driverName", c.p("driverName") != null);
        checks.put("driverNameKana", c.p("driverNameKana") != null && c.p("driverNameKana").matches("[\\p{IsKatakana}\\p{IsHiragana}ー　 ]+"));
        checks.put("licenceNo", c.p("licenceNo") != null && c.p("licenceNo").matches("\\d{12}"));
        checks.put("licenceType", c.p("licenceType") != null && c.p("licenceType").matches("[1-8]"));
        checks.put("zip", c.p("zip") != null && c.p("zip").replace("-", "").matches("\\d{7}"));
        checks.put("driverAddress", c.p("driverAddress") != null);
        checks.put("telEmergency", c.p("telEmergency") != null && c.p("telEmergency").replace("-", "").matches("\\d{10,11}"));
        checks.put("mailAddress", c.p("mailAddress") != null && c.p("mailAddress").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"));
        JsonArray results = new JsonArray();
        boolean allValid = true;
        for (Map.Entry<String, Boolean> e : checks.entrySet()) {
            JsonObject r = new JsonObject();
            r.addProperty("key", e.getKey());
            r.addProperty("status", e.getValue() ? 1 : 0);
            results.add(r);
            allValid &= e.getValue();
        }
        JsonObject data = new JsonObject();
        data.add("validationResult", results);
        JsonObject o = ok(data);
        if (!allValid) {
            o.addProperty("status", "2");
            return o;
        }
        if (!"2".equals(c.p("mode"))) {
            for (String k : new String[]{"driverName", "driverNameKana", "licenceNo", "licenceType", "driverAddress", "telEmergency"}) {
                m.addProperty(k, c.p(k));
            }
            m.addProperty("zip", c.p("zip").replace("-", ""));
            m.addProperty("mailAddress", c.p("mailAddress"));
            m.addProperty("rakurakuCheckinFlg", "1");
        }
        return o;
    }

    // ----------------------------------------------------------------- devices

    private JsonObject deviceData(JsonObject device) {
        JsonObject data = new JsonObject();
        data.addProperty("applicationId", d.num(device, "applicationId"));
        data.addProperty("pushEnable", d.num(device, "pushEnable"));
        data.addProperty("available", 1);
        data.addProperty("activeDevice", 1);
        return data;
    }

    private JsonObject registerDevice(Call c) {
        String appType = req(c, "appType");
        if (!appType.equals("android") && !appType.equals("ios")) {
            throw ApiError.invalid("appType", "appType must be android or ios");
        }
        String token = c.p("deviceToken");
        String push = c.p("pushEnable") == null ? "1" : c.p("pushEnable");
        if (!push.matches("[01]")) {
            throw ApiError.invalid("pushEnable", "pushEnable must be 0 or 1");
        }
        JsonObject device = null;
        if (token != null) {
            for (JsonElement e : d.arr(d.state, "devices")) {
                if (token.equals(d.str(e.getAsJsonObject(), "deviceToken"))) {
                    device = e.getAsJsonObject();
                }
            }
        }
        if (device == null) {
            device = new JsonObject();
            device.addProperty("applicationId", d.next("nextApplicationId"));
            device.addProperty("appType", appType);
            device.addProperty("deviceToken", token == null ? "" : token);
            d.state.getAsJsonArray("devices").add(device);
        }
        device.addProperty("pushEnable", Integer.parseInt(push));
        return ok(deviceData(device));
    }

    private JsonObject knownDevice(Call c) {
        JsonObject device = d.findDevice(reqInt(c, "applicationId"));
        if (device == null) {
            throw ApiError.invalid("applicationId", "no device with applicationId " + c.p("applicationId"));
        }
        if (c.p("deviceToken") != null) {
            device.addProperty("deviceToken", c.p("deviceToken"));
        }
        return device;
    }

    private JsonObject getDevice(Call c) {
        return ok(deviceData(knownDevice(c)));
    }

    private JsonObject updateDevice(Call c) {
        JsonObject device = knownDevice(c);
        String push = req(c, "pushEnable");
        if (!push.matches("[01]")) {
            throw ApiError.invalid("pushEnable", "pushEnable must be 0 or 1");
        }
        device.addProperty("pushEnable", Integer.parseInt(push));
        return ok(deviceData(device));
    }

    // ----------------------------------------------------------------- mileage, news, notices

    /**
     * Mileage from the member's history: miles earned expire on their expireDate; miles used are
     * taken from the earliest expiring ones. count is the number of the member's reservations not
     * yet returned (each earns miles when it is).
     */
    private JsonObject getMile(Call c) {
        JsonObject m = member(c);
        LocalDate today = d.today();
        String thisMonth = today.format(DateTimeFormatter.ofPattern("yyyyMM"));
        String lastMonth = today.minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM"));
        int total = 0, thisGet = 0, thisUse = 0, lastGet = 0, used = 0;
        List<JsonObject> earned = new ArrayList<>();
        for (JsonElement e : d.arr(m, "miles")) {
            JsonObject h = e.getAsJsonObject();
            String date = d.str(h, "date");
            int get = d.num(h, "get");
            int use = d.num(h, "use");
            total += get;
            used += use;
            if (date.startsWith(thisMonth)) {
                thisGet += get;
                thisUse += use;
            } else if (date.startsWith(lastMonth)) {
                lastGet += get;
            }
            if (get > 0 && d.str(h, "expireDate").compareTo(today.format(BackendData.D8)) >= 0) {
                earned.add(h);
            }
        }
        earned.sort(Comparator.comparing(h -> d.str(h, "expireDate")));
        Map<String, Integer> left = new LinkedHashMap<>();
        int toTake = used;
        int available = 0;
        for (JsonObject h : earned) {
            int get = d.num(h, "get");
            int take = Math.min(get, toTake);
            toTake -= take;
            if (get - take > 0) {
                left.merge(d.str(h, "expireDate").substring(0, 6), get - take, Integer::sum); // the app reads yyyyMM
                available += get - take;
            }
        }
        JsonArray expire = new JsonArray();
        for (Map.Entry<String, Integer> e : left.entrySet()) {
            JsonObject x = new JsonObject();
            x.addProperty("expireDate", e.getKey());
            x.addProperty("expireMile", String.valueOf(e.getValue()));
            expire.add(x);
        }
        JsonObject data = new JsonObject();
        data.addProperty("availableMile", String.valueOf(available));
        data.addProperty("totalMile", String.valueOf(total));
        data.addProperty("thisMonthGetMile", String.valueOf(thisGet));
        data.addProperty("thisMonthUseMile", String.valueOf(thisUse));
        data.addProperty("lastMonthTotalGMile", String.valueOf(lastGet));
        data.add("expireMile", expire);
        String now = d.now().format(BackendData.D12);
        int coming = 0;
        for (JsonElement e : d.arr(d.state, "reservations")) {
            JsonObject r = e.getAsJsonObject();
            if (d.str(r, "memberId").equals(d.str(m, "memberId")) && d.isActive(r)
                    && d.str(r, "returnDateTime").compareTo(now) >= 0) {
                coming++;
            }
        }
        data.addProperty("count", String.valueOf(coming));
        return ok(data);
    }

    private boolean published(JsonObject item) {
        String now = d.now().format(BackendData.D12);
        String from = d.str(item, "publishStartDateTime");
        String to = d.str(item, "publishEndDateTime");
        return (from.isEmpty() || from.compareTo(now) <= 0) && (to.isEmpty() || to.compareTo(now) >= 0);
    }

    private static final String[] NEWS_FIELDS = {"id", "categoryCode", "contentCategory", "title", "text",
            "thumbnailUrl", "linkLabel", "linkUrl", "publishDate", "publishStartDateTime", "publishEndDateTime"};

    private JsonObject getNewsList(Call c) {
        if (!"1".equals(req(c, "mode"))) {
            throw ApiError.invalid("mode", "mode must be 1");
        }
        JsonObject member = c.p("memberId") == null ? null : member(c);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : d.arr(d.state, "news")) {
            JsonObject n = e.getAsJsonObject();
            if (published(n) && (member != null || !"1".equals(d.str(n, "memberOnly")))) {
                items.add(n);
            }
        }
        items.sort(Comparator.comparing((JsonObject n) -> d.str(n, "publishDate")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject n : items) {
            JsonObject o = new JsonObject();
            for (String k : NEWS_FIELDS) {
                o.addProperty(k, d.str(n, k));
            }
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("news", list);
        return ok(data);
    }

    private JsonObject getNews(Call c) {
        String id = req(c, "newsId");
        for (JsonElement e : d.arr(d.state, "news")) {
            JsonObject n = e.getAsJsonObject();
            if (d.str(n, "id").equals(id) && published(n)) {
                JsonObject data = new JsonObject();
                data.addProperty("title", d.str(n, "title"));
                data.addProperty("openTimeStamp", d.str(n, "publishStartDateTime"));
                data.addProperty("thumbnailUrl", d.str(n, "thumbnailUrl"));
                data.addProperty("description", d.str(n, "text"));
                data.addProperty("contentUrl", d.str(n, "linkUrl"));
                return ok(data);
            }
        }
        throw ApiError.invalid("newsId", "no such news: " + id);
    }

    /**
     * Notices in their publishing window for everybody or for the member; level, when numeric,
     * keeps those at or below it (the app asks for 9999, meaning all). A device not registered
     * yet (the first launch asks before it registers) gets the notices for every device only.
     */
    private JsonObject getNotification(Call c) {
        boolean knownDevice = d.findDevice(reqInt(c, "applicationId")) != null;
        String memberId = knownDevice ? c.p("memberId") : null;
        if (memberId != null) {
            member(c);
        }
        int level = Integer.MAX_VALUE;
        if (c.p("level") != null) {
            level = reqInt(c, "level");
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : d.arr(d.state, "notifications")) {
            JsonObject n = e.getAsJsonObject();
            String target = d.str(n, "memberId");
            if (!published(n) || (!target.isEmpty() && !target.equals(memberId)) || d.num(n, "level") > level) {
                continue;
            }
            JsonObject o = new JsonObject();
            for (String k : new String[]{"dataSeq", "level", "title", "text", "linkLabel", "linkUrl", "publishDate",
                    "publishStartDateTime", "publishEndDateTime"}) {
                o.addProperty(k, d.str(n, k));
            }
            items.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        JsonObject o = ok(data);
        o.add("result", paging(items.size()));
        return o;
    }

    static JsonObject paging(int count) {
        JsonObject r = new JsonObject();
        r.addProperty("count", count);
        r.addProperty("offset", 0);
        r.addProperty("total_count", count);
        return r;
    }

    // ----------------------------------------------------------------- stores

    private JsonObject storeList(List<JsonObject> stores) {
        JsonArray list = new JsonArray();
        for (JsonObject s : stores) {
            list.add(d.storeSummary(s));
        }
        JsonObject data = new JsonObject();
        data.add("stores", list);
        JsonObject o = ok(data);
        o.add("result", paging(list.size()));
        return o;
    }

    private List<JsonObject> allStores() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : d.arr(d.state, "stores")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonObject getAllStore(Call c) {
        String mode = req(c, "mode");
        if (!mode.equals("1") && !mode.equals("2")) {
            throw ApiError.invalid("mode", "mode must be 1 or 2");
        }
        return storeList(allStores());
    }

    private JsonObject searchStores(Call c, String by) {
        String value = req(c, by);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : allStores()) {
            boolean match;
            if (by.equals("keyword")) {
                String k = value.toLowerCase(Locale.ROOT);
                match = d.str(s, "storeName").toLowerCase(Locale.ROOT).contains(k)
                        || d.str(s, "storeNameKana").toLowerCase(Locale.ROOT).contains(k);
            } else {
                match = d.arr(s, by.equals("stationId") ? "stationIds" : "airportIds").toString().contains("\"" + value + "\"");
            }
            if (match) {
                found.add(s);
            }
        }
        return storeList(found);
    }

    /** Stores of the prefecture (or Hokkaido area) grouped by the town they are in. */
    private JsonObject searchStoreInPrefecture(Call c) {
        String prefCode = req(c, "prefCode");
        JsonObject pref = null;
        for (JsonElement e : d.arr(d.obj(d.state, "master"), "areaList")) {
            if (d.str(e.getAsJsonObject(), "prefCode").equals(prefCode)) {
                pref = e.getAsJsonObject();
            }
        }
        if (pref == null) {
            throw ApiError.invalid("prefCode", "no such prefecture: " + prefCode);
        }
        String hokkaido = c.p("hokkaidoAreaCode");
        JsonArray towns = d.arr(pref, "localTowns");
        if (hokkaido != null) {
            towns = null;
            for (JsonElement e : d.arr(d.obj(d.state, "master"), "hokkaidoAreaList")) {
                if (d.str(e.getAsJsonObject(), "hokkaidoAreaCode").equals(hokkaido)) {
                    towns = d.arr(e.getAsJsonObject(), "localTowns");
                }
            }
            if (towns == null) {
                throw ApiError.invalid("hokkaidoAreaCode", "no such Hokkaido area: " + hokkaido);
            }
        }
        JsonArray areas = new JsonArray();
        for (JsonElement t : towns) {
            String town = d.str(t.getAsJsonObject(), "code");
            JsonArray stores = new JsonArray();
            for (JsonObject s : allStores()) {
                if (d.str(s, "prefCode").equals(prefCode) && d.str(s, "townCode").equals(town)
                        && (hokkaido == null || d.str(s, "hokkaidoAreaCode").equals(hokkaido))) {
                    stores.add(d.storeSummary(s));
                }
            }
            if (stores.size() > 0) {
                JsonObject area = new JsonObject();
                area.addProperty("areaCode", town);
                area.addProperty("areaName", d.str(t.getAsJsonObject(), "name"));
                area.addProperty("storeCount", stores.size());
                area.add("stores", stores);
                areas.add(area);
            }
        }
        JsonObject data = new JsonObject();
        if (hokkaido != null) {
            JsonObject h = new JsonObject();
            h.add("areas", areas);
            data.add("hokkaidoAreas", h);
        } else {
            data.add("areas", areas);
        }
        return ok(data);
    }

    /** validationResult "1" when the store is open at dateTime, else "0". */
    private JsonObject getServiceStatus(Call c) {
        JsonObject s = store(c, "storeRCode", "storeCode");
        LocalDateTime t = dateTime(c, "dateTime");
        JsonObject data = new JsonObject();
        data.addProperty("validationResult", d.isOpen(s, t) ? "1" : "0");
        return ok(data);
    }

    private JsonObject getStoreDetail(Call c) {
        JsonObject s = store(c, "storeRCode", "storeCode");
        String mode = c.p("mode");
        if (mode != null && !mode.equals("1") && !mode.equals("2")) {
            throw ApiError.invalid("mode", "mode must be 1 (departure) or 2 (return)");
        }
        // The store detail screen opened from the menu search sends no date: today is shown.
        String target = c.p("targetDate");
        LocalDate day = target == null || target.isEmpty() ? d.today() : BackendData.parse8(target);
        if (day == null) {
            throw ApiError.invalid("targetDate", "targetDate must be yyyyMMdd");
        }
        JsonObject data = new JsonObject();
        for (String k : new String[]{"storeCode", "storeName", "storeNameKana", "zip", "address1", "address2", "tel",
                "freeTel", "latitude", "longitude", "guide", "message", "noSelectFlg", "noticeTitle", "noticeDetail",
                "selfStationFlg", "selfStationName", "selfStationAbbrName", "airPortDetailUrl"}) {
            data.addProperty(k, d.str(s, k));
        }
        data.addProperty("storeRcode", d.str(s, "storeRCode"));
        data.addProperty("prefecture", d.prefName(d.str(s, "prefCode")));
        data.addProperty("targetDate", day.format(BackendData.D8));
        data.addProperty("closedFlg", d.openHours(s, day) == null ? "1" : "0");
        // The booking forms read data.status: "1" when the store takes no bookings that day.
        data.addProperty("status", d.openHours(s, day) == null ? "1" : "0");
        JsonObject hours = d.obj(s, "openHours").deepCopy();
        for (String k : new String[]{"dates", "dayOfWeeks", "datesForceSet"}) {
            if (!hours.has(k)) {
                hours.add(k, new JsonArray());
            }
        }
        data.add("openHours", hours);
        data.add("holidays", d.obj(s, "holidays"));
        data.add("services", d.obj(s, "services"));
        return ok(data);
    }

    private List<JsonObject> favoriteStoreList(JsonObject m) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : d.arr(m, "favoriteStores")) {
            JsonObject f = e.getAsJsonObject();
            JsonObject s = d.findStore(d.str(f, "storeRCode"), d.str(f, "storeCode"));
            if (s != null) {
                list.add(s);
            }
        }
        return list;
    }

    private JsonObject favoriteStores(Call c, boolean full) {
        JsonObject m = member(c);
        if (full) {
            return storeList(favoriteStoreList(m));
        }
        JsonArray list = new JsonArray();
        for (JsonObject s : favoriteStoreList(m)) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"storeCode", "storeRCode", "storeName", "storeNameKana"}) {
                o.addProperty(k, d.str(s, k));
            }
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("stores", list);
        return ok(data);
    }

    /**
     * mode "2" only checks, "1" adds. Status 100 already a favourite, 101 the list is full
     * (rules.maxFavoriteStores), 300 no such store.
     */
    private JsonObject addFavoriteStore(Call c) {
        JsonObject m = member(c);
        String code = req(c, "storeCode");
        String rCode = req(c, "storeRCode");
        String mode = c.p("mode") == null ? "1" : c.p("mode");
        if (d.findStore(rCode, code) == null) {
            throw new ApiError(200, "300", "storeCode", "no such store");
        }
        if (!m.has("favoriteStores")) {
            m.add("favoriteStores", new JsonArray());
        }
        JsonArray favs = m.getAsJsonArray("favoriteStores");
        for (JsonElement e : favs) {
            if (d.str(e.getAsJsonObject(), "storeCode").equals(code) && d.str(e.getAsJsonObject(), "storeRCode").equals(rCode)) {
                throw new ApiError(200, "100", "storeCode", "already a favourite store");
            }
        }
        if (favs.size() >= d.num(d.rule(), "maxFavoriteStores")) {
            throw new ApiError(200, "101", "storeCode", "favourite store list is full");
        }
        if (!mode.equals("2")) {
            JsonObject f = new JsonObject();
            f.addProperty("storeRCode", rCode);
            f.addProperty("storeCode", code);
            favs.add(f);
        }
        return ok(new JsonObject());
    }

    private JsonObject deleteFavoriteStore(Call c) {
        JsonObject m = member(c);
        String code = req(c, "storeCode");
        String rCode = req(c, "storeRCode");
        JsonArray favs = d.arr(m, "favoriteStores");
        for (int i = 0; i < favs.size(); i++) {
            JsonObject f = favs.get(i).getAsJsonObject();
            if (d.str(f, "storeCode").equals(code) && d.str(f, "storeRCode").equals(rCode)) {
                favs.remove(i);
                return ok(new JsonObject());
            }
        }
        throw ApiError.invalid("storeCode", "not a favourite store");
    }

    // ----------------------------------------------------------------- favourite conditions, clips

    private JsonObject getFavoriteConditions(Call c) {
        JsonObject m = member(c);
        JsonArray list = new JsonArray();
        for (JsonElement e : d.arr(d.state, "favoriteConditions")) {
            JsonObject f = e.getAsJsonObject();
            if (d.str(f, "memberId").equals(d.str(m, "memberId"))) {
                list.add(d.reservationOut(f));
            }
        }
        JsonObject data = new JsonObject();
        data.add("reservations", list);
        return ok(data);
    }

    private JsonObject deleteFavoriteCondition(Call c) {
        JsonObject m = member(c);
        String seq = req(c, "seq");
        JsonArray list = d.arr(d.state, "favoriteConditions");
        for (int i = 0; i < list.size(); i++) {
            JsonObject f = list.get(i).getAsJsonObject();
            if (d.str(f, "memberId").equals(d.str(m, "memberId")) && d.str(f, "seq").equals(seq)) {
                list.remove(i);
                return ok(new JsonObject());
            }
        }
        throw ApiError.invalid("seq", "no such favourite condition: " + seq);
    }

    private static final String[] CLIP_FIELDS = {"startDateTime", "returnDateTime", "startRStore", "startStore",
            "returnRStore", "returnStore", "carCount", "carNameAssign", "classCode", "carCode", "welcabType", "smoke",
            "drive", "transmission", "carConditionStudLess", "arrivalTransCode", "arrivalTransNo", "deptTransCode",
            "deptTransNo"};

    private JsonObject getSavedQuery(Call c) {
        JsonObject m = member(c);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : d.arr(d.state, "clips")) {
            if (d.str(e.getAsJsonObject(), "memberId").equals(d.str(m, "memberId"))) {
                mine.add(e.getAsJsonObject());
            }
        }
        mine.sort(Comparator.comparing((JsonObject x) -> d.str(x, "createdDateTime")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject clip : mine) {
            JsonObject o = new JsonObject();
            o.addProperty("clipId", d.str(clip, "clipId"));
            o.addProperty("createdDateTime", d.str(clip, "createdDateTime"));
            for (String k : CLIP_FIELDS) {
                o.addProperty(k, d.str(clip, k));
            }
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("clips", list);
        return ok(data);
    }

    /**
     * mode "1" saves the search as a clip (status 100 when rules.maxClips are kept already);
     * mode "2" removes the clip named by clipId.
     */
    private JsonObject saveQuery(Call c) {
        JsonObject m = member(c);
        String mode = req(c, "mode");
        JsonArray clips = d.state.getAsJsonArray("clips");
        if (mode.equals("2")) {
            String clipId = req(c, "clipId");
            for (int i = 0; i < clips.size(); i++) {
                JsonObject clip = clips.get(i).getAsJsonObject();
                if (d.str(clip, "clipId").equals(clipId) && d.str(clip, "memberId").equals(d.str(m, "memberId"))) {
                    clips.remove(i);
                    return ok(new JsonObject());
                }
            }
            throw ApiError.invalid("clipId", "no such clip: " + clipId);
        }
        if (!mode.equals("1")) {
            throw ApiError.invalid("mode", "mode must be 1 or 2");
        }
        store(c, "startRStore", "startStore");
        store(c, "returnRStore", "returnStore");
        dateTime(c, "startDateTime");
        dateTime(c, "returnDateTime");
        if (c.p("classCode") != null && d.findClass(c.p("classCode")) == null) {
            throw ApiError.invalid("classCode", "no such class: " + c.p("classCode"));
        }
        int count = 0;
        for (JsonElement e : clips) {
            if (d.str(e.getAsJsonObject(), "memberId").equals(d.str(m, "memberId"))) {
                count++;
            }
        }
        if (count >= d.num(d.rule(), "maxClips")) {
            throw new ApiError(200, "100", "mode", "saved searches are full");
        }
        JsonObject clip = new JsonObject();
        clip.addProperty("clipId", String.valueOf(d.next("nextClipId")));
        clip.addProperty("memberId", d.str(m, "memberId"));
        clip.addProperty("createdDateTime", d.now().format(BackendData.D14));
        for (String k : CLIP_FIELDS) {
            if (c.p(k) != null) {
                clip.addProperty(k, c.p(k));
            }
        }
        clips.add(clip);
        JsonObject data = new JsonObject();
        data.addProperty("clipId", d.str(clip, "clipId"));
        return ok(data);
    }

    // ----------------------------------------------------------------- stock and limits

    /** The classes a search covers: one class, the classes of a top group, or all. */
    private List<JsonObject> classes(String classCode, String topGroupNo) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : d.arr(d.state, "classes")) {
            JsonObject clazz = e.getAsJsonObject();
            if ((classCode == null || d.str(clazz, "classCode").equals(classCode))
                    && (topGroupNo == null || d.str(clazz, "topGroupNo").equals(topGroupNo))) {
                list.add(clazz);
            }
        }
        return list;
    }

    private boolean anyStock(JsonObject store, List<JsonObject> classes, LocalDateTime s, LocalDateTime e, int num) {
        for (JsonObject clazz : classes) {
            if (e.isAfter(s) && d.stock(store, d.str(clazz, "classCode"), null, s, e, null) >= num) {
                return true;
            }
        }
        return false;
    }

    /**
     * The departure (or return) side of the limit check. The store takes at most
     * departuresPerSlot (returnsPerSlot) cars per time slot; timeList gives each slot of that day
     * with status "0" (free) or "1" (full or closed), zaikosho "1" when the searched classes have
     * a car for the shifted interval, and select "1" on the asked slot.
     */
    private JsonObject schedule(JsonObject store, LocalDateTime asked, boolean departure, Search s,
                                List<JsonObject> classes, JsonObject before, boolean withNearby) {
        String limitKey = departure ? "departuresPerSlot" : "returnsPerSlot";
        int limit = store.has(limitKey) ? d.num(store, limitKey) : d.num(d.rule(), limitKey);
        LocalDateTime askedSlot = d.slotOf(asked);
        JsonArray times = new JsonArray();
        boolean success = false;
        for (LocalDateTime slot : d.slots(store, asked.toLocalDate())) {
            int used = 0;
            for (JsonElement e : d.arr(d.state, "reservations")) {
                JsonObject r = e.getAsJsonObject();
                if (!d.isActive(r) || r == before) {
                    continue;
                }
                String prefix = departure ? "start" : "return";
                LocalDateTime t = BackendData.parse12(d.str(r, prefix + "DateTime"));
                if (t != null && d.str(r, prefix + "Store").equals(d.str(store, "storeCode"))
                        && d.str(r, prefix + "RStore").equals(d.str(store, "storeRCode")) && d.slotOf(t).equals(slot)) {
                    used += Math.max(1, d.num(r, "carCount"));
                }
            }
            boolean free = used + s.num <= limit && slot.isAfter(d.now());
            LocalDateTime from = departure ? slot : s.start;
            LocalDateTime to = departure ? s.end : slot;
            JsonObject t = new JsonObject();
            t.addProperty("time", slot.format(DateTimeFormatter.ofPattern("HHmm")));
            t.addProperty("status", free ? "0" : "1");
            t.addProperty("zaikosho", anyStock(departure ? store : s.from, classes, from, to, s.num) ? "1" : "0");
            t.addProperty("select", slot.equals(askedSlot) ? "1" : "0");
            times.add(t);
            if (slot.equals(askedSlot) && free) {
                success = d.isOpen(store, asked);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("key", success ? "SUCCESS" : "LIMIT_OVER");
        o.add("timeList", times);
        JsonArray nearby = new JsonArray();
        if (!success && withNearby) {
            List<JsonObject> others = new ArrayList<>();
            for (JsonObject other : allStores()) {
                if (other != store && d.str(other, "prefCode").equals(d.str(store, "prefCode"))) {
                    others.add(other);
                }
            }
            others.sort(Comparator.comparingDouble(x -> d.distanceKm(store, x)));
            for (JsonObject other : others.subList(0, Math.min(3, others.size()))) {
                JsonObject sched = schedule(other, asked, departure, s, classes, before, false);
                JsonObject n = new JsonObject();
                n.addProperty("storeRcode", d.str(other, "storeRCode"));
                n.addProperty("storeCode", d.str(other, "storeCode"));
                n.addProperty("tenpoKyori", String.format(Locale.ROOT, "%.1fkm", d.distanceKm(store, other)));
                n.addProperty("tenpoBiko", d.str(other, "guide"));
                n.add("timeList", sched.get("timeList"));
                nearby.add(n);
            }
        }
        o.add("kinrinList", nearby);
        return o;
    }

    private JsonObject checkHacchakuLimit(Call c) {
        String mode = c.p("mode") == null ? "1" : c.p("mode");
        if (!mode.equals("1") && !mode.equals("2")) {
            throw ApiError.invalid("mode", "mode must be 1 (reserve) or 2 (change)");
        }
        Search s = new Search(c, false);
        String classCode = c.p("classCode");
        if (classCode != null && d.findClass(classCode) == null) {
            throw ApiError.invalid("classCode", "no such class: " + classCode);
        }
        List<JsonObject> classes = classes(classCode, classCode == null ? c.p("topGroupNo") : null);
        // On a change the reservation's own departure and return do not count against the limit.
        JsonObject before = null;
        if (mode.equals("2")) {
            for (JsonElement e : d.arr(d.state, "reservations")) {
                JsonObject r = e.getAsJsonObject();
                if (d.isActive(r) && d.str(r, "startStore").equals(c.p("befStartStore"))
                        && d.str(r, "startRStore").equals(c.p("befStartRStore"))
                        && d.str(r, "startDateTime").equals(c.p("befStartDateTime"))
                        && d.str(r, "returnDateTime").equals(c.p("befReturnDateTime"))) {
                    before = r;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("start", schedule(s.from, s.start, true, s, classes, before, true));
        data.add("return", schedule(s.to, s.end, false, s, classes, before, true));
        return ok(data);
    }

    /** "SUCCESS" when a car may be taken from the one store to the other (both offer one-way). */
    private JsonObject getOnewayStatus(Call c) {
        JsonObject from = store(c, "startRStore", "startStore");
        JsonObject to = store(c, "returnRStore", "returnStore");
        LocalDateTime start = dateTime(c, "startDateTime");
        LocalDateTime end = dateTime(c, "returnDateTime");
        if (!end.isAfter(start)) {
            throw ApiError.invalid("returnDateTime", "return must be after departure");
        }
        boolean allowed = from == to || (d.num(d.obj(from, "services"), "oneway") == 1
                && d.num(d.obj(to, "services"), "oneway") == 1);
        JsonObject data = new JsonObject();
        data.addProperty("key", allowed ? "SUCCESS" : "ONEWAY_NOT_AVAILABLE");
        return ok(data);
    }

    private void requireOpen(Search s) {
        if (!d.isOpen(s.from, s.start)) {
            throw ApiError.invalid("startDateTime", "the departure store is closed at that time");
        }
        if (!d.isOpen(s.to, s.end)) {
            throw ApiError.invalid("returnDateTime", "the return store is closed at that time");
        }
    }

    private JsonObject getStock(Call c) {
        Search s = new Search(c, true);
        requireOpen(s);
        JsonArray list = new JsonArray();
        for (JsonObject clazz : classes(null, c.p("groupNo"))) {
            String code = d.str(clazz, "classCode");
            int stock = d.meetsConditions(clazz, s.drive, s.transmission) ? d.stock(s.from, code, null, s.start, s.end, null) : 0;
            JsonObject o = new JsonObject();
            o.addProperty("classCode", code);
            o.addProperty("stock", stock);
            o.addProperty("stockStatus", d.stockStatus(clazz, stock, s.num));
            o.addProperty("onlineReserveFlg", d.str(clazz, "onlineReserveFlg"));
            o.addProperty("suspended", "1".equals(d.str(clazz, "onlineReserveFlg")) ? "0" : "1");
            o.addProperty("dynamicPricingFlg", "0");
            o.addProperty("rstoreRequestReserveFlg", "1".equals(d.str(s.from, "requestReserveFlg")) ? "1" : "0");
            JsonObject table = d.priceTable(clazz, s.from);
            o.add("prices", table == null ? new JsonObject() : table);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("classResult", list);
        return ok(data);
    }

    private JsonObject getStockByClass(Call c) {
        Search s = new Search(c, true);
        requireOpen(s);
        String classCode = req(c, "classCode");
        JsonObject clazz = d.findClass(classCode);
        if (clazz == null) {
            throw ApiError.invalid("classCode", "no such class: " + classCode);
        }
        int welcab = c.p("welcabType") == null ? 0 : reqInt(c, "welcabType");
        // carCodes comes as the app's list text: "x", "[x]" or "x,y"; "-1" means any car.
        List<String> wanted = new ArrayList<>();
        String codes = c.p("carCodes") == null ? "" : c.p("carCodes");
        for (String code : codes.replaceAll("[\\[\\]\\s\"]", "").split(",")) {
            if (!code.isEmpty() && !code.equals("-1") && !code.equals("null")) {
                wanted.add(code);
            }
        }
        boolean meets = d.meetsConditions(clazz, s.drive, s.transmission);
        JsonArray list = new JsonArray();
        boolean hasSelectCars = false;
        for (JsonElement e : d.arr(clazz, "cars")) {
            JsonObject car = e.getAsJsonObject();
            String carCode = d.str(car, "carCode");
            if ((!wanted.isEmpty() && !wanted.contains(carCode)) || !d.carHasWelcab(car, welcab)) {
                continue;
            }
            int stock = meets ? d.stock(s.from, classCode, carCode, s.start, s.end, null) : 0;
            String status = "1".equals(d.str(car, "onlineReserveFlg")) ? d.stockStatus(clazz, stock, s.num) : "3";
            hasSelectCars |= "1".equals(d.str(car, "carListFlg")) && (status.equals("1") || status.equals("2"));
            JsonObject o = new JsonObject();
            o.addProperty("carCode", carCode);
            o.addProperty("stock", stock);
            o.addProperty("stockStatus", status);
            o.addProperty("onlineReserveFlg", d.str(car, "onlineReserveFlg"));
            o.addProperty("priorityRentStart", d.str(car, "priorityRentStart"));
            o.addProperty("priorityRentEnd", d.str(car, "priorityRentEnd"));
            o.addProperty("rstoreRequestReserveFlg", "1".equals(d.str(s.from, "requestReserveFlg")) ? "1" : "0");
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("classCode", classCode);
        data.addProperty("suspended", "1".equals(d.str(clazz, "onlineReserveFlg")) ? "0" : "1");
        data.addProperty("requestReserveFlg", "1".equals(d.str(clazz, "requestReserveFlg")) ? "1" : "0");
        data.addProperty("hasSelectCars", hasSelectCars);
        data.add("carList", list);
        return ok(data);
    }

    /**
     * The classes that can be booked instead, with the fee for the interval; the class asked for
     * and those of its top group are marked recommended.
     */
    private JsonObject getStockByClassCode(Call c) {
        Search s = new Search(c, true);
        requireOpen(s);
        JsonObject asked = c.p("classCode") == null ? null : d.findClass(c.p("classCode"));
        if (c.p("classCode") != null && asked == null) {
            throw ApiError.invalid("classCode", "no such class: " + c.p("classCode"));
        }
        int welcab = c.p("welcabType") == null ? 0 : reqInt(c, "welcabType");
        JsonArray list = new JsonArray();
        for (JsonObject clazz : classes(null, null)) {
            boolean hasCar = false;
            for (JsonElement car : d.arr(clazz, "cars")) {
                hasCar |= d.carHasWelcab(car.getAsJsonObject(), welcab);
            }
            String code = d.str(clazz, "classCode");
            int stock = hasCar && d.meetsConditions(clazz, s.drive, s.transmission) ? d.stock(s.from, code, null, s.start, s.end, null) : 0;
            JsonObject o = new JsonObject();
            o.addProperty("classCode", code);
            o.addProperty("stockStatus", d.stockStatus(clazz, stock, s.num));
            o.addProperty("price", String.valueOf(d.basicFee(clazz, s.from, s.start, s.end, welcab) * s.num));
            o.addProperty("assignPrice", d.str(d.obj(s.from, "services"), "assignCarPrice1").replaceAll("\\D", ""));
            o.addProperty("dynamicPricingFlg", "0");
            o.addProperty("recommendedFlg", asked != null && d.str(asked, "topGroupNo").equals(d.str(clazz, "topGroupNo")) ? "1" : "0");
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("classCodes", list);
        return ok(data);
    }

    private JsonObject getCarInfo(Call c) {
        JsonObject clazz = d.findClass(req(c, "classCode"));
        if (clazz == null) {
            throw ApiError.invalid("classCode", "no such class: " + c.p("classCode"));
        }
        JsonObject car = d.findCar(clazz, req(c, "carCode"));
        if (car == null) {
            throw ApiError.invalid("carCode", "no such car in class: " + c.p("carCode"));
        }
        if (c.p("welcabType") != null && !d.carHasWelcab(car, reqInt(c, "welcabType"))) {
            throw ApiError.invalid("welcabType", "the car has no welcab type " + c.p("welcabType"));
        }
        JsonArray info = new JsonArray();
        String[][] rows = {
                {"車名", d.str(car, "carName")},
                {"クラス", d.str(clazz, "className")},
                {"乗車定員", d.str(car, "passengers") + "名"},
                {"駆動方式", "1".equals(d.str(clazz, "fourwdFlg")) ? "4WD" : "2WD"},
                {"ミッション", "1".equals(d.str(clazz, "mtFlg")) ? "MT" : "AT"},
                {"装備", String.join("、", optionValues(clazz))}};
        for (String[] row : rows) {
            JsonObject kv = new JsonObject();
            kv.addProperty("key", row[0]);
            kv.addProperty("value", row[1]);
            info.add(kv);
        }
        JsonArray photos = new JsonArray();
        JsonArray urls = d.arr(car, "photos").size() > 0 ? d.arr(car, "photos") : new JsonArray();
        if (urls.size() == 0 && !d.str(car, "thumbnailUrl").isEmpty()) {
            urls.add(d.str(car, "thumbnailUrl"));
        }
        for (JsonElement u : urls) {
            JsonObject p = new JsonObject();
            p.add("imageUrl", u);
            photos.add(p);
        }
        JsonObject data = new JsonObject();
        data.add("carInfo", info);
        data.add("photos", photos);
        data.addProperty("shopUrl", d.str(car, "shopUrl"));
        data.addProperty("linkUrl", d.str(car, "linkUrl"));
        return ok(data);
    }

    private List<String> optionValues(JsonObject clazz) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : d.obj(clazz, "options").entrySet()) {
            list.add(e.getValue().getAsString());
        }
        return list;
    }

    // ----------------------------------------------------------------- reservations

    private JsonObject reservations(List<JsonObject> list) {
        list.sort(Comparator.comparing((JsonObject r) -> d.str(r, "startDateTime")));
        JsonArray out = new JsonArray();
        for (JsonObject r : list) {
            out.add(d.reservationOut(r));
        }
        JsonObject data = new JsonObject();
        data.add("reservations", out);
        return ok(data);
    }

    /**
     * mode "1" the member's current reservations; "2" one by memberId, reservationNo (and
     * startRStore when sent); "3" one by reservationNo and email. Nothing found gives an empty list.
     */
    private JsonObject getReservation(Call c) {
        String mode = req(c, "mode");
        List<JsonObject> found = new ArrayList<>();
        String today = d.today().format(BackendData.D8) + "0000";
        if (mode.equals("1")) {
            JsonObject m = member(c);
            for (JsonElement e : d.arr(d.state, "reservations")) {
                JsonObject r = e.getAsJsonObject();
                if (d.str(r, "memberId").equals(d.str(m, "memberId")) && d.isActive(r)
                        && d.str(r, "returnDateTime").compareTo(today) >= 0) {
                    found.add(r);
                }
            }
            return reservations(found);
        }
        String no = req(c, "reservationNo");
        JsonObject r = d.findReservation(no);
        if (mode.equals("2")) {
            JsonObject m = member(c);
            if (r != null && d.str(r, "memberId").equals(d.str(m, "memberId"))
                    && (c.p("startRStore") == null || d.str(r, "startRStore").equals(c.p("startRStore")))) {
                found.add(r);
            }
        } else if (mode.equals("3")) {
            String email = req(c, "email");
            if (r != null && d.str(r, "email").equalsIgnoreCase(email)) {
                found.add(r);
            }
        } else {
            throw ApiError.invalid("mode", "mode must be 1, 2 or 3");
        }
        if (!found.isEmpty() && !d.str(found.get(0), "movedPath").isEmpty()) {
            // The reservation is handled by another site; the app offers to open that path.
            JsonObject o = new JsonObject();
            o.addProperty("status", "301");
            o.addProperty("message", d.str(found.get(0), "movedPath"));
            return o;
        }
        return reservations(found);
    }

    /** The member's finished (returned) and cancelled reservations, newest first. */
    private JsonObject getReservationHistory(Call c) {
        JsonObject m = member(c);
        String now = d.now().format(BackendData.D12);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : d.arr(d.state, "reservations")) {
            JsonObject r = e.getAsJsonObject();
            if (d.str(r, "memberId").equals(d.str(m, "memberId"))
                    && (!d.isActive(r) || d.str(r, "returnDateTime").compareTo(now) < 0)) {
                found.add(r);
            }
        }
        found.sort(Comparator.comparing((JsonObject r) -> d.str(r, "startDateTime")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject r : found) {
            out.add(d.reservationOut(r));
        }
        JsonObject data = new JsonObject();
        data.add("reservations", out);
        JsonObject o = ok(data);
        o.add("result", paging(out.size()));
        return o;
    }

    // ----------------------------------------------------------------- booking in the app

    /** Booking fields taken as sent besides the stores, dates, class and car. */
    private static final String[] BOOKING_FIELDS = {"carCount", "responsibility", "discountCondition",
            "discountCardCode", "paymentMethod", "welcabType", "smoke", "drive", "transmission", "babySeatNum",
            "childSeatNum", "juniorSeatNum", "etcCard", "jafCard", "rope", "carrier", "blueSheet", "studless",
            "tireChain", "sheet", "skiCarrierNum", "snowboardCarrierNum", "arrivalTransCode", "arrivalTransNo",
            "deptTransCode", "deptTransNo"};
    /** Equipment counted against the store's stock, by reservation field. */
    private static final String[] EQUIPMENT = {"babySeatNum", "childSeatNum", "juniorSeatNum", "etcCard", "jafCard",
            "rope", "carrier", "blueSheet"};
    private static final String[] FEES = {"totalAmount", "totalFee", "baseFee", "originalFee", "optionFee",
            "responsibilityFee", "onewayFee", "attachedFee", "carAssignFee", "appliedDiscount", "discountCardCode",
            "cardDiscountRate", "cardDiscountFee", "otherDiscountFee", "otherDiscountRate"};

    /** The reservation a booking call describes (ReserveApi.reservationParams), checked and priced, not stored. */
    private JsonObject booking(Call c) {
        JsonObject r = new JsonObject();
        store(c, "startRStore", "startStore");
        store(c, "returnRStore", "returnStore");
        if (!dateTime(c, "returnDateTime").isAfter(dateTime(c, "startDateTime"))) {
            throw ApiError.invalid("returnDateTime", "return must be after departure");
        }
        JsonObject clazz = d.findClass(req(c, "classCode"));
        if (clazz == null) {
            throw ApiError.invalid("classCode", "no such class: " + c.p("classCode"));
        }
        for (String k : new String[]{"startRStore", "startStore", "returnRStore", "returnStore", "startDateTime",
                "returnDateTime", "classCode"}) {
            r.addProperty(k, c.p(k));
        }
        for (String k : BOOKING_FIELDS) {
            if (c.p(k) != null) {
                r.addProperty(k, c.p(k));
            }
        }
        for (String k : new String[]{"carCount", "mile", "paymentMethod", "responsibility", "babySeatNum",
                "childSeatNum", "juniorSeatNum"}) {
            if (c.p(k) != null && !c.p(k).matches("\\d+")) {
                throw ApiError.invalid(k, k + " must be a number of 0 or more");
            }
        }
        if (c.p("carCount") != null && Integer.parseInt(c.p("carCount")) < 1) {
            throw ApiError.invalid("carCount", "carCount must be 1 or more");
        }
        String car = c.p("carCode");
        boolean assigned = car != null && !car.equals("-1");
        if (assigned && d.findCar(clazz, car) == null) {
            throw ApiError.invalid("carCode", "no such car in class: " + car);
        }
        r.addProperty("carCode", assigned ? car : "-1");
        r.addProperty("carNameAssign", assigned ? "1" : "0");
        if (c.p("discountCardCode") != null && d.findDiscountCard(c.p("discountCardCode")) == null) {
            throw ApiError.invalid("discountCardCode", "no such discount card: " + c.p("discountCardCode"));
        }
        r.addProperty("useMile", c.p("mile") == null ? "0" : c.p("mile"));
        d.applyFees(r);
        return r;
    }

    private JsonObject fees(JsonObject r) {
        JsonObject data = new JsonObject();
        for (String k : FEES) {
            String v = d.str(r, k);
            data.addProperty(k, v.isEmpty() && !k.equals("discountCardCode") ? "0" : v);
        }
        data.addProperty("consumptionTaxMile", d.str(r, "consumptionTaxIncMile"));
        return data;
    }

    private int availableMiles(Call c) {
        return Integer.parseInt(d.str(getMile(c).getAsJsonObject("data"), "availableMile"));
    }

    /** Status "300" MILE_EXCEEDED past the member's miles, ATTACHED_NUM_ERROR past rules.maxSeatsPerCar per car. */
    private void checkMilesAndSeats(Call c, JsonObject member, JsonObject r) {
        int mile = d.num(r, "useMile");
        if (mile > 0 && (member == null || mile > availableMiles(c))) {
            throw new ApiError(200, "300", "mile", "more miles than the member has").type("MILE_EXCEEDED");
        }
        int most = d.num(d.rule(), "maxSeatsPerCar");
        if (d.num(r, "babySeatNum") + d.num(r, "childSeatNum") + d.num(r, "juniorSeatNum") > most * Math.max(1, d.num(r, "carCount"))) {
            throw new ApiError(200, "300", "childSeatNum", "at most " + most + " child seats per car").type("ATTACHED_NUM_ERROR");
        }
    }

    /** Adds a mileage history line (use may be negative: miles given back). */
    private void useMiles(JsonObject member, int use, String reservationNo) {
        if (member == null || use == 0) {
            return;
        }
        if (!member.has("miles")) {
            member.add("miles", new JsonArray());
        }
        JsonObject h = new JsonObject();
        h.addProperty("date", d.today().format(BackendData.D8));
        h.addProperty("get", 0);
        h.addProperty("use", use);
        h.addProperty("expireDate", "");
        h.addProperty("reservationNo", reservationNo);
        member.getAsJsonArray("miles").add(h);
    }

    /** The fees of the booking as it stands, the equipment the departure store has left and the flags the app shows. */
    private JsonObject estimatePrice(Call c) {
        JsonObject m = c.p("memberId") == null ? null : member(c);
        JsonObject r = booking(c);
        checkMilesAndSeats(c, m, r);
        JsonObject from = d.findStore(c.p("startRStore"), c.p("startStore"));
        LocalDateTime start = dateTime(c, "startDateTime");
        LocalDateTime end = dateTime(c, "returnDateTime");
        JsonObject data = fees(r);
        data.addProperty("monthlyFlg", d.days(start, end) >= d.num(d.rule(), "monthlyDays") ? "1" : "0");
        data.addProperty("threeHoursRentCarFlg", Duration.between(start, end).toMinutes() <= 3 * 60 ? "1" : "0");
        data.addProperty("rstoreReqReserveSuspendFlg", "1".equals(d.str(from, "reqReserveSuspendFlg")) ? "1" : "0");
        data.addProperty("rstoreReqReserveSuspendMsg", d.str(from, "reqReserveSuspendMsg"));
        for (String k : EQUIPMENT) {
            data.addProperty(k.replace("Num", "") + "Stock", d.equipmentLeft(from, k, start, end, c.p("reservationNo")));
        }
        return ok(data);
    }

    /**
     * mode "1" tells whether the booking is a request reservation (the class, the named car or the
     * departure store takes requests only); mode "2" books it after the checks the booking pages
     * make (cutoff, opening hours, one-way, stock) and the equipment stock, paying with a
     * registered card (paymentMethod 1: cardIndex, else the member's own card) or a new one (2:
     * cardNo), and takes the miles used. A member needs a live session; a guest sends
     * customerName, tel and email.
     */
    private JsonObject submitReservation(Call c) {
        String mode = req(c, "mode");
        if (!mode.equals("1") && !mode.equals("2")) {
            throw ApiError.invalid("mode", "mode must be 1 (status) or 2 (submit)");
        }
        JsonObject m = c.p("memberId") == null ? null : sessionMember(c);
        JsonObject r = booking(c);
        JsonObject clazz = d.findClass(d.str(r, "classCode"));
        JsonObject car = d.findCar(clazz, d.str(r, "carCode"));
        JsonObject from = d.findStore(c.p("startRStore"), c.p("startStore"));
        boolean request = "1".equals(d.str(car != null ? car : clazz, "requestReserveFlg")) || "1".equals(d.str(from, "requestReserveFlg"));
        r.addProperty("requestReserveFlg", request ? "1" : "0");
        JsonObject data = new JsonObject();
        data.addProperty("requestReserveFlg", d.str(r, "requestReserveFlg"));
        if (mode.equals("1")) {
            return ok(data);
        }
        checkMilesAndSeats(c, m, r);
        List<String> problems = new WebPages(d).problems(r, null);
        if (!problems.isEmpty()) {
            throw ApiError.invalid(null, problems.get(0));
        }
        LocalDateTime start = dateTime(c, "startDateTime");
        LocalDateTime end = dateTime(c, "returnDateTime");
        for (String k : EQUIPMENT) {
            if (d.num(r, k) > d.equipmentLeft(from, k, start, end, null)) {
                throw ApiError.invalid(k, "the departure store has not enough " + k + " left");
            }
        }
        String method = d.str(r, "paymentMethod");
        JsonObject card = null;
        if (method.equals("1")) {
            card = c.p("cardIndex") != null ? card(m, c) : null;
            for (JsonElement e : m == null ? new JsonArray() : d.arr(m, "cards")) {
                card = card == null && "1".equals(d.str(e.getAsJsonObject(), "isMyCard")) ? e.getAsJsonObject() : card;
            }
            if (card == null) {
                throw ApiError.invalid("cardIndex", "no registered card to pay with");
            }
        } else if (method.equals("2")) {
            card = new JsonObject();
            card.addProperty("cardNo", cardNumber(c));
            card.addProperty("cardCompanyShortName", cardBrand(d.str(card, "cardNo")));
            expiration(c);
        }
        if (card != null) {
            r.addProperty("paidCardCompanyShortName", d.str(card, "cardCompanyShortName"));
            r.addProperty("paidCardNo", masked(d.str(card, "cardNo")));
        }
        if (m != null) {
            r.addProperty("memberId", d.str(m, "memberId"));
            r.addProperty("customerName", d.str(m, "name"));
            r.addProperty("customerNameKana", d.str(m, "nameKana"));
            r.addProperty("tel", d.str(m, "telMobile"));
            r.addProperty("email", d.str(m, "mailAddress"));
        } else {
            for (String k : new String[]{"customerName", "tel", "email"}) {
                r.addProperty(k, req(c, k));
            }
            r.addProperty("customerNameKana", c.p("customerNameKana") == null ? "" : c.p("customerNameKana"));
        }
        r.addProperty("reservationNo", String.valueOf(d.next("nextReservationNo")));
        r.addProperty("entryDateTime", d.now().format(BackendData.D12));
        r.addProperty("reservationStatus", "0");
        r.addProperty("reservationStatusForDisp", BackendData.STATUS_RESERVED);
        r.addProperty("reserveRoute", "2");
        d.state.getAsJsonArray("reservations").add(r);
        useMiles(m, d.num(r, "useMile"), d.str(r, "reservationNo"));
        data.addProperty("reservationNo", d.str(r, "reservationNo"));
        data.addProperty("totalAmount", d.str(r, "totalAmount"));
        // No 3-D Secure step here: the card is taken as it is.
        data.addProperty("3dSecureUrl", "");
        return ok(data);
    }

    /**
     * Cancels the reservation of reservationNo: a member's with the member's live session, a
     * guest's when startRStore, startStore and startDateTime match it. The cancel fee is the
     * booking pages' one; miles used come back.
     */
    private JsonObject cancelReservation(Call c) {
        JsonObject r = d.findReservation(req(c, "reservationNo"));
        String owner = r == null ? "" : d.str(r, "memberId");
        JsonObject m = owner.isEmpty() ? null : sessionMember(c);
        boolean mine = r != null && (m != null ? d.str(m, "memberId").equals(owner)
                : d.str(r, "startRStore").equals(c.p("startRStore")) && d.str(r, "startStore").equals(c.p("startStore"))
                && d.str(r, "startDateTime").equals(c.p("startDateTime")));
        if (!mine) {
            throw ApiError.invalid("reservationNo", "no such reservation: " + c.p("reservationNo"));
        }
        WebPages pages = new WebPages(d);
        if (!pages.changeable(r)) {
            throw ApiError.invalid("reservationNo", "this reservation can no longer be cancelled");
        }
        r.addProperty("cancelFee", pages.cancelFee(r));
        r.addProperty("cancelDateTime", d.now().format(BackendData.D12));
        r.addProperty("reservationStatusForDisp", BackendData.STATUS_CANCELLED);
        useMiles(m, -d.num(r, "useMile"), d.str(r, "reservationNo"));
        JsonObject data = new JsonObject();
        data.addProperty("reservationNo", d.str(r, "reservationNo"));
        data.addProperty("cancelFee", d.num(r, "cancelFee"));
        return ok(data);
    }

    /**
     * The discount cards, grouped by labelId (the discountCondition they give). Status "101" when
     * the class takes no discount.
     */
    private JsonObject getDiscountOptions(Call c) {
        JsonObject clazz = d.findClass(req(c, "classCode"));
        if (clazz == null) {
            throw ApiError.invalid("classCode", "no such class: " + c.p("classCode"));
        }
        String from = req(c, "fromDate");
        String to = req(c, "toDate");
        if (!from.matches("\\d{8}(\\d{4})?") || !to.matches("\\d{8}(\\d{4})?") || to.compareTo(from.substring(0, 8)) < 0) {
            throw ApiError.invalid("toDate", "fromDate and toDate must be yyyyMMdd[HHmm], toDate not before fromDate");
        }
        if ("1".equals(d.str(clazz, "discountLimitFlg"))) {
            throw new ApiError(200, "101", "classCode", d.str(d.obj(d.obj(d.state, "master"), "message"), "discountLimitMsg"));
        }
        Map<String, JsonObject> labels = new LinkedHashMap<>();
        for (JsonElement e : d.arr(d.obj(d.state, "master"), "discountCardCodes")) {
            JsonObject card = e.getAsJsonObject();
            JsonObject label = labels.computeIfAbsent(d.str(card, "labelId"), id -> {
                JsonObject l = new JsonObject();
                l.addProperty("labelId", id);
                l.addProperty("labelName", d.str(card, "labelName"));
                l.add("cards", new JsonArray());
                return l;
            });
            JsonObject o = new JsonObject();
            for (String k : new String[]{"name", "code", "discountRate"}) {
                o.addProperty(k, d.str(card, k));
            }
            label.getAsJsonArray("cards").add(o);
        }
        JsonArray list = new JsonArray();
        labels.values().forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("cardList", list);
        // The seed offers no other (campaign) discounts.
        data.add("otherDiscount", new JsonArray());
        return ok(data);
    }

    /**
     * For a card-bound discount (discountCondition 1-5) the discount card whose cardPrefix the
     * paying card (paymentMethod 1: the member's card cardIndex, 2: cardNo) starts with; status 123
     * when none. Other conditions answer the discount the booking has.
     */
    private JsonObject checkCardDiscount(Call c) {
        JsonObject r = booking(c);
        JsonObject data = new JsonObject();
        String condition = c.p("discountCondition") == null ? "0" : c.p("discountCondition");
        JsonObject match = null;
        if (condition.matches("[1-5]")) {
            String method = req(c, "paymentMethod");
            String number = method.equals("1") ? d.str(card(sessionMember(c), c), "cardNo") : method.equals("2") ? cardNumber(c) : "";
            for (JsonElement e : d.arr(d.obj(d.state, "master"), "discountCardCodes")) {
                String prefix = d.str(e.getAsJsonObject(), "cardPrefix");
                if (!prefix.isEmpty() && !number.isEmpty() && number.startsWith(prefix)) {
                    match = e.getAsJsonObject();
                }
            }
            if (match == null) {
                throw new ApiError(200, "123", "cardNo", "this card gets no card discount");
            }
        }
        data.addProperty("appliedDiscount", match == null ? d.str(r, "appliedDiscount") : d.str(match, "labelId"));
        data.addProperty("discountCardCode", match == null ? d.str(r, "discountCardCode") : d.str(match, "code"));
        data.addProperty("cardDiscountRate", match == null ? d.str(r, "cardDiscountRate") : d.str(match, "discountRate"));
        return ok(data);
    }

    /**
     * Applies discountCardCode to the booking and answers its fees. A card-bound discount (labelId
     * 1-5) while paying by card answers 123: the payment card is to be chosen (and checked) again.
     * When reservationNo names the member's reservation, that reservation takes the discount.
     */
    private JsonObject submitDiscount(Call c) {
        JsonObject r = booking(c);
        JsonObject card = d.findDiscountCard(d.str(r, "discountCardCode"));
        if (card != null && "1".equals(d.str(d.findClass(d.str(r, "classCode")), "discountLimitFlg"))) {
            throw ApiError.invalid("discountCardCode", d.str(d.obj(d.obj(d.state, "master"), "message"), "discountLimitMsg"));
        }
        if (card != null && d.str(card, "labelId").matches("[1-5]") && d.str(r, "paymentMethod").matches("[12]")) {
            throw new ApiError(200, "123", "paymentMethod", "choose the card to pay with again for this card discount");
        }
        if (c.p("reservationNo") != null) {
            JsonObject m = sessionMember(c);
            JsonObject stored = d.findReservation(c.p("reservationNo"));
            if (stored == null || !d.str(stored, "memberId").equals(d.str(m, "memberId")) || !new WebPages(d).changeable(stored)) {
                throw ApiError.invalid("reservationNo", "no reservation of the member to change: " + c.p("reservationNo"));
            }
            stored.addProperty("discountCardCode", d.str(r, "discountCardCode"));
            stored.addProperty("discountCondition", d.str(r, "discountCondition"));
            d.applyFees(stored);
            r = stored;
        }
        return ok(fees(r));
    }

    // ----------------------------------------------------------------- payment cards

    private static final String[][] CARD_BRANDS = {{"4", "VISA"}, {"5[1-5]|2[2-7]", "MASTER"}, {"35", "JCB"},
            {"3[47]", "AMEX"}, {"3[068]", "DINERS"}};

    /** cardNo without spaces or hyphens, when it has 14 to 16 digits and passes the Luhn check. */
    private String cardNumber(Call c) {
        String no = req(c, "cardNo").replaceAll("[\\s-]", "");
        int sum = 0;
        for (int i = 0; i < no.length(); i++) {
            int digit = (no.charAt(no.length() - 1 - i) - '0') * (i % 2 + 1);
            sum += digit / 10 + digit % 10;
        }
        if (!no.matches("\\d{14,16}") || sum % 10 != 0) {
            throw ApiError.invalid("cardNo", "the card number is not valid");
        }
        cardBrand(no);
        return no;
    }

    private static String cardBrand(String no) {
        for (String[] b : CARD_BRANDS) {
            if (no.matches("(" + b[0] + ").*")) {
                return b[1];
            }
        }
        throw ApiError.invalid("cardNo", "this card brand is not accepted");
    }

    /** cardExpiration as YYMM, not before this month. */
    private String expiration(Call c) {
        String e = req(c, "cardExpiration");
        if (!e.matches("\\d{2}(0[1-9]|1[0-2])")
                || YearMonth.of(2000 + Integer.parseInt(e.substring(0, 2)), Integer.parseInt(e.substring(2))).isBefore(YearMonth.from(d.today()))) {
            throw ApiError.invalid("cardExpiration", "cardExpiration must be YYMM and not past");
        }
        return e;
    }

    private static String masked(String no) {
        return no.length() <= 4 ? no : "************" + no.substring(no.length() - 4);
    }

    /** The member's card of cardIndex. */
    private JsonObject card(JsonObject m, Call c) {
        int index = reqInt(c, "cardIndex");
        for (JsonElement e : m == null ? new JsonArray() : d.arr(m, "cards")) {
            if (d.num(e.getAsJsonObject(), "cardIndex") == index) {
                return e.getAsJsonObject();
            }
        }
        throw ApiError.invalid("cardIndex", "no registered card " + index);
    }

    private JsonArray cards(JsonObject m) {
        if (!m.has("cards")) {
            m.add("cards", new JsonArray());
        }
        return m.getAsJsonArray("cards");
    }

    /**
     * registerMyCard (else isMyCard) "1" makes the card the member's own card, "2" (or "0") makes
     * it an ordinary one; myCardRegistrationResult is "1" when it is the own card now, else "0".
     */
    private JsonObject myCard(JsonObject m, JsonObject card, Call c) {
        String wish = c.p("registerMyCard") != null ? c.p("registerMyCard") : c.p("isMyCard");
        if ("1".equals(wish)) {
            for (JsonElement e : cards(m)) {
                e.getAsJsonObject().addProperty("isMyCard", "0");
            }
        }
        if (wish != null && wish.matches("[012]")) {
            card.addProperty("isMyCard", wish.equals("1") ? "1" : "0");
        }
        JsonObject data = new JsonObject();
        data.addProperty("cardIndex", d.num(card, "cardIndex"));
        data.addProperty("myCardRegistrationResult", d.str(card, "isMyCard").equals("1") ? "1" : "0");
        return ok(data);
    }

    private JsonObject getCards(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : cards(sessionMember(c))) {
            JsonObject card = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("cardIndex", d.num(card, "cardIndex"));
            o.addProperty("cardNo", masked(d.str(card, "cardNo")));
            for (String k : new String[]{"cardExpiration", "cardHolderName", "cardCompanyShortName", "isMyCard"}) {
                o.addProperty(k, d.str(card, k));
            }
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("cards", list);
        return ok(data);
    }

    private String holder(Call c) {
        String name = req(c, "cardHolderName");
        if (!name.matches("[A-Za-z][A-Za-z .'-]*")) {
            throw ApiError.invalid("cardHolderName", "cardHolderName must be in roman letters");
        }
        return name.toUpperCase(Locale.ROOT);
    }

    private JsonObject registerCard(Call c) {
        JsonObject m = sessionMember(c);
        String no = cardNumber(c);
        JsonObject card = new JsonObject();
        card.addProperty("cardExpiration", expiration(c));
        card.addProperty("cardHolderName", holder(c));
        int index = 1;
        for (JsonElement e : cards(m)) {
            if (d.str(e.getAsJsonObject(), "cardNo").equals(no)) {
                throw ApiError.invalid("cardNo", "the card is registered already");
            }
            index = Math.max(index, d.num(e.getAsJsonObject(), "cardIndex") + 1);
        }
        card.addProperty("cardIndex", index);
        card.addProperty("cardNo", no);
        card.addProperty("cardCompanyShortName", cardBrand(no));
        card.addProperty("isMyCard", "0");
        cards(m).add(card);
        return myCard(m, card, c);
    }

    /** Changes the card of cardIndex: a cardNo sent masked (as getCards gives it) keeps the number. */
    private JsonObject updateCard(Call c) {
        JsonObject m = sessionMember(c);
        JsonObject card = card(m, c);
        if (c.p("cardNo") != null && !c.p("cardNo").contains("*")) {
            String no = cardNumber(c);
            card.addProperty("cardNo", no);
            card.addProperty("cardCompanyShortName", cardBrand(no));
        }
        if (c.p("cardExpiration") != null) {
            card.addProperty("cardExpiration", expiration(c));
        }
        if (c.p("cardHolderName") != null) {
            card.addProperty("cardHolderName", holder(c));
        }
        return myCard(m, card, c);
    }

    private JsonObject deleteCard(Call c) {
        JsonObject m = sessionMember(c);
        cards(m).remove(card(m, c));
        return ok(new JsonObject());
    }

    // ----------------------------------------------------------------- member changes

    private static final String KANA = "[\\p{IsKatakana}\\p{IsHiragana}ー　 ]+";
    private static final String MAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private static boolean tel(String v) {
        return v != null && v.replace("-", "").matches("\\d{10,11}");
    }

    /**
     * The profile fields the member edits (CustomerApi.userDataParams). mode "2" only checks;
     * "1" also stores them, a field left out being cleared.
     */
    private JsonObject updateCustomer(Call c) {
        JsonObject m = member(c);
        String mode = req(c, "mode");
        if (!mode.equals("1") && !mode.equals("2")) {
            throw ApiError.invalid("mode", "mode must be 1 (update) or 2 (check)");
        }
        req(c, "name");
        if (!req(c, "nameKana").matches(KANA)) {
            throw ApiError.invalid("nameKana", "nameKana must be in kana");
        }
        if (c.p("zip") != null && !c.p("zip").replace("-", "").matches("\\d{7}")) {
            throw ApiError.invalid("zip", "zip must be 7 digits");
        }
        for (String k : new String[]{"telMobile", "telHome", "telBusiness"}) {
            if (c.p(k) != null && !tel(c.p(k))) {
                throw ApiError.invalid(k, k + " must be 10 or 11 digits");
            }
        }
        if (c.p("telMobile") == null && c.p("telHome") == null && c.p("telBusiness") == null) {
            throw ApiError.invalid("telMobile", "a telephone number is required");
        }
        if (!req(c, "mailAddress").matches(MAIL)) {
            throw ApiError.invalid("mailAddress", "mailAddress is not an e-mail address");
        }
        if (c.p("mailMagazine") != null && !c.p("mailMagazine").matches("[01]")) {
            throw ApiError.invalid("mailMagazine", "mailMagazine must be 0 or 1");
        }
        if (mode.equals("1")) {
            for (String k : new String[]{"name", "nameKana", "zip", "address1", "address2", "telMobile", "telHome",
                    "telBusiness", "mailAddress", "mailMagazine"}) {
                m.addProperty(k, c.p(k) == null ? "" : k.equals("zip") || k.startsWith("tel") ? c.p(k).replace("-", "") : c.p(k));
            }
        }
        return ok(new JsonObject());
    }

    /**
     * Checks the booking's driver data (name, nameKana, telMobile, mailAddress as CustomerApi sends
     * them): validationResult gives each of customerName, customerNameKana, tel, email with status
     * 1 (valid) or 300.
     */
    private JsonObject validateUserData(Call c) {
        if (!"1".equals(req(c, "mode"))) {
            throw ApiError.invalid("mode", "mode must be 1");
        }
        Map<String, Boolean> checks = new LinkedHashMap<>();
        checks.put("customerName", c.p("name") != null);
        checks.put("customerNameKana", c.p("nameKana") != null && c.p("nameKana").matches(KANA));
        checks.put("tel", tel(c.p("telMobile")));
        checks.put("email", c.p("mailAddress") != null && c.p("mailAddress").matches(MAIL));
        JsonArray results = new JsonArray();
        for (Map.Entry<String, Boolean> e : checks.entrySet()) {
            JsonObject r = new JsonObject();
            r.addProperty("key", e.getKey());
            r.addProperty("status", e.getValue() ? 1 : 300);
            results.add(r);
        }
        JsonObject data = new JsonObject();
        data.add("validationResult", results);
        return ok(data);
    }

    /**
     * mode "1" ends the membership: the member record, its sessions, saved searches and favourite
     * conditions go and its devices are logged out. Reservations stay as they are.
     */
    private JsonObject withdrawCustomer(Call c) {
        if (!"1".equals(req(c, "mode"))) {
            throw ApiError.invalid("mode", "mode must be 1");
        }
        JsonObject m = sessionMember(c);
        String id = d.str(m, "memberId");
        d.state.getAsJsonArray("members").remove(m);
        d.closeSessions(id);
        for (String list : new String[]{"clips", "favoriteConditions"}) {
            JsonArray a = d.state.getAsJsonArray(list);
            for (int i = a.size() - 1; i >= 0; i--) {
                if (d.str(a.get(i).getAsJsonObject(), "memberId").equals(id)) {
                    a.remove(i);
                }
            }
        }
        for (JsonElement e : d.arr(d.state, "devices")) {
            if (d.str(e.getAsJsonObject(), "memberId").equals(id)) {
                e.getAsJsonObject().remove("memberId");
            }
        }
        return ok(new JsonObject());
    }
}
