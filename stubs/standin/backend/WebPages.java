// Stands in for the app's backend (a small working replacement): the web pages the app opens in
// its WebViews. Booking (confirm, car choice, submit, restore, complete) saves the reservation in
// the same BackendData the JSON API answers from; view/change/cancel work on it; account linking
// issues a session. Paths come from "pages" in seed.json (the app's string resources must match).
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import standin.backend.StandInBackend.Call;
import standin.backend.StandInBackend.Reply;

final class WebPages {
    /** What the booking page is posted (G2950_ReserveWebView) and keeps in its draft. */
    private static final String[] DRAFT_FIELDS = {"startDateTime", "returnDateTime", "startRStore", "startStore",
            "returnRStore", "returnStore", "carCount", "welcabType", "classCode", "subClass", "carCode", "smoke",
            "transmission", "drive", "babySeatNum", "childSeatNum", "juniorSeatNum", "responsibility",
            "discountCondition", "discountCardCode", "arrivalTransCode", "arrivalTransNo", "deptTransCode",
            "deptTransNo", "favoriteReserveDataSeq"};
    /** Cookies the app reads back to rebuild the search (carSearch, change confirm). */
    private static final String[] SEARCH_COOKIES = {"startDateTime", "returnDateTime", "startRStore", "startStore",
            "returnRStore", "returnStore", "welcabType", "classCode", "carCode", "smoke", "transmission", "drive",
            "carCount"};
    /** What the change form (G1200 reload_start_procedure_action) may change. */
    private static final String[] CHANGE_FIELDS = {"startDateTime", "returnDateTime", "startRStore", "startStore",
            "returnRStore", "returnStore", "classCode", "subClass", "carCode", "smoke", "transmission", "drive",
            "carCount", "babySeatNum", "childSeatNum", "juniorSeatNum"};

    private final BackendData d;

    WebPages(BackendData data) {
        this.d = data;
    }

