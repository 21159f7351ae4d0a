/*
 * Turns each public call into alternating key/value pairs and passes them through post or get to
 * send, which builds one OkHttp request and enqueues it on the shared client. Every outcome,
 * whether a rejected URL, a network error, a non-2xx status or a readable body, ends in reply,
 * which posts one Runnable to the shared main-thread Handler. That Runnable calls either the
 * callback's two failure hooks, or its string hooks and then its map hooks with the body parsed by
 * Gson. Many public methods forward unchanged to another one, so they differ only in the URL the
 * caller passes.
 */
package com.calrovel.live.funaction;

import android.os.Handler;
import android.os.Looper;

import com.calrovel.live.http.HttpBusinessCallback;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's requests: each sends its name/value pairs to the AppConfig URL it is given (a POST
 * form, or a GET query for plain fetches) on OkHttp's threads, and hands the reply to the
 * callback on the main thread (see HttpBusinessCallback); a URL that does not parse counts as a
 * failure. A null value is left out; a null callback drops the reply.
 */
public class HttpAction {
    /**
     * Created eagerly when the class loads, so every caller shares this one client and Handler;
     * building a Handler on the main looper works from any thread.
     */
    private static final HttpAction INSTANCE = new HttpAction();
    /**
     * One OkHttpClient for all calls, so they share its connection pool and dispatcher threads;
     * its enqueue callbacks run on those threads, never on the main one.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so each Runnable that reply posts runs on the main thread,
     * whichever thread the network callback used.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public static HttpAction getInstance() {
        return INSTANCE;
    }

    /**
     * Delegates to HttpFunction, which accepts exactly the string "200"; null, "0" or " 200" all
     * give false. It tests whatever code string the caller supplies, separately from send's own
     * check of the HTTP status.
     */
    public static boolean isSuccess(String code) {
        return HttpFunction.isSuccess(code);
    }

    /**
     * Same result as isSuccess, since both reach the same "200" comparison.
     */
    public static boolean isSuccessCode(String code) {
        return HttpFunction.isSuccessCode(code);
    }

    /**
     * kv alternates keys and values, as in post(url, cb, "uid", uid, "token", token); here they
     * become fields of a form-encoded POST body.
     */
    private void post(String url, HttpBusinessCallback cb, Object... kv) {
        send(url, false, cb, kv);
    }

    /**
     * The same pairs are appended to the URL's query string instead; with no pairs the URL is
     * requested exactly as given.
     */
    private void get(String url, HttpBusinessCallback cb, Object... kv) {
        send(url, true, cb, kv);
    }

