/*
 * Builds the navigation list from ModuleManager's modules and swaps the content area to a fragment
 * for the chosen one: ForumAccountFragment for a "Forum" module, WebFragment for any other. The
 * chosen module lives in current, is saved across recreation under "ModuleId", and is redrawn with
 * the list when a sign-in or sign-up returns.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ca.imm.guide.arrima.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the app's modules and shows the chosen one, the first at start or the one that
 * the "ModuleId" extra names.
 */
public final class MainActivity extends AppCompatActivity {
	private ApplicationContext appContext;
	private ListView navigation;
	private Module current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		appContext = (ApplicationContext) getApplicationContext();
		appContext.themeManager.paintActionBar(getSupportActionBar());
		// This is the same list that listModules reads, so a tapped position indexes the module
		// whose name sits at that row.
		final List<Module> modules = appContext.moduleManager.getModules();
		navigation = (ListView) findViewById(R.id.navigation);
		navigation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				show(modules.get(position));
			}
		});
		// Picks the saved id after recreation, else the intent's id, else the first module's.
		// modules.get(0) runs whenever there is no saved state, so the config needs at least one
		// module.
		current = appContext.moduleManager.getModule(savedInstanceState != null ? savedInstanceState.getLong("ModuleId")
				: getIntent().getLongExtra("ModuleId", modules.get(0).id));
		// On recreation the fragment manager restores the last fragment, so only the list is
		// rebuilt; showing again would replace it with a new one.
		if (savedInstanceState == null) {
			refreshNavigation();
		} else {
			listModules();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("ModuleId", current.id);
	}

	/** Rebuilds the navigation list and the current module's screen. */
	public void refreshNavigation() {
		listModules();
		show(current);
	}

	private void listModules() {
		List<String> names = new ArrayList<String>();
		for (Module module : appContext.moduleManager.getModules()) {
			names.add(module.name);
		}
		navigation.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, names));
	}

	private void show(Module module) {
		current = module;
		// Module has no equals, so indexOf finds the very object that getModules holds; current
		// always comes from that list.
		navigation.setItemChecked(appContext.moduleManager.getModules().indexOf(module), true);
		Fragment fragment;
		Bundle args = new Bundle();
		// Each fragment type gets the module's id under its own argument key.
		if (module.type.equals("Forum")) {
			fragment = new ForumAccountFragment();
			args.putLong("ARG_MODULE_ID", module.id);
		} else {
			fragment = new WebFragment();
			args.putLong("ModuleId", module.id);
		}
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
	}

	/** A return from signing in (3) or up (7) shows the account screen again, which reloads it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3 || requestCode == 7) {
			refreshNavigation();
		}
	}
}