    Reply handle(Call c) {
        String path = c.path.startsWith("/") ? c.path.substring(1) : c.path;
        String page = null;
        for (Map.Entry<String, JsonElement> e : d.obj(d.state, "pages").entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().equals(path)) {
                page = e.getKey();
            }
        }
        if (page == null) {
            return path.matches("images/[A-Za-z0-9_]+\\.png") ? image(path) : plainPage(c, path);
        }
        switch (page) {
            case "reserveWebViewApiUrl_confirm": return bookingConfirm(c);
            case "reserveWebViewApiUrl_makeWithCarsConfirm": return bookingWithCar(c);
            case "reserveWebViewApiUrl_makeEmpty": return bookingAgain(c);
            case "reserveWebViewApiUrl_carSearch": return carSearch(c);
            case "reserveSubmit": return bookingSubmit(c);
            case "reserveWebViewApiUrl_restoreSearchConditions": return bookingRestore(c);
            case "reserveUrl_reservedNormalComplete": return bookingComplete(c);
            case "webview_link_view_reservation": return viewReservation(c);
            case "webview_link_view_reservation_change": return changeStart(c);
            case "webview_link_view_reservation_confirm": return message(c, "予約の変更", "変更内容をアプリで選んでください。");
            case "reload_start_procedure_action": return changeExecute(c);
            case "complete_start_procedure_action": return changeAbort(c);
            case "webview_link_view_reservation_payment_done": return changed(c);
            case "webview_link_view_reservation_cancel_procedure": return cancelStart(c);
            case "reservationCancelExecute": return cancelExecute(c);
            case "webview_link_view_reservation_delete": return message(c, "予約の取消", "予約を取り消しました。" + link(c, "webview_link_view_reservation_cancel", "閉じる"));
            case "login_one_id_normal":
            case "register_or_reserve_one_id":
            case "register_or_reserve_one_id_link": return linkStart(c);
            case "customer_info": return linkCustomer(c);
            case "oneIdLinkExecute": return linkExecute(c);
            default: return plainPage(c, path);
        }
    }

    // ----------------------------------------------------------------- HTML helpers

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    String url(Call c, String page) {
        return "https://" + c.host + "/" + d.str(d.obj(d.state, "pages"), page);
    }

    String link(Call c, String page, String label) {
        return "<p><a href=\"" + esc(url(c, page)) + "\">" + esc(label) + "</a></p>";
    }

    /** A link the page also follows by itself after the given seconds. */
    String goOn(Call c, String page, String label, int seconds) {
        String u = esc(url(c, page));
        return link(c, page, label) + "<script>setTimeout(function(){location.href=\"" + u + "\";}," + seconds * 1000
                + ");</script><noscript><meta http-equiv=\"refresh\" content=\"" + seconds + ";url=" + u + "\"></noscript>";
    }

    static Reply html(int status, String title, String body) {
        return Reply.html(status, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>");
    }

    Reply message(Call c, String title, String body) {
        return html(200, title, "<p>" + body + "</p>");
    }

    static String hidden(String name, String value) {
        return value == null || value.isEmpty() ? "" : "<input type=\"hidden\" name=\"" + esc(name) + "\" value=\"" + esc(value) + "\">";
    }

    String form(Call c, String page, String inner, String button) {
        return "<form method=\"post\" action=\"" + esc(url(c, page)) + "\">" + inner
                + "<p><button type=\"submit\">" + esc(button) + "</button></p></form>";
    }

    /** Any page the app only shows: its own address and what it was sent. */
    private Reply plainPage(Call c, String path) {
        StringBuilder sb = new StringBuilder("<p>" + esc(c.host + "/" + path) + "</p>");
        if (!c.params.isEmpty()) {
            sb.append("<ul>");
            for (Map.Entry<String, String> e : c.params.entrySet()) {
                if (!e.getKey().equals("accessToken")) {
                    sb.append("<li>").append(esc(e.getKey())).append(": ").append(esc(e.getValue())).append("</li>");
                }
            }
            sb.append("</ul>");
        }
        return html(200, "ページ", sb.toString());
    }

    /** A plain picture for the image addresses the seed data gives (thumbnails), coloured by name. */
    private static Reply image(String path) {
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x808080 | (path.hashCode() & 0x7f7f7f)));
        g.fillRect(0, 0, 160, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ----------------------------------------------------------------- reservation checks

    private String storeName(String rCode, String code) {
        JsonObject s = d.findStore(rCode, code);
        return s == null ? rCode + "/" + code : d.str(s, "storeName");
    }

    /** Why the reservation cannot be made or changed as it stands; empty when it can. */
    List<String> problems(JsonObject r, String ownNo) {
        List<String> p = new ArrayList<>();
        JsonObject from = d.findStore(d.str(r, "startRStore"), d.str(r, "startStore"));
        JsonObject to = d.findStore(d.str(r, "returnRStore"), d.str(r, "returnStore"));
        JsonObject clazz = d.findClass(d.str(r, "classCode"));
        LocalDateTime start = BackendData.parse12(d.str(r, "startDateTime"));
        LocalDateTime end = BackendData.parse12(d.str(r, "returnDateTime"));
        if (from == null || to == null) {
            p.add("店舗が見つかりません。");
        }
        if (clazz == null) {
            p.add("車両クラスが見つかりません。");
        }
        if (start == null || end == null || !end.isAfter(start)) {
            p.add("日時が正しくありません。");
        }
        if (!p.isEmpty()) {
            return p;
        }
        if (start.isBefore(d.now().plusMinutes(d.num(d.rule(), "bookingCutoffMinutes")))) {
            p.add("この出発日時のWeb予約は締め切りました。");
        }
        if (!d.isOpen(from, start)) {
            p.add("出発店舗はその時間は営業していません。");
        }
        if (!d.isOpen(to, end)) {
            p.add("返却店舗はその時間は営業していません。");
        }
        if (from != to && (d.num(d.obj(from, "services"), "oneway") != 1 || d.num(d.obj(to, "services"), "oneway") != 1)) {
            p.add("この店舗間の乗り捨てはできません。");
        }
        int count = Math.max(1, d.num(r, "carCount"));
        String carCode = "1".equals(d.str(r, "carNameAssign")) ? d.str(r, "carCode") : null;
        if (carCode != null && d.findCar(clazz, carCode) == null) {
            p.add("指定の車種はこのクラスにありません。");
        } else if (!d.meetsConditions(clazz, d.str(r, "drive"), d.str(r, "transmission"))
                || d.stock(from, d.str(clazz, "classCode"), carCode, start, end, ownNo) < count
                || !"1".equals(d.str(clazz, "onlineReserveFlg"))) {
            p.add("ご希望の条件で空車がありません。");
        }
        return p;
    }

    /** Copies the posted or drafted fields into a reservation record and sets its fees. */
    private void fill(JsonObject r, JsonObject from, String[] fields) {
        for (String k : fields) {
            if (from.has(k)) {
                r.add(k, from.get(k));
            }
        }
        String car = d.str(r, "carCode");
        boolean assigned = !car.isEmpty() && !car.equals("-1");
        r.addProperty("carNameAssign", assigned ? "1" : "0");
        if (!assigned) {
            r.addProperty("carCode", "-1");
        }
        if (d.str(r, "carCount").isEmpty()) {
            r.addProperty("carCount", "1");
        }
        d.applyFees(r);
    }

    private String summary(JsonObject r) {
        JsonObject clazz = d.findClass(d.str(r, "classCode"));
        JsonObject car = clazz == null ? null : d.findCar(clazz, d.str(r, "carCode"));
        String[][] rows = {
                {"出発", storeName(d.str(r, "startRStore"), d.str(r, "startStore")) + " " + d.str(r, "startDateTime")},
                {"返却", storeName(d.str(r, "returnRStore"), d.str(r, "returnStore")) + " " + d.str(r, "returnDateTime")},
                {"クラス", clazz == null ? d.str(r, "classCode") : d.str(clazz, "className")},
                {"車種", car == null ? "指定なし" : d.str(car, "carName")},
                {"台数", d.str(r, "carCount")},
                {"チャイルドシート", d.num(r, "babySeatNum") + "/" + d.num(r, "childSeatNum") + "/" + d.num(r, "juniorSeatNum")},
                {"基本料金", d.str(r, "baseFee") + "円"},
                {"オプション", d.str(r, "optionFee") + "円"},
                {"補償", d.str(r, "responsibilityFee") + "円"},
                {"乗り捨て", d.str(r, "onewayFee") + "円"},
                {"車種指定", d.str(r, "carAssignFee") + "円"},
                {"割引", d.str(r, "cardDiscountFee") + "円"},
                {"合計（税込）", d.str(r, "totalFee") + "円"}};
        StringBuilder sb = new StringBuilder("<table>");
        for (String[] row : rows) {
            sb.append("<tr><th>").append(esc(row[0])).append("</th><td>").append(esc(row[1])).append("</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    private static String errors(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append("<p class=\"error\">").append(esc(s)).append("</p>");
        }
        return sb.toString();
    }

    // ----------------------------------------------------------------- booking (G2950)

    private JsonObject draft(Call c) {
        String id = c.cookie("draftId");
        return id == null ? null : d.drafts.get(id);
    }

    private Reply noDraft() {
        return html(400, "予約", "<p class=\"error\">予約の入力内容が見つかりません。もう一度最初からお進みください。</p>");
    }

    private Reply bookingConfirm(Call c) {
        JsonObject draft = new JsonObject();
        for (String k : DRAFT_FIELDS) {
            if (c.p(k) != null) {
                draft.addProperty(k, c.p(k));
            }
        }
        JsonObject member = d.memberOfSession(c.p("memberId"), c.p("accessToken"));
        if (member != null) {
            draft.addProperty("memberId", d.str(member, "memberId"));
        }
        String id = d.token();
        d.drafts.put(id, draft);
        c.setCookie("draftId", id);
        return confirmPage(c, draft, new ArrayList<>());
    }

    private Reply bookingWithCar(Call c) {
        JsonObject draft = draft(c);
        if (draft == null) {
            return noDraft();
        }
        for (String k : new String[]{"welcabType", "classCode", "subClass", "carCode"}) {
            draft.remove(k);
            if (c.p(k) != null) {
                draft.addProperty(k, c.p(k));
            }
        }
        return confirmPage(c, draft, new ArrayList<>());
    }

    private Reply bookingAgain(Call c) {
        JsonObject draft = draft(c);
        return draft == null ? noDraft() : confirmPage(c, draft, new ArrayList<>());
    }

    private Reply confirmPage(Call c, JsonObject draft, List<String> inputErrors) {
        JsonObject r = new JsonObject();
        r.addProperty("memberId", d.str(draft, "memberId"));
        fill(r, draft, DRAFT_FIELDS);
        for (String k : SEARCH_COOKIES) {
            c.setCookie(k, d.str(r, k));
        }
        List<String> problems = problems(r, null);
        StringBuilder sb = new StringBuilder(errors(problems)).append(errors(inputErrors)).append(summary(r));
        sb.append(link(c, "reserveWebViewApiUrl_carSearch", "車種を選ぶ"));
        sb.append(link(c, "named_url_car_technology", "先進安全装備について"));
        if (problems.isEmpty()) {
            StringBuilder inner = new StringBuilder();
            JsonObject member = d.findMember(d.str(draft, "memberId"));
            if (member == null) {
                for (String[] f : new String[][]{{"customerName", "お名前"}, {"customerNameKana", "フリガナ"},
                        {"tel", "電話番号"}, {"email", "メールアドレス"}}) {
                    inner.append("<p><label>").append(f[1]).append(" <input name=\"").append(f[0]).append("\" value=\"")
                            .append(esc(c.p(f[0]))).append("\"></label></p>");
                }
            } else {
                inner.append("<p>").append(esc(d.str(member, "name"))).append(" 様</p>");
                inner.append("<p><label><input type=\"checkbox\" name=\"favoriteReserveFlg\" value=\"1\"> この条件をお気に入りに登録する</label></p>");
            }
            inner.append("<p>お支払い: 店頭でお支払い</p>");
            sb.append(form(c, "reserveSubmit", inner.toString(), "予約する"));
        }
        return html(200, "予約内容の確認", sb.toString());
    }

    private Reply carSearch(Call c) {
        JsonObject draft = draft(c);
        if (draft == null) {
            return noDraft();
        }
        JsonObject r = new JsonObject();
        fill(r, draft, DRAFT_FIELDS);
        JsonObject from = d.findStore(d.str(r, "startRStore"), d.str(r, "startStore"));
        LocalDateTime start = BackendData.parse12(d.str(r, "startDateTime"));
        LocalDateTime end = BackendData.parse12(d.str(r, "returnDateTime"));
        StringBuilder sb = new StringBuilder();
        if (from == null || start == null || end == null || !end.isAfter(start)) {
            return html(400, "車種を選ぶ", "<p class=\"error\">検索条件が正しくありません。</p>");
        }
        for (JsonElement e : d.arr(d.state, "classes")) {
            JsonObject clazz = e.getAsJsonObject();
            if (!d.meetsConditions(clazz, d.str(r, "drive"), d.str(r, "transmission"))) {
                continue;
            }
            for (JsonElement ce : d.arr(clazz, "cars")) {
                JsonObject car = ce.getAsJsonObject();
                int stock = d.stock(from, d.str(clazz, "classCode"), d.str(car, "carCode"), start, end, null);
                if (stock < Math.max(1, d.num(r, "carCount")) || !d.carHasWelcab(car, d.num(r, "welcabType"))) {
                    continue;
                }
                String inner = hidden("classCode", d.str(clazz, "classCode")) + hidden("carCode", d.str(car, "carCode"))
                        + hidden("subClass", d.str(car, "subClass")) + hidden("welcabType", d.str(r, "welcabType"))
                        + "<p>" + esc(d.str(clazz, "className") + " " + d.str(car, "carName")) + "（残り" + stock + "台）</p>";
                sb.append(form(c, "reserveWebViewApiUrl_makeWithCarsConfirm", inner, "この車種にする"));
            }
        }
        sb.append(form(c, "reserveWebViewApiUrl_makeEmpty", "", "変更しない"));
        return html(200, "車種を選ぶ", sb.toString());
    }

    private Reply bookingSubmit(Call c) {
        JsonObject draft = draft(c);
        if (draft == null) {
            return noDraft();
        }
        JsonObject member = d.findMember(d.str(draft, "memberId"));
        JsonObject r = new JsonObject();
        List<String> inputErrors = new ArrayList<>();
        if (member == null) {
            if (c.p("customerName") == null) {
                inputErrors.add("お名前を入力してください。");
            }
            if (c.p("customerNameKana") == null) {
                inputErrors.add("フリガナを入力してください。");
            }
            if (c.p("tel") == null || !c.p("tel").replace("-", "").matches("\\d{10,11}")) {
                inputErrors.add("電話番号を正しく入力してください。");
            }
            if (c.p("email") == null || !c.p("email").matches("[^@\\s;=,]+@[^@\\s;=,]+\\.[^@\\s;=,]+")) {
                inputErrors.add("メールアドレスを正しく入力してください。");
            }
            r.addProperty("customerName", c.p("customerName"));
            r.addProperty("customerNameKana", c.p("customerNameKana"));
            r.addProperty("tel", c.p("tel"));
            r.addProperty("email", c.p("email"));
        } else {
            r.addProperty("memberId", d.str(member, "memberId"));
            r.addProperty("customerName", d.str(member, "name"));
            r.addProperty("customerNameKana", d.str(member, "nameKana"));
            r.addProperty("tel", d.str(member, "telMobile"));
            r.addProperty("email", d.str(member, "mailAddress"));
        }
        if (!inputErrors.isEmpty()) {
            return confirmPage(c, draft, inputErrors);
        }
        fill(r, draft, DRAFT_FIELDS);
        List<String> problems = problems(r, null);
        if (!problems.isEmpty()) {
            return confirmPage(c, draft, new ArrayList<>());
        }
        r.addProperty("reservationNo", String.valueOf(d.next("nextReservationNo")));
        r.addProperty("entryDateTime", d.now().format(BackendData.D12));
        r.addProperty("reservationStatus", "0");
        r.addProperty("reservationStatusForDisp", BackendData.STATUS_RESERVED);
        r.addProperty("paymentMethod", "0");
        r.addProperty("reserveRoute", "2");
        r.addProperty("requestReserveFlg", "0");
        d.applyFees(r);
        d.state.getAsJsonArray("reservations").add(r);
        if (member != null && "1".equals(c.p("favoriteReserveFlg"))) {
            JsonObject fav = r.deepCopy();
            fav.addProperty("seq", String.valueOf(d.next("nextFavoriteSeq")));
            d.state.getAsJsonArray("favoriteConditions").add(fav);
        }
        d.drafts.remove(c.cookie("draftId"));
        c.setCookie("draftId", null);
        setReservationCookies(c, r, "1");
        return html(200, "予約を受け付けました", "<p>予約番号: " + esc(d.str(r, "reservationNo")) + "</p>"
                + goOn(c, "reserveWebViewApiUrl_restoreSearchConditions", "次へ", 0));
    }

    /** The cookies the app reads to fetch the reservation (memberId only for members). */
    private void setReservationCookies(Call c, JsonObject r, String mode) {
        c.setCookie("memberId", d.str(r, "memberId"));
        c.setCookie("email", d.str(r, "email"));
        c.setCookie("reservationNo", d.str(r, "reservationNo"));
        c.setCookie("startRStore", d.str(r, "startRStore"));
        c.setCookie("mode", mode);
    }

    /** The reservation the cookies name, when they also name its member or e-mail address. */
    private JsonObject reservationFromCookies(Call c) {
        JsonObject r = d.findReservation(c.cookie("reservationNo"));
        if (r == null) {
            return null;
        }
        String memberId = c.cookie("memberId");
        String email = c.cookie("email");
        boolean owner = memberId != null ? memberId.equals(d.str(r, "memberId"))
                : email != null && email.equalsIgnoreCase(d.str(r, "email"));
        return owner ? r : null;
    }

    private Reply bookingRestore(Call c) {
        JsonObject r = reservationFromCookies(c);
        if (r == null) {
            return html(404, "予約", "<p class=\"error\">予約が見つかりません。</p>");
        }
        return html(200, "ご予約ありがとうございます", "<p>予約番号: " + esc(d.str(r, "reservationNo")) + "</p>"
                + summary(r) + goOn(c, "reserveUrl_reservedNormalComplete", "完了", 2));
    }

    private Reply bookingComplete(Call c) {
        JsonObject r = reservationFromCookies(c);
        return html(200, "予約完了", r == null ? "<p>予約が完了しました。</p>"
                : "<p>予約番号 " + esc(d.str(r, "reservationNo")) + " の予約が完了しました。</p>");
    }

    // ----------------------------------------------------------------- view / change / cancel (G1200)

    /**
     * Opened with email, reservationNo (as G1200 sends it, see {@link #sentReservationNo}) and
     * startRStore (and memberId, accessToken when logged in).
     */
    private Reply viewReservation(Call c) {
        JsonObject member = d.memberOfSession(c.p("memberId"), c.p("accessToken"));
        String email = c.p("email");
        if (member == null && email == null) {
            return html(400, "予約の確認", "<p class=\"error\">メールアドレスが必要です。</p>");
        }
        JsonObject r = d.findReservation(sentReservationNo(c.p("reservationNo")));
        if (r == null || !owns(r, member, email)) {
            return html(404, "予約の確認", "<p class=\"error\">予約が見つかりません。</p>");
        }
        setReservationCookies(c, r, member != null ? "2" : "3");
        return viewPage(c, r, new ArrayList<>());
    }

    /**
     * The number G1200 sends through AppUtils.encryptAes: AES/ECB with PKCS#7 padding (the JDK's
     * PKCS5Padding for AES) under the 32 ASCII bytes of the upper-case hex MD5 of that method's
     * key string, in Base64. That method sends the number as it is when it cannot encrypt, so a
     * value that does not decrypt is taken as it is.
     */
    private static String sentReservationNo(String sent) {
        if (sent == null) {
            return null;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest("<secret-key>".getBytes(StandardCharsets.UTF_8));
            String key = String.format("%032X", new BigInteger(1, md5));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return sent;
        }
    }

    private boolean owns(JsonObject r, JsonObject member, String email) {
        return member != null ? d.str(r, "memberId").equals(d.str(member, "memberId"))
                : email != null && d.str(r, "email").equalsIgnoreCase(email);
    }

    private Reply viewPage(Call c, JsonObject r, List<String> problems) {
        StringBuilder sb = new StringBuilder(errors(problems));
        sb.append("<p>予約番号: ").append(esc(d.str(r, "reservationNo"))).append("</p>");
        boolean active = d.isActive(r);
        sb.append("<p>状態: ").append(active ? "予約済み" : "取消済み").append("</p>").append(summary(r));
        LocalDateTime start = BackendData.parse12(d.str(r, "startDateTime"));
        if (active && start != null && start.isAfter(d.now())) {
            sb.append(link(c, "webview_link_view_reservation_change", "予約を変更する"));
            sb.append(link(c, "webview_link_view_reservation_cancel_procedure", "予約を取り消す"));
        }
        sb.append(link(c, "webview_link_view_reservation_cancel", "閉じる"));
        return html(200, "予約の確認", sb.toString());
    }

    private Reply lost() {
        return html(404, "予約", "<p class=\"error\">予約が見つかりません。予約の確認からやり直してください。</p>");
    }

    boolean changeable(JsonObject r) {
        LocalDateTime start = BackendData.parse12(d.str(r, "startDateTime"));
        return d.isActive(r) && start != null && start.isAfter(d.now());
    }

    /** Hands the reservation's current values (and the same as bef*) to the app's change screen. */
    private Reply changeStart(Call c) {
        JsonObject r = reservationFromCookies(c);
        if (r == null) {
            return lost();
        }
        if (!changeable(r)) {
            return viewPage(c, r, List.of("この予約は変更できません。"));
        }
        for (String k : SEARCH_COOKIES) {
            c.setCookie(k, d.str(r, k));
        }
        for (String k : new String[]{"babySeatNum", "childSeatNum", "juniorSeatNum"}) {
            c.setCookie(k, String.valueOf(d.num(r, k)));
        }
        for (String k : new String[]{"StartRStore", "StartStore", "StartDateTime", "ReturnRStore", "ReturnStore", "ReturnDateTime"}) {
            c.setCookie("bef" + k, d.str(r, Character.toLowerCase(k.charAt(0)) + k.substring(1)));
        }
        c.setCookie("webPayment", "0");
        return html(200, "予約の変更", "<p>変更する内容を選んでください。</p>"
                + goOn(c, "webview_link_view_reservation_confirm", "変更内容を選ぶ", 0));
    }

    private Reply changeExecute(Call c) {
        JsonObject r = reservationFromCookies(c);
        if (r == null) {
            return lost();
        }
        if (!changeable(r)) {
            return viewPage(c, r, List.of("この予約は変更できません。"));
        }
        JsonObject posted = new JsonObject();
        for (String k : CHANGE_FIELDS) {
            posted.addProperty(k, c.p(k) == null ? "" : c.p(k));
        }
        JsonObject changed = r.deepCopy();
        fill(changed, posted, CHANGE_FIELDS);
        List<String> problems = problems(changed, d.str(r, "reservationNo"));
        if (!problems.isEmpty()) {
            return viewPage(c, r, problems);
        }
        for (Map.Entry<String, JsonElement> e : changed.entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        for (String k : SEARCH_COOKIES) {
            c.setCookie(k, d.str(r, k));
        }
        setReservationCookies(c, r, "2");
        return html(200, "予約を変更しました", summary(r) + goOn(c, "webview_link_view_reservation_payment_done", "次へ", 0));
    }

    private Reply changeAbort(Call c) {
        JsonObject r = reservationFromCookies(c);
        return r == null ? lost() : viewPage(c, r, new ArrayList<>());
    }

    private Reply changed(Call c) {
        JsonObject r = reservationFromCookies(c);
        if (r == null) {
            return lost();
        }
        return html(200, "予約の変更が完了しました", summary(r) + link(c, "webview_link_view_reservation_cancel", "閉じる"));
    }

    /** rules.cancelFeePercent of the total once the departure is within rules.cancelFeeHours. */
    int cancelFee(JsonObject r) {
        LocalDateTime start = BackendData.parse12(d.str(r, "startDateTime"));
        if (start == null || Duration.between(d.now(), start).toHours() >= d.num(d.rule(), "cancelFeeHours")) {
            return 0;
        }
        return d.num(r, "totalFee") * d.num(d.rule(), "cancelFeePercent") / 100;
    }

    private Reply cancelStart(Call c) {
        JsonObject r = reservationFromCookies(c);
        if (r == null) {
            return lost();
        }
        if (!changeable(r)) {
            return viewPage(c, r, List.of("この予約は取り消せません。"));
        }
        return html(200, "予約の取消", summary(r) + "<p>取消料: " + cancelFee(r) + "円</p>"
                + form(c, "reservationCancelExecute", "", "予約を取り消す")
                + link(c, "webview_link_view_reservation_cancel", "閉じる"));
    }

    private Reply cancelExecute(Call c) {
        JsonObject r = reservationFromCookies(c);
        if (r == null) {
            return lost();
        }
        if (!changeable(r)) {
            return viewPage(c, r, List.of("この予約は取り消せません。"));
        }
        r.addProperty("cancelFee", cancelFee(r));
        r.addProperty("cancelDateTime", d.now().format(BackendData.D12));
        r.addProperty("reservationStatusForDisp", BackendData.STATUS_CANCELLED);
        c.setCookie("memberId", d.str(r, "memberId"));
        c.setCookie("reservationNo", d.str(r, "reservationNo"));
        return html(200, "予約を取り消しました", "<p>予約番号: " + esc(d.str(r, "reservationNo")) + "</p>"
                + goOn(c, "webview_link_view_reservation_delete", "次へ", 0));
    }

    // ----------------------------------------------------------------- account linking (G6020)

    private Reply linkStart(Call c) {
        if (c.p("code") == null || c.p("code_verifier") == null) {
            return html(400, "アカウント連携", "<p class=\"error\">認可コードがありません。</p>");
        }
        String inner = hidden("code", c.p("code"))
                + "<p><label>ログインID <input name=\"loginId\"></label></p>"
                + "<p><label>パスワード <input type=\"password\" name=\"password\"></label></p>";
        return html(200, "アカウント連携", form(c, "oneIdLinkExecute", inner, "連携する")
                + link(c, "oneIdCancel", "連携しない"));
    }

    private Reply linkCustomer(Call c) {
        JsonObject member = d.memberOfSession(c.p("memberId"), c.p("accessToken"));
        if (member == null) {
            return html(401, "アカウント連携", "<p class=\"error\">ログインが切れています。もう一度ログインしてください。</p>"
                    + link(c, "oneIdCancel", "戻る"));
        }
        String inner = hidden("memberId", d.str(member, "memberId")) + hidden("accessToken", c.p("accessToken"))
                + "<p>" + esc(d.str(member, "name")) + " 様</p>";
        return html(200, "アカウント連携", form(c, "oneIdLinkExecute", inner, "連携する") + link(c, "oneIdCancel", "連携しない"));
    }

    /** Links the member (by login or live session), issues a session and hands it over in cookies. */
    private Reply linkExecute(Call c) {
        JsonObject member = d.memberOfSession(c.p("memberId"), c.p("accessToken"));
        if (member == null && c.p("loginId") != null) {
            for (JsonElement e : d.arr(d.state, "members")) {
                JsonObject m = e.getAsJsonObject();
                if (d.str(m, "loginId").equalsIgnoreCase(c.p("loginId")) && d.str(m, "password").equals(c.p("password"))) {
                    member = m;
                }
            }
        }
        if (member == null) {
            return html(200, "アカウント連携", "<p class=\"error\">ログインIDまたはパスワードが違います。</p>"
                    + link(c, "oneIdCancel", "戻る"));
        }
        member.addProperty("oneIdRelationFlg", "1");
        member.addProperty("oneIdTransferFlg", "1");
        c.setCookie("memberId", d.str(member, "memberId"));
        c.setCookie("accessToken", d.openSession(member));
        return html(200, "アカウント連携", "<p>連携しました。</p>" + goOn(c, "register_rent_id", "次へ", 0));
    }
}