    /**
     * Builds the request on the caller's thread and returns at once; the outcome arrives later
     * through reply, even when the URL is rejected right here.
     */
    private void send(String url, boolean get, final HttpBusinessCallback cb, Object[] kv) {
        Request request;
        try {
            // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse, which the
            // catch below handles; added parameters go after any query the URL already carries.
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            // Built in both modes but attached only for POST.
            FormBody.Builder form = new FormBody.Builder();
            // Keys sit at even indexes and their values at the next odd index, so kv must have an
            // even length and String keys; for example ("page", 2, "uid", null) sends only page=2.
            for (int i = 0; i < kv.length; i += 2) {
                // A skipped value takes its key with it, so the server sees the field absent
                // rather than empty; boxed primitives such as an int page are never null and so
                // are always sent.
                if (kv[i + 1] == null) continue;
                // String.valueOf renders the boxed values: int 3 as "3", a long as its full
                // decimal digits, boolean true as "true", double 31.5 as "31.5".
                if (get) query.addQueryParameter((String) kv[i], String.valueOf(kv[i + 1]));
                else form.add((String) kv[i], String.valueOf(kv[i + 1]));
            }
            // For POST nothing was added to the query builder, so this is just the parsed URL.
            Request.Builder builder = new Request.Builder().url(query.build());
            // Without post() the builder defaults to GET; a POST whose values were all null still
            // goes out, with an empty form body.
            request = get ? builder.build() : builder.post(form.build()).build();
        } catch (IllegalArgumentException badUrl) {
            // Reported like a network failure and delivered on the main thread, so callers need no
            // separate path for a bad URL.
            reply(cb, null, badUrl);
            // No request was built, so nothing is enqueued.
            return;
        }
        // enqueue runs the call on OkHttp's dispatcher threads, and exactly one of the two methods
        // below is invoked for it.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellations arrive here with no body.
                reply(cb, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // string() reads the whole body into memory and closes it; a read failure goes
                    // down the failure path, the same as a network error.
                    body = response.body().string();
                } catch (IOException e) {
                    reply(cb, null, e);
                    return;
                }
                // A non-2xx status becomes an IOException such as "HTTP 500"; because reply
                // ignores the body whenever an exception is passed, the callback then gets only
                // the failure hooks.
                reply(cb, body, response.isSuccessful() ? null : new IOException("HTTP " + response.code()));
            }
        });
    }

    /**
     * Both outcomes meet here: a non-null e means failure, otherwise body is the text to deliver.
     */
    private void reply(final HttpBusinessCallback cb, final String body, final Exception e) {
        // Without a callback the reply is discarded before anything is posted.
        if (cb == null) return;
        // Posting keeps every hook off the network threads, so the hooks may touch views.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    // The exception is wrapped in a one-entry, unmodifiable map under
                    // "key_exception", and the same map instance goes to both failure hooks.
                    Map<String, Object> error = Collections.<String, Object>singletonMap("key_exception", e);
                    // onFailure runs before onError, and none of the success hooks run on this
                    // path.
                    cb.onFailure(error);
                    cb.onError(error);
                    return;
                }
                // The string hooks get the raw body before any parsing, so they still receive it
                // when it is not JSON.
                cb.onSuccess(body);
                cb.onResponse(body);
                cb.onResult(body);
                Map<String, ?> map;
                try {
                    // Gson maps a JSON object to a HashMap; with a raw map type its numbers come
                    // back as Double, so 200 in the body appears as 200.0.
                    map = new Gson().fromJson(body, HashMap.class);
                } catch (RuntimeException notAnObject) {
                    // Malformed text, or valid JSON that is not an object such as [1,2], makes
                    // Gson throw a RuntimeException, which is caught here.
                    map = null;
                }
                // fromJson returns null for an empty body or the literal null; together with the
                // catch above, this gives every map hook a non-null map, empty when nothing
                // parsed.
                if (map == null) map = Collections.emptyMap();
                // The five map hooks fire in this fixed order, each with the same map instance.
                cb.onSuccessMap(map);
                cb.onResponseMap(map);
                cb.onResponseData(map);
                // onResult is called twice on each success, once with the String body and once
                // with the map, and the argument type picks the overload.
                cb.onResult(map);
                cb.onMapResult(map);
            }
        });
    }

    // ---- plain fetches

    public void requestHostConfig(String url, HttpBusinessCallback cb) { get(url, cb); }
    /**
     * A GET with no parameters, so the URL is fetched exactly as passed, query included.
     */
    public void requestAnnouncement(String url, HttpBusinessCallback cb) { get(url, cb); }
    /**
     * Same parameterless GET as above.
     */
    public void getQrCode(String url, HttpBusinessCallback cb) { get(url, cb); }

    /**
     * A GET: auid, uid, token and posi are appended to the URL's query in that order, and any null
     * one is left out.
     */
    public void requestBanners(String url, String auid, String uid, String token, String posi, HttpBusinessCallback cb) {
        get(url, cb, "auid", auid, "uid", uid, "token", token, "posi", posi);
    }

    // ---- uid + token

    public void requestByUidAndToken(String url, String uid, String token, HttpBusinessCallback cb) { post(url, cb, "uid", uid, "token", token); }
    /**
     * This method and the other one-line methods that forward to requestByUidAndToken all post the
     * same uid and token form, so only the URL tells those endpoints apart.
     */
    public void autoLogin(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void fetchAuthStatus(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void fetchMedalEffect(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void getActiveInfo(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void getDailyTasks(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void requestDailyTasks(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void getFamilyStarLevel(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void getFirstChargeInfo(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void getFirstChargeState(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void getFoundList(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void getInviteCode(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void getLiveRoom(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void getMyCapital(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void getNobilityInfo(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void getRecommendList(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void requestRecommendFollow(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void getShareUser(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void getShell2coinList(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void getUserInfo(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void requestAnchorLevel(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void requestAnchorStarLevel(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    /**
     * Posts uid and token, where getAttendance sends the same pair as a GET query.
     */
    public void requestAttendance(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }

    /** The sign-in state; a POST (requestAttendance) signs in. */
    public void getAttendance(String url, String uid, String token, HttpBusinessCallback cb) { get(url, cb, "uid", uid, "token", token); }
    public void requestCoin(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void requestDestroyGroup(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void requestPushUrl(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void requestUsepropConfig(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    public void requestPkRecord(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }

    /** PK match candidates. */
    public void requestPkMatch(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }

    /** The user's level and experience. */
    public void getMyLevel(String url, String uid, String token, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    /**
     * Takes token before uid, yet passes them to requestByUidAndToken in its own uid, token order,
     * so the form fields keep the right names.
     */
    public void getAnnouncements(String url, String token, String uid, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }
    /**
     * Same reversed parameter order as getAnnouncements, with the same correction.
     */
    public void getGiftList(String url, String token, String uid, HttpBusinessCallback cb) { requestByUidAndToken(url, uid, token, cb); }

    // ---- login and account

    public void oauthLogin(String url, String logintoken, String appKey, String accessToken, String loginOperator, String sdkVersion,
                           String version, String physicsNo, String softwareType, String softwareVersion, HttpBusinessCallback cb) {
        // Nine form fields go out under exactly these names; an absent one, such as a null
        // accessToken, is simply not in the body.
        post(url, cb, "logintoken", logintoken, "appKey", appKey, "accessToken", accessToken, "loginOperator", loginOperator,
                "sdkVersion", sdkVersion, "version", version, "physicsNo", physicsNo, "softwareType", softwareType, "softwareVersion", softwareVersion);
    }

    public void thirdPartyLogin(String url, String type, String openid, String nickname, String avatar, String gender, String imei,
                                String channel, HttpBusinessCallback cb) {
        // Seven profile fields are posted; a missing avatar or gender drops out of the form rather
        // than going as an empty value.
        post(url, cb, "type", type, "openid", openid, "nickname", nickname, "avatar", avatar, "gender", gender, "imei", imei, "channel", channel);
    }

    /**
     * Posts openid together with uid and token.
     */
    public void bindWeChat(String url, String uid, String openid, String token, HttpBusinessCallback cb) { post(url, cb, "uid", uid, "openid", openid, "token", token); }

    /** Sends an SMS code to the phone; type is the bind mode. */
    public void sendSmsCode(String url, String cellphone, String type, HttpBusinessCallback cb) { post(url, cb, "cellphone", cellphone, "type", type); }

    /** Binds the phone with its SMS code. */
    public void bindPhone(String url, String smsCode, String cellphone, String smsId, String uid, String token, HttpBusinessCallback cb) {
        // This field set is also what unbindPhone sends, since it forwards here.
        post(url, cb, "smsCode", smsCode, "cellphone", cellphone, "smsId", smsId, "uid", uid, "token", token);
    }

    /** Unbinds the phone with its SMS code. */
    public void unbindPhone(String url, String smsCode, String cellphone, String smsId, String uid, String token, HttpBusinessCallback cb) {
        // Sends the identical form, so unbinding differs from binding only in the URL the caller
        // passes.
        bindPhone(url, smsCode, cellphone, smsId, uid, token, cb);
    }

    public void submitIdentityAuth(String url, String uid, String token, String realname, String idcard, String cellphone, HttpBusinessCallback cb) {
        post(url, cb, "uid", uid, "token", token, "realname", realname, "idcard", idcard, "cellphone", cellphone);
    }

    public void editUserInfo(String url, String uid, String token, String nickname, String birthday, String sign, String sex, HttpBusinessCallback cb) {
        post(url, cb, "uid", uid, "token", token, "nickname", nickname, "birthday", birthday, "sign", sign, "sex", sex);
    }

    public void updateUserInfo(String url, String uid, String token, String nickname, String birthday, String sign, String sex, HttpBusinessCallback cb) {
        // Forwards to editUserInfo, so it sends the same seven fields.
        editUserInfo(url, uid, token, nickname, birthday, sign, sex, cb);
    }

    /** type "avatar" or "cover"; img is the Base64 JPEG. */
    public void uploadImage(String url, String type, String img, String uid, String token, HttpBusinessCallback cb) {
        // img travels as a form field, so the Base64 text is percent-encoded into the body, with
        // its '+', '/' and '=' characters escaped.
        post(url, cb, "type", type, "img", img, "uid", uid, "token", token);
    }

    public void updateHeadImage(String url, String uid, String token, int auid, String img, HttpBusinessCallback cb) {
        // auid is an int here and goes out as decimal text, for example 1024 as "1024".
        post(url, cb, "uid", uid, "token", token, "auid", auid, "img", img);
    }

    public void submitFeedback(String url, String uid, String token, String link, String content, HttpBusinessCallback cb) {
        post(url, cb, "uid", uid, "token", token, "link", link, "content", content);
    }

    /**
     * Only one field; a null platform leaves an empty form body.
     */
    public void checkUpdate(String url, String platform, HttpBusinessCallback cb) { post(url, cb, "platform", platform); }
    public void requestBootMessage(String url, String channel, HttpBusinessCallback cb) { post(url, cb, "channel", channel); }

    public void getSwitch(String url, String uid, String key, String version, String token, HttpBusinessCallback cb) {
        post(url, cb, "uid", uid, "key", key, "version", version, "token", token);
    }

    public void getBanners(String url, String uid, String token, String channel, HttpBusinessCallback cb) {
        post(url, cb, "uid", uid, "token", token, "channel", channel);
    }

    /**
     * page is an int, so it is always present, for example page 1 as "1".
     */
    public void requestPage(String url, int page, String uid, String token, HttpBusinessCallback cb) { post(url, cb, "page", page, "uid", uid, "token", token); }

    // ---- lists and search

    public void getLiveList(String url, String type, String uid, int size, int sex, String token, int page, HttpBusinessCallback cb) {
        // size, sex and page are ints and always sent, while type and token drop out when null.
        post(url, cb, "type", type, "uid", uid, "size", size, "sex", sex, "token", token, "page", page);
    }

    public void requestNearbyLive(String url, String uid, String longitude, String latitude, String token, HttpBusinessCallback cb) {
        // The coordinates arrive as Strings and are posted unchanged, unlike startLive, which
        // renders doubles.
        post(url, cb, "uid", uid, "longitude", longitude, "latitude", latitude, "token", token);
    }

    public void searchUser(String url, String uid, String token, String keyword, int page, HttpBusinessCallback cb) {
        post(url, cb, "uid", uid, "token", token, "keyword", keyword, "page", page);
    }

    public void getBrowseList(String url, String browse, String uid, String token, HttpBusinessCallback cb) {
        post(url, cb, "browse", browse, "uid", uid, "token", token);
    }

    /**
     * Posts aid with uid and token.
     */
    public void reportFoundDownload(String url, String aid, String uid, String token, HttpBusinessCallback cb) { post(url, cb, "aid", aid, "uid", uid, "token", token); }

    public void getRankingList(String url, String type, String time, String flag, String uid, String token, HttpBusinessCallback cb) {
        // Six-argument overload; the seven-argument one below puts time first and adds category
        // and rankType, so the number of arguments at the call picks the field set.
        post(url, cb, "type", type, "time", time, "flag", flag, "uid", uid, "token", token);
    }

    public void getRankingList(String url, String time, String category, String type, String rankType, String uid, String token, HttpBusinessCallback cb) {
        post(url, cb, "time", time, "category", category, "type", type, "rankType", rankType, "uid", uid, "token", token);
    }

    public void getEightRankList(String url, String uid, String time, String position, String auid, String token, HttpBusinessCallback cb) {
        post(url, cb, "uid", uid, "time", time, "position", position, "auid", auid, "token", token);
    }

    /** type "daily", "week" or "total". */
    public void getGuardianRanking(String url, String type, int page, String auid, String uid, String token, HttpBusinessCallback cb) {
        // page is an int and always sent.
        post(url, cb, "type", type, "page", page, "auid", auid, "uid", uid, "token", token);
    }

    public void getGuardianRank(String url, String type, int page, String auid, String uid, String token, HttpBusinessCallback cb) {
        // Forwards to getGuardianRanking with the same fields.
        getGuardianRanking(url, type, page, auid, uid, token, cb);
    }

    public void getBlackList(String url, int inx, long seq, String uid, String token, HttpBusinessCallback cb) {
        // seq is a long and is posted as its full decimal value, while inx is an int.
        post(url, cb, "inx", inx, "seq", seq, "uid", uid, "token", token);
    }

    public void operateBlackList(String url, int buid, String uid, String token, String command, HttpBusinessCallback cb) {
        // buid is an int while uid is a String; both end up as decimal text in the form.
        post(url, cb, "buid", buid, "uid", uid, "token", token, "command", command);
    }

    public void getWithdrawalsRecord(String url, String uid, String token, int page, HttpBusinessCallback cb) { post(url, cb, "uid", uid, "token", token, "page", page); }

    public void withdraw(String url, String uid, String realname, String cellphone, String token, String account, String money, HttpBusinessCallback cb) {
        // money stays a String and is posted exactly as given, with no numeric formatting.
        post(url, cb, "uid", uid, "realname", realname, "cellphone", cellphone, "token", token, "account", account, "money", money);
    }

    public void exchangeShell2Coins(String url, String uid, String token, String shell, HttpBusinessCallback cb) {
        post(url, cb, "uid", uid, "token", token, "shell", shell);
    }

    public void getGiftDeductList(String url, String uid, String startTime, String endTime, String keyword, int type, int page, String token,
                                  HttpBusinessCallback cb) {
        // type and page are ints and always sent; the time bounds and keyword drop out when null.
        post(url, cb, "uid", uid, "startTime", startTime, "endTime", endTime, "keyword", keyword, "type", type, "page", page, "token", token);
    }

    public void receiveDailyTaskReward(String url, String uid, String cate, int pos, String token, HttpBusinessCallback cb) {
        // pos is an int, so even 0 is posted as "0".
        post(url, cb, "uid", uid, "cate", cate, "pos", pos, "token", token);
    }

    public void reportShare(String url, String auid, String uid, String token, String type, String extra, HttpBusinessCallback cb) {
        post(url, cb, "auid", auid, "uid", uid, "token", token, "type", type, "extra", extra);
    }

    public void shareCallBack(String url, String auid, String uid, String token, String type, String extra, HttpBusinessCallback cb) {
        // Forwards to reportShare unchanged.
        reportShare(url, auid, uid, token, type, extra, cb);
    }

    // ---- family

    public void joinFamily(String url, String uid, String token, String code, HttpBusinessCallback cb) { post(url, cb, "uid", uid, "token", token, "code", code); }
    public void getFamilyLiveList(String url, String uid, String auid, String token, HttpBusinessCallback cb) { post(url, cb, "uid", uid, "auid", auid, "token", token); }

    public void getBoundAnchorList(String url, String uid, int page, String keyword, int type, String token, HttpBusinessCallback cb) {
        // page and type are ints and always posted.
        post(url, cb, "uid", uid, "page", page, "keyword", keyword, "type", type, "token", token);
    }

    public void removeBoundAnchor(String url, String uid, String auid, String token, HttpBusinessCallback cb) { post(url, cb, "uid", uid, "auid", auid, "token", token); }

    public void queryAnchorLive(String url, String uid, String timestamp, int page, String keyword, int type, String token, HttpBusinessCallback cb) {
        post(url, cb, "uid", uid, "timestamp", timestamp, "page", page, "keyword", keyword, "type", type, "token", token);
    }

    public void queryAnchorFanup(String url, String uid, String auid, String timestamp, int page, String token, HttpBusinessCallback cb) {
        // queryAnchorNewaccess and queryAnchorShare both forward here, so all three send this same
        // field set and differ only by URL.
        post(url, cb, "uid", uid, "auid", auid, "timestamp", timestamp, "page", page, "token", token);
    }

    public void queryAnchorNewaccess(String url, String uid, String auid, String timestamp, int page, String token, HttpBusinessCallback cb) {
        // Forwards to queryAnchorFanup.
        queryAnchorFanup(url, uid, auid, timestamp, page, token, cb);
    }

    public void queryAnchorShare(String url, String uid, String auid, String timestamp, int page, String token, HttpBusinessCallback cb) {
        // Forwards to queryAnchorFanup as well.
        queryAnchorFanup(url, uid, auid, timestamp, page, token, cb);
    }

    // ---- follow

    /** type "follow" or "cancel". */
    public void requestFollow(String url, String type, String followuid, String rename, String uid, String token, HttpBusinessCallback cb) {
        post(url, cb, "type", type, "followuid", followuid, "rename", rename, "uid", uid, "token", token);
    }

    /** The fans of uid (type "fans") or whom uid follows ("follow"), as muid sees them. */
    public void getFollowList(String url, String type, String muid, String uid, String token, HttpBusinessCallback cb) {
        post(url, cb, "type", type, "muid", muid, "uid", uid, "token", token);
    }

    public void follow(String url, String type, String followuid, String rename, String uid, String token, HttpBusinessCallback cb) {
        // Forwards to requestFollow.
        requestFollow(url, type, followuid, rename, uid, token, cb);
    }

    public void updateFollow(String url, String type, String followuid, String rename, String uid, String token, HttpBusinessCallback cb) {
        // Also forwards to requestFollow, with the same fields.
        requestFollow(url, type, followuid, rename, uid, token, cb);
    }

    // ---- room

    /** Room black/no-speech lists: list (command 3), add (1), remove (2) or check whether dellUid is listed (4). */
    public void requestRoomOperation(String url, int cpi, String uid, String adminUid, String token, int type, int command, String dellUid,
                                     HttpBusinessCallback cb) {
        // cpi, type and command are ints and always posted, while dellUid is left out when null.
        post(url, cb, "cpi", cpi, "uid", uid, "adminUid", adminUid, "token", token, "type", type, "command", command, "dellUid", dellUid);
    }

    public void checkEnterRoom(String url, int cpi, String uid, String adminUid, String token, int type, int command, String dellUid,
                               HttpBusinessCallback cb) {
        // checkEnterRoom, enterRoom, requestManagerList and requestRoomManager all forward here
        // unchanged, so each sends these eight fields and differs only by URL.
        requestRoomOperation(url, cpi, uid, adminUid, token, type, command, dellUid, cb);
    }

    public void enterRoom(String url, int cpi, String uid, String adminUid, String token, int type, int command, String dellUid,
                          HttpBusinessCallback cb) {
        requestRoomOperation(url, cpi, uid, adminUid, token, type, command, dellUid, cb);
    }

    public void requestManagerList(String url, int cpi, String uid, String adminUid, String token, int type, int command, String dellUid,
                                   HttpBusinessCallback cb) {
        requestRoomOperation(url, cpi, uid, adminUid, token, type, command, dellUid, cb);
    }

    public void requestRoomManager(String url, int cpi, String uid, String adminUid, String token, int type, int command, String dellUid,
                                   HttpBusinessCallback cb) {
        requestRoomOperation(url, cpi, uid, adminUid, token, type, command, dellUid, cb);
    }

    /** Same as requestRoomOperation, done by a site manager (opuid) in the room of uid. */
    public void requestManagerRoomOperation(String url, int cpi, String uid, String auid, String opuid, String token, int type, int command,
                                            String dellUid, HttpBusinessCallback cb) {
        // opuid is posted under the key adminUid and auid is added, so the acting manager sits in
        // the same field that requestRoomOperation uses.
        post(url, cb, "cpi", cpi, "uid", uid, "auid", auid, "adminUid", opuid, "token", token, "type", type, "command", command, "dellUid", dellUid);
    }

    /** Room managers: list (type 3), set (1) or remove (2) adminUid. */
    public void requestSetLiveManager(String url, String uid, String token, int type, String adminUid, int cpi, HttpBusinessCallback cb) {
        // type and cpi are ints and always posted.
        post(url, cb, "uid", uid, "token", token, "type", type, "adminUid", adminUid, "cpi", cpi);
    }

    /**
     * Posts rid with uid and token.
     */
    public void requestEnten(String url, String rid, String uid, String token, HttpBusinessCallback cb) { post(url, cb, "rid", rid, "uid", uid, "token", token); }

    public void leaveRoom(String url, String rid, String uid, int status, String token, HttpBusinessCallback cb) {
        // status is an int and always posted.
        post(url, cb, "rid", rid, "uid", uid, "status", status, "token", token);
    }

    public void requestMemberList(String url, String is_list, String rid, String uid, String token, String cpi, HttpBusinessCallback cb) {
        // cpi is a String here, unlike the int cpi of the room operations, so a null cpi is
        // omitted.
        post(url, cb, "is_list", is_list, "rid", rid, "uid", uid, "token", token, "cpi", cpi);
    }

    public void getMemberList(String url, String is_list, String rid, String uid, String token, String cpi, HttpBusinessCallback cb) {
        // Forwards to requestMemberList.
        requestMemberList(url, is_list, rid, uid, token, cpi, cb);
    }

    public void getRoomMemberList(String url, String is_list, String rid, String uid, String token, String cpi, HttpBusinessCallback cb) {
        // Also forwards to requestMemberList.
        requestMemberList(url, is_list, rid, uid, token, cpi, cb);
    }

    /** muid: the viewer, uid: the user shown, auid: the room owner. */
    public void requestUserInfo(String url, String muid, String uid, String auid, String token, HttpBusinessCallback cb) {
        post(url, cb, "muid", muid, "uid", uid, "auid", auid, "token", token);
    }

    public void requestRank(String url, String uid, String liveid, String token, HttpBusinessCallback cb) { post(url, cb, "uid", uid, "liveid", liveid, "token", token); }
    public void requestReport(String url, String uid, String ruid, String token, HttpBusinessCallback cb) { post(url, cb, "uid", uid, "ruid", ruid, "token", token); }

    public void requestSendGift(String url, String rid, boolean all, String uid, String token, String grabid, String num, HttpBusinessCallback cb) {
        // rid is posted under the key auid, and the boolean all goes under isliver as "true" or
        // "false".
        post(url, cb, "auid", rid, "isliver", all, "uid", uid, "token", token, "grabid", grabid, "num", num);
    }

    /** A paid message in the room of auid: field "barrage", "broadcast" or "transfer", and its contents. */
    public void requestUseprop(String url, String auid, String field, String contents, String uid, String token, HttpBusinessCallback cb) {
        post(url, cb, "auid", auid, "field", field, "contents", contents, "uid", uid, "token", token);
    }

    public void sendBlankRequest(String url, String rid, String uid, int type, String token, HttpBusinessCallback cb) {
        // type is an int and always sent.
        post(url, cb, "rid", rid, "uid", uid, "type", type, "token", token);
    }

    /** A red packet of coin coins split into num shares, in the room of auid. */
    public void sendRedPacket(String url, String uid, String auid, String coin, String num, String token, HttpBusinessCallback cb) {
        // coin and num are Strings posted as given, so the share count is whatever text the caller
        // supplies.
        post(url, cb, "uid", uid, "auid", auid, "coin", coin, "num", num, "token", token);
    }

    public void requestRedPacketList(String url, String uid, String auid, String token, HttpBusinessCallback cb) {
        post(url, cb, "uid", uid, "auid", auid, "token", token);
    }

    public void requestRedPacketRecord(String url, String uid, String redid, String token, HttpBusinessCallback cb) {
        post(url, cb, "uid", uid, "redid", redid, "token", token);
    }

    public void openRedPacket(String url, String uid, String auid, String redid, String token, HttpBusinessCallback cb) {
        // Posts redid together with the room owner auid.
        post(url, cb, "uid", uid, "auid", auid, "redid", redid, "token", token);
    }

    public void submitDeblockingPassword(String url, String password, String auid, String uid, String token, HttpBusinessCallback cb) {
        // The password goes in the form body of the POST, not in the URL's query.
        post(url, cb, "password", password, "auid", auid, "uid", uid, "token", token);
    }

    // ---- moderation (adminUid: the acting user)

    /** type "oneroom", "globalset" or "cancelglobal"; timespan "0" lifts the ban. */
    public void requestSpeakBan(String url, String uid, String type, String delluid, String crid, String timespan, String adminUid, String token,
                                HttpBusinessCallback cb) {
        // All eight values are Strings, so any null one, such as crid, is omitted.
        post(url, cb, "uid", uid, "type", type, "delluid", delluid, "crid", crid, "timespan", timespan, "adminUid", adminUid, "token", token);
    }

    public void requestSealAccount(String url, String uid, String delluid, String adminUid, String token, HttpBusinessCallback cb) {
        post(url, cb, "uid", uid, "delluid", delluid, "adminUid", adminUid, "token", token);
    }

    public void requestBanLiving(String url, String adminUid, String uid, String endTS, String opuid, String token, HttpBusinessCallback cb) {
        // adminUid and opuid are posted as two separate fields.
        post(url, cb, "adminUid", adminUid, "uid", uid, "endTS", endTS, "opuid", opuid, "token", token);
    }

    // ---- going live, link mic and PK

    public void startLive(String url, String uid, String token, String nickname, String avatar, String title, String cover, String avRoomId,
                          String groupId, double latitude, double longitude, String location, int type, String password, HttpBusinessCallback cb) {
        // latitude and longitude are doubles, so they are always sent, with 0.0 posted as "0.0";
        // type is an int, while a null password or location is left out.
        post(url, cb, "uid", uid, "token", token, "nickname", nickname, "avatar", avatar, "title", title, "cover", cover, "avRoomId", avRoomId,
                "groupId", groupId, "latitude", latitude, "longitude", longitude, "location", location, "type", type, "password", password);
    }

    public void requestEndLive(String url, String liveid, String type, String duration, String uid, String token, HttpBusinessCallback cb) {
        // duration is a String posted as given.
        post(url, cb, "liveid", liveid, "type", type, "duration", duration, "uid", uid, "token", token);
    }

    public void requestInvitePartner(String url, String puid, String uid, String type, String token, HttpBusinessCallback cb) {
        post(url, cb, "puid", puid, "uid", uid, "type", type, "token", token);
    }

    public void getLinkMicPushUrl(String url, String auid, String uid, String token, int status, HttpBusinessCallback cb) {
        // status is an int and always posted.
        post(url, cb, "auid", auid, "uid", uid, "token", token, "status", status);
    }

    public void getLinkMicPlayUrl(String url, String auid, String uid, String token, HttpBusinessCallback cb) { post(url, cb, "auid", auid, "uid", uid, "token", token); }

    /** The play URL of the partner suid. */
    public void getPartnerPlayUrl(String url, String auid, String suid, String uid, String token, HttpBusinessCallback cb) {
        post(url, cb, "auid", auid, "suid", suid, "uid", uid, "token", token);
    }

    /** status "start" or "cancel". */
    public void reportLinkMicStatus(String url, String uid, String suid, String status, String token, HttpBusinessCallback cb) {
        // Posts suid with the status string unchanged.
        post(url, cb, "uid", uid, "suid", suid, "status", status, "token", token);
    }

    public void getPKList(String url, String uid, String type, String page, String keyword, String token, HttpBusinessCallback cb) {
        // page is a String here, so a null page is omitted, unlike the int pages elsewhere.
        post(url, cb, "uid", uid, "type", type, "page", page, "keyword", keyword, "token", token);
    }

    public void requestPK(String url, String uid, String pkuid, String type, String token, HttpBusinessCallback cb) {
        post(url, cb, "uid", uid, "pkuid", pkuid, "type", type, "token", token);
    }

    /** state "1" refuses PK requests, "0" accepts them again. */
    public void requestRefusePk(String url, String uid, String state, String token, HttpBusinessCallback cb) {
        // state is posted as the caller's string, with no conversion.
        post(url, cb, "uid", uid, "state", state, "token", token);
    }

    public void reportPkStatus(String url, String pkid, String uid, String status, String token, HttpBusinessCallback cb) {
        post(url, cb, "pkid", pkid, "uid", uid, "status", status, "token", token);
    }

    public void submitPkResult(String url, String pkid, String uid, String result, String token, HttpBusinessCallback cb) {
        post(url, cb, "pkid", pkid, "uid", uid, "result", result, "token", token);
    }

    public void notifyPkEnd(String url, String uid, String flag, String token, HttpBusinessCallback cb) { post(url, cb, "uid", uid, "flag", flag, "token", token); }

    public void requestPkCurrentResult(String url, String uid, String auid, int type, String token, HttpBusinessCallback cb) {
        // type is an int and always posted.
        post(url, cb, "uid", uid, "auid", auid, "type", type, "token", token);
    }

    public void requestPkApronList(String url, String uid, String auid, String token, HttpBusinessCallback cb) {
        // Posts only uid, auid and token.
        post(url, cb, "uid", uid, "auid", auid, "token", token);
    }
}
