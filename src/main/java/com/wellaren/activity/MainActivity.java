/*
 * Lists the data file's modules and opens the chosen one as a fragment in the container, pushed on
 * the back stack. The list is shown only while the back stack is empty, so Back or Up from a
 * module returns to it. Forum modules get ForumAccountFragment and all others WebFragment, each
 * given the module id under its own argument key. Sign-in and sign-up results, and sign-outs, are
 * forwarded to a visible forum fragment so it can reload.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.news.gallery.sky.news.tnobtxruwkotkeagq.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.ForumAccountFragment;
import com.wellaren.web.WebFragment;

/**
 * The start: lists the modules of the data file and opens each one's screen; back returns.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Hidden rather than removed while a module fragment is on the back stack.
     */
    private ListView moduleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final ApplicationContext appContext = (ApplicationContext) getApplication();
        // Color.parseColor throws IllegalArgumentException for a string it can't parse, so the
        // theme colour must be in a form it accepts, such as "#1565C0".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.configManager.theme.ActionBarBgColor)));

        moduleList = findViewById(R.id.module_list);
        // ArrayAdapter labels each row with Module.toString, which is the module name.
        moduleList.setAdapter(new ArrayAdapter<Module>(this, android.R.layout.simple_list_item_1, appContext.dataManager.getModules()));
        moduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openModule((Module) parent.getItemAtPosition(position));
            }
        });
        // Every push or pop of a module fragment re-evaluates the list's visibility and the title.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showListWhenNoModule();
            }
        });
        // Runs once at start, and also after a restore, where super.onCreate may already have put
        // a module back on the stack.
        showListWhenNoModule();
    }

    private void openModule(Module module) {
        Fragment fragment;
        Bundle args = new Bundle();
        // Any type other than "Forum", including null, opens a web fragment.
        if ("Forum".equals(module.getType())) {
            fragment = new ForumAccountFragment();
            args.putLong("ARG_MODULE_ID", module.getId());
        } else {
            fragment = new WebFragment();
            // WebFragment takes the id under "ModuleId", not under ARG_MODULE_ID as the forum
            // fragment does.
            args.putLong("ModuleId", module.getId());
        }
        fragment.setArguments(args);
        getSupportActionBar().setTitle(module.getName());
        // replace drops whatever module was shown; addToBackStack(null) lets Back undo it, and the
        // listener then brings the list back.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    private void showListWhenNoModule() {
        boolean noModule = getSupportFragmentManager().getBackStackEntryCount() == 0;
        moduleList.setVisibility(noModule ? View.VISIBLE : View.GONE);
        // Title and Up are reset only when returning to the list; while a module is open, the
        // title set by openModule stays.
        if (noModule) {
            getSupportActionBar().setTitle(R.string.app_name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like Back, popping the module fragment.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Sign-in (3) and sign-up (7) results reach the forum screen as request 111, which reloads it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; only RESULT_OK triggers a reload.
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            reloadForum(resultCode, data);
        }
    }

    /** After a sign-out the forum screen reloads into the signed-out state. */
    public void onSignOut() {
        reloadForum(RESULT_OK, null);
        // The options menu is rebuilt so it can reflect the signed-out state.
        supportInvalidateOptionsMenu();
    }

    private void reloadForum(int resultCode, Intent data) {
        // Only the fragment currently in the container is notified, and only if it is a forum one;
        // otherwise the result is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof ForumAccountFragment) {
            fragment.onActivityResult(111, resultCode, data);
        }
    }
}
