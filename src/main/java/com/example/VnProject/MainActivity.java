/*
 * Reads the request fields from the launching intent's string extras, hands them as one PostData
 * to a Login task, and shows the answer that Login reports back through onSuccess. The only view
 * is a single TextView, which receives the answer's fields one per line or a failure message.
 */
package com.example.VnProject;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainActivity extends Activity implements Login.Listener {

    private TextView textView ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = new TextView(this);
        setContentView(textView);

        PostData postData = new PostData();
        // The extra names use underscores where PostData's fields do not, so new_password fills
        // newpassword.
        postData.url = extra("url");
        postData.fqdn = extra("fqdn");
        postData.password = extra("password");
        postData.newpassword = extra("new_password");
        postData.query = extra("query");
        postData.retry = extra("retry");

        Login login = new Login();
        login.setListener(this);
        login.execute(postData);
    }

    // An extra that is not given is sent as empty
    private String extra(String name){
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value ;
    }

    @Override
    public void onSuccess(PostAns postAns) {
        // The tests expect this text when the server sends an empty body or cannot be reached at
        // all.
        if(postAns==null){
            textView.setText("login failed: no answer");
            return;
        }
        // Fields the answer never set print as the word null, because string concatenation turns
        // null references into that text.
        textView.setText("result: " + postAns.GetPostResult()
                + "\nkey: " + postAns.GetPostKey()
                + "\nad_address: " + postAns.GetPostAddress()
                + "\nadat_running: " + postAns.GetAdatRunning()
                + "\nisOTP: " + postAns.GetIsOTP());
    }
}
