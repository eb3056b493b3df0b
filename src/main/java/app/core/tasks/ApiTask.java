package app.core.tasks;

import android.os.AsyncTask;

import com.quaroto.utils.AppConfig;
import com.quaroto.utils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * Posts one request body to the API off the main thread. On the main thread the answer goes to
 * onAnswer once it parses as JSON with a status, or onFailure is called (unreachable or bad answer).
 */
public abstract class ApiTask extends AsyncTask<Void, Void, String> {
    private final RequestBody body;

    protected ApiTask(RequestBody body) {
        this.body = body;
    }

    /**
     * Reads the answer and calls back with result "1"; any parse error must come before the call back.
     */
    protected abstract void onAnswer(JSONObject json, String status, String message) throws JSONException;

    /**
     * Calls back with result "0" and empty values.
     */
    protected abstract void onFailure();

    @Override
    protected String doInBackground(Void... voids) {
        return HttpUtil.post(AppConfig.apiUrl, body);
    }

    @Override
    protected void onPostExecute(String response) {
        try {
            JSONObject json = new JSONObject(response);
            onAnswer(json, json.getString("status"), json.optString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure();
        }
    }
}
