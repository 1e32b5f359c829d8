/*
 * Sends a form-encoded parameter map to the app's feed endpoint as an HTTPS POST on a background
 * thread and returns the response body as a string. POST is an inner AsyncTask, so it is created
 * through a TalkToServer instance and uses that instance's createQueryString to build the request
 * body. The result is null after an I/O failure, a null entity stream or cancellation.
 */
package com.quavato.nutrition2019;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

class TalkToServer {

    // -------------------------------------------------------------
    // CLASS HTTP POST
    // -------------------------------------------------------------
    class POST extends AsyncTask<Object, Void, String> {

        /**
         * Must be the Nutrition application object, since doInBackground casts it to read
         * CLIENT_NAME and DEBUG.
         */
        private Context mContext;
        protected Nutrition mNutrition;
        POST(Context context) {
            this.mContext = context;
        }

        // ---------------
        // METHOD: doInBackground
        // ---------------
        protected String doInBackground(Object... param) {
            mNutrition = ((Nutrition) this.mContext);

            String responseData = "";
            String queryString;

            // param[0] is either the caller's map or null; a caller's map is itself changed by the
            // puts below.
            HashMap<String, String> dataMap;
            if (param[0] != null) {
                dataMap = (HashMap<String, String>) param[0];
            }
            else {
                dataMap = new HashMap<>();
            }

            String url = "";
            // ---- Add os and versionCode to each call to server
            dataMap.put("os", "android");
            String codebase = "" + new GeneralFunctions().getVersionCode(mContext);
            dataMap.put("codebase", codebase);

            queryString = createQueryString(dataMap);
            // build the url
            url = "https://" + mContext.getString(R.string.base_url) + "/" + mNutrition.CLIENT_NAME + "/feed/index.php";

            if( mNutrition.DEBUG ) { System.out.println("url = " + url); }
            if( mNutrition.DEBUG ) { System.out.println("queryString = " + queryString); }

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            try {
                // The body is the encoded query string built above, sent with the two headers just
                // set.
                StringEntity stringEntity = new StringEntity(queryString);
                httpPost.setEntity(stringEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();

                if( inputStream != null ) {
                    if( mNutrition.DEBUG ) { System.out.println("********** INSIDE inputStream"); }
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // Lines are joined without separators, so line breaks in the response are
                    // dropped, and a cancel stops the reading early.
                    while (( line = bufferedReader.readLine()) != null) {
                        if( mNutrition.DEBUG ) { System.out.println("********** line = " + line); }
                        if (isCancelled()) {
                            break;
                        }
                        stringBuilder.append(line);
                    }
                    inputStream.close();
                    responseData = stringBuilder.toString();
                }
                else {
                    responseData = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                responseData = null;
            }

            // A cancelled task returns null even when the whole response was read.
            if (isCancelled()) {
                System.out.println(".......... IS CANCELLED ..........");
                return null;
            }
            else {
                return responseData;
            }
        }
    }
    // ------------------------------------------------------------
    // CLASS END HTTP POST
    // ------------------------------------------------------------

    // -------------------------------------------
    // CREATE QUERY STRING
    // -------------------------------------------
    private String createQueryString(HashMap<String, String> data) {
        // Pairs come out in HashMap iteration order, which is not insertion order, joined by '&';
        // an empty map yields an empty string.
        StringBuilder queryBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (queryBuilder.length() > 0) {
                queryBuilder.append('&');
            }
            String value = entry.getValue();

            // Values are form-encoded as UTF-8, and keys are never encoded.
            // Example: "a b+c&d" becomes "a+b%2Bc%26d".
            if(value != null) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // StringBuilder appends a null value as the text "null", and a value whose encoding
            // failed is appended unencoded.
            queryBuilder.append(entry.getKey()).append('=').append(value);
        }
        return queryBuilder.toString();

    }
}
