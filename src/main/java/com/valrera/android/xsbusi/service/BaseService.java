/*
 * Shared HTTP and config machinery for the SDK's services. A subclass names its config type as
 * BaseService's type argument and its endpoint through getRequestAction. checkConfigUpdate posts
 * to the server, saves a successful reply and calls onUpdateConfigSuccess. A failed update is
 * retried after one second until three attempts are used, or indefinitely when isUpdateBlocked is
 * true, and then onUpdateConfigFailOver runs. The static postRequest is also called directly with
 * an anonymous RequestHandler, which takes its reply type from its own type argument.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.BaseRespBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 服务基类：配置 T 从服务器 getRequestAction() 拉取，保存在 DataCenter，下次启动先用保存的配置。
 * 请求在一个后台线程上依次发出，回调也在该线程上执行，所以回调一次只处理一个。
 */
public abstract class BaseService<T> {
    // 服务器地址，manifest 的 meta-data
    private static final String META_SERVER_URL = "XSBUSI_SERVER_URL";
    /**
     * The first call is attempt 1, so a service that keeps failing is asked three times, about one
     * second apart, before onUpdateConfigFailOver runs.
     */
    private static final int UPDATE_TIMES = 3;
    private static final long RETRY_DELAY_MS = 1000;
    private static final Gson gson = new Gson();
    /**
     * A single daemon thread does not keep the process alive. Because delayed retries queue on it
     * as well, no two requests ever run at the same time.
     */
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1, r -> {
        Thread thread = new Thread(r, "xsbusi-request");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Stays null until a saved or fetched config exists; subclasses read it directly.
     */
    protected T config;

    /**
     * Runs during subclass construction, but configKey and configType need only getClass, which
     * already reports the subclass. XSBusi.context must be set before any service is built,
     * because DataCenter reads through it.
     */
    public BaseService() {
        String kept = DataCenter.getString(configKey(), null);
        if (kept != null) {
            // A saved string that no longer parses makes Gson throw here, which fails this
            // constructor and, through it, ServiceManager.getService.
            config = gson.fromJson(kept, configType());
        }
    }

    protected boolean isExpired() {
        return config == null;
    }

    protected abstract String getRequestAction();

    protected Map<String, Object> getRequestParams() {
        return new HashMap<>();
    }

    protected void onUpdateConfigSuccess() {
    }

    protected void onUpdateConfigFailOver() {
    }

    // 阻塞的服务一直重试，直到拿到配置
    protected boolean isUpdateBlocked() {
        return false;
    }

    /**
     * Starts attempt 1 and returns at once; the outcome arrives later on the request thread.
     */
    public void checkConfigUpdate() {
        updateConfig(1);
    }

    private void updateConfig(final int times) {
        postRequest(getRequestAction(), getRequestParams(), new RequestHandler<T>(configType()) {
            @Override
            public void onPostRequestSuccess(String action, T response, String msg) {
                // The whole reply replaces config before it is saved, so onUpdateConfigSuccess
                // already sees the new value.
                config = response;
                restoreConfig();
                onUpdateConfigSuccess();
            }

            @Override
            public void onPostRequestFail(String action, int status, String msg) {
                retryConfig(times);
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                retryConfig(times);
            }
        });
    }

    private void retryConfig(int times) {
        // Server errors and transport failures are retried alike; a blocked service keeps retrying
        // every second past the limit.
        if (times < UPDATE_TIMES || isUpdateBlocked()) {
            run(() -> updateConfig(times + 1), RETRY_DELAY_MS);
        } else {
            onUpdateConfigFailOver();
        }
    }

    protected void restoreConfig() {
        DataCenter.putString(configKey(), gson.toJson(config));
    }

    private String configKey() {
        // The key comes from the subclass's simple name; for example, InitConfigService saves
        // under config_InitConfigService.
        return "config_" + getClass().getSimpleName();
    }

    private Type configType() {
        // Works only for a class that extends BaseService directly with a concrete type argument,
        // as InitConfigService does.
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * POSTs params as JSON to the server URL + action. The reply {"code","msg","data"} is parsed
     * into the handler's type: code "0" is a success, any other code a server error; no answer,
     * an HTTP error or a reply that is not JSON is a failure with the HTTP status (or -1).
     */
    public static <R> void postRequest(final String action, final Map<String, Object> params, final RequestHandler<R> handler) {
        run(() -> request(action, params, handler), 0);
    }

    private static void run(Runnable task, long delayMs) {
        // Without this catch, a runtime exception would sit in the unread Future and never be
        // reported; here it is printed instead.
        executor.schedule(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private static <R> void request(String action, Map<String, Object> params, RequestHandler<R> handler) {
        // -1 means no HTTP status was read; it is kept when the connection fails before a response
        // code arrives.
        int status = -1;
        String body;
        HttpURLConnection connection = null;
        try {
            // The action is appended to the meta-data base as it stands: a base ending in /api/
            // plus user/account gives /api/user/account.
            connection = (HttpURLConnection) new URL(ChannelTools.getMetaData(META_SERVER_URL) + action).openConnection();
            // Each timeout is 10 seconds; while a silent server waits them out, every request
            // queued behind it on the single thread waits too.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // fastjson turns the params map into a JSON object; an empty map sends {}.
                out.write(JSON.toJSONString(params).getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as a failure, and the
            // body is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                handler.onPostRequestFail(action, status, "HTTP " + status);
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Any I/O error, including a timeout, an unknown host or a malformed URL, reports the
            // status read so far, or -1 if none was read.
            handler.onPostRequestFail(action, status, "" + e.getMessage());
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        BaseRespBean head;
        R reply;
        try {
            // The body is parsed twice: once as BaseRespBean for code and msg, and once as the
            // handler's type for the caller.
            head = gson.fromJson(body, BaseRespBean.class);
            reply = gson.fromJson(body, handler.type);
        } catch (RuntimeException e) {
            // An empty body parses to null and malformed JSON throws; both cases end below as a -1
            // "bad reply" failure.
            head = null;
            reply = null;
        }
        if (head == null || reply == null) {
            handler.onPostRequestFail(action, -1, "bad reply");
        } else if ("0".equals(head.code)) {
            handler.onPostRequestSuccess(action, reply, head.msg);
        } else {
            handler.onPostRequestServerError(action, head.code, head.msg);
        }
    }

    /**
     * Receives the result of one request on the request thread, through one of its three methods.
     */
    public abstract static class RequestHandler<R> {
        final Type type;

        // 回复的类型取自匿名子类的泛型参数
        public RequestHandler() {
            // A raw subclass has no parameterized superclass, so this cast fails with a
            // ClassCastException.
            type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }

        /**
         * Used by BaseService, which already knows the reply type from its own subclass.
         */
        RequestHandler(Type type) {
            this.type = type;
        }

        public abstract void onPostRequestSuccess(String action, R response, String msg);

        public abstract void onPostRequestFail(String action, int status, String msg);

        public abstract void onPostRequestServerError(String action, String code, String msg);
    }
}
