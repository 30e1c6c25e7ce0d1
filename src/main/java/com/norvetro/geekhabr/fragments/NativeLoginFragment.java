/*
 * Runs a native sign-in flow as a chain of HTTP callbacks. On start it drops any stored session
 * for base_url and requests the site's login page with redirects off. The 302 reply carries state
 * and consumer values, and these enable the login button. A tap checks the email remotely and the
 * password length locally, then posts the credentials; the reply holds a follow-up URL whose 302
 * sets the session cookies. Those cookies are stored as the session, and ParseTask loads and saves
 * the user's profile before the host activity finishes with RESULT_OK, while failed steps end in
 * an alert, a toast or a retry dialog.
 */
package com.norvetro.geekhabr.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.ProfileHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Profile;
import com.core.geekhabr.norvetro.geekhabrcore.parser.PageParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.client.HttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class NativeLoginFragment extends BaseFragment {

    private CardView cardView;
    private EditText emailInput, passInput;
    private Button loginButton;
    private LinearLayout loginLayout;
    private StringBuilder builder;
    private TextView terminal;

    /**
     * Stores the given site url under the "_url" argument key; url and base_url used below are
     * inherited fields, not declared in this class.
     */
    public static NativeLoginFragment newInstance(String _url) {
        NativeLoginFragment fragment = new NativeLoginFragment();
        Bundle b = new Bundle();
        b.putString("_url", _url);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        emailInput = (EditText) v.findViewById(R.id.emailInput);
        passInput = (EditText) v.findViewById(R.id.passInput);
        loginButton = (Button) v.findViewById(R.id.loginButton);
        cardView = (CardView) v.findViewById(R.id.cardView);
        terminal = (TextView) v.findViewById(R.id.login_terminal);
        loginLayout = (LinearLayout) v.findViewById(R.id.login_linear_layout);
        initSrl(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cardView.setCardBackgroundColor(getResources().getColor(prefs.getCardColorRes()));
        base_url = url;
        // The button stays disabled until getLocation has extracted state and consumer, so a tap
        // before then has nothing to send.
        loginButton.setEnabled(false);
        builder = new StringBuilder();
        // удаляем старую сессию
        SessionHelper sh = new SessionHelper(new DbHelper(activity).getDataBase());
        // Clears any session stored for this site before a new one is obtained; a new one is
        // inserted only in getCookies, once both session cookies are present.
        sh.removeSession(base_url);
        // засылаем первое сообщение
        getBasePage();
    }

    /**
     * Uses login=true so that the 302 reply is handed to getLocation rather than getCookies.
     */
    private void getBasePage() {
        get(prefs.getBaseHttpsUrlFromSite(url)+"/auth/login/", true);
    }

    /**
     * Called once the login redirect has been parsed. The click listener captures state and
     * consumer, so every tap sends the same pair taken from that redirect.
     */
    private void initLoginButton(final String state, final String consumer) {
        cardView.setVisibility(View.VISIBLE);
        setProgress(false);
        loginButton.setEnabled(true);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate(state, consumer, emailInput.getText().toString(), passInput.getText().toString());
            }
        });
    }

    /**
     * First of two requests per tap: asks the remote service whether the email is acceptable, and
     * only a "messages" value of "ok" leads on to the password check and post. Progress is
     * switched on in onStart and switched off on every path that does not reach post.
     */
    public void validate(final String state, final String consumer, final String email, final String pass) {
        RequestParams params = new RequestParams();
        params.put("name", "email");
        params.put("value", email);

        setLog("params: " + params);

        HttpClient.initLoginHeaders();
        HttpClient.options(activity, "https://id.tmtm.ru/ajax/validate/email/", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                setProgress(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                setLog("statusCode onSuccess: " + statusCode);
                String messages = response.optString("messages");
                if (messages !=null && messages.equals("ok")){
                    // The password length is checked only after the email passes: 8 or more
                    // characters goes on to post, 0 shows the missing-password error, and 1 to 7
                    // shows the minimum-length error.
                    if (pass.length() >= 8){
                        // отправить запрос для авторизации
                        post(state, consumer, email, pass);
                    } else {
                        setProgress(false);
                        if (pass.length() == 0)
                            passInput.setError("Вы забыли ввести пароль");
                        else
                            passInput.setError("Длина пароля не может быть меньше 8 символов");
                    }
                } else {
                    try {
                        // On rejection the server's text under errors.email is set on the email
                        // field; a reply without an errors object throws JSONException, and then
                        // only the progress indicator is cleared.
                        String error = response.getJSONObject("errors").optString("email");
                        setProgress(false);
                        emailInput.setError(error);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        setProgress(false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                setLog("statusCode errorResponse: " + statusCode);
                setProgress(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                setProgress(false);
            }
        });
    }

    /**
     * Sends state, email, password and consumer; state and consumer are the values getLocation
     * parsed from the first redirect.
     */
    public void post(String state, String consumer, String email, String pass) {
        HttpClient.initLoginHeaders();
        RequestParams params = new RequestParams();
        params.put("state", state);
        params.put("email", email);
        params.put("password", pass);
        params.put("consumer", consumer);
        HttpClient.options(activity, "https://id.tmtm.ru/ajax/login/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                setLog("statusCode onSuccess: " + statusCode);
                String res = new String(responseBody);
                try {
                    // The reply embeds the next URL inside quotes, and the slice runs from the
                    // first "http" to the last single quote, so a body such as go('httpX/cb')
                    // yields httpX/cb. With no "http" in the body, indexOf returns -1, substring
                    // throws, and the catch branch treats it as a failed login.
                    res = res.substring(res.indexOf("http"), res.lastIndexOf("'"));
                    // Headers set by initLoginHeaders are cleared on the shared client before the
                    // follow-up GET, and login=false routes that GET's 302 to getCookies.
                    HttpClient.client.removeAllHeaders();
                    get(res, false);
                } catch (Throwable t) {
                    setProgress(false);
                    // The captcha case is recognised only by this exact substring in the body; any
                    // other reply that cannot be sliced is reported as an unknown email or
                    // password.
                    if (res.contains("'captcha':'Wrong captcha type'")) {
                        Toast.makeText(activity, "Кажется вам необходимо ввести капчу! Повторите попытку немного позже.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "Пользователь с такой электронной почтой или паролем не найден", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setLog("statusCode onFailure: " + statusCode);
                setProgress(false);
            }
        });
    }

    private void get(String url, final boolean login) {
        // Redirects are switched off on the shared client so that the 302 itself, with its
        // Location and cookie headers, reaches this handler instead of being followed.
        HttpClient.client.setEnableRedirects(false);
        HttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                setProgress(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A success status is only logged; the flow goes on only through the 302 handled
                // in onFailure.
                setLog("statusCode onSuccess: " + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setLog("statusCode finish: " + statusCode);
                // The redirect is delivered to onFailure, so it is handled here. The login flag
                // picks which headers are read, and any status other than 302 ends in the error
                // alert.
                if (statusCode == 302) {
                    if (login)
                        getLocation(headers);
                    else
                        getCookies(headers);
                } else
                    showErrorAlert(statusCode);
            }
        });
    }


    /**
     * Reads the redirect from the login page. A Location that points back to base_url means no
     * login form was offered, and it ends in the error alert. Otherwise the value is split on "&"
     * and the values of the first two pairs become state and consumer, taken by position and not
     * by name; for example "…?state=s1&consumer=c1" gives state s1 and consumer c1.
     */
    private void getLocation(Header[] headers) {
        // Location
        for (Header header : headers) {
            if (header.getName().contains("Location")) {
                String location = header.getValue();
                if (location.contains(base_url)) // редирект обратно на сайт, показываем ошибку
                    showErrorAlert(302);
                else {
                    String[] split = location.split("&");
                    String state = null, consumer = null;
                    for (int i = 0; i < split.length; i++) {
                        String[] pair = split[i].split("=");
                        if (i == 0) state = pair[1];
                        if (i == 1) consumer = pair[1];
                    }
                    initLoginButton(state, consumer);
                }
            }
        }
    }

    /**
     * Collects PHPSESSID and hsec_id from every header whose name contains "Cookie", accumulating
     * across headers because each cookie can arrive in its own header. A part counts only when
     * splitting on "=" gives exactly two pieces, so "hsec_id=abc; path=/; HttpOnly" keeps
     * hsec_id=abc and skips the rest. If both names never appear, the method ends without storing
     * anything or starting the task.
     */
    private void getCookies(Header[] headers) {
        // парсим куки для сессии
        Map<String, String> auth = new HashMap<>();
        for (Header header : headers) {
            if (header.getName().contains("Cookie")) {
                String raw = header.getValue();
                if (raw != null) {
                    String[] split = raw.split(";");
                    for (String part : split) {
                        String[] pair = part.split("=");
                        if (pair.length == 2) {
                            String name = pair[0];
                            String value = pair[1];
                            if (name.contains("PHPSESSID") || name.contains("hsec_id")) {
                                auth.put(name, value);
                            }
                        }
                    }
                    // авторизация пройдена, теперь подгрузим данные пользователя
                    if (auth.size() == 2) {
                        // сохраняем в бд
                        SessionHelper sh = new SessionHelper(new DbHelper(activity).getDataBase());
                        sh.insertSession(base_url, auth.get("PHPSESSID"), auth.get("hsec_id"));
                        // получаем собственно данные пользователя
                        new ParseTask().execute(auth);
                        // Later headers would still see a map of size 2, so returning here keeps
                        // the session from being inserted twice and ParseTask from starting twice.
                        return;
                    }
                }
            }
        }
    }

    // используется для парсинга данных пользователя
    public class ParseTask extends AsyncTask<Map<String, String>, Void, Boolean> {
        /**
         * The dialog is created along with the task and cannot be cancelled; it is shown in
         * onPreExecute and dismissed in onPostExecute, so it covers the whole background load.
         */
        private ProgressDialog dialog = new ProgressDialog(activity);
        /**
         * Kept so that the retry button in onPostExecute can start a new task with the same
         * cookies.
         */
        private Map<String, String> cookies;

        public ParseTask() {
            dialog.setCancelable(false);
            dialog.setMessage("Получение данных пользователя...");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Map<String, String>... cookies) {
            Document doc;
            this.cookies = cookies[0];
            boolean status;
            try {
                // чтобы получить ссылку на свой профиль. нужна HTML главной страницы
                // но сперва нам эту HTML нужно получить, засылаем куки
                doc = Jsoup.connect(base_url).cookies(cookies[0]).
                        userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0").
                        referrer(base_url).timeout(0x7530).followRedirects(true).get();
                String profile_url = new PageParser(activity).setUserData(base_url, doc);
                // получаем данные профиля
                doc = Jsoup.connect(profile_url).cookies(cookies[0]).
                        userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0").
                        referrer(base_url).timeout(0x7530).followRedirects(true).get();
                ArrayList<Profile> profiles = new PageParser(activity).getUserProfile(doc, base_url);
                if (profiles != null && profiles.size() > 0) {
                    // сохраняем данные в базу
                    new ProfileHelper(new DbHelper(activity).getDataBase()).insertList(profiles.get(0), profile_url);
                    // заносим статус пользователя
                    prefs.setUserStatus(base_url, profiles.get(0).user_status);
                    status = true;
                } else {
                    status = false;
                }
            } catch (Throwable e) {
                Log.e("hab", "error: " + e.getMessage());
                App.getInstance().err.uncaughtException(null, e);
                App.getInstance().err.CheckErrorAndSendMail(activity, "", "");
                status = false;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result) { // всё ок
                resultOk();
            } else {
                AlertDialog adb = new AlertDialog.Builder(activity).
                        setTitle("Ошибка").setMessage("Данные пользователя не получены.")
                        .setPositiveButton("Повторить", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An AsyncTask instance can run only once, so a retry builds a new
                                // task with the cookies this one kept.
                                new ParseTask().execute(cookies);
                            }
                        }).setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // удаляем сессию
                                SessionHelper sh = new SessionHelper(new DbHelper(activity).getDataBase());
                                // Cancel drops the session that getCookies stored, then closes the
                                // host activity with RESULT_CANCELED.
                                sh.removeSession(base_url);
                                activity.setResult(activity.RESULT_CANCELED);
                                activity.finish();
                            }
                        }).show();
            }
        }
    }

    /**
     * Shared end point for failed steps: it clears progress, the stored session and the client's
     * headers, then shows an alert that cannot be cancelled, titled with the status code, whose
     * only button finishes the activity without setting a result.
     */
    public void showErrorAlert(int status_code) {
        setProgress(false);
        // удаляем сессию
        SessionHelper sh = new SessionHelper(new DbHelper(activity).getDataBase());
        sh.removeSession(base_url);
        HttpClient.client.removeAllHeaders();
        AlertDialog adb = new AlertDialog.Builder(activity).
                setTitle("statusCode " + status_code)
                .setMessage("Пожалуйста, повторите попытку немного позже.")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setCancelable(false).show();
    }

    /**
     * Reached only from ParseTask, after the profile has been saved.
     */
    private void resultOk() {
        activity.setResult(activity.RESULT_OK);
        activity.finish();
    }
}
