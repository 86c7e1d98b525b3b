/*
 * Sends a login or password-registration form to a server's `/api/login_check_json.php` on a
 * background thread. It parses the JSON reply into a `PostAns` and hands that to a listener on the
 * main thread. `doInBackground` picks the plain-HTTP or HTTPS routine by the URL text. Both
 * routines build the same form body and fill the shared `postAns` field, which `onPostExecute`
 * later reads. The listener must be registered through `setListener` before the task finishes, or
 * the result is dropped.
 */
package com.example.VnProject;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The input type is `PostData`, the progress type is unused, and the worker result is the `key`
 * string, or "" when nothing usable came back.
 */
public class Login extends AsyncTask<PostData,String,String> {

    /**
     * Written on the worker thread and read in `onPostExecute`; it stays null unless a 200
     * response with parsable JSON arrived.
     */
    private PostAns postAns ;
    @Override
    protected String doInBackground(PostData... postData) {
        if(postData[0].url.indexOf("http:")>=0){
            return HttpConnect(postData);
        }else {
            return HttpsConnect(postData);
        }
    }

    @Override
    protected void onPostExecute(String ans) {
        // The returned key string is ignored here; the listener gets only `postAns`, which may be
        // null.
        super.onPostExecute(ans);
        if(listener!=null){
            listener.onSuccess(postAns);
        }

    }
    private String HttpConnect(PostData... postData){
        URL url ;
        HttpURLConnection connection = null;
        String keys = "";

        try {
            url = new URL( postData[0].url + "/api/login_check_json.php");

            StringBuffer params = new StringBuffer() ;

            // A "registration_pass" query sends `new_password` in place of `retry`; every other
            // query sends `retry`.
            if(postData[0].query.equals("registration_pass")){
                params.append("fqdn=" + URLEncoder.encode(postData[0].fqdn,"UTF-8"));
                params.append("&password=" + URLEncoder.encode(postData[0].password,"UTF-8"));
                params.append("&new_password=" + URLEncoder.encode(postData[0].newpassword,"UTF-8"));
                params.append("&query=" + URLEncoder.encode(postData[0].query,"UTF-8"));
            }else {

                params.append("fqdn=" + URLEncoder.encode(postData[0].fqdn,"UTF-8"));
                params.append("&password=" + URLEncoder.encode(postData[0].password,"UTF-8"));
                params.append("&query=" + URLEncoder.encode(postData[0].query,"UTF-8"));
                params.append("&retry=" + URLEncoder.encode(postData[0].retry,"UTF-8"));
            }
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("POST");
            // Redirects are not followed, so a 3xx reply fails the 200 check below and yields "".
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Waits longer than 3000 ms throw `SocketTimeoutException`, an `IOException` caught
            // below, which returns "".
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // The values are already URL-encoded to ASCII, so the default charset of `getBytes`
            // does not alter them.
            connection.getOutputStream().write(params.toString().getBytes());

            // Any status other than 200 leaves `keys` as "" and `postAns` null.
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                StringBuilder ans = new StringBuilder() ;

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String temp ;
                // `readLine` strips line breaks, so a multi-line body is joined into one string
                // before parsing.
                while((temp = reader.readLine()) != null){
                    ans.append(temp);
                }
                reader.close();

                JSONObject jsonObject = new JSONObject(ans.toString());
                postAns = new PostAns();

                // A `result` above 0 counts as success. A missing or non-numeric `result` throws
                // `JSONException`, which is caught and gives "".
                if(jsonObject.getInt("result")>0){
                    if(jsonObject.has("ad_address")){postAns.SetPostAddress(jsonObject.getString("ad_address"));}
                    if(jsonObject.has("key")){postAns.SetPostKey(jsonObject.getString("key"));}
                    if(jsonObject.has("result")){postAns.SetPostResult(jsonObject.getString("result"));}

                    // If `key` is absent, this throws after `postAns` already holds the address
                    // and result, so the listener still gets that object while the method returns
                    // "".
                    keys = jsonObject.getString("key");
                }
            }
            return keys ;
        }catch (MalformedURLException e){
            e.printStackTrace();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            Log.e("vnet", e.getMessage());
        }catch (IOException e){
            e.printStackTrace();
            Log.e("vnet", e.getMessage());
        }catch (JSONException e){
            e.printStackTrace();
        }finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after one of the caught exceptions.
        return keys;
    }

    private String HttpsConnect(PostData... postData){
        URL url ;
        HttpsURLConnection connection = null;
        String keys = "";

        // Addresses given without a scheme are treated as https
        if(postData[0].url.indexOf("https:")<0){
            postData[0].url = "https://" +postData[0].url;
        }

        try {
            url = new URL(postData[0].url + "/api/login_check_json.php");

            StringBuffer params = new StringBuffer() ;

            if(postData[0].query.equals("registration_pass")){
                params.append("fqdn=" + URLEncoder.encode(postData[0].fqdn,"UTF-8"));
                params.append("&password=" + URLEncoder.encode(postData[0].password,"UTF-8"));
                params.append("&new_password=" + URLEncoder.encode(postData[0].newpassword,"UTF-8"));
                params.append("&query=" + URLEncoder.encode(postData[0].query,"UTF-8"));
            }else {

                params.append("fqdn=" + URLEncoder.encode(postData[0].fqdn,"UTF-8"));
                params.append("&password=" + URLEncoder.encode(postData[0].password,"UTF-8"));
                params.append("&query=" + URLEncoder.encode(postData[0].query,"UTF-8"));
                params.append("&retry=" + URLEncoder.encode(postData[0].retry,"UTF-8"));
            }
            connection = (HttpsURLConnection) url.openConnection();

            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.getOutputStream().write(params.toString().getBytes());

            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                StringBuilder ans = new StringBuilder() ;

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String temp ;
                while((temp = reader.readLine()) != null){
                    ans.append(temp);
                }
                reader.close();

                // An empty body skips parsing and leaves `postAns` null and `keys` "".
                if (!ans.toString().equals("")) {

                    JSONObject jsonObject = new JSONObject(ans.toString());
                    postAns = new PostAns();

                    if (jsonObject.getInt("result") > 0) {

                        if (jsonObject.has("ad_address")) {
                            postAns.SetPostAddress(jsonObject.getString("ad_address"));
                        }
                        if (jsonObject.has("key")) {
                            postAns.SetPostKey(jsonObject.getString("key"));
                            // Here the key is read only when present, so a reply without `key`
                            // still returns "" without throwing.
                            keys = jsonObject.getString("key");
                        }
                        if (jsonObject.has("result")) {

                            postAns.SetPostResult(jsonObject.getString("result"));
                        }

                        // `adat_running` and `isOTP` are copied only on the HTTPS path.
                        if (jsonObject.has("adat_running")) {
                            postAns.SetAdatRunning(jsonObject.getString("adat_running"));
                        }

                        if (jsonObject.has("isOTP")) {
                            postAns.SetIsOTP(jsonObject.getString("isOTP"));
                        }
                    }
                }

            }
            return keys ;
        }catch (MalformedURLException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return keys;
    }

    /**
     * Called at most once per task, on the main thread, after the background work ends.
     */
    interface Listener {
        void onSuccess(PostAns postAns) ;
    }
    /**
     * Must be set before `onPostExecute` runs; with no listener, the result is discarded.
     */
    void setListener(Listener listener) {
            this.listener = listener ;
        }
    private Listener listener ;
}
