/*
 * Keeps one lazily created, process-wide holder for the logged-in User, and rebuilds that User
 * from the cached login response when none is held. reloadDataUser reads the cached JSON through
 * FileCache and only uses it when status_code is 200. It then fills the user's id, username, token
 * and both timestamps before storing the user in the shared holder. Any read or parse failure is
 * printed and leaves the user unset.
 */
package com.syrirex.ramaindonesiashinta.Common;

import android.content.Context;

import com.syrirex.ramaindonesiashinta.Helper.FileCache;
import com.syrirex.ramaindonesiashinta.Model.User;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for client preference
 */
public final class Client {
    private static Client client;
    private User user;

    /**
     * Creates the instance on the first call, and later calls return that same one.
     */
    public static Client getClient() {
        if (client == null) {
            client = new Client();
        }
        return client;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * This function is use for pulling back the user session into client from the cached login user data
     *
     * @param p_context The {@link android.content.Context} of the calling Activity.
     */
    public static void reloadDataUser(Context p_context) {
        // Does nothing when a user is already held, so a session set in memory is not replaced
        // from the cache.
        if (Client.getClient().getUser() == null) {
            try {
                JSONObject jsonObject = null;
                final String jsonContent = FileCache.Read(p_context, Constant.ARG_PARAM_LOGIN_USER_DATA_JSON);

                // A missing or empty cache leaves jsonObject null, which skips all parsing.
                if (jsonContent != null && !jsonContent.isEmpty()) {
                    jsonObject = new JSONObject(jsonContent);
                }

                if (jsonObject != null) {
                    User user = new User();
                    JSONObject jsonData = null;
                    JSONObject jsonServerInfo = null;

                    // With any other status, jsonData stays null and no user is set, while a
                    // missing key throws JSONException, which is caught below.
                    if (jsonObject.getInt("status_code") == HttpURLConnection.HTTP_OK)
                    {
                        jsonData = jsonObject.getJSONObject("data");
                        jsonServerInfo = jsonObject.getJSONObject("server_info");
                    }
                    if (jsonData != null) {
                        user.setId(jsonData.getInt("id"));
                        user.setUsername(jsonData.getString("username"));

                        user.setToken(jsonData.getString("token"));

                        if (jsonServerInfo != null) {
                            user.setLoggedInTimeStamp(jsonServerInfo.getLong("timestamp"));
                        }

                        // Records the device clock at reload, which is kept apart from the
                        // server's timestamp.
                        user.setLoggedInLocalTimeStamp(System.currentTimeMillis());

                        Client.getClient().setUser(user);
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
