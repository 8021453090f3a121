/*
 * Refreshes each placed users widget from the server, using JSON the configuration activity saved
 * per widget id. onUpdate walks the ids, and updateAppWidget reads the stored JSON, takes both
 * server addresses and the login payload, and passes them to fetchData. fetchData logs in against
 * the inside address and, on a network failure, switches once to the outside one. With the token,
 * get_Dashboard_Data chains five dashboard requests one after another. Each request fills one text
 * field of a single shared RemoteViews, and only the last one pushes it to the widget.
 */
package com.braledor.sas4_manager.Activities.Widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.braledor.sas4_manager.Models.DashboardModel;
import com.braledor.sas4_manager.Models.LoginModel;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.PayloadBody;
import com.braledor.sas4_manager.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implementation of App Widget functionality.
 */
public class UsersWidget extends AppWidgetProvider {


    /**
     * Called from onUpdate and from the configuration activity right after it saves data. JSON
     * errors go to the caller, while the network work continues asynchronously after this returns.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) throws JSONException {

        Log.d("UpdatingWidget: ", "onUpdate");
        String widgetDataa = UsersWidgetConfigureActivity.loadTitlePref(context, appWidgetId);

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.users_widget);


        // If nothing is stored, loadTitlePref returns the appwidget_text resource, and the parse
        // throws JSONException unless that text is a JSON object. getString also throws when a key
        // is absent.
        JSONObject userWidgetData = new JSONObject(String.valueOf(widgetDataa));
        String ip_in = userWidgetData.getString("ip_in");
        String ip_out = userWidgetData.getString("ip_out");
        // A stored password key is dropped and the stripped JSON written back, so it survives only
        // until the first refresh. Without that key, nothing is rewritten.
        if (userWidgetData.remove("password") != null) {
            UsersWidgetConfigureActivity.saveTitlePref(context, appWidgetId, userWidgetData.toString());
        }
        String payload = userWidgetData.getString("payload");
        // Every refresh starts with the inside address; fetchData itself switches to ip_out.
        String url = ip_in;
        fetchData(views , context , ip_in , ip_out , url , payload , appWidgetManager , appWidgetId);

    }

    private static void fetchData(RemoteViews views, Context context, String ip_in, String ip_out, String url,
                                  String payload, AppWidgetManager appWidgetManager, int appWidgetId) {

        Log.d("dataaaa" , ip_in);
        Log.d("dataaaa" , ip_out);
        Log.d("dataaaa" , url);

        // Retrofit rejects a base URL without a trailing slash, so the stored addresses must end
        // with one.
        Retrofit mRetrofit = new Retrofit.Builder().baseUrl(url).
                addConverterFactory(GsonConverterFactory.create()).build();
        APIService api = mRetrofit.create(APIService.class);

        Call<LoginModel> call = api.getKey(new PayloadBody(payload));
        call.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                // An HTTP error response does not trigger the ip_out fallback; nothing is pushed
                // to the widget, so it keeps showing what it had.
                if (!response.isSuccessful()) {
                    Log.d("widgetttt", response.message());
                    return;
                }
                LoginModel model = response.body();
                get_Dashboard_Data("wd_users_count", model.getToken(), views, url , appWidgetManager , appWidgetId);
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                Log.d("widgetttt", context.getString(R.string.err_to_connect));
                // Allows exactly one switch. The first call has url equal to ip_in, so a failure
                // recurses with url set to ip_out. A second failure finds url equal to ip_out and
                // stops. If both addresses are the same string, no retry happens at all.
                if(!url.equals(ip_out)){
                    fetchData(views , context , ip_in , ip_out , ip_out , payload , appWidgetManager ,
                            appWidgetId);
                }
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.d("UpdatingWidget: ", "onReceive");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Catching per id means a bad stored entry for one widget does not stop the remaining
            // widgets from refreshing.
            try {
                updateAppWidget(context, appWidgetManager, appWidgetId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            UsersWidgetConfigureActivity.deleteTitlePref(context, appWidgetId);
        }
    }

    /**
     * address is the dashboard key to fetch. The same token, views, url, manager and id are handed
     * unchanged to each step of the chain.
     */
    private static void get_Dashboard_Data(final String address, String token, RemoteViews views, String url , AppWidgetManager appWidgetManager,
                                           int appWidgetId) {
        Log.d("widgetttt" , address);

        Retrofit mRetrofit = new Retrofit.Builder().baseUrl(url).
                addConverterFactory(GsonConverterFactory.create()).build();
        APIService api = mRetrofit.create(APIService.class);

        Call<DashboardModel> call = api.getDashboard("Bearer " + token, address);
        call.enqueue(new Callback<DashboardModel>() {
            @Override
            public void onResponse(Call<DashboardModel> call, Response<DashboardModel> response) {
                if (!response.isSuccessful()) {
                    Log.d("widgetttt1" , "response()");
                    return;
                }

                DashboardModel model = response.body();
                // Order is wd_users_count, wd_users_online, wd_users_active_count,
                // wd_users_expiring_in_3_days, wd_users_expired_count. Each case sets its field
                // and then requests the next key. An error response or failure at any step ends
                // the chain, and fields set so far are never pushed.
                switch (address) {
                    case "wd_users_count":
                        views.setTextViewText(R.id.txt_all_users , model.getData());
                        get_Dashboard_Data("wd_users_online", token, views, url , appWidgetManager, appWidgetId);
                        break;
                    case "wd_users_online":
                        views.setTextViewText(R.id.txt_online_users , model.getData());
                        get_Dashboard_Data("wd_users_active_count", token, views , url , appWidgetManager, appWidgetId);
                        break;
                    case "wd_users_active_count":
                        views.setTextViewText(R.id.txt_active_users , model.getData());
                        get_Dashboard_Data("wd_users_expiring_in_3_days", token, views , url , appWidgetManager, appWidgetId);
                        break;
                    case "wd_users_expiring_in_3_days":
                        views.setTextViewText(R.id.txt_almost_finished_users , model.getData());
                        get_Dashboard_Data("wd_users_expired_count", token, views , url , appWidgetManager, appWidgetId);
                        break;
                    case "wd_users_expired_count":
                        views.setTextViewText(R.id.txt_expired_users , model.getData());
                        // The only point where the accumulated views reach the widget.
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                        break;
                }
            }
            @Override
            public void onFailure(Call<DashboardModel> call, Throwable t) {
                Log.d("widgetttt2" , String.valueOf(t.getMessage()));
            }
        });
    }
}
