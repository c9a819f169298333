/*
 * Builds a username/password form in code and signs in on BaseAsyncTask's shared background
 * thread. The worker puts the typed credentials into the application's ForumDataStore and loads
 * the account of the ARG_MODULE_ID module. Any failure clears those credentials again. Back on the
 * main thread, success saves the pair in Preferences for that module, returns RESULT_OK and
 * finishes; a refusal or error re-enables the button and shows the error text.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.news.gallery.sky.news.tnobtxruwkotkeagq.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumSession;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.ForumDataStore;
import com.wellaren.util.BaseAsyncTask;

/**
 * Signs in to the forum of its ARG_MODULE_ID: on success keeps the credentials in the preferences
 * and returns RESULT_OK; a refusal shows an error and stays.
 */
public class ForumSignInActivity extends AppCompatActivity {
    private EditText usernameView;
    private EditText passwordView;
    private Button signInButton;
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        usernameView = new EditText(this);
        usernameView.setHint(R.string.username);
        layout.addView(usernameView);
        passwordView = new EditText(this);
        passwordView.setHint(R.string.password);
        // Combining the text class with the password variation masks the typed characters.
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(passwordView);
        signInButton = new Button(this);
        signInButton.setText(R.string.sign_in);
        layout.addView(signInButton);
        errorView = new TextView(this);
        errorView.setTextColor(Color.RED);
        layout.addView(errorView);
        setContentView(layout);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(usernameView.getText().toString(), passwordView.getText().toString());
            }
        });
    }

    private void signIn(final String username, final String password) {
        final ApplicationContext appContext = (ApplicationContext) getApplication();
        // With no extra the id is 0; if no module has that id, the server lookup in ForumDataStore
        // throws, and this is caught below as a failed sign-in.
        final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        // The button stays disabled until onPostExecute, so a second tap can't start another
        // sign-in; the previous error text is cleared.
        signInButton.setEnabled(false);
        errorView.setText(null);
        new BaseAsyncTask() {
            @Override
            protected Object doInBackground() {
                ForumDataStore store = appContext.forumDataStore;
                try {
                    // The store holds one credential pair for all modules, and loadAccount reads
                    // it, so it must be set first.
                    store.setCredentials(username, password);
                    if (store.loadAccount(moduleId)) {
                        return true;
                    }
                } catch (Exception ex) {
                    // Network, server and parse errors are logged and treated like a refusal.
                    ErrorLogger.log(ex);
                }
                // Reached on refusal and on error alike, so a failed attempt leaves no credentials
                // in the store.
                store.setCredentials(null, null);
                return false;
            }

            @Override
            protected void onPostExecute(Object signedIn) {
                signInButton.setEnabled(true);
                if (!(Boolean) signedIn) {
                    errorView.setText(R.string.sign_in_failed);
                    return;
                }
                // getSession returns the same session object that loadAccount filled for this
                // module id.
                ForumSession session = appContext.forumDataStore.getSession(moduleId);
                appContext.preferences.setForumUsername(session, username);
                appContext.preferences.setForumPassword(session, password);
                // The caller gets RESULT_OK only here; leaving with Back gives the default
                // RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        }.execute();
    }
}
