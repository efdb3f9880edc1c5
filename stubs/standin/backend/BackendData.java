// Stands in for the app's backend (a small working replacement): its data. Loads seed.json,
// keeps the state the calls change, and does the shared work: opening hours, stock against the
// stored reservations, prices, reservation records.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BackendData {
    static final ZoneId JST = ZoneId.of("Asia/Tokyo");
    static final DateTimeFormatter D8 = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter D12 = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    static final DateTimeFormatter D14 = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /** Seed dates relative to today: "+7d1000" is 10:00 a week ahead, "-3d" three days ago. */
    private static final Pattern RELATIVE = Pattern.compile("([+-]\\d+)d(\\d{4}|\\d{6})?");
    static final String STATUS_RESERVED = "1";
    static final String STATUS_CANCELLED = "9";

    private final JsonObject seed;
    JsonObject state;
    /** Web booking drafts by draft id (cookie). */
    final Map<String, JsonObject> drafts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    BackendData() {
        try (InputStream in = BackendData.class.getResourceAsStream("/standin/backend/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("/standin/backend/seed.json is not on the class path");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        reset();
    }

    void reset() {
        state = resolveDates(seed.deepCopy()).getAsJsonObject();
        drafts.clear();
        for (String list : new String[]{"devices", "clips", "favoriteConditions", "reservations"}) {
            if (!state.has(list)) {
                state.add(list, new JsonArray());
            }
        }
        state.add("sessions", new JsonObject());
        for (JsonElement r : arr(state, "reservations")) {
            applyFees(r.getAsJsonObject());
        }
    }

    void setMaintenance(int httpStatus, String reason) {
        JsonObject m = new JsonObject();
        m.addProperty("httpStatus", httpStatus);
        m.addProperty("reason", reason == null ? "" : reason);
        state.add("maintenance", m);
    }

    void setAndroidVersions(String required, String recommended) {
        JsonObject v = state.getAsJsonObject("version");
        v.getAsJsonObject("requiredVersion").addProperty("android", required);
        v.getAsJsonObject("recommendVersion").addProperty("android", recommended);
    }

    private JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                en.setValue(resolveDates(en.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolveDates(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE.matcher(e.getAsString());
            if (m.matches()) {
                LocalDate day = today().plusDays(Long.parseLong(m.group(1)));
                String time = m.group(2);
                return new JsonPrimitive(time == null ? day.format(D8) : day.format(D8) + time);
            }
        }
        return e;
    }

    // ----------------------------------------------------------------- small JSON helpers

    String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    JsonObject rule() {
        return obj(state, "rules");
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Hands out the next number of a counter kept in the state. */
    long next(String counter) {
        long n = Long.parseLong(str(state, counter));
        state.addProperty(counter, n + 1);
        return n;
    }

    // ----------------------------------------------------------------- time

    LocalDateTime now() {
        return LocalDateTime.now(JST).withSecond(0).withNano(0);
    }

    LocalDate today() {
        return LocalDate.now(JST);
    }

    static LocalDateTime parse12(String s) {
        if (s == null || !s.matches("\\d{12}")) {
            return null;
        }
        try {
            return LocalDateTime.parse(s, D12);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDate parse8(String s) {
        if (s == null || !s.matches("\\d{8}")) {
            return null;
        }
        try {
            return LocalDate.parse(s, D8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ----------------------------------------------------------------- master lookups

    JsonObject findClass(String classCode) {
        for (JsonElement c : arr(state, "classes")) {
            if (str(c.getAsJsonObject(), "classCode").equals(classCode)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject findCar(JsonObject clazz, String carCode) {
        for (JsonElement c : arr(clazz, "cars")) {
            if (str(c.getAsJsonObject(), "carCode").equals(carCode)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject findStore(String rCode, String code) {
        for (JsonElement s : arr(state, "stores")) {
            JsonObject o = s.getAsJsonObject();
            if (str(o, "storeCode").equals(code) && (rCode == null || str(o, "storeRCode").equals(rCode))) {
                return o;
            }
        }
        return null;
    }

    String prefName(String prefCode) {
        for (JsonElement p : arr(obj(state, "master"), "areaList")) {
            if (str(p.getAsJsonObject(), "prefCode").equals(prefCode)) {
                return str(p.getAsJsonObject(), "perfName");
            }
        }
        return "";
    }

    String hokkaidoAreaName(String code) {
        for (JsonElement p : arr(obj(state, "master"), "hokkaidoAreaList")) {
            if (str(p.getAsJsonObject(), "hokkaidoAreaCode").equals(code)) {
                return str(p.getAsJsonObject(), "hokkaidoAreaName");
            }
        }
        return "";
    }

    /** The store as the list calls return it (STORE in notes/api.md). */
    JsonObject storeSummary(JsonObject s) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"storeCode", "storeRCode", "storeName", "storeNameKana", "prefCode", "townCode",
                "hokkaidoAreaCode", "latitude", "longitude", "tel", "noSelectFlg", "selfStationFlg",
                "selfStationName", "selfStationAbbrName", "neoCoreFlg"}) {
            o.addProperty(k, str(s, k));
        }
        o.addProperty("prefName", prefName(str(s, "prefCode")));
        o.addProperty("hokkaidoAreaName", hokkaidoAreaName(str(s, "hokkaidoAreaCode")));
        JsonArray stations = new JsonArray();
        for (JsonElement id : arr(s, "stationIds")) {
            JsonObject x = new JsonObject();
            x.add("stationId", id);
            stations.add(x);
        }
        o.add("stationIdList", stations);
        JsonArray airports = new JsonArray();
        for (JsonElement id : arr(s, "airportIds")) {
            JsonObject x = new JsonObject();
            x.add("airportId", id);
            airports.add(x);
        }
        o.add("airportIdList", airports);
        // A store is returned to itself unless it names another return store.
        o.addProperty("returnRStore", s.has("returnRStore") ? str(s, "returnRStore") : str(s, "storeRCode"));
        o.addProperty("returnStore", s.has("returnStore") ? str(s, "returnStore") : str(s, "storeCode"));
        return o;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    double distanceKm(JsonObject a, JsonObject b) {
        try {
            return distanceKm(Double.parseDouble(str(a, "latitude")), Double.parseDouble(str(a, "longitude")),
                    Double.parseDouble(str(b, "latitude")), Double.parseDouble(str(b, "longitude")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ----------------------------------------------------------------- opening hours

    private static boolean inMonthDayRange(String mmdd, String from, String to) {
        if (from.isEmpty() || to.isEmpty()) {
            return false;
        }
        // A range may run over the new year, for example 1229 to 0103.
        return from.compareTo(to) <= 0 ? mmdd.compareTo(from) >= 0 && mmdd.compareTo(to) <= 0
                : mmdd.compareTo(from) >= 0 || mmdd.compareTo(to) <= 0;
    }

    boolean isPublicHoliday(LocalDate day) {
        String md = day.format(DateTimeFormatter.ofPattern("MM/dd"));
        for (JsonElement h : arr(obj(state, "master"), "holidays")) {
            if (h.getAsString().equals(md)) {
                return true;
            }
        }
        return false;
    }

    private String dayKey(LocalDate day) {
        if (isPublicHoliday(day)) {
            return "holiday";
        }
        return day.getDayOfWeek().name().substring(0, 3).toLowerCase();
    }

    /** The opening hours {start, end} as HHmm on that day, or null when the store is closed. */
    String[] openHours(JsonObject store, LocalDate day) {
        String mmdd = day.format(DateTimeFormatter.ofPattern("MMdd"));
        JsonObject holidays = obj(store, "holidays");
        for (JsonElement e : arr(holidays, "dates")) {
            JsonObject d = e.getAsJsonObject();
            if (inMonthDayRange(mmdd, str(d, "startDate"), str(d, "endDate"))) {
                return null;
            }
        }
        String key = dayKey(day);
        for (JsonElement e : arr(holidays, "dayOfWeeks")) {
            JsonObject d = e.getAsJsonObject();
            if (inMonthDayRange(mmdd, str(d, "startDate"), str(d, "endDate")) && num(d, key) == 1) {
                return null;
            }
        }
        JsonObject hours = obj(store, "openHours");
        for (String section : new String[]{"datesForceSet", "dates"}) {
            for (JsonElement e : arr(hours, section)) {
                JsonObject d = e.getAsJsonObject();
                if (inMonthDayRange(mmdd, str(d, "startDate"), str(d, "endDate"))) {
                    return new String[]{str(d, "startTime"), str(d, "endTime")};
                }
            }
        }
        for (JsonElement e : arr(hours, "dayOfWeeks")) {
            JsonObject d = e.getAsJsonObject();
            if (num(d, key) == 1) {
                return new String[]{str(d, "startTime"), str(d, "endTime")};
            }
        }
        return null;
    }

    boolean isOpen(JsonObject store, LocalDateTime t) {
        String[] h = openHours(store, t.toLocalDate());
        if (h == null) {
            return false;
        }
        String hhmm = t.format(DateTimeFormatter.ofPattern("HHmm"));
        return hhmm.compareTo(h[0]) >= 0 && hhmm.compareTo(h[1]) <= 0;
    }

    /** The bookable times of that day, one per slot (rules.slotMinutes) within opening hours. */
    List<LocalDateTime> slots(JsonObject store, LocalDate day) {
        List<LocalDateTime> list = new ArrayList<>();
        String[] h = openHours(store, day);
        if (h == null) {
            return list;
        }
        int step = Math.max(5, num(rule(), "slotMinutes"));
        LocalTime t = LocalTime.parse(h[0], DateTimeFormatter.ofPattern("HHmm"));
        LocalTime end = LocalTime.parse(h[1], DateTimeFormatter.ofPattern("HHmm"));
        while (!t.isAfter(end)) {
            list.add(day.atTime(t));
            LocalTime n = t.plusMinutes(step);
            if (n.isBefore(t)) {
                break;
            }
            t = n;
        }
        return list;
    }

    LocalDateTime slotOf(LocalDateTime t) {
        int step = Math.max(5, num(rule(), "slotMinutes"));
        int minutes = t.getHour() * 60 + t.getMinute();
        return t.toLocalDate().atStartOfDay().plusMinutes(minutes - minutes % step);
    }

    // ----------------------------------------------------------------- reservations and stock

    boolean isActive(JsonObject r) {
        return !STATUS_CANCELLED.equals(str(r, "reservationStatusForDisp"));
    }

    private static boolean overlaps(LocalDateTime s1, LocalDateTime e1, LocalDateTime s2, LocalDateTime e2) {
        return s1.isBefore(e2) && s2.isBefore(e1);
    }

    /**
     * Cars of the class at the store for the interval: the store's inventory less the cars the
     * active reservations leaving from that store hold at an overlapping time.
     * With carCode set, the count of that one car (never more than the class has left).
     */
    int stock(JsonObject store, String classCode, String carCode, LocalDateTime start, LocalDateTime end,
              String excludeReservationNo) {
        JsonObject inv = obj(obj(store, "inventory"), classCode);
        int classTotal = 0;
        for (Map.Entry<String, JsonElement> e : inv.entrySet()) {
            classTotal += e.getValue().getAsInt();
        }
        int carTotal = carCode == null ? 0 : num(inv, carCode);
        int classUsed = 0;
        int carUsed = 0;
        for (JsonElement e : arr(state, "reservations")) {
            JsonObject r = e.getAsJsonObject();
            if (!isActive(r) || str(r, "reservationNo").equals(excludeReservationNo)
                    || !str(r, "startStore").equals(str(store, "storeCode"))
                    || !str(r, "startRStore").equals(str(store, "storeRCode"))
                    || !str(r, "classCode").equals(classCode)) {
                continue;
            }
            LocalDateTime rs = parse12(str(r, "startDateTime"));
            LocalDateTime re = parse12(str(r, "returnDateTime"));
            if (rs == null || re == null || !overlaps(rs, re, start, end)) {
                continue;
            }
            int count = Math.max(1, num(r, "carCount"));
            classUsed += count;
            if (carCode != null && "1".equals(str(r, "carNameAssign")) && carCode.equals(str(r, "carCode"))) {
                carUsed += count;
            }
        }
        int classLeft = Math.max(0, classTotal - classUsed);
        return carCode == null ? classLeft : Math.max(0, Math.min(classLeft, carTotal - carUsed));
    }

    /** "0" none, "1" few, "2" available, "3" cannot be booked online. */
    String stockStatus(JsonObject clazz, int stock, int wanted) {
        if (!"1".equals(str(clazz, "onlineReserveFlg"))) {
            return "3";
        }
        if (stock <= 0 || stock < wanted) {
            return "0";
        }
        return stock <= num(rule(), "fewStockAtMost") ? "1" : "2";
    }

    /** Whether the class meets the drive ("1" = 4WD) and transmission ("1" = AT only) wishes. */
    boolean meetsConditions(JsonObject clazz, String drive, String transmission) {
        if ("1".equals(drive) && !"1".equals(str(clazz, "fourwdFlg"))) {
            return false;
        }
        return !("1".equals(transmission) && "1".equals(str(clazz, "mtFlg")));
    }

    boolean carHasWelcab(JsonObject car, int welcabType) {
        if (welcabType <= 0) {
            return true;
        }
        for (String t : str(car, "welcabTypes").replaceAll("[\\[\\]\\s\"]", "").split(",")) {
            if (t.equals(String.valueOf(welcabType))) {
                return true;
            }
        }
        return false;
    }

    // ----------------------------------------------------------------- prices

    /** The price table the class uses at the store: "02" (Tokyo) in prefecture 13 when it has one. */
    JsonObject priceTable(JsonObject clazz, JsonObject store) {
        JsonObject base = null;
        JsonObject tokyo = null;
        for (JsonElement e : arr(clazz, "prices")) {
            JsonObject p = e.getAsJsonObject();
            if ("01".equals(str(p, "condition"))) {
                base = p;
            } else if ("02".equals(str(p, "condition"))) {
                tokyo = p;
            }
        }
        return tokyo != null && "13".equals(str(store, "prefCode")) ? tokyo : base;
    }

    /**
     * The basic fee of one car for the interval. rules.priceHours maps a price key to the hours it
     * covers (shortest first); past the longest, rules.extraDayKey is added per started day.
     */
    int basicFee(JsonObject clazz, JsonObject store, LocalDateTime start, LocalDateTime end, int welcabType) {
        JsonObject table = priceTable(clazz, store);
        if (table == null) {
            return 0;
        }
        JsonObject price = obj(table, welcabType > 0 && table.has("welcab_price") ? "welcab_price" : "price");
        long minutes = Math.max(1, Duration.between(start, end).toMinutes());
        JsonObject hours = obj(rule(), "priceHours");
        String longestKey = null;
        int longest = 0;
        String chosen = null;
        int chosenHours = Integer.MAX_VALUE;
        for (Map.Entry<String, JsonElement> e : hours.entrySet()) {
            int h = e.getValue().getAsInt();
            if (!price.has(e.getKey())) {
                continue;
            }
            if (h > longest) {
                longest = h;
                longestKey = e.getKey();
            }
            if (minutes <= h * 60L && h < chosenHours) {
                chosenHours = h;
                chosen = e.getKey();
            }
        }
        if (chosen != null) {
            return num(price, chosen);
        }
        if (longestKey == null) {
            return 0;
        }
        long extraDays = (minutes - longest * 60L + 24 * 60 - 1) / (24 * 60);
        return num(price, longestKey) + (int) extraDays * num(price, str(rule(), "extraDayKey"));
    }

    int days(LocalDateTime start, LocalDateTime end) {
        long minutes = Math.max(1, Duration.between(start, end).toMinutes());
        return (int) ((minutes + 24 * 60 - 1) / (24 * 60));
    }

    /** Sets every fee field of a reservation from its stores, class, dates and options. */
    void applyFees(JsonObject r) {
        JsonObject clazz = findClass(str(r, "classCode"));
        JsonObject store = findStore(str(r, "startRStore"), str(r, "startStore"));
        JsonObject back = findStore(str(r, "returnRStore"), str(r, "returnStore"));
        LocalDateTime start = parse12(str(r, "startDateTime"));
        LocalDateTime end = parse12(str(r, "returnDateTime"));
        if (clazz == null || store == null || back == null || start == null || end == null) {
            return;
        }
        JsonObject rules = rule();
        int cars = Math.max(1, num(r, "carCount"));
        int base = basicFee(clazz, store, start, end, num(r, "welcabType")) * cars;
        int seats = num(r, "babySeatNum") + num(r, "childSeatNum") + num(r, "juniorSeatNum");
        int option = seats * num(rules, "seatFee");
        int responsibility = "1".equals(str(r, "responsibility")) ? days(start, end) * num(rules, "responsibilityFeePerDay") * cars : 0;
        int oneway = 0;
        if (back != store) {
            oneway = str(store, "prefCode").equals(str(back, "prefCode")) ? num(rules, "onewayFeeSamePref") : num(rules, "onewayFeeOtherPref");
        }
        int assign = "1".equals(str(r, "carNameAssign")) ? Integer.parseInt(("0" + str(obj(store, "services"), "assignCarPrice1")).replaceAll("\\D", "")) * cars : 0;
        int rate = 0;
        String applied = "0";
        JsonObject card = findDiscountCard(str(r, "discountCardCode"));
        if (card != null && !"1".equals(str(clazz, "discountLimitFlg"))) {
            rate = num(card, "discountRate");
            applied = str(card, "labelId");
        }
        int discount = base * rate / 100;
        int total = base + option + responsibility + oneway + assign - discount;
        // Miles paid with (rules.mileValueYen each) come off the amount to pay, never below zero.
        int paid = total - Math.min(total, num(r, "useMile") * num(rules, "mileValueYen"));
        int tax = num(rules, "taxPercent");
        r.addProperty("originalFee", String.valueOf(base));
        r.addProperty("baseFee", base);
        r.addProperty("optionFee", option);
        r.addProperty("responsibilityFee", String.valueOf(responsibility));
        r.addProperty("onewayFee", String.valueOf(oneway));
        r.addProperty("cardDiscountRate", String.valueOf(rate));
        r.addProperty("cardDiscountFee", discount);
        r.addProperty("appliedDiscount", applied);
        r.addProperty("carAssignFee", assign);
        r.addProperty("totalFee", total);
        r.addProperty("totalFeeIncMile", paid);
        r.addProperty("totalAmount", paid);
        r.addProperty("consumptionTax", total * tax / (100 + tax));
        r.addProperty("consumptionTaxIncMile", paid * tax / (100 + tax));
        r.addProperty("addMile", str(r, "memberId").isEmpty() ? 0 : total / Math.max(1, num(rules, "yenPerMile")));
        r.addProperty("lastReservationDate", start.toLocalDate().format(D8));
    }

    JsonObject findDiscountCard(String code) {
        for (JsonElement e : arr(obj(state, "master"), "discountCardCodes")) {
            if (code != null && !code.isEmpty() && str(e.getAsJsonObject(), "code").equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * How many of an equipment item (named by its reservation field, e.g. babySeatNum or etcCard)
     * the store has left for the interval: its equipmentStock (else rules.equipmentStock) less what
     * the active reservations leaving from there hold at an overlapping time.
     */
    int equipmentLeft(JsonObject store, String field, LocalDateTime start, LocalDateTime end, String excludeReservationNo) {
        int left = num(obj(store.has("equipmentStock") ? store : rule(), "equipmentStock"), field);
        for (JsonElement e : arr(state, "reservations")) {
            JsonObject r = e.getAsJsonObject();
            LocalDateTime rs = parse12(str(r, "startDateTime"));
            LocalDateTime re = parse12(str(r, "returnDateTime"));
            if (isActive(r) && !str(r, "reservationNo").equals(excludeReservationNo)
                    && str(r, "startStore").equals(str(store, "storeCode")) && str(r, "startRStore").equals(str(store, "storeRCode"))
                    && rs != null && re != null && overlaps(rs, re, start, end)) {
                left -= num(r, field);
            }
        }
        return Math.max(0, left);
    }

    /** The reservation as getReservation returns it (RES in notes/api.md); absent fields get defaults. */
    JsonObject reservationOut(JsonObject r) {
        JsonObject o = new JsonObject();
        String[] strings = {"reservationNo", "memberId", "customerName", "customerNameKana", "tel", "email",
                "startDateTime", "returnDateTime", "startRStore", "startStore", "returnRStore", "returnStore",
                "classCode", "carCode", "smoke", "drive", "transmission", "carConditionStudLess", "requestReserveFlg",
                "seq", "skiCarrierNum", "snowboardCarrierNum", "studless", "tireChain", "rope", "blueSheet", "sheet",
                "carrier", "equipArrngStatus", "equipArrngMsg", "babySeatNum", "childSeatNum", "juniorSeatNum",
                "responsibility", "originalFee", "onewayFee", "responsibilityFee", "carAssignFreeOption",
                "paymentMethod", "reservationStatus", "reservationStatusForDisp", "gmoErrorMessage",
                "otherDiscountCode", "discountCondition", "cardDiscountRate", "otherDiscountRate", "cardCode",
                "entryDateTime", "lastReservationDate", "useMile", "freeFeeLabel", "nocFreeOption", "reserveRoute",
                "webReserveMassage", "neoCoreFlg", "etcCard", "jafCard", "operationalFlg", "localClass",
                "arrivalTransCode", "arrivalTransNo", "deptTransCode", "deptTransNo", "paidCardCompanyShortName",
                "paidCardNo", "discountCardCode"};
        String[] ints = {"carCount", "carNameAssign", "welcabType", "passengers", "wheelCount", "wheelLong",
                "wheelWidth", "optionReserveFlg", "attachedFee", "otherDiscountFee", "cardDiscountFee",
                "consumptionTax", "consumptionTaxIncMile", "totalFee", "totalFeeIncMile", "totalAmount", "baseFee",
                "optionFee", "addMile", "returnMileFee", "freeFee", "requestReserveCloseFlg"};
        for (String k : strings) {
            o.addProperty(k, str(r, k));
        }
        for (String k : ints) {
            o.addProperty(k, num(r, k));
        }
        LocalDateTime start = parse12(str(r, "startDateTime"));
        boolean changeable = isActive(r) && start != null && start.isAfter(now());
        o.addProperty("modAllowflg", changeable ? "1" : "0");
        return o;
    }

    JsonObject findReservation(String no) {
        for (JsonElement e : arr(state, "reservations")) {
            if (str(e.getAsJsonObject(), "reservationNo").equals(no)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ----------------------------------------------------------------- members and sessions

    JsonObject findMember(String memberId) {
        for (JsonElement e : arr(state, "members")) {
            if (str(e.getAsJsonObject(), "memberId").equals(memberId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Issues an access token for the member (kept until logout or reset). */
    String openSession(JsonObject member) {
        String t = token();
        state.getAsJsonObject("sessions").addProperty(t, str(member, "memberId"));
        return t;
    }

    /** The member the token belongs to, when the token is live and the member id matches. */
    JsonObject memberOfSession(String memberId, String accessToken) {
        if (memberId == null || accessToken == null) {
            return null;
        }
        String owner = str(state.getAsJsonObject("sessions"), accessToken);
        return owner.equals(memberId) ? findMember(memberId) : null;
    }

    boolean isLiveSession(String accessToken) {
        return !str(state.getAsJsonObject("sessions"), accessToken).isEmpty();
    }

    void closeSessions(String memberId) {
        JsonObject sessions = state.getAsJsonObject("sessions");
        for (String t : new ArrayList<>(sessions.keySet())) {
            if (str(sessions, t).equals(memberId)) {
                sessions.remove(t);
            }
        }
    }

    JsonObject findDevice(int applicationId) {
        for (JsonElement e : arr(state, "devices")) {
            if (num(e.getAsJsonObject(), "applicationId") == applicationId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
