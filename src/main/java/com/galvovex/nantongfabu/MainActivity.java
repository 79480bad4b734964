/*
 * Hosts the e-paper in one container. onCreate adds the pages fragment, and each button's click
 * swaps in the contents fragment or the pages fragment. Both fragments are created once with the
 * activity and reused on every switch, so each keeps its own fields between switches.
 */
package com.galvovex.nantongfabu;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.galvovex.nantongfabu.digital.epaper.ui.PaperLayoutFragment;
import com.galvovex.nantongfabu.digital.epaper.ui.PaperListFragment;

/**
 * The start screen: today's e-paper as pages, with buttons to switch to its contents list and back.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Created with the activity, so every switch shows this same instance again rather than a new
     * one.
     */
    private final Fragment layoutFragment = new PaperLayoutFragment();
    private final Fragment listFragment = new PaperListFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_epaper_layouts).setOnClickListener(this);
        findViewById(R.id.btn_epaper_list).setOnClickListener(this);
        getFragmentManager().beginTransaction().add(R.id.epaper_container, layoutFragment).commit();
    }

    @Override
    public void onClick(View v) {
        // Any click other than the list button's brings back the pages.
        Fragment shown = v.getId() == R.id.btn_epaper_list ? listFragment : layoutFragment;
        // replace removes whatever fragment the container holds, so only one of the two is
        // attached at a time.
        getFragmentManager().beginTransaction().replace(R.id.epaper_container, shown).commit();
    }
}
