/*
 * Sends text to the course API to be translated from an auto-detected language into the device
 * language. Each successful result goes to every registered listener, together with the position
 * it was requested for. One lazily created instance holds the listener list, which release()
 * empties.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.callback.MessageListener;
import app.common.api.BaseData;
import app.course.api.CourseApiService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Translates chat text into the device language; each result goes to every listener as
 * onMessage(position, translation).
 */
public class TranslateHelper {
    private static volatile TranslateHelper instance;
    private final List<MessageListener> listeners = new ArrayList<>();

    public static TranslateHelper getInstance() {
        // The volatile field and the second null check inside the lock stop two threads from each
        // creating an instance.
        if (instance == null) {
            synchronized (TranslateHelper.class) {
                if (instance == null) instance = new TranslateHelper();
            }
        }
        return instance;
    }

    public void addListener(MessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void translate(final int position, String text) {
        // getLanguage() gives the language code of the default locale, such as "en" or "zh".
        CourseApiService.INSTANCE.translateText(Locale.getDefault().getLanguage(), "auto", text)
                .enqueue(new Callback<BaseData<String>>() {
                    @Override
                    public void onResponse(Call<BaseData<String>> call, Response<BaseData<String>> response) {
                        BaseData<String> body = response.body();
                        // Missing, unsuccessful or empty results are dropped, and so are failures
                        // below. Listeners are called only with a translation.
                        if (body == null || !body.isSuccess() || body.getData() == null) return;
                        // Looping over a copy lets a listener call release() or addListener during
                        // the callback without breaking the loop.
                        for (MessageListener l : new ArrayList<>(listeners)) l.onMessage(position, body.getData());
                    }

                    @Override
                    public void onFailure(Call<BaseData<String>> call, Throwable t) {
                    }
                });
    }

    public void release() {
        listeners.clear();
    }
}
